/*
 * Walks through one QQ share under Robolectric, from start to finish. It resumes a real activity,
 * installs a fake QQ package, grants consent, calls init, checks for the client and shares. It
 * then feeds QQ's answer back through the static result hook. Every promise call is printed rather
 * than asserted.
 */
package com.lorrirel;

import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.react.bridge.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Example, run by mvn test -Dtest=QQExample: React Native's side of a share to QQ. */
@RunWith(RobolectricTestRunner.class)
public class QQExample {

    /**
     * Returns a Promise whose calls each print the call name and the invocation; returning null
     * suits its void methods.
     */
    private static Promise printing(String call) {
        return mock(Promise.class, invocation -> {
            System.out.println(call + " -> " + invocation);
            return null;
        });
    }

    @Test
    public void shareToQQ() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        QQModule qq = (QQModule) new QQPackage().createNativeModules(context).get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        PackageInfo client = new PackageInfo();
        client.packageName = "com.tencent.mobileqq";
        shadowOf(context.getPackageManager()).installPackage(client);

        qq.setIsPermissionGranted(true);
        qq.init();
        qq.isQQInstalled(printing("isQQInstalled()"));
        qq.shareToQQ(JavaOnlyMap.of("title", "Telletor", "summary", "A story to read",
                "targetUrl", "https://example.com/story", "imageUrl", "https://example.com/cover.png"),
                printing("shareToQQ(...)"));
        // The share only reaches the stub once the main looper runs, so without this no screen
        // would be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // This screen's requestCode is the one the result hook below must receive for the answer
        // to reach the promise.
        var screen = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("QQ share screen: " + screen.intent.getExtras());
        // QQ answers; the app's activity forwards it from onActivityResult.
        QQModule.handleActivityResult(screen.requestCode, Activity.RESULT_OK, null);
    }
}
