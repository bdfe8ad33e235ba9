/*
 * Collects cardiopulmonary exercise test results and symptom photos for one patient, then submits
 * them as a single JSON consultation request. Tapping the image strip opens a symptom-type dialog,
 * then a gallery-or-camera dialog. The chosen picture is re-encoded to a new JPEG, uploaded, and
 * the server path it gets back is inserted into the strip. The fields symptomName, photoPath and
 * newPhotoPath carry state between these dialogs, onActivityResult and uploadImages, so each pick
 * must finish before the next starts. On submit, the four numeric fields are checked and the
 * uploaded paths and names are joined into the request.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.constant.Const;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.dialogs.SportSymptonImageDialog;
import com.torsatro.mobile.dialogs.TakePhotoDialog;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.adapter.SymptomImageAdapter;
import com.torsatro.mobile.main.model.CommonSymptom;
import com.torsatro.mobile.main.model.SymptomImage;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageUtils;
import com.torsatro.mobile.utils.SDCardUtils;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SportsSymptomActivity extends BaseActivity {

    /**
     * Horizontal strip of symptom images, backed by symptomImageList through symptomImageAdapter.
     */
    private RecyclerView recyclerView;
    private SymptomImageAdapter symptomImageAdapter;
    private CommonSymptom commonSymptom;
    /**
     * Starts with one placeholder entry whose path is empty; uploads are inserted before it, so
     * the placeholder stays last and is skipped at submit time by its empty path.
     */
    private List<SymptomImage> symptomImageList = new ArrayList<SymptomImage>();
    private TextView tv_comit_medical;
    private EditText et_VO2max, et_HRat, et_HRmax, et_CPXtime, et_remark;

    /**
     * 患者Id
     */
    private String patientId;
    /**
     * 医生Id
     */
    private String doctorId;
    /**
     * Read from the launching intent and sent unchanged as bsSymptom.
     */
    private String bansui;
    /**
     * Read from the launching intent and sent unchanged under the key wt.
     */
    private String symptomQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_sports_symptom);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_VO2max = $(R.id.et_VO2max);
        et_HRat = $(R.id.et_HRat);
        et_HRmax = $(R.id.et_HRmax);
        et_CPXtime = $(R.id.et_CPXtime);
        et_remark = $(R.id.et_remark);
        recyclerView = $(R.id.recyclerView);
        tv_comit_medical = $(R.id.tv_comit_medical);

        backWithTitle("症状描述");

        registerOnClickListener(this, tv_comit_medical);
    }

    /**
     * Reads the ids, the symptom and the extra text from the launching intent, then builds the
     * image strip with its placeholder and click handlers.
     */
    @Override
    public void initDataAfterOnCreate() {
        symptomQuestion = intent.getStringExtra("symptomQuestion");

        doctorId = intent.getStringExtra("doctorId");
        patientId = intent.getStringExtra("patientId");
        // commonSymptom is dereferenced for id and sname in commitSymtom, so the launching intent
        // has to supply it.
        commonSymptom = (CommonSymptom) intent.getSerializableExtra("CommonSymptom");

        bansui = intent.getStringExtra("bansui");

        loadingDialog = new LoadingDialog(jzContext);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        /*横向排列*/
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        /*禁止嵌套滑动*/
        recyclerView.setNestedScrollingEnabled(false);
        /*设置默认图片*/
        symptomImageList.add(new SymptomImage("添加图像", ""));

        // The adapter reports taps on an image and delete requests; both handlers edit
        // symptomImageList in place and refresh the adapter.
        symptomImageAdapter = new SymptomImageAdapter(jzContext, symptomImageList, new SymptomImageAdapter.ClickImageListener() {
            @Override
            public void clickImage() {
                // Added with commitAllowingStateLoss, so showing the dialog does not throw if the
                // activity state was already saved.
                final SportSymptonImageDialog symptonImageDialog = new SportSymptonImageDialog();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(symptonImageDialog, "symptonImageDialog");
                fragmentTransaction.commitAllowingStateLoss();

                symptonImageDialog.setChoseSymptomTypeListener(new SportSymptonImageDialog.ChoseSymptomTypeListener() {
                    @Override
                    public void choseSymptomType(final String symptom) {
                        // Stored in a field because the name is needed later, when the upload
                        // returns and the new SymptomImage is built.
                        symptomName = symptom;

                        choseImageOperation();
                    }
                });
            }

            @Override
            public void deleteImage(SymptomImage symptomImage) {
                // Removal relies on contains and remove matching the adapter's SymptomImage
                // instance; an entry not found leaves the list and the view unchanged.
                if (symptomImageList != null && symptomImageList.size() > 0) {
                    if (symptomImageList.contains(symptomImage)) {
                        symptomImageList.remove(symptomImage);
                        symptomImageAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        recyclerView.setAdapter(symptomImageAdapter);
        symptomImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comit_medical: {
                commitSymtom();
            }
            break;
            default:
                break;
        }
        // The base class still receives every click after the local handling.
        super.onClick(v);
    }

    /**
     * 提交运动心肺的症状信息
     */
    private void commitSymtom() {
        // Each image contributes a name to sb_name and a path to sb_images in the same order, so
        // position N in picNames matches position N in pics.
        final StringBuffer sb_name = new StringBuffer();
        final StringBuffer sb_images = new StringBuffer();

        if (symptomImageList.size() > 0) {
            for (int i = 0; i < symptomImageList.size(); i++) {
                final SymptomImage symptomImage = symptomImageList.get(i);
                // Entries with an empty path, such as the placeholder, are left out. Example:
                // entries (A, p1), (B, p2) and the placeholder give "A,B" and "p1,p2".
                if (symptomImage != null && !TextUtils.isEmpty(symptomImage.path)) {
                    if (sb_images.length() == 0) {
                        sb_name.append(symptomImage.name);
                        sb_images.append(symptomImage.path);
                    } else {
                        sb_name.append(",").append(symptomImage.name);
                        sb_images.append(",").append(symptomImage.path);
                    }
                }
            }
        }

        // The four required fields are checked in order; the first empty one shows its toast and
        // stops the submit. The remark is optional and is sent as typed.
        final String VO2max = et_VO2max.getText().toString();
        if(TextUtils.isEmpty(VO2max)){
            showToast("请输入最大摄氧量");
            return;
        }

        final String HRat = et_HRat.getText().toString();
        if(TextUtils.isEmpty(HRat)){
            showToast("请输入无氧阀心率");
            return;
        }

        final String HRmax = et_HRmax.getText().toString();
        if(TextUtils.isEmpty(HRmax)){
            showToast("请输入最大实测极限心率");
            return;
        }

        final String CPXtime = et_CPXtime.getText().toString();
        if(TextUtils.isEmpty(CPXtime)){
            showToast("请输入运动心肺检测时间");
            return;
        }

        // Every value goes into one map that is serialized as JSON and sent as the single form
        // parameter jsonValue.
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();

        /*患者ID*/
        hashMap.put("patientId", patientId);
        /*图文资料*/
        hashMap.put("pics", sb_images.toString());
        /*医生ID*/
        hashMap.put("docId", doctorId);
        /*就诊状态*/
        hashMap.put("state", "0");
        /*是否第一次就诊*/
        hashMap.put("firstDoc", "1");
        /*最大摄氧量*/
        hashMap.put("oxygen", VO2max);
        hashMap.put("bsSymptom", bansui);
        /*图文资料病症*/
        hashMap.put("picNames", sb_name.toString());
        /*用户ID*/
        hashMap.put("userId", global.userId());
        /*无氧阀心率*/
        hashMap.put("heartRate", HRat);
        /*备注*/
        hashMap.put("remark", et_remark.getText().toString());
        /*症状ID*/
        hashMap.put("symptomId", commonSymptom.id);
        // state, firstDoc and caseDept are sent as fixed strings on every submit.
        hashMap.put("wt", symptomQuestion);
        hashMap.put("caseDept", "0");
        /*症状名称*/
        hashMap.put("symptomName", (commonSymptom.sname));
        /*最大实测极限心率*/
        hashMap.put("maxHeartRate", HRmax);
        /*运动心肺检测时间*/
        hashMap.put("lungTime", CPXtime);

        // params is cleared first so values left from an earlier request are not sent with this
        // one.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));

        requestData("symptom/saveSymptonWt", "保存中", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                // On success a toast confirms the submit and AnimUtils.toRightForResult leaves the
                // screen; on failure the server message is shown and the form stays as it is.
                if (success) {
                    showToast("问诊提交成功，请等待医生会诊");
                    AnimUtils.toRightForResult(jzContext, null);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 弹窗选择图片操作
     */
    private void choseImageOperation() {
        // Does nothing if the activity context is already destroyed, so no dialog is shown on a
        // dead activity.
        if (!AppUtils.isContextDestroyed(jzContext)) {
            final TakePhotoDialog takePhotoDialog = new TakePhotoDialog();
            takePhotoDialog.show(getFragmentManager(), "takePhotoDialog");
            takePhotoDialog.setOnClickChooseListener(new TakePhotoDialog.OnClickChooseListener() {
                @Override
                public void onChooseImg() {
                    final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Request codes IMG_CHOOSE_ALBUM (gallery) and IMG_TAKE_PHOTO (camera) must
                    // match the cases in onActivityResult.
                    startActivityForResult(intent, Const.RequestCode.IMG_CHOOSE_ALBUM);
                }

                @Override
                public void onTakePhoto() {
                    //通过调用intent的方法打开摄像机
                    final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes to this path and returns no data, so the path is kept in a
                    // field and read again under request code IMG_TAKE_PHOTO.
                    photoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    try {
                        // Only this put and the startActivityForResult call are inside the try, so
                        // a failure to launch the camera shows the permission toast instead of
                        // crashing.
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
     * photoPath is where the camera writes its picture; newPhotoPath is the re-encoded copy that
     * uploadImages sends.
     */
    private String photoPath, newPhotoPath;
    private LoadingDialog loadingDialog;
    private String symptomName;

    /**
     * Only RESULT_OK results are handled, so a cancelled pick or photo leaves every field and the
     * list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*图片操作返回*/
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /**从相册中选择*/
                case Const.RequestCode.IMG_CHOOSE_ALBUM: {
                    // A new timestamped file name is used for each pick, so earlier copies are not
                    // overwritten.
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()) + ".jpg");

                    // The content URI returned by the gallery is resolved to a file path so that
                    // it can be checked and decoded directly.
                    final String absPath = Utils.getRealFilePath(jzContext, data.getData());

                    // A missing or zero-length file is rejected before decoding; the scan
                    // broadcast asks the media scanner to look at that path again.
                    if (!new File(absPath).exists() || new File(absPath).length() == 0) {
                        /*告知媒体库脏图片*/
                        this.jzContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absPath)));
                        showToast("无效的图片资源");
                        return;
                    }

                    // The bitmap is decoded with the screen height as its size limit and then
                    // saved as a JPEG at newPhotoPath, which uploadImages reads.
                    final Bitmap bitmap = ImageUtils.decodeBitmap(absPath, screen_height);
                    ImageUtils.saveJPGE_After(bitmap, newPhotoPath);

                    uploadImages();
                }
                break;
                /**拍照*/
                case Const.RequestCode.IMG_TAKE_PHOTO: {
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis() + ".jpg"));

                    // The camera result has no data, so the picture is read from photoPath, which
                    // was set when the camera was launched.
                    final Bitmap bitmap = ImageUtils.decodeBitmap(photoPath, screen_height);
                    if (bitmap == null) {
                        showToast("获取图片失败，请重试");
                        return;
                    }
                    ImageUtils.saveJPGE_After(ImageUtils.decodeBitmap(photoPath, screen_height), newPhotoPath);

                    uploadImages();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        // Runs only when newPhotoPath was set by one of the two result branches.
        if (!TextUtils.isEmpty(newPhotoPath)) {
            loadingDialog.showDialog("图片上传中");

            final File file = new File(newPhotoPath);
            // A multipart POST to file/upload carries the re-encoded image plus the type, source,
            // app version and user id fields.
            final Request<String> request = NoHttp.createStringRequest(Utils.appendUrl("file/upload"), RequestMethod.POST);
            request.add("type", "inspection");
            request.add("from", "2");
            request.add("version", Utils.getVersionName(jzContext));
            request.add("userId", global.userId());
            request.add("file", new FileBinary(file, newPhotoPath));

            AsyncRequest.getInstance().execute_Immediate(simpleName, request, new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    // The loading dialog is dismissed on both success and failure.
                    loadingDialog.dismiss();
                    if (success) {
                        // retData holds the server-side path of the uploaded file; it is this
                        // path, not the local one, that commitSymtom later submits.
                        String inspectionImagePath = jData.optString("retData");
                        // Inserting at size() - 1 keeps the placeholder last. Example:
                        // [placeholder] becomes [img1, placeholder], then [img1, img2,
                        // placeholder].
                        symptomImageList.add(symptomImageList.size() - 1, new SymptomImage(symptomName, inspectionImagePath));
                        symptomImageAdapter.notifyDataSetChanged();
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }
}
