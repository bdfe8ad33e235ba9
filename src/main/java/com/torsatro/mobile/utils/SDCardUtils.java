/*
 * Keeps one working directory for the app, with four subfolders under it (caches, data, apks,
 * image), placed on external storage when it is mounted and otherwise inside the app's cache
 * directory. getBasePath picks that directory once and stores it in a static field, so every later
 * path, creation and deletion in the class resolves against the same base for the life of the
 * process. initPath creates the base and the subfolders, and getApkPath and getImgPath also
 * recreate their own folder on demand, so they work even before initPath runs. Cleanup walks these
 * folders recursively, while the size helper sums files under the app's internal cache directory
 * instead.
 */
package com.torsatro.mobile.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SDCardUtils {

    public static final String DATA_PATH = "data";
    public static final String DATA_CACHES_PATH = "caches";
    private static final String IMAGE_PATH = "image";
    private static final String APKS_PATH = "apks";

    private static final String BASE_DIR = "SJHZ";

    /**
     * Set by the first getBasePath call and never cleared, so a later change in storage state does
     * not move the base.
     */
    private static String rootPath;

    /**
     * 初始化文件
     * 
     * @param context
     */
    public static void initPath(Context context) {
        String baseDir = getBasePath(context);
        File base_dir = new File(baseDir);
        if (!base_dir.exists()) {
            base_dir.mkdirs();
        }
        initFoldPath(context);
    }

    /**
     * 初始化文件夹,构建文件夹之间的关系
     * 
     * @param context
     */
    private static void initFoldPath(Context context) {
        String cPath = getBasePath(context) + File.separator + DATA_CACHES_PATH;
        makeSureFolderExist(cPath);

        cPath = getBasePath(context) + File.separator + DATA_PATH;
        makeSureFolderExist(cPath);

        cPath = getBasePath(context) + File.separator + APKS_PATH;
        makeSureFolderExist(cPath);

        cPath = getBasePath(context) + File.separator + IMAGE_PATH;
        makeSureFolderExist(cPath);
    }

    /**
     * 获取基础路径,如果没有sdcard则获取应用包下的路径
     * 
     * @param context
     * @return
     */
    public static String getBasePath(Context context) {
        String path;
        // Once rootPath is set this branch returns it without reading context, so context is only
        // used on the first call.
        if (!TextUtils.isEmpty(rootPath)) {
            path = rootPath;
        } else {
            // Example: with storage unmounted the base becomes the app cache directory plus
            // "/SJHZ"; when mounted it is the external storage root plus "/SJHZ".
            if (!externalStorageWriteable()) {
                path = context.getCacheDir().getAbsolutePath() + File.separator + BASE_DIR;
            } else {
                path = Environment.getExternalStorageDirectory() + File.separator + BASE_DIR;
            }
        }
        rootPath = path;
        return rootPath;
    }

    /**
     * 检查文件夹是否已经创建,没有则创建
     * 
     * @param path
     */
    private static void makeSureFolderExist(String path) {

        File file_path = new File(path);
        // A plain file sitting at the folder path would make mkdirs fail, so it is removed first.
        if (file_path.isFile()) {
            file_path.delete();
        }
        if (!file_path.exists()) {
            file_path.mkdirs();
        }
    }

    /**
     * 获取apk存储目录
     * 
     * @param context
     * @return
     */
    public static String getApkPath(Context context) {
        File dir = new File(getBasePath(context) + File.separator + APKS_PATH);
        makeSureFolderExist(dir.getAbsolutePath());
        return dir.getAbsolutePath();
    }

    /**
     * 获取图片存储目录
     * @param context
     * @return
     */
    public static String getImgPath(Context context, String fileName) {
        // Only the image folder is created; the returned path names fileName inside it, and no
        // file is made.
        File dir = new File(getBasePath(context) + File.separator + IMAGE_PATH + File.separator + fileName);
        makeSureFolderExist(dir.getParent());
        return dir.getAbsolutePath();
    }

    private static boolean externalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only or any other state falls back to the
        // internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Read text from a file on the device
     * 
     * @param fileName
     */
    public static String readFile(String fileName) {
        File file = new File(fileName);
        // A missing path or a directory yields null rather than an empty string.
        if (file.exists() && file.isFile()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                // readLine strips line terminators and lines are appended with no separator, so a
                // file holding "a" and "b" on two lines comes back as "ab".
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
            } catch (IOException e) {
                // On a read error the text gathered so far is still returned.
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }

        return null;
    }

    /**
     * 清除缓存
     * 
     * @param mContext
     */
    public static void cleanCache(Context mContext) {
        // Only apks, image and caches are cleared; the data folder is left alone.
        deleteFile(getBasePath(mContext) + File.separator + APKS_PATH);
        deleteFile(getBasePath(mContext) + File.separator + IMAGE_PATH);
        deleteFile(getBasePath(mContext) + File.separator + DATA_CACHES_PATH);
    }

    /**
     * 删除指定的文件
     * 
     * @param folderPath
     */
    public static void deleteFile(String folderPath) {
        File file = new File(folderPath);
        if (file.exists()) {
            // Only files are deleted; the folder itself and its subfolders stay in place, emptied.
            if (file.isDirectory()) {
                File[] child = file.listFiles();
                if (child != null && child.length > 0) {
                    for (File f : child) {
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

    /**
     * 计算缓存的大小
     * 
     * @param jzContext
     * @return
     */
    public static String computeCaheSize(Context jzContext) {
        String cacheSize = "";
        // Measures the app's internal cache directory, not the base path used by the rest of this
        // class.
        String filePath = jzContext.getCacheDir().getAbsolutePath();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                long cacheSizeFileLength = computeFileSize(file);
                // A total of zero bytes gives an empty string, not a formatted size.
                cacheSize = cacheSizeFileLength == 0 ? "" : Formatter.formatFileSize(jzContext, cacheSizeFileLength);
            }
        }
        return cacheSize;
    }

    /**
     * 计算文件的大小
     * 
     * @param filePath
     * @return
     */
    private static long computeFileSize(File filePath) {
        long fileSize = 0;
        // listFiles returns null for a folder it cannot read, which then adds nothing to the
        // total.
        File[] childs = filePath.listFiles();
        if (childs != null && childs.length > 0) {
            for (File file : childs) {
                if (file.isFile()) {
                    fileSize += file.length();
                } else {
                    fileSize += computeFileSize(file);
                }
            }
        }
        return fileSize;
    }

    /**
     * 清空图片的缓存
     * 
     * @param mContext
     */
    public static void cleanImgPath(final Context mContext) {
        // Deletion runs on a new thread, so this returns at once and the folder may still hold
        // files when the caller continues.
        new Thread() {
            @Override
            public void run() {
                deleteFile(getBasePath(mContext) + File.separator + IMAGE_PATH);
                super.run();
            }
        }.start();
    }
}
