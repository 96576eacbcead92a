/*
 * Holds a signed-in user's fields and keeps them in the private YW_USER SharedPreferences, opened
 * through Register.CONTEXT, so any caller can rebuild the current user with loadSigninUser.
 * saveSigninUser writes every key at once. updateServerId and clearServerId change one key, and
 * clearSignedInUser resets every key to an empty string or false. validateSignedInUser and
 * updateSignedInUser load the stored id and token and send them to the backend through
 * HttpHandler. The first reports the plain reply to a callback; the second merges the returned
 * profile back into the prefs. Register.CONTEXT must be set before any of the persistence methods
 * run.
 */
package com.yw.hoa.ywsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yw.hoa.ywsdk.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class User{
    /**
     * String fields start empty, matching loadSigninUser's defaults, so an absent user is
     * recognised by getId().equals("").
     */
    private String id = "";
    private String identity = "";
    private String token = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String fullName = "";
    private String phone = "";
    private String email = "";
    private String serverId = "";
    /**
     * Both default to false, the same defaults loadSigninUser reads.
     */
    private Boolean facebookLinked = false, googleLinked = false;
    public void setId(String id){
        this.id = id;
    }
    public void setIdentity(String identity){
        this.identity = identity;
    }
    public void setToken(String token){
        this.token = token;
    }
    public void setFirstName(String firstName){
        this.firstName = firstName;
    }
    public void setMiddleName(String middleName){
        this.middleName = middleName;
    }
    public void setLastName(String lastName){
        this.lastName = lastName;
    }
    public void setFullName(String fullName){
        this.fullName = fullName;
    }
    public void setPhone(String phone){
        this.phone = phone;
    }
    public void setEmail(String email){
        this.email = email;
    }
    public void setServerId(String serverId) {this.serverId = serverId;}
    public void setFacebookLinked(Boolean facebookLinked){
        this.facebookLinked = facebookLinked;
    }
    public void setGoogleLinked(Boolean googleLinked){
        this.googleLinked = googleLinked;
    }

    public String getId(){
        return id;
    }
    public String getIdentity(){
        return identity;
    }
    public String getToken(){
        return token;
    }
    public String getFirstName(){
        return firstName;
    }
    public String getMiddleName(){
        return middleName;
    }
    public String getLastName(){
        return lastName;
    }
    public String getFullName() {
        return fullName;
    }
    public String getPhone(){
        return phone;
    }
    public String getEmail(){
        return email;
    }
    public String getServerId(){
        return serverId;
    }
    public Boolean getFacebookLinked(){
        return facebookLinked;
    }
    public Boolean getGoogleLinked(){
        return googleLinked;
    }

    /**
     * Save signed in user object
     */
    public void saveSigninUser(){
        // Every field is written, including empty ones, so a save fully replaces the stored user.
        // commit writes synchronously before returning.
        SharedPreferences userPref = Register.CONTEXT.getSharedPreferences("YW_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userPref.edit();
        edit.putString("id", getId());
        edit.putString("identity", getIdentity());
        edit.putString("token", getToken());
        edit.putString("firstName", getFirstName());
        edit.putString("middleName", getMiddleName());
        edit.putString("lastName", getLastName());
        edit.putString("fullName", getFullName());
        edit.putString("phone", getPhone());
        edit.putString("email", getEmail());
        edit.putString("serverId", getServerId());
        edit.putBoolean("facebookLinked", getFacebookLinked());
        edit.putBoolean("googleLinked", getGoogleLinked());
        edit.commit();
    }

    /**
     * Load signed in user object
     * @return The signed in user object
     */
    public static User loadSigninUser(){
        // Missing keys come back as empty strings and false, so with nothing saved this returns a
        // User with an empty id, not null.
        SharedPreferences userPref = Register.CONTEXT.getSharedPreferences("YW_USER", Context.MODE_PRIVATE);
        User user = new User();
        user.setId(userPref.getString("id", ""));
        user.setIdentity(userPref.getString("identity", ""));
        user.setToken(userPref.getString("token", ""));
        user.setFirstName(userPref.getString("firstName", ""));
        user.setMiddleName(userPref.getString("middleName", ""));
        user.setLastName(userPref.getString("lastName", ""));
        user.setFullName(userPref.getString("fullName", ""));
        user.setPhone(userPref.getString("phone", ""));
        user.setEmail(userPref.getString("email", ""));
        user.setServerId(userPref.getString("serverId", ""));
        user.setFacebookLinked(userPref.getBoolean("facebookLinked", false));
        user.setGoogleLinked(userPref.getBoolean("googleLinked", false));
        return user;
    }

    /**
     * Update server ID of the signed in user
     * @param serverId The new server ID
     */
    public static void updateServerId(String serverId){
        Log.d("YWDebug", "Update Server ID: " + serverId);
        SharedPreferences userPref = Register.CONTEXT.getSharedPreferences("YW_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userPref.edit();
        // Only serverId changes; the other stored fields stay as they were.
        edit.putString("serverId", serverId);
        edit.commit();
    }

    /**
     * Clear server ID of the signed in user
     */
    public static void clearServerId(){
        Log.d("YWDebug", "Clear Server ID");
        SharedPreferences userPref = Register.CONTEXT.getSharedPreferences("YW_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userPref.edit();
        edit.putString("serverId", "");
        edit.commit();
    }

    /**
     * Clear signed in user object
     */
    public static void clearSignedInUser(){
        Log.d("YWDebug", "Clear signed in user");
        SharedPreferences userPref = Register.CONTEXT.getSharedPreferences("YW_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userPref.edit();
        // Keys are reset to empty or false rather than removed, which loadSigninUser reads the
        // same as never saved.
        edit.putString("id", "");
        edit.putString("identity", "");
        edit.putString("token", "");
        edit.putString("firstName", "");
        edit.putString("middleName", "");
        edit.putString("lastName", "");
        edit.putString("fullName", "");
        edit.putString("phone", "");
        edit.putString("email", "");
        edit.putString("serverId", "");
        edit.putBoolean("facebookLinked", false);
        edit.putBoolean("googleLinked", false);
        edit.commit();
    }

    /**
     * To sign-out the user from the app by clearing all instances of its information
     */
    public static void signout(){
        Log.d("YWDebug", "Sign-out");
        // Clearing comes before the callback, so a listener calling loadSigninUser sees the empty
        // user.
        clearSignedInUser();
        Log.d("YWDebug", "Before calling back sign out*******************");
        CallbackManager.onSignoutAuthentication();
        Log.d("YWDebug", "After calling back sign out********************");
    }

    /**
     * Posts the stored id and token to AUTHENTICATE_TOKEN. A reply body of exactly "1" calls
     * onValid, and any other text calls onInvalid. The user is loaded once at call time, before
     * the request is built.
     */
    public static void validateSignedInUser(final OnSignedInUserValidation onSignedInUserValidation){
        final User user = User.loadSigninUser();
        new HttpHandler(){
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.AUTHENTICATE_TOKEN);
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                nameValuePair.add(new BasicNameValuePair("id", user.getId()));
                nameValuePair.add(new BasicNameValuePair("accessToken", user.getToken()));
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                return httpPost;
            }
            @Override
            public void onResponse(String data) {
                Log.d("YWDebug", "Response from api/validToken: "+ data);
                // Exact string match, so a reply such as "1" followed by a newline is treated as
                // invalid.
                if (data.equals("1")){
                    onSignedInUserValidation.onValid();
                }else{
                    onSignedInUserValidation.onInvalid();
                }
            }
        }.execute();
    }
    /**
     * Does nothing when no id is stored. Otherwise it posts id and token to GET_USER and lays the
     * reply's id, identity, fullName, phone, email and link flags over the stored user. Token,
     * serverId and the name parts are kept.
     */
    public static void updateSignedInUser(){
        final User user = User.loadSigninUser();
        if (!user.getId().equals("")){
            Log.d("YWDebug", "updateSignedInUser");
            new HttpHandler(){
                @Override
                public HttpUriRequest getHttpRequestMethod() {
                    HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.GET_USER);
                    List<NameValuePair> nameValuePair = new ArrayList<>();
                    nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                    nameValuePair.add(new BasicNameValuePair("userId", user.getId()));
                    // The token is read from the prefs again when the request is built, while the
                    // id comes from the user loaded at call time.
                    nameValuePair.add(new BasicNameValuePair("accessToken", loadSigninUser().getToken()));
                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    }catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                    return httpPost;
                }
                @Override
                public void onResponse(String data) {
                    Log.d("YWDebug", "Response from api/user_info: "+ data);
                    try {
                        JSONObject _user = new JSONObject(data);
                        // Reloading here keeps any token or serverId written while the request was
                        // pending.
                        User user = loadSigninUser();
                        user.setId(_user.getString("userPublicID"));
                        // Identity is set to the phone number from the reply, replacing the
                        // identity saved at sign-in.
                        user.setIdentity(_user.getString("phone"));
                        user.setFullName(_user.getString("fullName"));
                        user.setPhone(_user.getString("phone"));
                        user.setEmail(_user.getString("email"));
                        user.setFacebookLinked(_user.getBoolean("facebookLinked"));
                        user.setGoogleLinked(_user.getBoolean("googleLinked"));
                        user.saveSigninUser();
                    }
                    catch(JSONException e){
                        // A missing key throws before saveSigninUser, so the stored user is left
                        // unchanged.
                        Log.e("YWDebug","JSONException");
                    }
                }
            }.execute();
        }
    }
}
