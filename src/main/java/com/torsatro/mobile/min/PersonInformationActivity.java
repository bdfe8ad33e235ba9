/*
 * Shows and edits the user's profile: avatar, nickname and bound phone. Tapping the avatar opens a
 * dialog that starts either the camera, which writes to a path kept in photoPath, or the gallery
 * picker. onActivityResult then re-encodes the chosen image as a JPEG at newPhotoPath, and
 * uploadImages posts that file to the server. A successful upload puts the returned image URL on
 * screen and in the global user state. The avatar is loaded from that state at creation, while the
 * name and phone are reloaded on every resume.
 */
package com.torsatro.mobile.min;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.constant.Const;
import com.torsatro.mobile.dialogs.TakePhotoDialog;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.ForgetPasswordActivity;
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

/**
 * 个人信息
 */
public class PersonInformationActivity extends BaseActivity {

    private RelativeLayout rl_chose_icon, rl_modify_name, rl_bind_phone;
    private CircleImageView iv_my_icon;
    private TextView tv_nick_name, tv_bind_phone;
    private String photoPath, newPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before super.onCreate so it exists for anything the base class runs
        // during creation.
        setContentView(R.layout.act_person_information);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        rl_chose_icon = $(R.id.rl_chose_icon);
        iv_my_icon = $(R.id.iv_my_icon);
        rl_modify_name = $(R.id.rl_modify_name);
        tv_nick_name = $(R.id.tv_nick_name);
        rl_bind_phone = $(R.id.rl_bind_phone);
        tv_bind_phone = $(R.id.tv_bind_phone);
        backWithTitle("个人信息");

        registerOnClickListener(this, rl_chose_icon, iv_my_icon, rl_modify_name, rl_bind_phone);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Loads the stored avatar URL, falling back to the default face drawable.
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext,iv_my_icon, global.getImageUrl(), R.drawable.user_face_default);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are read in onResume rather than once, so values changed on the nickname or phone
        // screens appear when the user comes back.
        tv_bind_phone.setText(global.phone());
        tv_nick_name.setText(global.getUserName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_chose_icon:
            // Both the row and the avatar image open the same photo chooser.
            case R.id.iv_my_icon:
                choseImageOperation();
                break;
            case R.id.rl_modify_name:
                AnimUtils.toLeftAnim(this.jzContext, ModifyNickActivity.class);
                break;
            case R.id.rl_bind_phone:
                // Phone binding reuses the password-reset screen, switched by the bindPhone extra.
                Intent intent = new Intent(jzContext,ForgetPasswordActivity.class);
                intent.putExtra("bindPhone",true);
                AnimUtils.toLeftAnim(jzContext,intent);
                break;
        }
        super.onClick(v);
    }

    //点击相机头像
    private void choseImageOperation() {
        // Skips showing the dialog when the activity's context is already destroyed.
        if (AppUtils.isContextDestroyed(jzContext)) return;
        final TakePhotoDialog takePhotoDialog = new TakePhotoDialog();
        takePhotoDialog.show(getFragmentManager(), "takePhotoDialog");
        takePhotoDialog.setOnClickChooseListener(new TakePhotoDialog.OnClickChooseListener() {
            @Override
            public void onTakePhoto() {// do take photo
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The path is kept in a field because the camera result arrives later in
                // onActivityResult, which decodes the capture from it.
                photoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()));
                // EXTRA_OUTPUT makes the camera write the full-size image to that file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(photoPath)));
                try {
                    intent.putExtra("return-data", false);
                    startActivityForResult(intent, Const.RequestCode.IMG_TAKE_PHOTO);
                } catch (Exception e) {
                    showToast("请打开相机权限");
                    e.printStackTrace();
                }
            }

            @Override
            public void onChooseImg() {// do choose image
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, Const.RequestCode.IMG_CHOOSE_ALBUM);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the photo paths untouched and upload nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Const.RequestCode.IMG_CHOOSE_ALBUM://相册
                    // The copy destination gets a timestamp with a .jpg suffix, unlike the
                    // camera's raw capture path.
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis())+ ".jpg");
                    Uri uri = data.getData();
                    String absPath = Utils.getRealFilePath(jzContext, uri);
                    // Only a resolvable, non-empty file is decoded scaled against screen_height,
                    // saved as JPEG and uploaded.
                    if (new File(absPath).exists()&&new File(absPath).length()!=0) {
                        Bitmap bitmap = ImageUtils.decodeBitmap(absPath, screen_height);
                        ImageUtils.saveJPGE_After(bitmap, newPhotoPath);
                        uploadImages();// 上传图片
                    } else {
                        // Otherwise the media scanner is asked to rescan that path before the user
                        // is told the image is invalid.
                        jzContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absPath)));
                        showToast("无效的图片资源");
                    }
                    break;
                case Const.RequestCode.IMG_TAKE_PHOTO:// 拍一张照片
                    // String.valueOf(long + ".jpg") yields the same timestamp-plus-.jpg name as
                    // the album branch.
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()+ ".jpg"));
                    Bitmap bitmap_new = ImageUtils.decodeBitmap(photoPath, screen_height);
                    // A null decode means the capture could not be read, so nothing is saved or
                    // uploaded.
                    if (bitmap_new == null) {
                        showToast("获取图片失败，请重试");
                        return;
                    }
                    Bitmap bit_compress = ImageUtils.decodeBitmap(photoPath, screen_height);
                    ImageUtils.saveJPGE_After(bit_compress, newPhotoPath);
                    uploadImages();// 上传图片
                    break;
            }
        }
    }

    private void uploadImages() {
        // Nothing is sent when no new image has been prepared.
        if (!TextUtils.isEmpty(newPhotoPath)) {
            File file = new File(newPhotoPath);
            // Multipart POST to the file/upload endpoint carrying type uhead, from 2, the app
            // version, the user id and the JPEG file.
            Request<String> request = NoHttp.createStringRequest(Utils.appendUrl("file/upload"), RequestMethod.POST);
            request.add("type", "uhead");
            request.add("from", "2");
            request.add("version", Utils.getVersionName(jzContext));
            request.add("userId", global.userId());
            request.add("file", new FileBinary(file, newPhotoPath));
            AsyncRequest.getInstance().execute_Immediate(simpleName, request, new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    if (success) {
                        // retData carries the new avatar URL; storing it in global keeps the next
                        // onCreate and other readers of that state in step.
                        String touXiangPath = jData.optString("retData");
                        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext,iv_my_icon, touXiangPath, R.drawable.user_face_default);
                        global.setImageUrl(touXiangPath);
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }

}
