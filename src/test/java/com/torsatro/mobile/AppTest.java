package com.torsatro.mobile;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.stub.BackendServer;
import com.torsatro.stub.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: Robolectric with the real SjhzApplication against the stand-in backend.
 * Requests are answered on worker threads, so tests wait with {@link #await}.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    protected static BackendServer backend() {
        return TestBackend.server();
    }

    protected static Global global() {
        return Global.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The Intent that the activity started last, or null. */
    protected static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * In the TakePhotoDialog shown, takes a photo (camera) or picks one (gallery), answered with a
     * small JPEG (the camera's written to its EXTRA_OUTPUT).
     */
    protected static void takePhoto(Activity screen, boolean camera) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.getFragmentManager().findFragmentByTag("takePhotoDialog")).getDialog()
                .findViewById(camera ? R.id.rl_item1 : R.id.rl_item2).performClick();
        Intent asked = nextActivity(screen);
        File file = camera ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(screen.getCacheDir(), "picked.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
    }

    /** Logs in through LoginActivity, as a user does (test accounts: README; password 123456). */
    protected static void signIn(String phone) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phonenum, phone);
        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        await(login::isFinishing);
    }

    /**
     * Robolectric has no media provider. Android scans a camera Intent's file Uri with
     * MediaStore.scanFile for targets below 30; this one answers the file as scanned.
     */
    @Before
    public void mediaScanner() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    public static class MediaScanner extends ContentProvider {
        /** scan_file: arg is the path; the answer keeps the file's Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The app keeps singletons across the tests of one sandbox: reset them after each test. */
    @After
    public void resetSingletons() throws Exception {
        AudioPlayer.get().stopPlayer();
        Field instance = Global.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The text of a TextView, or null when there is none. */
    protected static String text(View root, int id) {
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (F) fragment;
            }
        }
        return null;
    }
}
