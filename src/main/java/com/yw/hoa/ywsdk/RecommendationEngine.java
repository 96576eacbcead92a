/*
 * Reads last-used values from the "LATEST" preferences through Register.CONTEXT, falling back to
 * "2" for the card type and an empty identity.
 */
package com.yw.hoa.ywsdk;

import android.content.Context;

public class RecommendationEngine {

	public static String getLatestCardType () {
		return Register.CONTEXT.getSharedPreferences("LATEST", Context.MODE_PRIVATE).getString("LATEST_CARD_TYPE", "2");
	}

	public static String getLatestSignedInIdentity () {
		return Register.CONTEXT.getSharedPreferences("LATEST", Context.MODE_PRIVATE).getString("LATEST_SIGNED_IN_IDENTITY", "");
	}
}
