/*
 * Shows a fullscreen purchase summary for the product in TTProduct.currentProduct and lets the
 * signed-in user pay for it with their balance. Building the view fills in the product and price,
 * then posts a user-info request whose response shows the balance and only then attaches the
 * submit handler. Submitting posts a payability check whose plain-text reply either triggers the
 * actual pay request, switches to the recharge dialog, or shows a toast. A successful pay fires
 * the payment callback, swaps this dialog for the success dialog and reports the purchase to
 * Google Analytics and AppsFlyer. Every request re-reads the signed-in user and current product
 * when it is built, and dismissing the dialog detaches drawables from its view tree.
 */
package com.yw.hoa.ywsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.yw.hoa.ywsdk.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSummaryDialogFragment extends DialogFragment {

	/**
	 * Root of the inflated layout, kept so onDismiss can find the container whose drawables it
	 * unbinds; it is only set once onCreateView has run.
	 */
	private View view;
	/**
	 * Progress overlay made visible before each network request and hidden again from its
	 * response.
	 */
	private View loadingPanel;

	private ImageView overlay;
	
	private TextView packageName;
	private TextView email;
	private TextView balance;
	private TextView price;
	
	/**
	 * Has no click listener until the user-info response arrives, so taps before then do nothing.
	 */
	private Button submit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run here, before the dialog is created, for the fullscreen theme to take
		// effect.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		view = inflater.inflate(R.layout.dialog_fragment_payment_sumary, container, false);

		loadingPanel = view.findViewById(R.id.loadingPanel);
		overlay = (ImageView) view.findViewById(R.id.overlay);

		packageName = (TextView) view.findViewById(R.id.productName);
		email = (TextView) view.findViewById(R.id.email);
		email.setText(User.loadSigninUser().getIdentity());
		balance = (TextView) view.findViewById(R.id.balancePow);
		price = (TextView) view.findViewById(R.id.price);

		submit = (Button) view.findViewById(R.id.submit);


		// Tapping the backdrop closes this dialog through the manager by its tag and brings the
		// floating button back, unlike a cancel, which returns to the shop.
		overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TTDialogManager.getInstance(getFragmentManager()).dismiss("PaymentSummaryDialogFragment");
				FloatingButton.getInstance().show();
			}
		});


		packageName.setText(TTProduct.currentProduct.productName);
		// Amounts are shown with grouping plus a VND figure a hundred times larger, so an amount
		// of 20 reads "20 (2,000 VND)" with comma grouping.
		String amountView = new DecimalFormat("#,###,###").format(TTProduct.currentProduct.amount) + " ("+new DecimalFormat("#,###,###").format(TTProduct.currentProduct.amount*100)+" VND)";
		price.setText(amountView);

		// Stays visible until the user-info response below hides it.
		loadingPanel.setVisibility(View.VISIBLE);
		HttpHandler userHandler = new HttpHandler() {
			@Override
			public HttpUriRequest getHttpRequestMethod() {

				// Form-encoded POST carrying the game id, user id and access token; the user is
				// loaded afresh from storage for each field.
				HttpPost httpPost = new HttpPost(
						Setting.getInstance().backendURI.GET_USER);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(); 
				nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
				nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
				nameValuePair.add(new BasicNameValuePair("accessToken", User.loadSigninUser().getToken()));

				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return httpPost;
			}

			@Override
			public void onResponse(String response) {
				Log.d("YWDebug", "Response from api/user_info: " + response);

				String userPow = null;
				try {
					JSONObject jObject = new JSONObject(response);
					// getString throws when the key is missing, and the broad catch then leaves
					// userPow null after logging locally and posting the error through the SDK's
					// own Log.
					userPow = jObject.getString("userPow");
				} catch (Exception e) {
					Log.e("YWException", e.getMessage());
					com.yw.hoa.ywsdk.Log.getInstance().postError(e.toString());
				}
				// The balance uses the same format as the price: userPow 50 shows as "50 (5,000
				// VND)". Without a userPow it stays unshown, and the server's answers decide.
				if (userPow != null) {
					String balancePow = new DecimalFormat("#,###,###").format(Double.parseDouble(userPow)) + " ("+new DecimalFormat("#,###,###").format(Double.parseDouble(userPow)*100) + " VND)";
					balance.setText(balancePow);
				}

				loadingPanel.setVisibility(View.GONE);

				// Installed whether or not a balance was parsed, so payment can still be attempted
				// when the balance is blank.
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// Disabling first keeps a second tap from starting another payable/pay
						// chain while this one is in flight.
						submit.setEnabled(false);

						loadingPanel.setVisibility(View.VISIBLE);

						HttpHandler payableHandler = new HttpHandler() {
							@Override
							public HttpUriRequest getHttpRequestMethod() {

								// Payability check sends the server id and the current product's
								// id along with the user credentials.
								HttpPost httpPost = new HttpPost(
										Setting.getInstance().backendURI.PAYABLE);

								List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(); 
								nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
								nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
								nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
								nameValuePair.add(new BasicNameValuePair("packageId", TTProduct.currentProduct.productId));
								nameValuePair.add(new BasicNameValuePair("accessToken", User.loadSigninUser().getToken()));

								try {
									httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								return httpPost;
							}

							@Override
							public void onResponse(String response) {

								Log.d("YWDebug", "Response from api/payable: " + response);
								
								// The reply must be exactly "1", "2" or "3"; any other text,
								// including one with surrounding whitespace, leaves value at 0,
								// which no case below matches, so the loading panel stays up.
								int value = 0;
								switch (response) {
								case "1":
									value = 1;
									break;
								case "2":
									value = 2;
									break;
								case "3":
									value = 3;
									break;
								}
								
								switch (value) {
								case 1:
									// Only the "1" reply reaches the real payment, which posts the
									// same five fields as the payability check.
									HttpHandler payHandler = new HttpHandler() {
										@Override
										public HttpUriRequest getHttpRequestMethod() {

											HttpPost httpPost = new HttpPost(
													Setting.getInstance().backendURI.PAY);

											Log.d("YWDebug", "send payment:************************");
											Log.d("YWDebug", "gameId: " + Setting.getInstance().GAME_ID);
											Log.d("YWDebug", "serverId: " + User.loadSigninUser().getServerId());
											Log.d("YWDebug", "userId: " + User.loadSigninUser().getId());
											Log.d("YWDebug", "packageId: " + TTProduct.currentProduct.productId);
											Log.d("YWDebug", "*************************************");

											List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(); 
											nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
											nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
											nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
											nameValuePair.add(new BasicNameValuePair("packageId", TTProduct.currentProduct.productId));
											nameValuePair.add(new BasicNameValuePair("accessToken", User.loadSigninUser().getToken()));

											try {
												httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											return httpPost;
										}

										@Override
										public void onResponse(String response) {

											Log.d("YWDebug", "*************************************");
											Log.d("YWDebug", "Response from " + Setting.getInstance().backendURI.PAY);
											Log.d("YWDebug", response);
											Log.d("YWDebug", "*************************************");

											// If the JSON fails to parse, resultCode stays 0 and
											// none of the result branches run; if only invoiceId
											// is missing, resultCode is already set from the
											// earlier getInt.
											int resultCode = 0;
											String invoiceId = "";
											try{
												JSONObject jObject  = new JSONObject(response);
												resultCode = jObject.getInt("resultCode");
												invoiceId = jObject.getString("invoiceId");
											}catch (JSONException e){
												Log.e("YWDebug", "JSONException");
											}
											
											// The callback and the dialog swap come before
											// analytics, so a tracking failure cannot stop the
											// user from seeing the success dialog.
											if(resultCode == 1){
												//Purchase payment

												CallbackManager.onSuccessfulPayment();
												TTDialogManager.getInstance(getFragmentManager()).show("SuccessfulPaymentDialogFragment");

												TTDialogManager.getInstance(getFragmentManager()).dismiss("PaymentSummaryDialogFragment");

												try{

													// Product id and transaction id get a "2T" prefix,
													// and price and revenue are reported in VND, so an
													// amount of 20 is sent as 2000.
													Product product = new Product()
													.setId("2T"+TTProduct.currentProduct.productId)
													.setName(TTProduct.currentProduct.productName)
													.setCategory(User.loadSigninUser().getServerId())
													.setBrand("2T")
													.setVariant("")
													.setPrice(TTProduct.currentProduct.amount*100)
													.setCouponCode("")
													.setQuantity(1);

													// The invoice id from the pay response becomes the
													// purchase transaction id, for example "2T" followed
													// by that id.
													ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
													.setTransactionId("2T"+invoiceId)
													.setTransactionAffiliation("2T")
													.setTransactionRevenue(TTProduct.currentProduct.amount*100)
													.setTransactionTax(0)
													.setTransactionShipping(0)
													.setTransactionCouponCode("");


													HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
													.addProduct(product)
													.setProductAction(productAction);
													Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

													// Set screen name.
													t.setScreenName(Setting.getInstance().KEYWORD_COLLECTION_ECOMMERCE_2T);
													// Send a screen view.
													t.send(builder.build());
												}catch(Exception e){
													Log.d("YWDebug", "Google analytic failed");
												}

                                                // Kept in its own try so an AppsFlyer failure is
                                                // independent of the Google Analytics report above;
                                                // it uses the same VND price and "2T" content id.
                                                try{
                                                    Map<String, Object> eventValue = new HashMap<String, Object>();
                                                    eventValue.put("af_price", TTProduct.currentProduct.amount*100);
                                                    eventValue.put("af_content_type", User.loadSigninUser().getServerId());
                                                    eventValue.put("af_content_id", "2T"+TTProduct.currentProduct.productId);
                                                    eventValue.put("af_currency", "VND");
                                                    eventValue.put("af_quantity", 1);
                                                    AppsFlyerLib.trackEvent(Register.CONTEXT, "af_purchase", eventValue);
                                                }catch (Exception e){
                                                    Log.d("YWDebug", "AppsFlyer failed");
                                                }
											}

											// Codes 2 and 3 only show a toast and leave this
											// dialog open; code 3 uses the same message as the "3"
											// payability reply.
											if(resultCode == 2){
												Toast.makeText(Register.CONTEXT, Register.CONTEXT.getResources().getString(R.string.message17), Toast.LENGTH_SHORT).show();
											}

											if(resultCode == 3){
												Toast.makeText(Register.CONTEXT, Register.CONTEXT.getResources().getString(R.string.message18), Toast.LENGTH_SHORT).show();
											}

											// Runs for every resultCode, including the 0 left
											// after a parse failure.
											loadingPanel.setVisibility(View.GONE);
										}
									};
									payHandler.execute();
									break;
								case 2:
									// Reply "2" hands over to the recharge dialog before this one
									// is dismissed, without calling the pay endpoint.
									TTDialogManager.getInstance(getFragmentManager()).show("RechargeAgreementDialogFragment");

									TTDialogManager.getInstance(getFragmentManager()).dismiss("PaymentSummaryDialogFragment");

									loadingPanel.setVisibility(View.GONE);
									break;
								case 3:
									Toast.makeText(Register.CONTEXT, Register.CONTEXT.getResources().getString(R.string.message18), Toast.LENGTH_SHORT).show();

									loadingPanel.setVisibility(View.GONE);
									break;
								}
							}
						};
						payableHandler.execute();
					}
				});
			}
		};
		userHandler.execute();
		
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestWindowFeature must be applied before the dialog gets its content, so it is done
		// right after the base dialog is built.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling, such as with the back key, reopens the shop dialog before this one closes.
		TTDialogManager.getInstance(getFragmentManager()).show("ShopDialogFragment");

		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);		
		// Depends on onCreateView having set view; the explicit gc follows releasing the tree.
		unbindDrawables(view.findViewById(R.id.layout));
		System.gc();
	}

	private void unbindDrawables(View view) {

		if (view.getBackground() != null) 
			view.getBackground().setCallback(null);

		// AdapterView does not support removeAllViews, so adapter-backed lists are skipped rather
		// than emptied.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// Children are unbound depth-first before their parent group is emptied, so every
			// descendant's background callback is cleared first.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}
}
