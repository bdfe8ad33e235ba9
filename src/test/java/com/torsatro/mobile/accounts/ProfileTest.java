/*
 * Drives the profile, nickname and settings screens for a signed-in account and checks each action
 * twice: on the screen, and in global() or the backend store. Every test signs in first, so the
 * screens read the stored user rather than an empty one. Asynchronous results such as uploads,
 * saves and cache clearing are waited for with await before they are asserted.
 */
package com.torsatro.mobile.accounts;

import android.content.Intent;

import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.WebViewActivity;
import com.torsatro.mobile.min.ModifyNickActivity;
import com.torsatro.mobile.min.MySettingActivity;
import com.torsatro.mobile.min.PersonInformationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** min/PersonInformationActivity, min/ModifyNickActivity, min/MySettingActivity. */
public class ProfileTest extends AppTest {

    @Test
    public void theProfileShowsTheUserAndANewAvatarIsUploaded() throws IOException {
        signIn("13800000001");
        PersonInformationActivity person = start(PersonInformationActivity.class, new Intent());
        assertEquals("张三", text(person, R.id.tv_nick_name));
        assertEquals("13800000001", text(person, R.id.tv_bind_phone));

        click(person, R.id.rl_chose_icon);
        takePhoto(person, false);
        // The image URL starts empty and is set only once the upload returns, so the test waits
        // instead of reading it at once.
        await(() -> !global().getImageUrl().isEmpty());
        String gallery = global().getImageUrl();
        assertTrue(gallery, gallery.startsWith(backend().baseUrl() + "files/"));
        // Fetching the URL proves the backend serves the uploaded file; read returns -1 on an
        // empty stream, so a result of 0 or more means at least one byte came back.
        try (InputStream in = new URL(gallery).openStream()) {
            assertTrue(in.read() >= 0);
        }
        click(person, R.id.iv_my_icon);
        takePhoto(person, true);
        // Waiting for a value other than the first URL makes sure the second upload, started from
        // the avatar itself, produced a new address.
        await(() -> !global().getImageUrl().equals(gallery));
        assertEquals(global().getImageUrl(), backend().store().user("1").get("imageUrl").getAsString());

        click(person, R.id.rl_modify_name);
        assertEquals(ModifyNickActivity.class.getName(), nextActivity(person).getComponent().getClassName());
    }

    @Test
    public void aNicknameIsSavedAndAnEmptyOneRefused() {
        signIn("13800000001");
        ModifyNickActivity nick = start(ModifyNickActivity.class, new Intent());
        assertEquals("张三", text(nick, R.id.et_content));
        // Closing clears the prefilled nickname, so the next save meets the empty-input check and
        // shows its toast without finishing the screen.
        click(nick, R.id.iv_close);
        click(nick, R.id.tv_right);
        assertEquals("请输入用户昵称", toast());
        type(nick, R.id.et_content, "小张");
        click(nick, R.id.tv_right);
        // The save counts as accepted only once the screen finishes, which happens after the
        // backend answers.
        await(nick::isFinishing);
        assertEquals("小张", global().getUserName());
        assertEquals("小张", backend().store().user("1").get("userName").getAsString());
    }

    @Test
    public void settingsShowAndClearTheCacheOpenTheAgreementAndLogOut() throws IOException {
        signIn("13800000001");
        // A 2048-byte file in the cache directory makes sure the size label has something to show
        // when the screen opens.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.bin"))) {
            out.write(new byte[2048]);
        }
        MySettingActivity setting = start(MySettingActivity.class, new Intent());
        assertNotEquals("", text(setting, R.id.tv_cache_size));
        click(setting, R.id.rl_clear_cache);
        await(() -> "缓存清除成功".equals(toast()));
        assertEquals("", text(setting, R.id.tv_cache_size));
        // A second clear finds nothing left and shows a different toast at once, so no await is
        // needed.
        click(setting, R.id.rl_clear_cache);
        assertEquals("缓存为空", toast());

        click(setting, R.id.rl_agreement);
        Intent page = nextActivity(setting);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/user_protocol.html"));

        // Logging out finishes the screen, opens the login screen and resets the stored id and
        // token to empty strings.
        click(setting, R.id.tv_exit_login);
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextActivity(setting).getComponent().getClassName());
        assertFalse(global().isLogin());
        assertEquals("", global().userId());
        assertEquals("", global().token());
    }
}
