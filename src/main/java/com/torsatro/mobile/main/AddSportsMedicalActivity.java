/*
 * Provides a form for creating a sports medical record or editing an existing one. The form
 * collects text fields, a sex choice and three optional images, then posts them all as one JSON
 * value to "sportCase/add". When a SportRecords arrives in the intent, the form is prefilled and
 * leaving asks for confirmation first. Each image button sets uploadFlag to 1, 2 or 3 and opens a
 * photo dialog. The picked or captured image is re-encoded to a new JPEG, uploaded to
 * "file/upload", and the returned URL is stored in the path field that the flag selects. The
 * submit step later reads those path fields together with sexName.
 */
package com.torsatro.mobile.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.constant.Const;
import com.torsatro.mobile.dialogs.CustomDialog;
import com.torsatro.mobile.dialogs.TakePhotoDialog;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.CallBackInterface;
import com.torsatro.mobile.min.model.SportRecords;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.ImageUtils;
import com.torsatro.mobile.utils.SDCardUtils;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加运动病历
 */
public class AddSportsMedicalActivity extends BaseActivity {

    /**
     * Each of these is read as plain text in addSportsMedical, and every one must be non-empty
     * before the record is sent.
     */
    private EditText et_sports_name,//运动评估名
            et_name,// 姓名
            et_age,// 年龄
            et_city_name,//城市名
            et_weight,// 体重
            et_height,// 身高
            et_pressure_min,// 最小血压
            et_pressure_max,// 最大血压
            et_VO2max,// 摄氧量
            et_HRat,// 无氧负荷时的心率
            et_HRmax,// 实测的极限心率
            et_CPXtime,// 运动心肺检测时间
            et_consultation_problem;// 会诊问题
    /**
     * The two sex labels and the three image choosers act as buttons, and the submit label sends
     * the form; their clicks are routed through onClick.
     */
    private TextView tv_man_sex,//男性
            tv_woman_sex,//女性
            tv_chose_cardiogram,// 选择运动心电图
            tv_sports_lung,// 运动心肺的文字
            tv_chose_back_photo,// 选择正背侧位照
            tv_comit_medical;// 提交病历
    /**
     * Holds "1" for man or "0" for woman. It stays null until a choice is made or a record is
     * prefilled, and submitting is refused while it is empty.
     */
    private String sexName;
    /**
     * Each view is made visible once its image has a URL, either from the prefilled record or
     * after a successful upload.
     */
    private ImageView iv_cardiogram,// 运动心电图
            iv_sports_lung,// 运动心肺
            iv_back_photo;// 正背侧位照
    /**
     * A null value means a new record is being created. A non-null value turns on prefilling and
     * the confirm-before-leaving dialog.
     */
    private SportRecords sportRecords;//需要修改的运动病历

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_sports_medical);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_sports_name = $(R.id.et_sports_name);
        et_name = $(R.id.et_name);
        tv_man_sex = $(R.id.tv_man_sex);
        tv_woman_sex = $(R.id.tv_woman_sex);
        et_age = $(R.id.et_age);
        et_city_name = $(R.id.et_city_name);
        et_weight = $(R.id.et_weight);
        et_height = $(R.id.et_height);
        et_pressure_min = $(R.id.et_pressure_min);
        et_pressure_max = $(R.id.et_pressure_max);
        et_VO2max = $(R.id.et_VO2max);
        et_HRat = $(R.id.et_HRat);
        et_HRmax = $(R.id.et_HRmax);
        et_CPXtime = $(R.id.et_CPXtime);
        tv_chose_cardiogram = $(R.id.tv_chose_cardiogram);
        iv_cardiogram = $(R.id.iv_cardiogram);
        tv_sports_lung = $(R.id.tv_sports_lung);
        iv_sports_lung = $(R.id.iv_sports_lung);
        tv_chose_back_photo = $(R.id.tv_chose_back_photo);
        iv_back_photo = $(R.id.iv_back_photo);
        et_consultation_problem = $(R.id.et_consultation_problem);
        tv_comit_medical = $(R.id.tv_comit_medical);

        backWithTitle("创建新病例");

        registerOnClickListener(this, tv_man_sex, tv_woman_sex, tv_chose_cardiogram,
                tv_sports_lung, tv_chose_back_photo, tv_comit_medical);
    }

    @Override
    public void initDataAfterOnCreate() {

        // With no "sportRecords" extra this is null, so the screen stays in create mode.
        sportRecords = (SportRecords) intent.getSerializableExtra("sportRecords");
        initViewData();
    }

    /**
     * 初始化页面的数据
     */
    private void initViewData() {

        if (sportRecords != null) {
            et_sports_name.setText(sportRecords.caseName);
            et_name.setText(sportRecords.name);
            // Only sex == 1 counts as man; any other value, such as 0 or 2, is shown as woman and
            // stored as "0".
            if (sportRecords.sex == 1) {
                sexName = "1";
                changeSexStatus(tv_man_sex, tv_woman_sex);
            } else {
                sexName = "0";
                changeSexStatus(tv_woman_sex, tv_man_sex);
            }
            et_age.setText(sportRecords.age);
            et_city_name.setText(sportRecords.city);
            et_weight.setText(sportRecords.weight);
            et_height.setText(sportRecords.height);
            et_pressure_min.setText(sportRecords.sbp);
            et_pressure_max.setText(sportRecords.dbp);
            et_VO2max.setText(sportRecords.oxygen);
            et_HRat.setText(sportRecords.heartRate);
            et_HRmax.setText(sportRecords.maxHeartRate);
            et_CPXtime.setText(sportRecords.lungTime);
            // Copying the stored URL into the path field means an image the user does not replace
            // is sent again unchanged on submit. An empty URL leaves the field null and its view
            // untouched.
            if (!TextUtils.isEmpty(sportRecords.cardiogram)) {
                iv_cardiogram.setVisibility(View.VISIBLE);
                cardiogramPath = sportRecords.cardiogram;
                ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_cardiogram, cardiogramPath, R.drawable.user_face_default);
            }
            if (!TextUtils.isEmpty(sportRecords.sportExercise)) {
                iv_sports_lung.setVisibility(View.VISIBLE);
                sportsLung = sportRecords.sportExercise;
                ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_sports_lung, sportsLung, R.drawable.user_face_default);
            }
            if (!TextUtils.isEmpty(sportRecords.backStand)) {
                iv_back_photo.setVisibility(View.VISIBLE);
                backPhoto = sportRecords.backStand;
                ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_back_photo, backPhoto, R.drawable.user_face_default);
            }
            et_consultation_problem.setText(sportRecords.caseQuestion);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_man_sex://男性
                sexName = "1";
                changeSexStatus(tv_man_sex, tv_woman_sex);
                break;
            case R.id.tv_woman_sex://女性
                sexName = "0";
                changeSexStatus(tv_woman_sex, tv_man_sex);
                break;
            case R.id.tv_chose_cardiogram://选择运动心电图
                // The flag must be set before the chooser opens, because the upload callback reads
                // it later to decide which image field receives the returned URL.
                uploadFlag = 1;
                choseImageOperation();
                break;
            case R.id.tv_sports_lung://选择运动心肺
                uploadFlag = 2;
                choseImageOperation();
                break;
            case R.id.tv_chose_back_photo://选择正背侧位照
                uploadFlag = 3;
                choseImageOperation();
                break;
            case R.id.tv_comit_medical://提交创建病历
                addSportsMedical();
                break;
            // The back arrow follows the same rule as onBackPressed: it confirms only when an
            // existing record is being edited.
            case R.id.iv_left:
                if (sportRecords != null) {
                    // The confirm button keeps the user editing (result true). Only the cancel
                    // button, which returns false, closes the screen.
                    new CustomDialog.Builder(jzContext).setMessage("是否放弃编辑病历").
                            setConfirmText("继续编辑").setCancelText("放弃").
                            touchOutSideCancel(false).callBack(new CallBackInterface() {
                        @Override
                        public void callback(boolean result) {//false放弃

                            if (!result) {
                                AnimUtils.toRightAnim(jzContext);
                            }
                        }
                    }).createDialog().show();
                } else {
                    AnimUtils.toRightAnim(jzContext);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called here, so the screen closes only through
        // AnimUtils.toRightAnim. That happens at once for a new record, or after "放弃" is chosen
        // while editing.
        if (sportRecords != null) {
            new CustomDialog.Builder(jzContext).setMessage("是否放弃编辑病历").
                    setConfirmText("继续编辑").setCancelText("放弃").
                    touchOutSideCancel(false).callBack(new CallBackInterface() {
                @Override
                public void callback(boolean result) {//false放弃

                    if (!result) {
                        AnimUtils.toRightAnim(jzContext);
                    }
                }
            }).createDialog().show();
        } else {
            AnimUtils.toRightAnim(jzContext);
        }
    }

    /**
     * 点击选择男女
     *
     * @param checkText  被选中的
     * @param normalText 被不选中的
     */
    private void changeSexStatus(TextView checkText, TextView normalText) {

        // 被选中的对象
        Drawable drawable = getResources().getDrawable(R.drawable.btn_selected);
        // 这一步必须要做,否则不会显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // The selection mark is drawn on the right side of the label, which is the third slot of
        // setCompoundDrawables.
        checkText.setCompoundDrawables(null, null, drawable, null);

        // 不被选中的对象
        Drawable normalDrawable = getResources().getDrawable(R.drawable.btn_unselected);
        // 这一步必须要做,否则不会显示
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(),
                normalDrawable.getMinimumHeight());
        normalText.setCompoundDrawables(null, null, normalDrawable, null);
    }

    /**
     * 创建运动病历
     */
    private void addSportsMedical() {
        String sportsName = et_sports_name.getText().toString();
        String name = et_name.getText().toString();
        String age = et_age.getText().toString();
        String cityName = et_city_name.getText().toString();
        String weight = et_weight.getText().toString();
        String height = et_height.getText().toString();
        String minPressure = et_pressure_min.getText().toString();
        String maxPressure = et_pressure_max.getText().toString();
        String maxvo2 = et_VO2max.getText().toString();
        String hrat = et_HRat.getText().toString();
        String hrMax = et_HRmax.getText().toString();
        String cpxTime = et_CPXtime.getText().toString();
        String consultationProblem = et_consultation_problem.getText().toString();
        // The checks run in form order, and only the first empty field is reported. Both pressure
        // fields share the same message. The three image paths are never checked, so any of them
        // may be sent as null.
        if (TextUtils.isEmpty(sportsName)) {
            showToast("请填写运动评估名");
        } else if (TextUtils.isEmpty(name)) {
            showToast("请填写姓名");
        } else if (TextUtils.isEmpty(sexName)) {
            showToast("请选择性别");
        } else if (TextUtils.isEmpty(age)) {
            showToast("请填写年龄");
        } else if (TextUtils.isEmpty(cityName)) {
            showToast("请填写城市名称");
        } else if (TextUtils.isEmpty(weight)) {
            showToast("请填写体重");
        } else if (TextUtils.isEmpty(height)) {
            showToast("请填写身高");
        } else if (TextUtils.isEmpty(minPressure)) {
            showToast("请填写血压");
        } else if (TextUtils.isEmpty(maxPressure)) {
            showToast("请填写血压");
        } else if (TextUtils.isEmpty(maxvo2)) {
            showToast("请填写摄氧量");
        } else if (TextUtils.isEmpty(hrat)) {
            showToast("请填写无氧阀心率");
        } else if (TextUtils.isEmpty(hrMax)) {
            showToast("请填写实测极限心率");
        } else if (TextUtils.isEmpty(cpxTime)) {
            showToast("请填写运动心肺检测时间");
        } else if (TextUtils.isEmpty(consultationProblem)) {
            showToast("请填写会诊问题");
        } else {
            // 创建病例
            HashMap<String, Object> hashMap = new HashMap<>();
            // 用户id
            hashMap.put("userId", global.userId());
            // 病例名称
            hashMap.put("caseName", sportsName);
            // 姓名
            hashMap.put("name", name);
            // 性别
            hashMap.put("sexName", sexName);
            // 年龄
            hashMap.put("age", age);
            // 城市
            hashMap.put("city", cityName);
            // 体重
            hashMap.put("weight", weight);
            // 身高
            hashMap.put("height", height);
            // 最小血压
            hashMap.put("sbp", minPressure);
            // 最大血压
            hashMap.put("dbp", maxPressure);
            // 摄氧量
            hashMap.put("oxygen", maxvo2);
            // 无氧负荷时的心率
            hashMap.put("heartRate", hrat);
            // 实测的极限心率
            hashMap.put("maxHeartRate", hrMax);
            // 运动心肺检测时间
            hashMap.put("lungTime", cpxTime);
            // 运动心电图
            hashMap.put("cardiogram", cardiogramPath);
            // 运动心肺
            hashMap.put("sportExercise", sportsLung);
            // 正背侧位照
            hashMap.put("backStand", backPhoto);
            // 会诊问题
            hashMap.put("caseQuestion", consultationProblem);
            // The shared params map is cleared first so that keys left over from an earlier
            // request are not sent. The whole record then travels as one Gson string under
            // "jsonValue".
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(hashMap));

            // On success the screen closes. On failure the server message is shown and everything
            // the user typed stays in place.
            requestData("sportCase/add", "创建病历中...", new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    if (success) {
                        AnimUtils.toRightAnim(jzContext);
                    } else {
                        showToast(msg);
                    }
                }
            });
        }

    }

    /**
     * photoPath is the file the camera writes into. newPhotoPath is the re-encoded JPEG copy that
     * uploadImages sends.
     */
    private String photoPath;
    private String newPhotoPath;
    // 运动心电图
    private String cardiogramPath;
    // 运动心肺
    private String sportsLung;
    // 正背侧位照
    private String backPhoto;

    /**
     * 选择图片上传操作
     */
    private void choseImageOperation() {
        // The dialog is shown only while the activity context is still usable.
        if (!AppUtils.isContextDestroyed(jzContext)) {
            final TakePhotoDialog takePhotoDialog = new TakePhotoDialog();
            takePhotoDialog.show(getFragmentManager(), "takePhotoDialog");
            takePhotoDialog.setOnClickChooseListener(new TakePhotoDialog.OnClickChooseListener() {
                @Override
                public void onChooseImg() {
                    // The chosen image comes back through onActivityResult under IMG_CHOOSE_ALBUM
                    // as a content Uri in the result data.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, Const.RequestCode.IMG_CHOOSE_ALBUM);
                }

                @Override
                public void onTakePhoto() {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to photoPath through EXTRA_OUTPUT and returns no bitmap
                    // ("return-data" is false). That is why onActivityResult decodes the image
                    // from this path rather than from the result intent.
                    photoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    // Any exception while starting the camera is caught, and it ends with the
                    // permission toast instead of a crash.
                    try {
                        intent.putExtra("return-data", false);
                        startActivityForResult(intent, Const.RequestCode.IMG_TAKE_PHOTO);
                    } catch (Exception e) {
                        showToast("请打开相机权限");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reset to 0 after a successful upload. It stays at its last value when an upload fails or a
     * pick is cancelled.
     */
    private int uploadFlag;// 1.运动心电图;2.运动心肺;3.正背侧位照

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture does nothing, and uploadFlag keeps its value.
        if (resultCode == RESULT_OK) {
            // Both branches write a fresh timestamp-named JPEG path into newPhotoPath before
            // uploadImages reads it.
            switch (requestCode) {
                case Const.RequestCode.IMG_CHOOSE_ALBUM:
                    // 相册返回
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // The Uri is resolved to a file path, and that file must exist and hold at
                    // least one byte. Otherwise a media scan is requested for the path and the
                    // image is rejected.
                    String absPath = Utils.getRealFilePath(jzContext, data.getData());
                    if (new File(absPath).exists() && new File(absPath).length() != 0) {
                        // The decode is bounded by screen_height, so the uploaded copy is scaled
                        // down from the original, which itself is left as it was.
                        ImageUtils.saveJPGE_After(ImageUtils.decodeBitmap(absPath, screen_height), newPhotoPath);
                        uploadImages();
                    } else {
                        jzContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absPath)));
                        showToast("无效的图片资源");
                    }
                    break;
                case Const.RequestCode.IMG_TAKE_PHOTO:
                    // 拍照返回
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis() + ".jpg"));
                    // A null bitmap means the camera left no readable file at photoPath, so
                    // nothing is uploaded.
                    Bitmap takeBitmap = ImageUtils.decodeBitmap(photoPath, screen_height);
                    if (takeBitmap != null) {
                        ImageUtils.saveJPGE_After(ImageUtils.decodeBitmap(photoPath, screen_height), newPhotoPath);
                        uploadImages();
                    } else {
                        showToast("获取图片失败，请重试");
                    }
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        // Nothing is sent while newPhotoPath is empty.
        if (!TextUtils.isEmpty(newPhotoPath)) {
            File file = new File(newPhotoPath);
            // Sent as a multipart POST. Besides the image it carries a type, a source marker, the
            // app version name and the user id.
            Request<String> request = NoHttp.createStringRequest(Utils.appendUrl("file/upload"), RequestMethod.POST);
            request.add("type", "inspection");
            request.add("from", "2");
            request.add("version", Utils.getVersionName(jzContext));
            request.add("userId", global.userId());
            request.add("file", new FileBinary(file, newPhotoPath));

            AsyncRequest.getInstance().execute_Immediate(simpleName, request, new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    if (success) {
                        // The server's "retData" string becomes the URL for the flagged image. If
                        // the flag is anything other than 1, 2 or 3, the result is dropped.
                        if (uploadFlag == 1) {
                            cardiogramPath = jData.optString("retData");
                            ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_cardiogram, cardiogramPath, R.drawable.user_face_default);
                            iv_cardiogram.setVisibility(View.VISIBLE);
                        } else if (uploadFlag == 2) {
                            sportsLung = jData.optString("retData");
                            ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_sports_lung, sportsLung, R.drawable.user_face_default);
                            iv_sports_lung.setVisibility(View.VISIBLE);
                        } else if (uploadFlag == 3) {
                            backPhoto = jData.optString("retData");
                            ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_back_photo, backPhoto, R.drawable.user_face_default);
                            iv_back_photo.setVisibility(View.VISIBLE);
                        }
                        uploadFlag = 0;
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }

}
