/*
 * Launches system image intents (gallery pick, camera capture, square crop) for a result, and
 * turns a bitmap into JPEG bytes or into a file in the app's external pictures directory. The
 * launch methods only start activities. The outcome arrives in onActivityResult under the passed
 * request code or the Const.RequestCode constant used, and the result intent can then go to
 * getFilePathFromChooseImg. New files come from createImagFile, which takePicture and saveToFile
 * share.
 */
package com.torsatro.mobile.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.torsatro.mobile.constant.Const;
import com.yanzhenjie.nohttp.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageIntentUtils {

    public static void cropImg(Context context, Uri uri) {
        // Crop request aimed at the camera app's crop action. It asks for a 1:1 aspect and a
        // 132x132 output, with the image returned as data in the result intent.
        Intent mIntent = new Intent("com.android.camera.action.CROP");
        mIntent.setDataAndType(uri, "image/*");
        // 设置裁剪
        mIntent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        mIntent.putExtra("aspectX", 1);
        mIntent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        mIntent.putExtra("outputX", 132);
        mIntent.putExtra("outputY", 132);
        mIntent.putExtra("return-data", true);
        // Launches only when some app handles the action and the context is an Activity that can
        // receive the result; otherwise the call does nothing.
        if (mIntent.resolveActivity(context.getPackageManager()) != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(mIntent, Const.RequestCode.IMG_CROP_IMG);
        }
    }

    public static void chooseImg(Context context, int requestCode) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// Action_Pick
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 设置数据源地址和数据类型
        if (galleryIntent.resolveActivity(context.getPackageManager()) != null && context instanceof Activity) {// 是否找到匹配action的activity
            ((Activity) context).startActivityForResult(galleryIntent, requestCode);
        }
    }

    public static void chooseImg(Context context) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// Action_Pick
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 设置数据源地址和数据类型
        if (galleryIntent.resolveActivity(context.getPackageManager()) != null && context instanceof Activity) {// 是否找到匹配action的activity
            ((Activity) context).startActivityForResult(galleryIntent, Const.RequestCode.IMG_CHOOSE_ALBUM);
        }
    }

    /**
     * Fragment variant starts the picker without the resolve check the Context overloads make; the
     * result reaches the fragment's onActivityResult.
     */
    public static void chooseImg(Fragment fragment) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// Action_Pick
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 设置数据源地址和数据类型
        fragment.startActivityForResult(galleryIntent, Const.RequestCode.IMG_CHOOSE_ALBUM);
    }

    /**
     * Returns null when no camera app resolves or the context is not an Activity. It returns an
     * empty string when the target file could not be created, and nothing is launched in that
     * case. Otherwise it returns the absolute path the camera is told to write to, so the caller
     * must keep it to read the photo when the result arrives.
     */
    public static String takePicture(Context context, int requestCode) {
        String path = null;
        Intent takePickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePickIntent.resolveActivity(context.getPackageManager()) != null && context instanceof Activity) {// 检查activity
            File file = null;
            try {
                file = createImagFile(context);// 创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null) {// 获取Uri
                Uri fileUri = Uri.fromFile(file);
                takePickIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                ((Activity) context).startActivityForResult(takePickIntent, requestCode);
            }
            if (file == null) {
                path = "";
            } else {
                Logger.d("拍照照片路径-->>" + file.getAbsolutePath());
                path = file.getAbsolutePath();
            }
        }
        return path;

    }

    /**
     * Creates an empty .jpg in the app's external pictures folder. createTempFile adds a random
     * part after the prefix, so repeated calls get distinct names. If the folder is null,
     * createTempFile falls back to the system temp directory.
     */
    public static File createImagFile(Context context) throws IOException {
        File mDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String fileName = String.valueOf(SystemClock.currentThreadTimeMillis());
        return File.createTempFile(fileName, ".jpg", mDir);
    }

    /**
     * Encodes at JPEG quality 100; a null bitmap returns null.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        byte[] bytes = null;
        if (bm != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bytes = bos.toByteArray();
        }
        return bytes;
    }

    /**
     * Same encoding as Bitmap2Bytes, with the byte count also printed to standard output.
     */
    public static byte[] Bitmap2ByteArr(Bitmap bm) {
        byte[] bytearr = null;
        if (bm != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            System.out.println("Bitmap2ByteArr==>" + baos.toByteArray().length);
            bytearr = baos.toByteArray();
        }
        return bytearr;
    }

    /**
     * Writes the JPEG bytes of bm to a new file from createImagFile and returns it. It returns
     * null when bm is null or the file could not be created. The stream is closed in finally
     * whether or not the write succeeded.
     */
    public static File saveToFile(Context context, Bitmap bm) {
        File mFile = null;
        if (bm != null) {
            byte[] bytes = Bitmap2Bytes(bm);
            FileOutputStream fos = null;
            try {
                mFile = createImagFile(context);// 创建文件
                fos = new FileOutputStream(mFile);
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {// 关闭流
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mFile;
    }

    /**
     * Returns null when the result intent carries no data URI; otherwise PathUtils resolves that
     * URI.
     */
    public static String getFilePathFromChooseImg(Context context, Intent intent) {
        return intent.getData() == null ? null : PathUtils.getPath(context, intent.getData());
    }

}
