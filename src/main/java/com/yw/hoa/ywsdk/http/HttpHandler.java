/*
 * Subclasses supply a request and a result handler; execute passes this object to a new
 * AsyncHttpTask.
 */
package com.yw.hoa.ywsdk.http;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpHandler {
	public void execute() {
		new AsyncHttpTask(this).execute();
	}
	public abstract HttpUriRequest getHttpRequestMethod();
	public abstract void onResponse(final String resultString);
}
