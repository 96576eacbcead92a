/*
 * Saves string values in named private SharedPreferences files through Register.CONTEXT, which
 * must be set before the first call. commit writes to storage synchronously before store returns.
 */
package com.yw.hoa.ywsdk;

import android.content.Context;
import android.content.SharedPreferences;

/** This class is used for storing data to track the state of the user.
 *  Usage: Collection.store("game_stats", "health", "100"); */
public class Collection {
    /** Stores the value under key in the private preferences file named filename. */
    public static void store(String filename, String key, String value){
        SharedPreferences sharedPref = Register.CONTEXT.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
