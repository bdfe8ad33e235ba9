/*
 * Exercises MainActivity itself: tab switching, the silent re-login at start, the touch gesture
 * that enables or disables the home pull-to-refresh, the player bar that follows AudioPlayer, and
 * the double back press that exits. Audio is started on a DoctorArticleActivity by playLecture,
 * after audio registers the media file with the shadow player. This shows that the bar reacts to
 * playback begun on another screen, and that a destroyed MainActivity stops reacting.
 */
package com.torsatro.mobile.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torsatro.mobile.R;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.main.DoctorArticleActivity;
import com.torsatro.mobile.main.HomeFragment;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.MessageFragment;
import com.torsatro.mobile.main.MinFragment;
import com.torsatro.mobile.main.MusicPlayActivity;
import com.torsatro.mobile.main.NewsFragment;
import com.torsatro.mobile.music.service.AudioPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** main/MainActivity: tabs, silent re-login, scroll gesture, player bar, back to exit. */
public class MainActivityTest extends HomeTestBase {

    @Test
    public void theFourTabsSwitch() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Unsigned, the activity starts on the treatment tab holding HomeFragment. Switching hides
        // the other fragments rather than removing them, so each stays findable.
        assertTrue(main.findViewById(R.id.tv_treatment).isSelected());
        click(main, R.id.tv_knowledge);
        assertTrue(fragment(main, NewsFragment.class).isVisible());
        assertTrue(fragment(main, HomeFragment.class).isHidden());
        click(main, R.id.tv_message);
        assertTrue(fragment(main, MessageFragment.class).isVisible());
        click(main, R.id.tv_min);
        assertTrue(fragment(main, MinFragment.class).isVisible());
        assertTrue(main.findViewById(R.id.tv_min).isSelected());
        assertFalse(main.findViewById(R.id.tv_message).isSelected());
        click(main, R.id.tv_treatment);
        assertTrue(fragment(main, HomeFragment.class).isVisible());
        assertTrue(fragment(main, MinFragment.class).isHidden());
    }

    @Test
    public void enteringLoggedInLogsInAgainSilently() {
        signIn("13800000001");
        String token = global().token();
        // Clearing the user model while the sign-in is kept makes MainActivity log in again. The
        // changed token shows a real login took place, not a reuse of the old model.
        global().setUserModel(null);
        start(MainActivity.class, new Intent());
        await(() -> global().getUserModel() != null);
        assertEquals("张三", global().getUserModel().userName);
        assertFalse(token.equals(global().token()));
    }

    @Test
    public void scrollingDownAllowsPullToRefreshAndScrollingUpStopsIt() {
        MainActivity main = start(MainActivity.class, new Intent());
        View refresh = fragment(main, HomeFragment.class).getView().findViewById(R.id.refreshLayout);
        // A drag from y 300 down to 900 enables the refresh layout, and the reverse drag disables
        // it.
        drag(main, 300, 900);
        assertTrue(refresh.isEnabled());
        drag(main, 900, 300);
        assertFalse(refresh.isEnabled());
    }

    /**
     * Sends down, move and up events at x 500 sharing one down time, at 0, 50 and 60 ms. They go
     * through the activity's own dispatchTouchEvent, the top of the touch path.
     */
    private static void drag(MainActivity main, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, toY, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500, toY, 0));
    }

    @Test
    public void thePlayerBarShowsWhileAudioPlays() {
        MainActivity main = start(MainActivity.class, new Intent());
        View bar = main.findViewById(R.id.rl_video_bottom);
        // The bar stays hidden until something plays.
        assertFalse(shown(bar));
        // An audio article started on another screen (a doctor's lectures) plays on.
        playLecture();
        await(() -> AudioPlayer.get().isPlaying());
        assertTrue(shown(bar));

        // Play/pause toggles AudioPlayer between pausing and playing. Tapping the bar opens
        // MusicPlayActivity, and close stops playback, clears the track and hides the bar.
        click(main, R.id.iv_play_pause);
        assertTrue(AudioPlayer.get().isPausing());
        click(main, R.id.iv_play_pause);
        assertTrue(AudioPlayer.get().isPlaying());
        click(main, R.id.rl_video_bottom);
        assertEquals(MusicPlayActivity.class.getName(), target(nextActivity(main)));
        click(main, R.id.iv_video_close);
        assertFalse(shown(bar));
        assertNull(AudioPlayer.get().getPlayMusic());
    }

    @Test
    public void aScreenLeftNoLongerFollowsThePlayer() {
        // setup runs the activity up to resumed, and it is then paused, stopped and destroyed
        // before any audio starts.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        left.pause().stop().destroy();
        DoctorArticleActivity articles = playLecture();
        // Waits until the live article screen's time label moves off 00:00. The destroyed
        // MainActivity must still show 00:00, proving it no longer receives player updates.
        await(() -> AudioPlayer.get().isPlaying() && !"00:00".equals(text(articles, R.id.tv_video_time)));
        assertEquals("00:00", text(left.get(), R.id.tv_video_time));
    }

    /** Plays an audio article from a doctor's lectures, on their own screen. */
    private DoctorArticleActivity playLecture() {
        // Registers news-102.mp3 with the shadow player as 60000 ms of media with no preparation
        // delay, before the screen can ask for it.
        audio("news-102.mp3");
        Intent lectures = new Intent().putExtra("docId", "2").putExtra("docName", "李医生");
        DoctorArticleActivity articles = start(DoctorArticleActivity.class, lectures);
        RecyclerView list = articles.findViewById(R.id.ptr_recycleview);
        // More than 2 rows means items past the first have loaded. The test then clicks the
        // content view of the row at position 1.
        await(() -> rows(list) > 2);
        row(list, 1).findViewById(R.id.rl_content).performClick();
        return articles;
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // The first press only shows the toast. A second press right after finishes the activity
        // and marks the process killed.
        main.onBackPressed();
        assertEquals("再按一次退出三甲慧诊", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The request queue was stopped with the "process": give the next tests a new one.
        Field instance = AsyncRequest.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
