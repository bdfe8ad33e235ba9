/*
 * Splash screen that waits three seconds through a Handler message and then picks the next screen.
 * If the app's version code is above the stored "show_guide" value, the welcome screen is shown.
 * Otherwise, logged-in users go to the doctor or patient main screen and everyone else goes to
 * login.
 */
package com.torsatro.mobile.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.Utils;

public class LauncherActivity extends BaseActivity implements Handler.Callback{
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_launcher);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		handler = new Handler(this);
		// Message 0 is posted with a 3000 ms delay and is handled in handleMessage; onDestroy
		// removes it by the same id.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	protected void onDestroy() {
		// Leaving during the splash delay opens no next screen.
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void initDataAfterOnCreate() {}

	@Override
	public boolean handleMessage(Message msg) {
		jumpMainOrWelcome();
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	private void jumpMainOrWelcome() {
		// For example, version code 5 against a stored 4 shows the guide; the default of 0 sends
		// every first launch there.
		if (Utils.getVersionCode(this) > PreferManager.getInt("show_guide", 0)) {
			AnimUtils.toFadeIn(this, WelcomeActivity.class, true);
		} else {
			if (global.isLogin()) {
				if (global.isDoctor()) {
					AnimUtils.toFadeIn(this, DoctorTabActivity.class, true);
				} else {
					AnimUtils.toFadeIn(this, MainActivity.class, true);
				}
			} else {
				AnimUtils.toFadeIn(this, LoginActivity.class, true);
			}
		}
	}
}
