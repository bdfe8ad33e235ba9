/*
 * Shows the settings-and-help screen. It measures the app's cache directory when it opens, then
 * sends clicks to notification settings, cache clearing, the user agreement page or logout.
 * refreshCaheSize stores the measured size in a field. The clear-cache click reads that field to
 * decide whether to start a background clearing task, and the task's callback measures the
 * directory again.
 */
package com.torsatro.mobile.min;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.common.readwrite.CleaCacheAsyncTask;
import com.torsatro.mobile.doctor.DoctorNotificationActivity;
import com.torsatro.mobile.interfaces.CallBackInterface;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.yanzhenjie.nohttp.Logger;

import java.io.File;

/**
 * 设置与帮助
 */
public class MySettingActivity extends BaseActivity {

    private RelativeLayout rl_message_notification, rl_clear_cache, rl_agreement;
    private TextView tv_exit_login, tv_cache_size;
    /**
     * Byte total of the cache directory from the last refreshCaheSize run; zero makes the
     * clear-cache row show only a toast.
     */
    private long cacheSize;
    private CleaCacheAsyncTask cacheAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place for anything the base
        // class does during creation.
        setContentView(R.layout.act_my_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        rl_message_notification = $(R.id.rl_message_notification);
        rl_clear_cache = $(R.id.rl_clear_cache);
        rl_agreement = $(R.id.rl_agreement);
        tv_exit_login = $(R.id.tv_exit_login);
        tv_cache_size = $(R.id.tv_cache_size);
        backWithTitle("设置与帮助");

        registerOnClickListener(this, rl_message_notification, rl_clear_cache, rl_agreement, tv_exit_login);
    }

    @Override
    public void initDataAfterOnCreate() {
        refreshCaheSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_message_notification:
                AnimUtils.toLeftAnim(this.jzContext, DoctorNotificationActivity.class);
                break;
            case R.id.rl_clear_cache:
                // Returning here, rather than breaking, also skips super.onClick for this click.
                if (cacheSize == 0) {
                    showToast("缓存为空");
                    return;
                }
                // An AsyncTask instance can run only once, so a fresh task is built whenever none
                // exists or the last one has finished; taps while a task is running are ignored.
                if (cacheAsyncTask == null || cacheAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    cacheAsyncTask = new CleaCacheAsyncTask(jzContext, new CallBackInterface() {
                        @Override
                        public void callback(boolean isSuccess) {
                            // Re-measures the directory so both the label and cacheSize reflect
                            // what is left after clearing.
                            refreshCaheSize();
                            showToast("缓存清除成功");
                        }
                    });
                    cacheAsyncTask.execute();
                }
                break;
            case R.id.rl_agreement:
                if(global.isDoctor()){
                    AnimUtils.showWebView(jzContext, "用户协议", "http://www.clinic-app.example/doctor_protocol.html");
                }else {
                    AnimUtils.showWebView(jzContext, "用户协议", "http://www.clinic-app.example/user_protocol.html");
                }
                break;
            case R.id.tv_exit_login:
                Global.getInstance(jzContext).setLogin(false);
                AnimUtils.toFadeIn(jzContext, LoginActivity.class, true);
                break;
        }
        super.onClick(v);
    }

    private void refreshCaheSize() {
        String filePath = jzContext.getCacheDir().getAbsolutePath();
        Logger.i(filePath + "::");
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // When the cache directory is missing or is not a directory, neither cacheSize nor the
            // label is touched, so both keep their previous values.
            if (file.exists() && file.isDirectory()) {
                cacheSize = computeFileSize(file);
                // An empty cache shows a blank label instead of a formatted zero.
                if (cacheSize == 0) {
                    tv_cache_size.setText("");
                } else {
                    tv_cache_size.setText("" + Formatter.formatFileSize(jzContext, cacheSize));
                }
            }
        }
    }

    /**
     * Sums file lengths under a directory, recursing into every entry that is not a plain file;
     * for example, a directory holding a 100-byte file and a subdirectory with a 50-byte file
     * gives 150.
     */
    private long computeFileSize(File filePath) {
        long fileSize = 0l;
        File[] files = filePath.listFiles();
        // listFiles returns null when the path cannot be listed, and that case, like an empty
        // directory, yields 0.
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    fileSize = fileSize + file.length();
                } else {
                    fileSize = fileSize + computeFileSize(file);
                }
            }
        }
        return fileSize;
    }
}
