/*
 * Clears the app's caches off the main thread while a loading dialog is shown, then reports
 * completion. onPreExecute shows the dialog. doInBackground empties the internal cache directory,
 * Glide's disk cache and the cache handled by SDCardUtils. onPostExecute calls the callback with
 * true and dismisses the dialog.
 */
package com.torsatro.mobile.common.readwrite;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.torsatro.mobile.R;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.interfaces.CallBackInterface;
import com.torsatro.mobile.utils.SDCardUtils;

import java.io.File;

/**
 * <dl>
 * <dt>CleaCacheAsyncTask</dt>
 * <p>
 * <dd>Description: 清楚缓存</dd>
 * </dl>
 */
public class CleaCacheAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context jzContext;

    private LoadingDialog loadingDialog;

    private CallBackInterface clearCacheInterface;

    public CleaCacheAsyncTask(Context jzContext, CallBackInterface clearCacheInterface) {
        this.jzContext = jzContext;
        loadingDialog = new LoadingDialog(jzContext);
        this.clearCacheInterface = clearCacheInterface;
    }

    @Override
    protected void onPreExecute() {
        loadingDialog.showDialog(jzContext.getString(R.string.cache_clean_ing));
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        deleteFile(jzContext.getCacheDir().getAbsolutePath());
        // Glide requires clearDiskCache to run off the main thread, which doInBackground provides.
        Glide.get(jzContext.getApplicationContext()).clearDiskCache();
        SDCardUtils.cleanCache(jzContext);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Always reports true; the outcomes of the individual deletions are not checked.
        clearCacheInterface.callback(true);
        loadingDialog.dismiss();
        super.onPostExecute(result);
    }

    /**
     * 递归删除文件
     *
     * @param folderPath
     */
    public void deleteFile(String folderPath) {

        // Deletes files recursively but leaves every directory in place, including the emptied
        // subdirectories. A missing path or a plain file does nothing, and a null listing is
        // skipped.
        File folder = new File(folderPath);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    } else {
                        deleteFile(f.getAbsolutePath());
                    }
                }
            }

        }
    }
}
