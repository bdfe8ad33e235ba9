/*
 * Covers ForgetPasswordActivity in its two uses: resetting the password of a registered phone, and
 * binding a phone to a platform account, opened from PersonInformationActivity. Codes come from
 * RegisterTest.sendCode, and each outcome is read from the backend's user store and from Global.
 */
package com.torsatro.mobile.accounts;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.main.ForgetPasswordActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.min.PersonInformationActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** main/ForgetPasswordActivity: a new password, and binding a phone. */
public class PasswordTest extends AppTest {

    @Test
    public void aForgottenPasswordIsResetAndLoginGoesOn() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, new Intent());
        // User 1 is the account of this phone. After the reset, its stored password is the new one
        // and the screen goes back to LoginActivity.
        RegisterTest.fill(forget, RegisterTest.sendCode(forget, "13800000001"), "new123", "new123");
        click(forget, R.id.tv_commit);
        await(forget::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextActivity(forget).getComponent().getClassName());
        assertEquals("new123", backend().store().user("1").get("passWord").getAsString());
    }

    @Test
    public void resetRefusesAnUnknownPhoneAndAWrongCode() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, new Intent());
        // An unknown phone is refused only when the form is submitted, not when the code is sent.
        String code = RegisterTest.sendCode(forget, "13700000009");
        RegisterTest.fill(forget, code, "new123", "new123");
        click(forget, R.id.tv_commit);
        await(() -> "该手机号未注册".equals(toast()));
        // The second code is not typed in, so the field still holds the code sent to the other
        // phone. The backend therefore answers with a wrong-code toast, and the stored password
        // stays the seeded one.
        RegisterTest.sendCode(forget, "13800000001");
        click(forget, R.id.tv_commit);
        await(() -> "验证码错误".equals(toast()));
        assertEquals("123456", backend().store().user("1").get("passWord").getAsString());
    }

    @Test
    public void aPlatformAccountBindsAPhoneAndLogsInWithIt() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Binding needs a logged-in platform account, so a weixin login comes first. The bind row
        // then opens the same screen, titled for binding.
        click(login, R.id.tv_weixin);
        await(login::isFinishing);
        PersonInformationActivity person = start(PersonInformationActivity.class, new Intent());
        click(person, R.id.rl_bind_phone);
        ForgetPasswordActivity bind = start(ForgetPasswordActivity.class, nextActivity(person));
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());

        String code = RegisterTest.sendCode(bind, "13800000001");
        RegisterTest.fill(bind, code, "bind123", "bind123");
        click(bind, R.id.tv_commit);
        // A phone already held by another account is refused. A free phone is bound and its
        // password replaces the generated one, both on the backend and in Global, and the screen
        // goes on to MainActivity.
        await(() -> "该手机号已被绑定".equals(toast()));
        RegisterTest.fill(bind, RegisterTest.sendCode(bind, "13700000005"), "bind123", "bind123");
        click(bind, R.id.tv_commit);
        await(bind::isFinishing);

        assertEquals(MainActivity.class.getName(), nextActivity(bind).getComponent().getClassName());
        JsonObject user = backend().store().user(global().userId());
        assertEquals("13700000005", user.get("phone").getAsString());
        assertEquals("bind123", user.get("passWord").getAsString());
        assertEquals("13700000005", global().phone());
        assertEquals("bind123", global().password());
        assertTrue(global().isLogin());
    }
}
