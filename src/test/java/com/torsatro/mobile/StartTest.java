/*
 * Drives the app's start-up paths under Robolectric: the application's onCreate and its background
 * base-info load, a silent re-login from stored credentials, the launcher's routing by guide flag,
 * login flag and doctor flag, the welcome guide, and a patient's first login. Tests that need a
 * backend answer poll the main looper with await, because answers arrive on worker threads. Login
 * flags set here do not carry into the next test, since the AppTest teardown clears the Global
 * singleton.
 */
package com.torsatro.mobile;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.main.LauncherActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.WelcomeActivity;
import com.torsatro.mobile.music.service.PlayService;
import com.torsatro.mobile.utils.SDCardUtils;
import com.torsatro.mobile.utils.Utils;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: SjhzApplication, LauncherActivity, WelcomeActivity, and a first login. */
public class StartTest extends AppTest {

    @Test
    public void applicationSetsUpAndLoadsTheBaseInfo() {
        Application app = RuntimeEnvironment.getApplication();
        // The base info is requested during onCreate, so it may still be in flight when the test
        // begins; reading the first level entry checks that the response was parsed into
        // levelList.
        await(() -> global().getBaseInfo() != null);
        assertEquals("三级甲等", global().getBaseInfo().levelList.get(0).name);
        // getNextStartedService takes the earliest unconsumed service start, so this assumes
        // PlayService was the first service started by onCreate.
        assertEquals(PlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(new File(SDCardUtils.getBasePath(app), SDCardUtils.DATA_PATH).isDirectory());
        // Only a positive stored screen width is checked, not an exact size.
        assertTrue(PreferManager.getInt("screen_width", 0) > 0);
        assertFalse(JPushInterface.isPushStopped(app));
        // The crash handler is matched by a fragment of its class name only.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().contains("CrashHandler"));
    }

    @Test
    public void aStoredLoginIsRenewedSilentlyAndBindsThePushAlias() throws Exception {
        SjhzApplication app = (SjhzApplication) RuntimeEnvironment.getApplication();
        // The credentials are stored before onCreate runs again, so the restarted process finds a
        // previous login.
        global().setPhone("13800000001");
        global().setPassword("123456");
        global().setLogin(true);
        // The process starts again with the stored login.
        EventBus.getDefault().unregister(app);
        // Unregistering first keeps this second onCreate from registering the same subscriber
        // twice, which EventBus refuses with an exception.
        app.onCreate();
        // The renewed login is asynchronous: the user model appears only after the backend answers
        // the silent login.
        await(() -> global().getUserModel() != null);
        assertEquals("张三", global().getUserModel().userName);
        assertEquals("1", global().userId());
        assertFalse(global().token().isEmpty());
        // The push alias is read by reflection from a static field named alias on JPushInterface.
        // It is polled separately, since binding may finish after the user model appears, and the
        // reflective exception is rethrown unchecked because the supplier cannot throw a checked
        // one.
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        await(() -> {
            try {
                return "1".equals(alias.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void launcherGoesToWelcomeOnAFirstRunThenByTheLogin() {
        // With a fresh preference store the guide flag is unset, so the launcher routes to
        // WelcomeActivity first.
        assertEquals(WelcomeActivity.class.getName(), launch());
        // Storing the current version code as show_guide marks the guide as seen and moves the
        // route to LoginActivity. The login flag then sends it to MainActivity, and the doctor
        // flag on top of that to DoctorTabActivity, so the checks must run in this order.
        PreferManager.setInt("show_guide", Utils.getVersionCode(RuntimeEnvironment.getApplication()));
        assertEquals(LoginActivity.class.getName(), launch());
        global().setLogin(true);
        assertEquals(MainActivity.class.getName(), launch());
        global().setDoctor(true);
        assertEquals(DoctorTabActivity.class.getName(), launch());
    }

    @Test
    public void welcomeShowsTheGuideAndConfirmStoresIt() {
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        // The guide has a single page, and its image loads asynchronously, hence the wait for a
        // drawable on the pager's first child.
        assertEquals(1, pager.getAdapter().getCount());
        await(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        click(welcome, R.id.tv_confirm);
        // Confirming stores the app's version code, the same value the launcher test writes to
        // skip the guide.
        assertEquals(Utils.getVersionCode(welcome), PreferManager.getInt("show_guide", 0));
        assertEquals(LoginActivity.class.getName(), nextActivity(welcome).getComponent().getClassName());
    }

    @Test
    public void aPatientLogsInAndReachesMainActivity() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phonenum, "13800000001");
        // A wrong password comes first. The error toast appears only after the backend answers, so
        // await polls the latest toast text, and the same screen then retries.
        type(login, R.id.et_password, "wrong");
        click(login, R.id.tv_login);
        await(() -> "用户名或密码错误".equals(toast()));

        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        // A successful login finishes LoginActivity and, for this patient account, starts
        // MainActivity.
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        assertTrue(global().isLogin());
        assertEquals("1", global().userId());
        assertEquals("张三", global().getUserModel().userName);
    }

    /**
     * Starts LauncherActivity, advances the main looper's clock by three seconds so any delayed
     * route can fire, asserts that the launcher closed itself, and returns the class name of the
     * activity it started. The println only logs the route.
     */
    private static String launch() {
        LauncherActivity launcher = start(LauncherActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextActivity(launcher);
        System.out.println("LauncherActivity -> " + next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        return next.getComponent().getClassName();
    }
}
