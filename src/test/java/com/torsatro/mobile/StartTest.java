package com.torsatro.mobile;

import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.main.LauncherActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.WelcomeActivity;
import com.torsatro.mobile.utils.Utils;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: SjhzApplication, LauncherActivity, WelcomeActivity. */
public class StartTest extends AppTest {

    @Test
    public void applicationLoadsTheBaseInfo() {
        await(() -> global().getBaseInfo() != null);
        assertFalse(global().getBaseInfo().departmentList.isEmpty());
        assertEquals("三级甲等", global().getBaseInfo().levelList.get(0).name);
    }

    @Test
    public void launcherGoesToWelcomeOnAFirstRunAndThenToLogin() {
        assertEquals(WelcomeActivity.class.getName(), launch());
        PreferManager.setInt("show_guide", Utils.getVersionCode(RuntimeEnvironment.getApplication()));
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void aPatientLogsInAndReachesMainActivity() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phonenum, "13800000001");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.tv_login);
        await(() -> "用户名或密码错误".equals(toast()));

        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        assertTrue(global().isLogin());
        assertEquals("1", global().userId());
        assertEquals("张三", global().getUserModel().userName);
    }

    private static String launch() {
        LauncherActivity launcher = start(LauncherActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextActivity(launcher);
        System.out.println("LauncherActivity -> " + next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        return next.getComponent().getClassName();
    }
}
