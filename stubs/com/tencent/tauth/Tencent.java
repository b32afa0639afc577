// Stand-in for Tencent's QQ SDK, which no registry here serves: opens the QQ client's share
// screen, and onActivityResultData hands its answer to the listener given. It is no QQ client.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "permission not granted"));
        } else if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-2, "qq client not installed"));
        } else {
            activity.startActivityForResult(new Intent().setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId), REQUEST_SHARE);
        }
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "share failed"));
        }
    }
}
