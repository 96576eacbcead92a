/*
 * Eager singleton holding SDK-wide constants: payment method names, analytics event keywords, the
 * game id sent with signup, and the backend URI taken from BackendURI.instance at construction.
 * Two static fields also hold process-wide flags.
 */
package com.yw.hoa.ywsdk;

public class Setting {

	private static Setting instance = new Setting();
	public static Boolean onAuthentication = false;	
	/**
	 * Works only because instance is declared and built above this line, so its initializers have
	 * already set PAYMENT_METHOD_1 to "MSC".
	 */
	public static String CURRENT_PAYMENT_METHOD = instance.PAYMENT_METHOD_1;

	public String PAYMENT_METHOD_1 = "MSC";
	public String PAYMENT_METHOD_2 = "Bank";
	public String PAYMENT_METHOD_3 = "Google";

	public String KEYWORD_COLLECTION_EVENT_SIGN_UP = "SIGN_UP";
	public String KEYWORD_COLLECTION_EVENT_SIGN_IN = "SIGN_IN";
	public String KEYWORD_COLLECTION_EVENT_SIGN_OUT = "SIGN_OUT";
	public String KEYWORD_COLLECTION_ECOMMERCE_IN_GAME = "ECOMMERCE_IN_GAME";
	public String KEYWORD_COLLECTION_ECOMMERCE_2T = "ECOMMERCE_2T";
	public String GAME_ID = "1";

	public BackendURI backendURI;

	public static Setting getInstance() {
		return instance;
	}

	private Setting()  {
		backendURI = BackendURI.instance;
	}
}
