/*
 * Shows a full-screen profile dialog for the signed-in user. It loads the user's account fields
 * from the backend, lets the user edit and submit them, offers an SMS-based activation action when
 * the account reports activation 0, and signs the user out. Each network call is an anonymous
 * HttpHandler: getHttpRequestMethod builds a form-encoded POST with the game id and signed-in user
 * id, and onResponse updates the views bound in onCreateView. Those view fields are shared state,
 * so binding must finish before any response is handled. Field and summary messages are hidden and
 * shown by switching their height between 0 and wrap-content, not by visibility.
 */
package com.yw.hoa.ywsdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yw.hoa.ywsdk.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDialogFragment extends DialogFragment{

/*--------------------------------------
*	VARIABLES
---------------------------------------*/
	private View view;
	/**
	 * Made visible before each request and hidden again in that request's onResponse.
	 */
	private View loadingPanel;			//Show loading
	private ImageView back;
	/**
	 * Editable profile fields, filled from the user-info reply and read back as typed when
	 * submitting.
	 */
	private EditText username,fullname,phone,email;
	/**
	 * Containers whose height is set to 0 to hide a per-field error and to wrap-content to show
	 * it.
	 */
	private LinearLayout usernameMessageGroup,fullnameMessageGroup,phoneMessageGroup,emailMessageGroup;
	private TextView usernameMessage,fullnameMessage,phoneMessage,emailMessage,summaryMessage,signout;
	/**
	 * Activation gets a click handler only when the loaded profile reports activation 0; submit
	 * posts the edited fields.
	 */
	private Button activation,submit;

/*--------------------------------------
*	LIFECYCLE
---------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Applies the full-screen theme; setStyle has to run here, before the dialog is created,
		// for the style to be used.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view=inflater.inflate(R.layout.dialog_fragment_profile, container, false);

//Binding
		loadingPanel		=view.findViewById(R.id.loadingPanel);
		back				=(ImageView)view.findViewById(R.id.back);
		username			=(EditText)view.findViewById(R.id.username);
		usernameMessageGroup=(LinearLayout)view.findViewById(R.id.usernameMessageGroup);
		usernameMessage		=(TextView)view.findViewById(R.id.usernameMessage);
		fullname			=(EditText)view.findViewById(R.id.fullname);
		fullnameMessageGroup=(LinearLayout)view.findViewById(R.id.fullnameMessageGroup);
		fullnameMessage		=(TextView)view.findViewById(R.id.fullnameMessage);
		phone				=(EditText)view.findViewById(R.id.phone);
		phoneMessageGroup	=(LinearLayout)view.findViewById(R.id.phoneMessageGroup);
		phoneMessage		=(TextView)view.findViewById(R.id.phoneMessage);
		email				=(EditText)view.findViewById(R.id.email);
		emailMessageGroup	=(LinearLayout)view.findViewById(R.id.emailMessageGroup);
		emailMessage		=(TextView)view.findViewById(R.id.emailMessage);
		activation			=(Button)view.findViewById(R.id.activation);
		summaryMessage		=(TextView)view.findViewById(R.id.summaryMessage);
		submit				=(Button)view.findViewById(R.id.submit);
		signout				=(TextView)view.findViewById(R.id.signout);

//Init parameters etc
		activation.setBackgroundResource(R.drawable.inactive_button);
		// Starts the activation button in its inactive look; the user-info reply only changes its
		// text and click handler, never these colours.
		activation.setTextColor(getResources().getColor(R.color.black));

//Load user information
		loadingPanel.setVisibility(View.VISIBLE);
		// Fetches the profile once per view creation, sending gameId, userId and accessToken.
		new HttpHandler(){
			
			@Override
			public HttpUriRequest getHttpRequestMethod(){
				HttpPost httpPost=new HttpPost(Setting.getInstance().backendURI.GET_USER);
				List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(1);
				nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
				nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
				nameValuePair.add(new BasicNameValuePair("accessToken", User.loadSigninUser().getToken()));
				try{
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				}catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}
				return httpPost;
			}
			
			@Override
			public void onResponse(String data){
				Log.d("YWDebug", "Response from api/user_info: "+data);

				// These are the defaults if parsing fails partway. Fields read before the failing
				// key keep their values, the rest stay null and show as empty text, and activation
				// stays 0.
				String _username=null;
				String _fullName=null;
				String _phone=null;
				String _email=null;
				int _activation=0;
//Parse JSON data
				try{
					JSONObject user=new JSONObject(data);
					_username=user.getString("userName");
					_fullName=user.getString("fullName");
					_phone=user.getString("phone");
					_email=user.getString("email");
					_activation=user.getInt("activation");
				}catch(JSONException e){
					Log.d("YWDebug", "JSONException threw");
				}

				
//Load data to profile form
				username.setText(_username);
				fullname.setText(_fullName);
				phone.setText(_phone);
				email.setText(_email);
				// A failed parse also leaves _activation at 0, so an unreadable reply enables the
				// activation action too.
				if(_activation==0){
					activation.setText(R.string.message13);
					activation.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v){
							sendSMS();
						}
						
						@SuppressLint("NewApi")
						private void sendSMS(){
							// Telephony.Sms.getDefaultSmsPackage exists only from KitKat on, hence
							// the version check and the NewApi suppression.
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
								String defaultSmsPackageName=Telephony.Sms.getDefaultSmsPackage(getActivity());
								Intent sendIntent=new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, "vmg truongton tk");
								// If there is no default SMS app, the intent is left unpinned and
								// the system resolves it to any activity that handles plain-text
								// ACTION_SEND; this branch passes no recipient.
								if(defaultSmsPackageName!=null)
									sendIntent.setPackage(defaultSmsPackageName);
								startActivity(sendIntent);
							}else{
								// For android 4.3 or earlier
								Intent smsIntent=new Intent(Intent.ACTION_VIEW);
								// On older releases the SMS composer is opened through this MIME
								// type, with the recipient and body passed as the "address" and
								// "sms_body" extras.
								smsIntent.setType("vnd.android-dir/mms-sms");
								smsIntent.putExtra("address", "9029");
								smsIntent.putExtra("sms_body", "vmg truongton tk");
								startActivity(smsIntent);
							}
						}

					});
				}

				loadingPanel.setVisibility(View.GONE);
			}
			
		}.execute();

/*--------------------------------------
*	EVENTS HANDLING
---------------------------------------*/

		submit.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v){
				// Collapses the summary and all four field messages so that only results from this
				// reply are shown.
				summaryMessage.getLayoutParams().height=0;
				summaryMessage.requestLayout();
				usernameMessageGroup.getLayoutParams().height=0;
				usernameMessageGroup.requestLayout();
				fullnameMessageGroup.getLayoutParams().height=0;
				fullnameMessageGroup.requestLayout();
				phoneMessageGroup.getLayoutParams().height=0;
				phoneMessageGroup.requestLayout();
				emailMessageGroup.getLayoutParams().height=0;
				emailMessageGroup.requestLayout();
				loadingPanel.setVisibility(View.VISIBLE);
				new HttpHandler(){

					@Override
					public HttpUriRequest getHttpRequestMethod(){
						// Sends every editable field as currently typed, plus the access token, to
						// the update endpoint.
						HttpPost httpPost=new HttpPost(Setting.getInstance().backendURI.UPDATE_PROFILE);
						List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(1);
						nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
						nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
						nameValuePair.add(new BasicNameValuePair("userName", username.getText().toString()));
						nameValuePair.add(new BasicNameValuePair("fullName", fullname.getText().toString()));
						nameValuePair.add(new BasicNameValuePair("phone", phone.getText().toString()));
						nameValuePair.add(new BasicNameValuePair("email", email.getText().toString()));
						nameValuePair.add(new BasicNameValuePair("accessToken", User.loadSigninUser().getToken()));
						try{
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
						}catch(UnsupportedEncodingException e){
							e.printStackTrace();
						}
						return httpPost;
					}

					@Override
					public void onResponse(String data){
						Log.d("YWDebug", "Response from api/updateProfile: "+data);
						
						JSONArray codeList=null;
						try{
							try{
								// A reply that is not a JSON array leaves codeList null; the loop
								// below then throws, and the outer catch shows the generic error
								// message.
								codeList=new JSONArray(data);
							}catch(JSONException e){
								Log.d("YWDebug", "JSONException");
							}


/*
* Base on response code to show messages above the forn of profile
*/
							for(int i=0; i<codeList.length(); i++){
								int code=0;
								try{
									// An unreadable element stays 0, which matches no branch and
									// is skipped.
									code=codeList.getInt(i);
								}catch(JSONException e){
									Log.d("YWDebug", "JSONException");
								}
								// Success refreshes the stored signed-in user and stops the loop,
								// so codes after a 1 are ignored; for [2,1,3], messages for 2 and
								// the summary show but 3 does not.
								if(code==1){
									//Update successfully
									summaryMessage.setText(R.string.message7);
									summaryMessage.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
									summaryMessage.requestLayout();
									User.updateSignedInUser();
									break;
								}
								// Codes 2 and 7 share the username slot; for [2,7] the text ends
								// as message16 because the later code overwrites it.
								if(code==2){
									usernameMessage.setText(R.string.message9);
									usernameMessageGroup.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
									usernameMessageGroup.requestLayout();
								}
								if(code==3){
									fullnameMessage.setText(R.string.message10);
									fullnameMessageGroup.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
									fullnameMessageGroup.requestLayout();
								}
								// Codes 4 and 8 both produce the same phone message.
								if(code==4||code==8){
									phoneMessage.setText(R.string.message11);
									phoneMessageGroup.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
									phoneMessageGroup.requestLayout();
								}
								if(code==5){
									emailMessage.setText(R.string.message12);
									emailMessageGroup.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
									emailMessageGroup.requestLayout();
								}
								// Code 6 shares the email slot with code 5, and whichever comes
								// later in the array sets the text.
								if(code==6){
									emailMessage.setText(R.string.message15);
									emailMessageGroup.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
									emailMessageGroup.requestLayout();
								}
								if(code==7){
									usernameMessage.setText(R.string.message16);
									usernameMessageGroup.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
									usernameMessageGroup.requestLayout();
								}
							}
						}catch(Exception e){
							Log.e("YWDebug", "Exception: "+e.getMessage());
							summaryMessage.setText(R.string.message8);
							// Shows the generic error with a fixed height of 80 dp, round(80 * density)
							// pixels; at density 2.0 that is 160 px.
							summaryMessage.getLayoutParams().height=Math.round(80*summaryMessage.getResources().getDisplayMetrics().density);
							summaryMessage.requestLayout();
						}
						
						loadingPanel.setVisibility(View.GONE);
					}

				}.execute();
			}
		});

		signout.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v){
				// Greys the sign-out label as immediate feedback; nothing here restores its colour
				// if sign-out does not succeed.
				signout.setTextColor(getResources().getColor(R.color.whitegrey));
				loadingPanel.setVisibility(View.VISIBLE);
				new HttpHandler(){

					@Override
					public HttpUriRequest getHttpRequestMethod(){
						// Sign-out sends only gameId and userId, with no access token.
						HttpPost httpPost=new HttpPost(Setting.getInstance().backendURI.SIGNOUT);
						List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(1);
						nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
						nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
						try{
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
						}catch(UnsupportedEncodingException e){
							e.printStackTrace();
						}
						return httpPost;
					}

					@Override
					public void onResponse(String data){
						Log.d("YWDebug", "Response from api/signout: "+data);
                        // Only the exact body "1" clears the local sign-in and closes the profile;
                        // any other reply leaves the user signed in.
                        loadingPanel.setVisibility(View.GONE);
                        if(data.equals("1")){
                            User.signout();
                            TTDialogManager.getInstance(getFragmentManager()).dismiss("ProfileDialogFragment");
                        }
					}

				}.execute();
			}
		});

		back.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v){
				// Closes by tag through TTDialogManager and brings back the floating button, the
				// same two steps onCancel runs.
				TTDialogManager.getInstance(getFragmentManager()).dismiss("ProfileDialogFragment");
				FloatingButton.getInstance().show();
			}
		});

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Dialog dialog=super.onCreateDialog(savedInstanceState);
		// Drops the window title so the inflated layout fills the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog){
		super.onCancel(dialog);
		// Cancelling, for example by the back key, closes through the same manager path as the
		// back icon.
		TTDialogManager.getInstance(getFragmentManager()).dismiss("ProfileDialogFragment");
		FloatingButton.getInstance().show();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Strips drawables and child views from the layout root once the dialog goes away; this
		// relies on onCreateView having set view.
		unbindDrawables(view.findViewById(R.id.layout));
		// Only requests a collection; the runtime is free to ignore it.
		System.gc();
	}
	
	/**
	 * Walks the tree depth first. It clears each background's callback so the drawable no longer
	 * refers to its view, then empties each group after its children are processed.
	 */
	private void unbindDrawables(View view){
        if (view.getBackground() != null)
        {
                view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its adapter supplies its children.
        if (view instanceof ViewGroup && !(view instanceof AdapterView))
        {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
               ((ViewGroup) view).removeAllViews();
        }
	}
}
