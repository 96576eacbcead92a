/*
 * Bridges Apache HttpClient request objects to HttpURLConnection. doInBackground copies the
 * request's method, headers and any entity body onto a connection. It then reads the response
 * stream, or the error stream, into a UTF-8 string, and onPostExecute passes that string to the
 * handler. An IOException at any step also produces an empty string.
 */
package com.yw.hoa.ywsdk.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends the handler's request off the main thread with HttpURLConnection, which honours the
 * standard proxy settings, and hands the response body to onResponse on the main thread. A
 * request that fails gives an empty body.
 */
public class AsyncHttpTask extends AsyncTask<Void, Void, String> {
    private final HttpHandler httpHandler;

    public AsyncHttpTask(HttpHandler httpHandler) {
        this.httpHandler = httpHandler;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpUriRequest request = httpHandler.getHttpRequestMethod();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getURI().toURL().openConnection();
            // setRequestMethod accepts only standard verbs such as GET or POST. Any other verb
            // throws ProtocolException, which is an IOException, so it ends in the empty result.
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            // Only entity-enclosing requests such as HttpPost carry a body; for any other request
            // entity stays null and nothing is written.
            HttpEntity entity = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (entity != null) {
                // setDoOutput must come before getOutputStream. The Content-Type is copied from
                // the entity because it is not among the request's headers.
                connection.setDoOutput(true);
                if (entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = connection.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            // getInputStream throws for codes of 400 and above, so those are read from the error
            // stream; a 404 error page, for example, reaches the handler as text instead of as an
            // exception.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The null check covers getErrorStream returning null when there is no error body,
            // which gives an empty string.
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.d("YWDebug", "Request to " + request.getURI() + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        httpHandler.onResponse(result);
    }
}
