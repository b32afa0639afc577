/*
 * Pins each way QQModule settles a promise to an exact code and message, running against the
 * Tencent stub. Tests step through state in order: consent, init, installing the QQ package, then
 * resuming an activity. They check the answer at each step. A share settles only through the
 * static handleActivityResult, given the request code of the screen the stub started.
 */
package com.lorrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.bridge.*;
import com.tencent.tauth.Tencent;
import com.telletor.Manifest;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class QQModuleTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own context, module, promise
     * mock and activity.
     */
    private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final List<NativeModule> modules = new QQPackage().createNativeModules(context);
    private final QQModule module = (QQModule) modules.get(0);
    private final Promise promise = mock(Promise.class);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void consent() {
        module.setIsPermissionGranted(true);
    }

    @After
    public void destroy() {
        // As destroyClearsTheSdkUntilInitRunsAgain checks, after this the module answers 405 until
        // init runs again.
        module.onCatalystInstanceDestroy();
    }

    private void initWithQQ() {
        module.init();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // The stub's isQQInstalled only looks this package name up, so registering it here is
        // enough for QQ to count as installed.
        shadowOf(context.getPackageManager()).installPackage(qq);
    }

    private IntentForResult share() {
        context.onHostResume(activity);
        module.shareToQQ(JavaOnlyMap.of("title", "T", "summary", "S"), promise);
        // Returns null when no screen was started, as the rejecting tests expect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void packageGivesOneModuleWithTheManifestsAppId() {
        assertEquals(1, modules.size());
        assertEquals("QQ_API", module.getName());
        initWithQQ();
        // The stub adds the id it was created with as the appid extra, so this pins the id passed
        // to createInstance.
        assertEquals("1000000001", share().intent.getStringExtra("appid"));
    }

    @Test
    public void isQQInstalledNeedsInitAndTheClient() {
        module.isQQInstalled(promise);
        // Before init even the installed check is refused with 405; after init it is 404 until the
        // package exists.
        verify(promise).reject("405", "activity not found");
        module.init();
        module.isQQInstalled(promise);
        verify(promise).reject("404", "qq client not installed");
        initWithQQ();
        module.isQQInstalled(promise);
        verify(promise).resolve(true);
    }

    @Test
    public void shareOpensQQAndSettlesOnItsAnswer() {
        initWithQQ();
        IntentForResult screen = share();
        assertEquals("com.tencent.mobileqq", screen.intent.getPackage());
        // The exact key set means fields missing from the map add no extras.
        assertEquals(Set.of("req_type", "title", "summary", "appid"), screen.intent.getExtras().keySet());
        assertEquals(1, screen.intent.getIntExtra("req_type", 0));
        QQModule.handleActivityResult(screen.requestCode, Activity.RESULT_OK, null);
        verify(promise).resolve(true);
        QQModule.handleActivityResult(share().requestCode, Activity.RESULT_CANCELED, null);
        verify(promise).reject("503", "qq share is canceled by user");
    }

    @Test
    public void shareRejectsBeforeInitWithoutActivityAndOnSdkError() {
        module.shareToQQ(new JavaOnlyMap(), promise);
        verify(promise).reject("405", "activity not found");
        module.init();
        module.shareToQQ(new JavaOnlyMap(), promise);
        shadowOf(Looper.getMainLooper()).idle();
        // The 406 shows up only after the looper idles, so the missing-activity check runs in the
        // posted step.
        verify(promise).reject("406", "Current Activity is null");
        assertNull(share());
        // The stub's error message comes through under code 500 rather than the stub's own -2.
        verify(promise).reject("500", "qq client not installed");
    }

    @Test
    public void shareWaitsForConsent() {
        initWithQQ();
        module.setIsPermissionGranted(false);
        assertNull(share());
        verify(promise).reject("500", "permission not granted");
        module.setIsPermissionGranted(true);
        assertEquals(Tencent.REQUEST_SHARE, share().requestCode);
    }

    @Test
    public void destroyClearsTheSdkUntilInitRunsAgain() {
        initWithQQ();
        share();
        module.onCatalystInstanceDestroy();
        // This answer comes after destroy and must not settle the earlier share: verify means
        // exactly once, so a resolve here plus the one below would fail.
        QQModule.handleActivityResult(Tencent.REQUEST_SHARE, Activity.RESULT_OK, null);
        module.isQQInstalled(promise);
        verify(promise).reject("405", "activity not found");
        module.init();
        module.isQQInstalled(promise);
        verify(promise).resolve(true);
    }

    @Test
    public void manifestPermissionsAreDeclaredByTheApp() throws Exception {
        PackageManager pm = context.getPackageManager();
        // getPermissionInfo throws NameNotFoundException for an undeclared permission, so each
        // line checks the permission exists and that com.telletor declares it.
        assertEquals("com.telletor", pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
        assertEquals("com.telletor", pm.getPermissionInfo(Manifest.permission.JPUSH_MESSAGE, 0).packageName);
    }
}
