/*
 * Shows the doctor's personal-info menu, lets the user replace the avatar, and opens the
 * basic-info, specialty and background screens. Tapping the avatar row opens a dialog that either
 * picks an image from the gallery or starts the camera with a file path kept in photoPath.
 * onActivityResult decodes the result, re-saves it as a JPEG at newPhotoPath and calls
 * uploadImages. The upload posts that file to the server, and on success the returned URL is shown
 * in the avatar view and written into the shared global user state. photoPath must survive
 * recreation, so it is saved and restored through the instance-state bundle.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.constant.Const;
import com.torsatro.mobile.dialogs.TakePhotoDialog;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.ImageUtils;
import com.torsatro.mobile.utils.SDCardUtils;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.CircleImageView;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;

import org.json.JSONObject;

public class DoctorPersonActivity extends BaseActivity {
    private RelativeLayout rl_chose_icon, rl_base_info, rl_specialty, rl_background_information;
    private CircleImageView iv_my_icon;
    /**
     * photoPath is where the camera is told to write its picture; newPhotoPath is the re-encoded
     * JPEG that uploadImages sends.
     */
    private String photoPath, newPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_person_info);
        super.onCreate(savedInstanceState);
        // The camera's file, kept while the camera app is in front and this screen is recreated.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same "photoPath" key; without it a
        // recreated screen would lose track of the file the camera wrote to.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void initViewAfterOnCreate() {
        rl_chose_icon = $(R.id.rl_chose_icon);
        iv_my_icon = $(R.id.iv_my_icon);
        rl_base_info = $(R.id.rl_base_info);
        rl_specialty = $(R.id.rl_specialty);
        rl_background_information = $(R.id.rl_background_information);

        registerOnClickListener(this, rl_chose_icon, rl_base_info, rl_specialty, rl_background_information);
        backWithTitle("个人信息");
    }

    @Override
    public void initDataAfterOnCreate() {
        // Shows the avatar URL held in the global state, falling back to the default face
        // drawable.
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_my_icon, global.getImageUrl(), R.drawable.user_face_default);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chose_icon: //选择头像
                choseImageOperation();
                break;
            case R.id.rl_base_info:  //基本信息
                // Each info row opens its edit screen with a slide-left transition; base onClick
                // is still called after every click.
                AnimUtils.toLeftAnim(jzContext, DoctorInforActivity.class);
                break;
            case R.id.rl_specialty: //专业
                AnimUtils.toLeftAnim(jzContext, DoctorSpecialtyActivity.class);
                break;
            case R.id.rl_background_information: //背景信息
                AnimUtils.toLeftAnim(jzContext, DoctorBackgroundActivity.class);
                break;
        }
        super.onClick(v);
    }

    private void choseImageOperation() {
        // The dialog is shown only while the context is still alive, so no dialog is attached to a
        // destroyed screen.
        if (!AppUtils.isContextDestroyed(jzContext)) {
            TakePhotoDialog takePhotoDialog = new TakePhotoDialog();
            takePhotoDialog.show(getFragmentManager(), "takePhotoDialog");
            takePhotoDialog.setOnClickChooseListener(new TakePhotoDialog.OnClickChooseListener() {
                @Override
                public void onChooseImg() {
                    // Gallery pick; the result comes back with IMG_CHOOSE_ALBUM and a content URI
                    // in the returned intent's data.
                    Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(it, Const.RequestCode.IMG_CHOOSE_ALBUM);
                }

                @Override
                public void onTakePhoto() {
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用系统相机
                    // A fresh timestamp-named file is used for each shot and kept in the field so
                    // onActivityResult can read it after the camera app returns.
                    photoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()));
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    try {
                        it.putExtra("return-data", false);
                        startActivityForResult(it, Const.RequestCode.IMG_TAKE_PHOTO);
                    } catch (Exception e) {
                        showToast("请打开相机权限");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored. Both cases below make a new timestamp-named .jpg
        // path, decode the source bitmap bounded by screen_height, write it as a JPEG and upload
        // it.
        if (resultCode == RESULT_OK) {
            Bitmap bm;
            switch (requestCode) {
                case Const.RequestCode.IMG_CHOOSE_ALBUM://相册选择
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // The gallery URI is turned into a file path so the image can be decoded from
                    // disk.
                    String absPath = Utils.getRealFilePath(jzContext, data.getData());
                    File file = new File(absPath);
                    // A missing or zero-length file stops the flow: a media-scanner broadcast is
                    // sent for that path, an invalid-image toast is shown, and nothing is
                    // uploaded.
                    if (!file.exists() || file.length() == 0) {
                        jzContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absPath)));
                        showToast("无效的图片资源");
                        return;
                    }
                    bm = ImageUtils.decodeBitmap(absPath, screen_height);
                    if (bm == null) {
                        showToast("获取图片失败，请重试");
                    } else {
                        ImageUtils.saveJPGE_After(bm, newPhotoPath);
                        uploadImages();
                    }
                    break;
                case Const.RequestCode.IMG_TAKE_PHOTO:  //相机拍照
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis() + ".jpg"));
                    // Reads the file the camera wrote to photoPath, which may have been restored
                    // from saved state if this screen was recreated in the meantime.
                    bm = ImageUtils.decodeBitmap(photoPath, screen_height);
                    if (bm == null) {
                        showToast("获取图片失败，请重试");
                    } else {
                        ImageUtils.saveJPGE_After(ImageUtils.decodeBitmap(photoPath, screen_height), newPhotoPath);
                        uploadImages();
                    }
                    break;
            }
        }
    }

    private void uploadImages() {
        // Nothing is sent while no new JPEG path has been set.
        if (!TextUtils.isEmpty(newPhotoPath)) {
            File file = new File(newPhotoPath);
            // Multipart POST to file/upload. "uhead" and "2" are fixed form values, sent with the
            // app version name, the current user id and the JPEG as the "file" part.
            Request<String> request = NoHttp.createStringRequest(Utils.appendUrl("file/upload"), RequestMethod.POST);
            request.add("type", "uhead");
            request.add("from", "2");
            request.add("version", Utils.getVersionName(jzContext));
            request.add("userId", global.userId());
            request.add("file", new FileBinary(file, newPhotoPath));
            AsyncRequest.getInstance().execute_Immediate(simpleName, request,
                    new TRequestRawCallBack() {
                        @Override
                        public void callback(JSONObject jData, String msg, int code, boolean success) {
                            if (success) {
                                // retData holds the uploaded avatar's URL. It is shown at once and
                                // stored through global.setImageUrl, which is what
                                // initDataAfterOnCreate reads on the next visit, and it is also
                                // copied into the cached user model when one exists.
                                String touXiangPath = jData.optString("retData");
                                ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_my_icon, touXiangPath, R.drawable.user_face_default);
                                global.setImageUrl(touXiangPath);
                                if (global.getUserModel() != null) {
                                    global.getUserModel().imageUrl = touXiangPath;
                                }
                            } else {
                                // On failure the server message is shown and the previous avatar
                                // stays.
                                showToast(msg);
                            }
                        }
                    });
        }
    }

}
