/*
 * Runs a phone-and-password signup screen. onCreate prefills the phone field, and submit first
 * checks both fields locally. Failing checks are recorded as per-field FormMessage entries and
 * shown in collapsible frames. When both pass, the form is posted to the backend signup URI
 * through HttpHandler. onResponse then walks the returned result_code list: code 1 saves the
 * session to the "YW_USER" preferences, opens the success screen and sends analytics events, while
 * other codes expand error frames. Leaving by back or the back button always reopens AuthActivity.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yw.hoa.ywsdk.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSignupFormActivity extends Activity {
	
	private EditText phone;
	private EditText password;
	private Button submit;
	/**
	 * Made visible when a request starts and hidden again at the end of onResponse, whatever the
	 * outcome.
	 */
	private View loadingPanel;
	private TextView phoneMessage;
	private TextView passwordMessage;
	/**
	 * Error frames are hidden by setting their height to 0 and shown by setting it to
	 * WRAP_CONTENT, instead of changing visibility.
	 */
	private LinearLayout passwordMessageFrame;
	private LinearLayout phoneMessageFrame;
	private Tracker mTracker;
	/**
	 * Rebuilt from scratch by each validateClientSide call, so it holds at most one entry per
	 * field.
	 */
	private List<FormMessage> messages = new ArrayList<FormMessage>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		setContentView(R.layout.quick_signup_form);
		loadingPanel = findViewById(R.id.loadingPanel);
		phone = (EditText) findViewById(R.id.phone);
		// Prefills the phone field with the line number the telephony service reports for this
		// device.
		TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String devicePhone = tMgr.getLine1Number();
		phone.setText(devicePhone);
		
		password = (EditText) findViewById(R.id.password);
		phoneMessageFrame = (LinearLayout) findViewById(R.id.phoneMessageFrame);
	    phoneMessage = (TextView)findViewById(R.id.phoneMessage);
	    passwordMessageFrame = (LinearLayout)findViewById(R.id.passwordMessageFrame);
	    passwordMessage = (TextView)findViewById(R.id.passwordMessage);

	  	submit = (Button) findViewById(R.id.submit);
	    submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.primary_button));
  		submit.setEnabled(true);
	}
	
	
	/**
	 * Clears old messages, then adds one per failing rule; for example phone "12345" (5
	 * characters) with password "abcdef" (6) returns false with only a phoneMessage entry.
	 */
	public boolean validateClientSide () {

    	boolean valid = true;
    	messages.clear();
    	
    	if (phone.getText().length() < 10) {
    		valid = false;
    		appendMessage("phoneMessage", getResources().getString(R.string.message1));
    	}

    	if (password.getText().length() < 6) {
    		valid = false;
    		appendMessage("passwordMessage", getResources().getString(R.string.message2));
    	}
    	
    	return valid;
    }
	
	public List<FormMessage> getMessages() {
		return messages;
	}

	/**
	 * Returns the text of the first entry whose field matches, or an empty string, which submit
	 * reads as "no error for this field".
	 */
	public String getMessage (String field) {
	    for (int i = 0; i < messages.size(); ++i) {
	      if (messages.get(i).getField() == field) {
	        return messages.get(i).getMessage();
	      }
	    }
	    return "";
	}

	public void appendMessage (String field, String message) {
		messages.add(new FormMessage(field, message));
	}
	

	public void submit(View view) {

		if (validateClientSide() == true) {
			// Earlier errors are cleared and their frames collapsed before the request, so stale
			// text is not shown while loading.
			phoneMessage.setText("");		 
			passwordMessage.setText("");
			
			LayoutParams frame;
			frame = phoneMessageFrame.getLayoutParams();
			frame.height = 0;
	        frame = passwordMessageFrame.getLayoutParams();
			frame.height = 0;
			passwordMessageFrame.requestLayout();
			
			loadingPanel.setVisibility(View.VISIBLE);	
			
			new HttpHandler() {
				@Override
				public HttpUriRequest getHttpRequestMethod() {
					HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.SIGNUP);
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					
					nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
					nameValuePair.add(new BasicNameValuePair("phone", phone.getText().toString()));
					nameValuePair.add(new BasicNameValuePair("password", password.getText().toString()));
					// The ip_device parameter carries the ANDROID_ID value, not a network address.
					nameValuePair.add(new BasicNameValuePair("ip_device", Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID)));
					nameValuePair.add(new BasicNameValuePair("device", android.os.Build.MODEL));
					
					try {
						// If encoding fails the stack trace is printed and the POST is returned
						// without a body.
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					return httpPost;
				}
	
				@Override
				public void onResponse(String data) {
					Log.d("YWDebug", "Response from api/register");

					try {
						JSONObject jObject = new JSONObject(data);
						LayoutParams frame;
						
						// Codes are handled in array order; each non-success code writes its own
						// text, so with [2, 4] the phone frame ends up showing message5.
						JSONArray codeList =   jObject.getJSONArray("result_code");
						for (int i = 0; i < codeList.length(); i++) {
			                // Success path. The break stops any later codes, but errors from codes
			                // before the 1 stay on screen.
			                if (codeList.getInt(i) == 1) {
			                	SharedPreferences user = getSharedPreferences("YW_USER", MODE_PRIVATE);	
			    				SharedPreferences.Editor edit = user.edit();
			    				// If "id" or "accessToken" is missing, getString throws before
			    				// commit, so nothing is saved and the catch block shows message3.
			    				edit.putString("id", jObject.getString("id"));
			    				edit.putString("identity", phone.getText().toString());
			    				edit.putString("phone", phone.getText().toString());
			    				edit.putString("token", jObject.getString("accessToken"));
			    				edit.commit();
			    				
			    				Collection.store("LATEST", "LATEST_SIGNED_IN_IDENTITY", phone.getText().toString());
							
					    		// Finishing first removes the form from the back stack, so back
					    		// from the success screen does not return here.
					    		finish();
					    		Intent intent=new Intent(getBaseContext(),SuccessfulRegistrationActivity.class);
								startActivity(intent);
								
								mTracker.send(new HitBuilders.EventBuilder().setCategory("AUTH").setAction(Setting.getInstance().KEYWORD_COLLECTION_EVENT_SIGN_UP).build());
								/**
								 * Appsflyer tracking
								 */
								try {
									Map<String, Object> eventValues = new HashMap<String, Object>();
									eventValues.put("af_registration_method", "2T");
									AppsFlyerLib.trackEvent(Register.CONTEXT, "af_complete_registration", eventValues);
								} catch (Exception e) {
									Log.d("YWDebug", "AppsFlyer failed");
								}
			                    break;
			                }

			                // Codes 0 and 3 write to the password frame, and codes 2 and 4 write
			                // to the phone frame.
			                if ((codeList.getInt(i) == 0)) {
    						   	passwordMessage.setText(getResources().getString(R.string.message3));
    						   	frame = passwordMessageFrame.getLayoutParams();
    							frame.height = LayoutParams.WRAP_CONTENT;
    							passwordMessageFrame.requestLayout();
			                }

			                if ((codeList.getInt(i) == 2)) {
    						   	phoneMessage.setText(getResources().getString(R.string.message1));
    						   	frame = phoneMessageFrame.getLayoutParams();
    							frame.height = LayoutParams.WRAP_CONTENT;
    							passwordMessageFrame.requestLayout();
			                }

			                if ((codeList.getInt(i) == 3)) {
    						   	passwordMessage.setText(getResources().getString(R.string.message2));
    						   	frame = passwordMessageFrame.getLayoutParams();
    							frame.height = LayoutParams.WRAP_CONTENT;
    							passwordMessageFrame.requestLayout();
			                }

			                if ((codeList.getInt(i) == 4)) {
    						   	phoneMessage.setText(getResources().getString(R.string.message5));
    						   	frame = phoneMessageFrame.getLayoutParams();
    							frame.height = LayoutParams.WRAP_CONTENT;
    							phoneMessageFrame.requestLayout();
			                }
			            }
		     		    
					} catch (JSONException e){
						 // Malformed JSON or a missing key is shown as the generic message3 under
						 // the password field.
						 Log.e("YWDebug", "JSONException");
						 passwordMessage.setText(getResources().getString(R.string.message3));
						 LayoutParams	frame = passwordMessageFrame.getLayoutParams();
						 frame.height = LayoutParams.WRAP_CONTENT;
						 passwordMessageFrame.requestLayout();
					}
	
					// Runs after success and after every error, so the loading panel never stays
					// up once a response arrives.
					loadingPanel.setVisibility(View.GONE);
				}
			}.execute();
		}
		
		else {
			
			// Both fields are cleared first, so an error from an earlier attempt does not stay up.
			phoneMessage.setText("");
			passwordMessage.setText("");
			// Heights are reset directly here, so only fields that failed this time are expanded
			// below.
			phoneMessageFrame.getLayoutParams().height = 0;
			passwordMessageFrame.getLayoutParams().height = 0;
			LayoutParams frame;
			if (!getMessage("phoneMessage").equals("")) {
				phoneMessage.setText(getMessage("phoneMessage"));		
				frame = phoneMessageFrame.getLayoutParams();
		        frame.height = LayoutParams.WRAP_CONTENT;
		        passwordMessageFrame.requestLayout();
			} 

			if (!getMessage("passwordMessage").equals("")) {
				passwordMessage.setText(getMessage("passwordMessage"));
				frame = passwordMessageFrame.getLayoutParams();
		        frame.height = LayoutParams.WRAP_CONTENT;
		        passwordMessageFrame.requestLayout();			
			}

		}
	}	
	
	/**
	 * Finishes this screen and starts AuthActivity in its place.
	 */
	public void back(View view) {
		finish();
		Intent intent=new Intent(getBaseContext(),AuthActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Default back handling runs first, then AuthActivity is opened as for the back button.
		super.onBackPressed();
		finish();
		Intent intent=new Intent(getBaseContext(),AuthActivity.class);
		startActivity(intent);
	}

	@Override  
	protected void onDestroy() {
		super.onDestroy();
	    // Frees the view tree from the root layout down, then asks the VM to run garbage
	    // collection.
	    unbindDrawables(findViewById(R.id.layout));
	    System.gc();
	}
	 
	/**
	 * Clears each background drawable's callback and recurses into children. AdapterView is
	 * skipped because its removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
}
