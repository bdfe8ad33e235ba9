/*
 * Collects a consultation request for a chosen common symptom and submits it to
 * symptom/saveSymptonWt. The doctor, patient, symptom, question and accompanying-symptom values
 * arrive as intent extras. The form fields, a hospital level picked from a popup, and a horizontal
 * strip of uploaded images supply the rest. Adding an image runs a chain: the image tile opens a
 * symptom-type dialog, which sets symptomName and opens a gallery-or-camera dialog; the activity
 * result is re-saved as a JPEG at newPhotoPath and uploaded to file/upload, and the returned
 * server path goes in before the trailing add tile. On save, the uploaded paths and names are
 * joined into the request JSON.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.constant.Const;
import com.torsatro.mobile.dialogs.ChoseSymptonImageDialog;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.dialogs.TakePhotoDialog;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.adapter.SymptomImageAdapter;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.main.model.CommonSymptom;
import com.torsatro.mobile.main.model.SymptomImage;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageUtils;
import com.torsatro.mobile.utils.SDCardUtils;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.CustomPopWindow;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SymptomDescActivity extends BaseActivity {
    private EditText et_supply;
    private RelativeLayout rl_chose_hospital;
    private TextView tv_hospital_name;
    private EditText et_used_drugs;
    private EditText et_symptom_description;
    private LoadingDialog loadingDialog;
    private EditText et_remark;
    private RecyclerView recyclerView;
    private TextView tv_save;
    /**
     * Holds the uploaded images followed by one add-image tile with an empty path. Uploads are
     * inserted at size()-1 so the tile stays last, and commitSymtom skips entries with an empty
     * path, so the tile is never submitted.
     */
    private List<SymptomImage> symptomImageList = new ArrayList<>();
    private SymptomImageAdapter symptomImageAdapter;
    private String symptomQuestion;
    private String doctorId;
    private CommonSymptom commonSymptom;
    /**
     * Passed through unchanged as bsSymptom when submitting.
     */
    private String bansui;
    private String patientId;
    /**
     * File the camera writes into. It is set in onTakePhoto and read back in onActivityResult, so
     * it must keep its value between the two calls.
     */
    private String photoPath;
    /**
     * Path of the re-encoded JPEG that uploadImages sends. Both result branches overwrite it with
     * a new timestamped path before uploading.
     */
    private String newPhotoPath;
    /**
     * Symptom type picked in ChoseSymptonImageDialog. It is read only when an upload succeeds, so
     * it labels the image with whatever type was chosen most recently at that moment.
     */
    private String symptomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_symptom_desc);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_supply = $(R.id.et_supply);
        rl_chose_hospital = $(R.id.rl_chose_hospital);
        tv_hospital_name = $(R.id.tv_hospital_name);
        et_used_drugs = $(R.id.et_used_drugs);
        et_symptom_description = $(R.id.et_symptom_description);
        et_remark = $(R.id.et_remark);
        recyclerView = $(R.id.recyclerView);
        tv_save = $(R.id.tv_save);

        backWithTitle("症状描述");

        registerOnClickListener(this, rl_chose_hospital, tv_save);
    }

    @Override
    public void initDataAfterOnCreate() {
        symptomQuestion = intent.getStringExtra("symptomQuestion");
        doctorId = intent.getStringExtra("doctorId");
        patientId = intent.getStringExtra("patientId");
        commonSymptom = (CommonSymptom) intent.getSerializableExtra("CommonSymptom");
        bansui = intent.getStringExtra("bansui");

        loadingDialog = new LoadingDialog(jzContext);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The add tile is seeded before the adapter is built, so the first upload inserts at index
        // 0, ahead of it.
        symptomImageList.add(new SymptomImage("添加图像", ""));
        symptomImageAdapter = new SymptomImageAdapter(jzContext, symptomImageList, new SymptomImageAdapter.ClickImageListener() {
            @Override
            public void clickImage() {
                // commitAllowingStateLoss queues the dialog without throwing if the activity state
                // was already saved. The type listener is attached right after.
                ChoseSymptonImageDialog symptonImageDialog = new ChoseSymptonImageDialog();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(symptonImageDialog, "symptonImageDialog");
                fragmentTransaction.commitAllowingStateLoss();
                symptonImageDialog.setChoseSymptomTypeListener(new ChoseSymptonImageDialog.ChoseSymptomTypeListener() {
                    @Override
                    public void choseSymptomType(String symptom) {
                        // The type is stored before the photo flow starts because the upload
                        // callback later reads symptomName to name the new image.
                        symptomName = symptom;
                        choseImageOperation();
                    }
                });
            }

            @Override
            public void deleteImage(SymptomImage symptomImage) {
                // Removal uses object equality through contains and remove. The adapter is
                // refreshed only when an entry was actually removed.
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
            case R.id.rl_chose_hospital:
                initPopWindow();
                break;
            case R.id.tv_save:
                commitSymtom();
                break;
        }
        super.onClick(v);
    }

    /**
     * 提交问诊信息
     */
    private void commitSymtom() {
        // Builds two comma-separated strings in the same order, so the n-th name matches the n-th
        // path. For example, [A with path a, B with path b, add tile] gives names "A,B" and images
        // "a,b". A comma is added only once images is non-empty, which avoids a leading separator.
        StringBuffer names = new StringBuffer();
        StringBuffer images = new StringBuffer();
        if (symptomImageList.size() > 0) {
            for (int i = 0; i < symptomImageList.size(); i++) {
                SymptomImage symptomImage = symptomImageList.get(i);
                if (symptomImage != null && !TextUtils.isEmpty(symptomImage.path)){
                    if (images.length() == 0) {
                        names.append(symptomImage.name);
                        images.append(symptomImage.path);
                    } else {
                        names.append(",").append(symptomImage.name);
                        images.append(",").append(symptomImage.path);
                    }
                }
            }
        }
        // Every field goes into one map, which is serialized to JSON and sent as the single
        // jsonValue parameter. state, firstDoc and caseDept are fixed string values.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("docId", doctorId);
        hashMap.put("state", "0");
        hashMap.put("firstDoc", "1");
        hashMap.put("useDrugs", et_used_drugs.getText().toString());
        hashMap.put("symdescription", et_supply.getText().toString());
        hashMap.put("bsSymptom", bansui);
        hashMap.put("userId", global.userId());
        hashMap.put("illness", et_symptom_description.getText().toString());
        hashMap.put("remark", et_remark.getText().toString());
        hashMap.put("symptomId", commonSymptom.id);
        // The hospital level is sent as the text shown in tv_hospital_name. That is the name of
        // the level picked in the popup, or the layout's initial text if none was picked.
        hashMap.put("hospitalGrade", tv_hospital_name.getText().toString());
        hashMap.put("wt", symptomQuestion);
        hashMap.put("caseDept", "0");
        hashMap.put("symptomName", commonSymptom.sname);
        hashMap.put("patientId", patientId);
        // When no image has been uploaded, picNames and pics are left out of the map entirely
        // rather than sent empty.
        if (!TextUtils.isEmpty(names.toString())){
            hashMap.put("picNames", names.toString());
        }
        if (!TextUtils.isEmpty(images.toString())){
            hashMap.put("pics", images.toString());
        }


        // params is shared request state. Clearing it first keeps entries from an earlier request
        // out of this one.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("symptom/saveSymptonWt", "保存中", new TRequestRawCallBack() {
            @Override
            public void callback(org.json.JSONObject jData, String msg, int code, boolean success) {
                // On success a toast is shown and AnimUtils.toRightForResult is called with no
                // result intent. On failure the server message is shown and the form keeps its
                // contents.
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
     * 初始化就诊医院档次
     */
    private void initPopWindow() {
        // The popup opens 10 px below the hospital row and closes on a touch outside it.
        View typeView = LayoutInflater.from(this).inflate(R.layout.pop_chose_hospital, null);
        final CustomPopWindow.PopupWindowBuilder popupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(this);
        final CustomPopWindow customPopWindow = popupWindowBuilder.setView(typeView)
                .setOutsideTouchable(true)
                .create().showAsDropDown(rl_chose_hospital, 0, 10);
        ListView listView = typeView.findViewById(R.id.lv_hospital);

        // The list is filled only when base info with a level list is available; otherwise the
        // popup opens with an empty list.
        if (global.getBaseInfo() != null && global.getBaseInfo().levelList != null) {
            HospitalAdapter hospitalAdapter = new HospitalAdapter(global.getBaseInfo().levelList);
            listView.setAdapter(hospitalAdapter);
            hospitalAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position indexes the same levelList the adapter was built from,
                    // so positions map one to one.
                    BaseInfo.Level level = global.getBaseInfo().levelList.get(i);
                    tv_hospital_name.setText(level.name);
                    customPopWindow.dismiss();
                }
            });
        }
    }

    /**
     * Shows each hospital level as a plain text row. Item ids are simply the row positions.
     */
    private class HospitalAdapter extends BaseAdapter{

        private List<BaseInfo.Level> levelList;

        public HospitalAdapter(List<BaseInfo.Level> levelList) {
            this.levelList = levelList;
        }

        @Override
        public int getCount() {
            return levelList.size();
        }

        @Override
        public Object getItem(int i) {
            return levelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is created for every row, and the recycled view argument is not
            // reused. Padding is in pixels, and setTextSize(16) uses scaled-pixel units.
            TextView tv = new TextView(SymptomDescActivity.this);
            tv.setText(levelList.get(i).name);
            tv.setPadding(20, 15, 20, 15);
            tv.setTextColor(ContextCompat.getColor(SymptomDescActivity.this, R.color.text_deep));
            tv.setTextSize(16);
            return tv;
        }
    }

    /**
     * 选择上传图片 操作
     */
    private void choseImageOperation() {
        // Returns early when the context is already destroyed, so no dialog is shown for a
        // finished screen.
        if (AppUtils.isContextDestroyed(jzContext)) {
            return;
        }
        TakePhotoDialog takePhotoDialog = new TakePhotoDialog();
        takePhotoDialog.show(getFragmentManager(), "takePhotoDialog");
        takePhotoDialog.setOnClickChooseListener(new TakePhotoDialog.OnClickChooseListener() {
            @Override
            public void onChooseImg() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // IMG_CHOOSE_ALBUM is matched in onActivityResult as the gallery result.
                startActivityForResult(intent, Const.RequestCode.IMG_CHOOSE_ALBUM);
            }

            @Override
            public void onTakePhoto() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A timestamp-based path is kept in photoPath so onActivityResult can decode the
                // file the camera writes via EXTRA_OUTPUT. The camera's result intent is not used
                // for the image.
                photoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                try {
                    intent.putExtra("return-data", false);
                    startActivityForResult(intent, Const.RequestCode.IMG_TAKE_PHOTO);
                }  catch (Exception e) {
                    showToast("请打开相机权限");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and leave the image list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Const.RequestCode.IMG_CHOOSE_ALBUM:// 相册内获取
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // The gallery returns a content URI, which is resolved to a file path. A
                    // missing or empty file triggers a media-scan broadcast for that path and
                    // aborts with a toast.
                    String absPath = Utils.getRealFilePath(jzContext, data.getData());
                    if (!new File(absPath).exists() || new File(absPath).length() == 0) {
                        jzContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absPath)));
                        showToast("无效的图片资源");
                        return;
                    }

                    // The image is decoded with screen_height as the size argument and re-saved as
                    // a JPEG at newPhotoPath, so the uploaded file is the re-encoded copy, not the
                    // picked original.
                    Bitmap bitmap = ImageUtils.decodeBitmap(absPath, screen_height);
                    ImageUtils.saveJPGE_After(bitmap, newPhotoPath);
                    uploadImages();
                    break;
                case Const.RequestCode.IMG_TAKE_PHOTO:// 调用相机拍照
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis() + ".jpg"));
                    Bitmap takeBitmap = ImageUtils.decodeBitmap(photoPath, screen_height);
                    // A null decode means the camera file could not be read, so the upload is
                    // skipped.
                    if (takeBitmap == null) {
                        showToast("获取图片失败，请重试");
                        return;
                    }
                    ImageUtils.saveJPGE_After(ImageUtils.decodeBitmap(photoPath, screen_height), newPhotoPath);
                    uploadImages();
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        // Nothing is sent unless a re-encoded path exists. The file is posted as a multipart field
        // together with type, from, version and userId.
        if (!TextUtils.isEmpty(newPhotoPath)) {
            loadingDialog.showDialog("图片上传中");
            File file = new File(newPhotoPath);

            Request<String> request = NoHttp.createStringRequest(Utils.appendUrl("file/upload"), RequestMethod.POST);
            request.add("type", "inspection");
            request.add("from", "2");
            request.add("version", Utils.getVersionName(jzContext));
            request.add("userId", global.userId());
            request.add("file", new FileBinary(file, newPhotoPath));
            AsyncRequest.getInstance().execute_Immediate(simpleName, request, new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    // The loading dialog is dismissed on both outcomes. On success retData holds
                    // the server path of the file, which is inserted before the add tile with the
                    // current symptomName; for example, [add] becomes [new image, add].
                    loadingDialog.dismiss();
                    if (success) {
                        String inspectionImagePath = jData.optString("retData");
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
