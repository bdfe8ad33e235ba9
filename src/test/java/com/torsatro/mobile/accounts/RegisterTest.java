/*
 * Exercises the sign-up screen against the test backend: it requests an SMS code, reads the code
 * the backend stored, fills the form and checks which toast or next screen results. sendCode and
 * fill are shared helpers, called in that order. The tests retry fill with new values on the same
 * screen to walk through each validation rule in the order the screen checks them.
 */
package com.torsatro.mobile.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.main.DoctorRegisterActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.RegisterActivity;
import com.torsatro.mobile.main.WebViewActivity;
import com.torsatro.mobile.model.Register;

import java.time.Duration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** main/RegisterActivity: SMS code, patient sign-up, the doctor choice, the agreement. */
public class RegisterTest extends AppTest {

    /** Asks for a code on the screen and answers the code that the backend keeps for the phone. */
    static String sendCode(Activity screen, String phone) {
        type(screen, R.id.et_phonenum, phone);
        click(screen, R.id.tv_click_code);
        await(() -> "验证码已发送，请稍候检查您的短信".equals(toast()));
        // The code is looked up in the backend's smsCodes collection by phone, so it exists only
        // after the send toast has appeared.
        return backend().store().find("smsCodes", "mobile", phone).get("code").getAsString();
    }

    /**
     * Fills the code and both passwords together, so each retry in the tests replaces all three.
     */
    static void fill(Activity screen, String code, String password, String again) {
        type(screen, R.id.et_phone_code, code);
        type(screen, R.id.et_first_password, password);
        type(screen, R.id.et_second_password, again);
    }

    @Test
    public void theCodeButtonCountsDownAfterTheSmsIsSent() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        sendCode(register, "13700000001");
        TextView button = register.findViewById(R.id.tv_click_code);
        // Right after sending, the button shows the start of the countdown and stays disabled.
        assertEquals("60s", button.getText().toString());
        assertFalse(button.isEnabled());
        // Idling 62 seconds, two past the 60-second start, lets the countdown end with some slack
        // before the reset label and the enabled state are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void aPatientSignsUpWithTheYuanJiangFields() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        fill(register, sendCode(register, "13700000001"), "abc123", "abc123");
        ((CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(true);
        // Checking this box adds extra required fields, and registering before they are typed is
        // refused.
        click(register, R.id.cb_yuan_jiang);
        click(register, R.id.tv_register);
        assertEquals("请填写援疆背景内容", toast());
        type(register, R.id.et_jiang_date, "2015-2018 援疆");
        type(register, R.id.et_realname, "王五");
        type(register, R.id.et_reterenced, "李四");
        click(register, R.id.tv_register);
        // Registration is asynchronous, so the test waits until a screen has been started before
        // checking which one it is.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), nextActivity(register).getComponent().getClassName());
        JsonObject user = backend().store().find("users", "phone", "13700000001");
        assertEquals(user.get("userId").getAsString(), global().userId());
        assertEquals("abc123", user.get("passWord").getAsString());
        assertEquals(0, user.get("isDoctor").getAsInt());
        assertEquals(1, user.get("isYj").getAsInt());
        assertEquals("王五", user.get("name").getAsString());
        assertEquals("李四", user.get("witness").getAsString());
        assertEquals("2015-2018 援疆", user.get("yjBackGround").getAsString());
    }

    @Test
    public void signUpRefusesBadInputAWrongCodeAndATakenPhone() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        String code = sendCode(register, "13700000001");
        // A five-character password is below the 6 to 12 range the screen enforces.
        fill(register, code, "abc12", "abc12");
        click(register, R.id.tv_register);
        assertEquals("密码必须由6-12位的数字和字母组成", toast());
        fill(register, code, "abc123", "abc124");
        click(register, R.id.tv_register);
        assertEquals("两次输入的注册密码不一致", toast());
        fill(register, code, "abc123", "abc123");
        click(register, R.id.tv_register);
        // With valid passwords, the remaining check is the unchecked agreement box.
        assertEquals("请同意示例医疗注册协议", toast());

        ((CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(true);
        // Picks a code that cannot equal the real one: if the stored code happens to be "000000",
        // "111111" is used instead.
        fill(register, code.equals("000000") ? "111111" : "000000", "abc123", "abc123");
        click(register, R.id.tv_register);
        await(() -> "验证码错误".equals(toast()));
        // Switches to a phone that already has an account while keeping the valid code, so only
        // the taken-phone check fails.
        type(register, R.id.et_phonenum, "13800000001");
        fill(register, code, "abc123", "abc123");
        click(register, R.id.tv_register);
        await(() -> "该手机号已注册".equals(toast()));
        // Neither failure may create a user or open another screen.
        assertNull(backend().store().find("users", "phone", "13700000001"));
        assertNull(shadowOf(register).peekNextStartedActivity());
    }

    @Test
    public void choosingDoctorHandsTheFilledRegisterOn() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // No code is sent here, because the doctor path does not register; it only carries the
        // typed values on to the next screen.
        type(register, R.id.et_phonenum, "13700000002");
        fill(register, "123456", "abc123", "abc123");
        ((CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(register, R.id.cb_yuan_jiang);
        // The extra fields stay empty, yet the doctor choice still moves on instead of showing the
        // missing-background toast.
        click(register, R.id.cb_doctor);
        assertTrue(((CheckBox) register.findViewById(R.id.cb_doctor)).isChecked());
        click(register, R.id.tv_register);

        Intent next = nextActivity(register);
        assertEquals(DoctorRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The filled form travels as a Serializable extra under the key "Register".
        Register filled = (Register) next.getSerializableExtra("Register");
        assertEquals("13700000002", filled.getMobile());
        assertEquals("123456", filled.getVerCode());
        assertEquals("abc123", filled.getPassWord());
    }

    @Test
    public void theAgreementLinkOpensTheWebPageWithItsTitle() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        click(register, R.id.tv_user_xieyi);
        Intent next = nextActivity(register);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = start(WebViewActivity.class, next);
        assertEquals("用户注册协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        android.webkit.WebView page = web.findViewById(R.id.jz_common_wv_content);
        // The page must load exactly the URL passed in the intent, with mixed content never
        // allowed.
        assertEquals(next.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }
}
