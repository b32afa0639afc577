/*
 * Exposes QQ sharing to React Native JavaScript as a native module registered under the name
 * QQ_API. The constructor reads the app id from manifest meta-data, and init builds one Tencent
 * client from it; isQQInstalled and shareToQQ reject with code 405 until that client exists.
 * shareToQQ keeps its promise in a static field, builds a share Bundle on the UI thread and hands
 * it to the SDK with the static qqShareListener, which settles that promise. Results that come
 * back through the host activity's onActivityResult reach the same listener via
 * handleActivityResult.
 */
package com.lorrirel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQModule extends ReactContextBaseJavaModule {

    private static final String QQ_CANCELED_SHARE_BY_USER = "qq share is canceled by user";
    private static final String ACTIVITY_DOES_NOT_EXIST   = "activity not found";
    private static final String QQ_CLIENT_NOT_INSTALLED_ERROR = "qq client not installed";

    private static final String Q_ZONE_SHARE_BY_USER = "qZone share is canceled by use";
    private static final String NAME = "QQ_API";

    /**
     * Static, so every module instance and the static handleActivityResult share one client, one
     * pending promise and one context.
     */
    private static Tencent mTencent;
    /**
     * Holds only the most recent share's promise, so the listener settles the latest shareToQQ
     * call.
     */
    private static Promise mPromise;
    private static ReactApplicationContext mContext;
    private String  appId;

    public QQModule(ReactApplicationContext reactContext) {

        super(reactContext);
        mContext = reactContext;
        ApplicationInfo ai = null;
        // A failed lookup of the app's own package is rethrown as an Error, which stops the module
        // from being created.
        try {
            ai = reactContext.getPackageManager().getApplicationInfo(reactContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Error(e);
        }

        if(ai.metaData.containsKey("QQ_APP_ID")){
            // Android parses a numeric meta-data value as a number, and toString turns it back
            // into text, so 123456 becomes "123456".
            this.appId = ai.metaData.get("QQ_APP_ID").toString();
        } else{
            throw new Error("meta-data QQ_APP_ID is not found in AndroidManifest.xml");
        }
    }


    /**
     * Clears the shared client and promise when the React instance is torn down, so a later init
     * call creates a fresh client.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        if(mTencent != null){
            mTencent = null;
        }
        appId    = null;
        mPromise = null;
    }


    @Override
    public String getName() {
        return NAME;
    }

    /**
     * this method must be called before other call
     */
    @ReactMethod
    public void init(){

        // Repeated init calls do nothing once a client exists.
        if (mTencent == null && mContext != null) {
            mTencent = Tencent.createInstance(this.appId, mContext);
        }

    }

    @ReactMethod
    public void setIsPermissionGranted(Boolean granted) {
        // Passes the consent flag straight to the SDK as a static setting, so it does not need
        // init to have run.
        Tencent.setIsPermissionGranted(granted);
    }

    @ReactMethod
    public void isQQInstalled(Promise promise){
        // The 405 rejection with the "activity not found" text here means init has not created the
        // client yet.
        if(mTencent == null){
            promise.reject("405", ACTIVITY_DOES_NOT_EXIST);
            return;
        }

        // Resolves true only when the client is found; when it is missing, the promise is rejected
        // with 404 instead of resolving false.
        if (mTencent.isQQInstalled(mContext)) {
            promise.resolve(true);
        } else {
            promise.reject("404", QQ_CLIENT_NOT_INSTALLED_ERROR);
        }

    }

    @ReactMethod
    public void shareToQQ(final ReadableMap params, final Promise promise){

        if (mTencent == null) {
            promise.reject("405", ACTIVITY_DOES_NOT_EXIST);
            return;
        }

        // Set before the UI work so that the static listener can settle this promise later.
        mPromise = promise;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = getCurrentActivity();
                if (currentActivity == null) {
                    promise.reject("406","Current Activity is null");
                    return;
                }
                // share slightly delayed, once the activity's window is available
                currentActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override public void run() {
                        // The activity is fetched again after the 100 ms delay because the
                        // foreground activity may have changed in the meantime.
                        Activity activity = getCurrentActivity();

                        if (activity == null) {
                            promise.reject("406","Current Activity is null");
                            return;
                        }
                        Bundle b = new Bundle();

                        b.putInt("req_type", 1);

                        // Only keys present in params are copied, all read as strings, and absent
                        // keys are left out of the Bundle.
                        if(params.hasKey("imageUrl")){
                            b.putString("imageUrl", params.getString("imageUrl"));
                        }
                        if(params.hasKey("title")){
                            b.putString("title", params.getString("title"));
                        }
                        if(params.hasKey("targetUrl")){
                            b.putString("targetUrl", params.getString("targetUrl"));
                        }
                        if(params.hasKey("summary")){
                            b.putString("summary", params.getString("summary"));
                        }
                        Log.e("shareToQQ:bundle:", b.toString());
                        // The outcome arrives at qqShareListener, either directly or through
                        // handleActivityResult.
                        mTencent.shareToQQ(activity, b, qqShareListener);
                    }
                }, 100);
            }
        });

    }

    /**
     * Maps SDK outcomes onto the stored promise: completion resolves true, cancel rejects with
     * 503, an error rejects with 500 and the SDK message, and a warning leaves the promise
     * pending.
     */
    static IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onCancel() {
            mPromise.reject("503", QQ_CANCELED_SHARE_BY_USER);
        }

        @Override
        public void onComplete(Object response) {
            mPromise.resolve(true);
        }

        @Override
        public void onError(UiError e) {
            Log.e("QQ_SHARE_ERROR", "code=" + e.errorCode + ", msg=" + e.errorMessage);
            mPromise.reject("500", e.errorMessage);
        }

        @Override
        public void onWarning(int code) {

        }

    };

    /**
     * Static so an activity's onActivityResult can forward results without holding the module.
     * Does nothing until init has created mTencent; its listener logs the outcome and passes it to
     * qqShareListener, which settles the share promise.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // The wrapper logs each outcome and then delegates to qqShareListener, so both result
            // paths settle the promise in the same way.
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override public void onComplete(Object response) {
                    Log.i("QQShare", "Share success: " + response);
                    qqShareListener.onComplete(response);
                }

                @Override public void onError(UiError e) {
                    Log.e("QQShare", "Share error: " + e.errorMessage);
                    qqShareListener.onError(e);
                }

                @Override public void onCancel() {
                    Log.i("QQShare", "Share canceled");
                    qqShareListener.onCancel();
                }

                @Override public void onWarning(int code) {
                    Log.i("QQShare", "Share canceled");
                }
            });
        }
    }

}
