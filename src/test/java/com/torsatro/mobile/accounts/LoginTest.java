/*
 * Exercises LoginActivity's routes: a doctor's phone login that reaches the doctor tabs with the
 * push alias bound, the local checks that refuse input before any request, platform login that
 * creates an account on first use and reuses it after, and the register and forgotten-password
 * links. Results are read both from the Global singleton and from the backend's user store.
 */
package com.torsatro.mobile.accounts;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.main.ForgetPasswordActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.RegisterActivity;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** main/LoginActivity: phone login, platform login, links. */
public class LoginTest extends AppTest {

    @Test
    public void aDoctorLogsInAndReachesTheDoctorTabsWithThePushAliasBound() throws Exception {
        // This phone belongs to a doctor account on the backend, so a successful login routes to
        // DoctorTabActivity and fills the doctor fields of Global.
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phonenum, "13900000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        await(login::isFinishing);
        assertEquals(DoctorTabActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        assertTrue(global().isLogin());
        assertTrue(global().isDoctor());
        assertEquals("2", global().userId());
        assertEquals("李医生", global().getDoctorName());
        assertEquals("13900000001", global().phone());
        assertFalse(global().token().isEmpty());
        // The alias is read here without waiting, so it must already be bound by the time the
        // login activity finishes.
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals("2", alias.get(null));
    }

    @Test
    public void loginRefusesEmptyAndMalformedInputBeforeAnyRequest() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Each of these refusals shows its toast at once, so no await is needed. The order follows
        // the checks: an empty phone, a seven-digit phone, then an empty password.
        click(login, R.id.tv_login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_phonenum, "1380000");
        click(login, R.id.tv_login);
        assertEquals("请输入正确手机号码", toast());
        type(login, R.id.et_phonenum, "13800000001");
        click(login, R.id.tv_login);
        assertEquals("请输入登录密码", toast());
        // A well-formed but unknown phone does reach the backend, which answers with the same
        // error as a wrong password and leaves the login flag false.
        type(login, R.id.et_phonenum, "13800000009");
        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        await(() -> "用户名或密码错误".equals(toast()));
        assertFalse(global().isLogin());
    }

    @Test
    public void weChatLoginSignsUpOnTheFirstVisitAndLogsInAfter() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The first weixin login creates a backend user whose thirdId starts with local-weixin-.
        // That user gets a generated password, which Global keeps for the login at start.
        click(login, R.id.tv_weixin);
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        JsonObject user = backend().store().user(global().userId());
        assertEquals("WEIXIN user", user.get("userName").getAsString());
        assertEquals("WEIXIN user", global().getUserName());
        assertTrue(user.get("thirdId").getAsString().startsWith("local-weixin-"));
        // The account's password is its own, and kept for the login at start
        assertNotEquals("123456", user.get("passWord").getAsString());
        assertEquals(user.get("passWord").getAsString(), global().password());
        // The user count is kept to show that the second weixin login reuses the account instead
        // of adding one.
        int users = backend().store().list("users").size();

        login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_weixin);
        await(login::isFinishing);
        assertEquals(users, backend().store().list("users").size());
        assertEquals(user.get("userId").getAsString(), global().userId());
        assertTrue(global().isLogin());

        // Weibo signs in by its uid: another account
        login = start(LoginActivity.class, new Intent());
        click(login, R.id.tv_weibo);
        await(login::isFinishing);
        // The weibo login adds exactly one user beyond the weixin account, tagged with the
        // local-sina- prefix.
        assertEquals(users + 1, backend().store().list("users").size());
        assertTrue(backend().store().user(global().userId()).get("thirdId").getAsString().startsWith("local-sina-"));
    }

    @Test
    public void linksOpenRegistrationAndForgottenPassword() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Each link click records one started activity, and nextActivity consumes it. Once both
        // links have been read the record is empty, so the last call returns null.
        click(login, R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        click(login, R.id.tv_forget_password);
        Intent forget = nextActivity(login);
        assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        assertNull(nextActivity(login));
    }
}
