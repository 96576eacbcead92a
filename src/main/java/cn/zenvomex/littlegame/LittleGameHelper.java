/*
 * Connects a Cocos2d-x game activity to a LittleGame object. Each instance method passes its
 * arguments on to mLittleGame, so setLittleGame must be called before any of them. The constructor
 * stores the running activity in the static mActivity, while a second activity given to
 * setActivityInstance serves the static getMacAddress lookup. getPath builds an OBB expansion file
 * path from the package name and version code. The methods at the end are declared native, so
 * their bodies come from a native library.
 */
package cn.zenvomex.littlegame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxActivity;

import yw.game.dday.LittleGame;

public class LittleGameHelper extends Cocos2dxActivity {
    public static Activity mActivity = null;
    /**
     * getMacAddress is the only user of this field, so setActivityInstance must run before that
     * call.
     */
    public static Activity mActivityInstance = null;

    private LittleGame mLittleGame;

    public LittleGameHelper(){
        mActivity = this;
    }

    public void setActivityInstance(Activity activityInstance){
        mActivityInstance = activityInstance;
    }

    public void setLittleGame(LittleGame littleGame){
        mLittleGame = littleGame;
    }

    /**
     * Returns mActivity, the instance stored by the constructor, not the one given to
     * setActivityInstance.
     */
    public static Object getActivityInstance(){
        return mActivity;
    }

    public static String getMacAddress(){
        WifiManager wifi=(WifiManager) mActivityInstance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        // A null or empty Wi-Fi MAC falls back to the telephony device ID with an IMEI: prefix, so
        // an ID of 123 gives IMEI:123.
        if(mac == null || mac.length()<=0){
            TelephonyManager tm = (TelephonyManager) mActivityInstance.getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = tm.getDeviceId();
            mac = "IMEI:"+IMEI;       
        }
        return mac;
    }

    public void initSdk(){
        mLittleGame.initSDK();
    }

    public void login(int client){
        mLittleGame.login(client);
    }

    public void pay(double price,int goods,String name,String orderId,String orderNum,String roleName,String diamond,
        String submitTime,int client){
        // goods is not passed on, and client moves ahead of diamond and submitTime to match the
        // parameter order of LittleGame.pay.
        mLittleGame.pay(price,name,orderId,orderNum,roleName,client,diamond,submitTime);
    }

    public void logout(){
        mLittleGame.logout();
    }

    public void clearSession(){
        mLittleGame.clearSession();
    }

    public void openPage(String url){
        mLittleGame.openPage(url);
    }

    public void reLogin(){
        mLittleGame.reLogin();
    }

    public void sendGameInfo(int roleId,String roleName,int roleLevel,int serverId,String serverName){
        mLittleGame.sendGameInfo(roleId,roleName,roleLevel,serverId,serverName);
    }

    public void createRole(int roleId,String roleName,int roleLevel,int serverId,String serverName){
        // Role creation is reported through sendGameInfo with the same five arguments.
        mLittleGame.sendGameInfo(roleId,roleName,roleLevel,serverId,serverName);
    }

    public void levelUp(int roleId,String roleName,int roleLevel,int serverId,String serverName){
        mLittleGame.levelUp(roleId,roleName,roleLevel,serverId,serverName);
    }

    public void showUserCenter(){

    }

    public static String getPath(){
        String path = Environment.getExternalStorageDirectory().getPath();
        path = path + "/Android/obb/";

        String packagename = LittleGameHelper.getContext().getPackageName();
        path = path + packagename;
        path = path + "/";

        int version = 0;
        try {
            // For example, package a.b with versionCode 5 gives <external
            // storage>/Android/obb/a.b/main.5.a.b.obb. If the package lookup fails, the path ends
            // at the package directory with its trailing slash.
            version = LittleGameHelper.getContext().getPackageManager().getPackageInfo(packagename, 0).versionCode;
            String fileName = "main." + version + "." + packagename + ".obb";
            path = path + fileName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
       return path;
    }

    //callback
    public native void loginCallback(int result,String userId,String token);
    public native void payCallback(int result);
    public native void clearSessionCallback();
    public native void payCallback2();
}
