/*
 * Form screen that creates a regular medical case, either blank or prefilled from a CommonRecords
 * passed in the launching intent. On submit, addCommonMedical reads every field and checks the
 * required ones in a fixed order. It then puts the values into a map, serializes it to JSON and
 * posts it to "comconCase/add". An optional inspection image is picked from the gallery or taken
 * with the camera. onActivityResult re-encodes it as a JPEG at newPhotoPath, and uploadImages
 * posts that file and keeps the returned URL in inspectionImagePath for the later submission. The
 * hospital level comes from a popup list built from the level list in global base info, and the
 * sex choice is kept in sexName and mirrored by check icons.
 */
package com.torsatro.mobile.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.constant.Const;
import com.torsatro.mobile.dialogs.CustomDialog;
import com.torsatro.mobile.dialogs.TakePhotoDialog;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.CallBackInterface;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.min.model.CommonRecords;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.ImageUtils;
import com.torsatro.mobile.utils.SDCardUtils;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.CustomPopWindow;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//普通病历
public class AddCommonMedicalActivity extends BaseActivity{

	/**
	 * Form inputs; their text is read only when the form is submitted, so nothing is checked while
	 * the user types.
	 */
	private EditText et_casename,et_name,et_age,et_city_name,et_weight,et_height,et_pressure_min,et_pressure_max,
			et_medical_history,et_parents_history,et_symptom_description,et_follow_description,et_used_drugs,et_consultation,et_remark;
	private ImageView iv_inspection_data;
	private TextView tv_man_sex,tv_woman_sex,tv_hospital_name,tv_comit_medical;
	private RelativeLayout rl_chose_hospital,rl_chose_data;
	/**
	 * sexName stays null until a sex is prefilled or tapped, which is what the "choose sex" check
	 * catches. photoPath is where the camera writes, newPhotoPath is the re-encoded JPEG to
	 * upload, and inspectionImagePath is the URL returned by the last successful upload.
	 */
	private String sexName,photoPath,newPhotoPath,inspectionImagePath;
    /**
     * Non-null only when the launching intent carried a "commonRecords" extra; it turns on
     * prefilling and the confirmation before leaving.
     */
    private CommonRecords commonRecords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_common_medical);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViewAfterOnCreate() {
		et_casename = $(R.id.et_casename);
		et_name = $(R.id.et_name);
		tv_man_sex = $(R.id.tv_man_sex);
		tv_woman_sex = $(R.id.tv_woman_sex);
		et_age = $(R.id.et_age);
		et_city_name = $(R.id.et_city_name);
		et_weight = $(R.id.et_weight);
		et_height = $(R.id.et_height);
		et_pressure_min = $(R.id.et_pressure_min);
		et_pressure_max = $(R.id.et_pressure_max);
		et_medical_history = $(R.id.et_medical_history);
		et_parents_history = $(R.id.et_parents_history);
		rl_chose_hospital = $(R.id.rl_chose_hospital);
		tv_hospital_name = $(R.id.tv_hospital_name);
		et_symptom_description = $(R.id.et_symptom_description);
		et_follow_description = $(R.id.et_follow_description);
		et_used_drugs = $(R.id.et_used_drugs);
		rl_chose_data = $(R.id.rl_chose_data);
		iv_inspection_data = $(R.id.iv_inspection_data);
		et_consultation = $(R.id.et_consultation);
		et_remark = $(R.id.et_remark);
		tv_comit_medical = $(R.id.tv_comit_medical);
		
		this.backWithTitle("创建新病例");
		
		// These five views send their clicks to onClick below; the sex options, hospital row,
		// image row and submit button all act only through that switch.
		registerOnClickListener(this, tv_man_sex,tv_woman_sex,rl_chose_hospital,rl_chose_data,tv_comit_medical);
	}

	@Override
	public void initDataAfterOnCreate() {
        // getSerializableExtra yields null when the extra is absent, so a new case starts with an
        // empty form and sexName unset.
        commonRecords = (CommonRecords) intent.getSerializableExtra("commonRecords");
        initViewData();
	}

    private void initViewData() {
        if (commonRecords != null) {
            et_casename.setText(commonRecords.caseName);
            et_name.setText(commonRecords.name);
            // Any sex value other than 1 is shown as the female option, so sexName is always set
            // after prefilling.
            if (commonRecords.sex == 1) {
                sexName = "1";
                changeSexStatus(tv_man_sex,tv_woman_sex);
            } else {
                sexName = "0";
                changeSexStatus(tv_woman_sex,tv_man_sex);
            }
            // Appending "" makes sure a String reaches setText, so a numeric age is not taken as a
            // resource id.
            et_age.setText(commonRecords.age + "");
            et_city_name.setText(commonRecords.city);
            et_weight.setText(commonRecords.weight);
            et_height.setText(commonRecords.height);
            // sbp fills the minimum pressure field and dbp the maximum one; addCommonMedical sends
            // them back under the same two keys.
            et_pressure_min.setText(commonRecords.sbp);
            et_pressure_max.setText(commonRecords.dbp);
            et_medical_history.setText(commonRecords.pastMedicalHistory);
            et_parents_history.setText(commonRecords.parentMedicalHistory);
            // The stored hospital level is shown as text; choosing from the popup later replaces
            // it with a level name.
            tv_hospital_name.setText(commonRecords.hospitalLevel);
            et_symptom_description.setText(commonRecords.sysptionDescription);
            et_follow_description.setText(commonRecords.concomitantSysptiomDescription);
            et_used_drugs.setText(commonRecords.usedDrugs);
            et_consultation.setText(commonRecords.graceQuestion);
            et_remark.setText(commonRecords.remark);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.iv_left:
                // The back arrow behaves like onBackPressed: a prefilled record asks before
                // leaving, a new case leaves at once and its input is discarded.
                if (commonRecords != null) {
                    new CustomDialog.Builder(jzContext)
                            .setMessage("是否放弃编辑病历")
                            .setConfirmText("继续编辑")
                            .setCancelText("放弃")
                            .touchOutSideCancel(false)
                            .callBack(new CallBackInterface() {
                                @Override
                                public void callback(boolean cancel) {
                                    // The screen closes only when the callback reports cancel as
                                    // false; otherwise nothing happens here and the form stays.
                                    if (!cancel) {
                                        AnimUtils.toRightAnim(jzContext);
                                    }
                                }
                            })
                            .createDialog().show();
                } else {
                    AnimUtils.toRightAnim(jzContext);
                }
                break;
            case R.id.rl_chose_data:
                choseImageOperation();
                break;
            case R.id.rl_chose_hospital:
                initPopWindow();
                break;
            case R.id.tv_comit_medical:
                addCommonMedical();
                break;
            // "1" marks male and "0" female; the same strings are sent to the server as sexName.
            case R.id.tv_man_sex://男
                sexName = "1";
                changeSexStatus(tv_man_sex,tv_woman_sex);
                break;
            case R.id.tv_woman_sex://女
                sexName = "0";
                changeSexStatus(tv_woman_sex,tv_man_sex);
                break;
		}
	}

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish is replaced by
        // AnimUtils.toRightAnim or by the confirmation dialog.
        if (commonRecords != null) {
            new CustomDialog.Builder(jzContext)
                    .setMessage("是否放弃编辑病历")
                    .setConfirmText("继续编辑")
                    .setCancelText("放弃")
                    .touchOutSideCancel(false)
                    .callBack(new CallBackInterface() {
                        @Override
                        public void callback(boolean cancel) {
                            if (!cancel) {
                                AnimUtils.toRightAnim(jzContext);
                            }
                        }
                    })
                    .createDialog().show();
        } else {
            AnimUtils.toRightAnim(jzContext);
        }
    }

    /**
     * Puts the selected icon on the chosen option and the unselected icon on the other, both in
     * the right-hand drawable slot. setBounds is required because setCompoundDrawables, unlike the
     * intrinsic-bounds variant, uses the bounds it is given and would otherwise draw nothing.
     */
    private void changeSexStatus(TextView chose, TextView normal) {
        Drawable checkDrawable = getResources().getDrawable(R.drawable.btn_selected);
        checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(), checkDrawable.getMinimumHeight());
        chose.setCompoundDrawables(null, null, checkDrawable, null);

        Drawable normalDrawable = getResources().getDrawable(R.drawable.btn_unselected);
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
        normal.setCompoundDrawables(null, null, normalDrawable, null);
    }

    private void addCommonMedical() {
        String caseName = et_casename.getText().toString();
        String name = et_name.getText().toString();
        String age = et_age.getText().toString();
        String city = et_city_name.getText().toString();
        String weight = et_weight.getText().toString();
        String height = et_height.getText().toString();
        String pressureMin = et_pressure_min.getText().toString();
        String pressureMax = et_pressure_max.getText().toString();
        String medical_history = et_medical_history.getText().toString();
        String parents_history = et_parents_history.getText().toString();
        String hospitalName = tv_hospital_name.getText().toString();
        String symptomDescription = et_symptom_description.getText().toString();
        String followDescription = et_follow_description.getText().toString();
        String usedDrugs = et_used_drugs.getText().toString();
        String question = et_consultation.getText().toString();
        String remark = et_remark.getText().toString();

        // Only the first missing field is reported, in this order, and the request is sent only
        // when all checks pass. The parents' history, remark and inspection image are never
        // checked, so they may be empty. TextUtils.isEmpty accepts text that is only spaces.
        if (TextUtils.isEmpty(caseName)) {
            showToast("请填写病历名");
        } else if (TextUtils.isEmpty(name)) {
            showToast("请填写姓名");
        } else if (TextUtils.isEmpty(sexName)) {
            showToast("请选择性别");
        } else if (TextUtils.isEmpty(age)) {
            showToast("请填写年龄");
        } else if (TextUtils.isEmpty(city)) {
            showToast("请选择城市");
        } else if (TextUtils.isEmpty(weight)) {
            showToast("请填写体重");
        } else if (TextUtils.isEmpty(height)) {
            showToast("请填写身高");
        } else if (TextUtils.isEmpty(pressureMin) || TextUtils.isEmpty(pressureMax)) {
            showToast("请填写血压");
        } else if (TextUtils.isEmpty(medical_history)) {
            showToast("请填写既往病史");
        } else if (TextUtils.isEmpty(hospitalName)) {
            showToast("请选择医院");
        } else if (TextUtils.isEmpty(symptomDescription)) {
            showToast("请填写症状描述");
        } else if (TextUtils.isEmpty(followDescription)) {
            showToast("请填写伴随症状描述");
        } else if (TextUtils.isEmpty(usedDrugs)) {
            showToast("请填写使用过药物");
        } else if (TextUtils.isEmpty(question)) {
            showToast("请填写会诊问题");
        } else {
            // All values, age included, go out as the raw strings typed. inspectionImagePath is
            // still null here if no upload has succeeded.
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", global.userId());
            map.put("caseName", caseName);
            map.put("name", name);
            map.put("sexName", sexName);
            map.put("age", age);
            map.put("city", city);
            map.put("weight", weight);
            map.put("height", height);
            map.put("sbp", pressureMin);
            map.put("dbp", pressureMax);
            map.put("postMedicalHistory", medical_history);
            map.put("parentMedicalHistory", parents_history);
            map.put("hospitalLevel", hospitalName);
            map.put("sysptionDescription", symptomDescription);
            map.put("concomitantSysptiomDescription", followDescription);
            map.put("usedDrugs", usedDrugs);
            map.put("inspectionDateUrl1", inspectionImagePath);
            map.put("graceQuestion", question);
            map.put("remark", remark);
            // params is reused between requests, so it is cleared first and jsonValue is its only
            // entry.
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(map));
            requestData("comconCase/add", "创建中...", new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    // On success the screen closes; on failure the server message is shown and the
                    // input stays for another try.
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
	 * 选择检查图片
	 */
	private void choseImageOperation() {
        // Skips showing the dialog when the activity is no longer usable, because the fragment
        // manager cannot show it then.
        if(AppUtils.isContextDestroyed(jzContext)) return;
        TakePhotoDialog dialog = new TakePhotoDialog();
        dialog.show(getFragmentManager(), "takePhotoDialog");
        dialog.setOnClickChooseListener(new TakePhotoDialog.OnClickChooseListener() {
            @Override
            public void onChooseImg() {
                // The gallery returns the picked image as a content URI in data.getData(), which
                // is handled under IMG_CHOOSE_ALBUM.
                Intent chooseIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                chooseIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(chooseIntent, Const.RequestCode.IMG_CHOOSE_ALBUM);
            }

            @Override
            public void onTakePhoto() {
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to photoPath and no bitmap is
                // returned in the result. That is why photoPath must still hold this value when
                // onActivityResult runs. This name has no ".jpg" suffix, unlike the re-encoded
                // copies.
                photoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()));
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                // startActivityForResult can throw when no camera app exists or permission is
                // refused. The exception is caught and a toast asks the user to grant camera
                // permission.
                try {
                    takeIntent.putExtra("return-data", false);
                    startActivityForResult(takeIntent, Const.RequestCode.IMG_TAKE_PHOTO);
                } catch (Exception e) {
                    showToast("请打开相机权限");
                    e.printStackTrace();
                }
            }
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so the previous image and URL stay in place.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bmap;
			switch (requestCode) {
				case Const.RequestCode.IMG_CHOOSE_ALBUM://本地
					// A fresh timestamped target is created for each pick, so earlier copies are
					// never overwritten.
					newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()) + ".jpg");
					String realFilePath = Utils.getRealFilePath(jzContext, data.getData());
					File file = new File(realFilePath);
					// Only an existing, non-empty file is decoded with screen_height passed to
					// decodeBitmap, saved as JPEG at newPhotoPath and uploaded. Otherwise a
					// media-scan broadcast for that path is sent and the image is rejected.
					if (file.exists() && file.length() != 0) {
						bmap = ImageUtils.decodeBitmap(realFilePath, screen_height);
						ImageUtils.saveJPGE_After(bmap, newPhotoPath);
						uploadImages();
					} else {
						jzContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + realFilePath)));
						showToast("无效的图片资源");
					}
					break;
				case Const.RequestCode.IMG_TAKE_PHOTO://拍照
					newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis() + ".jpg"));
					Bitmap bitMap = ImageUtils.decodeBitmap(photoPath, screen_height);
					// A null decode means the camera left no readable file at photoPath, so
					// nothing is saved or uploaded.
					if (bitMap == null) {
						showToast("获取图片失败，请重试");
					} else {
						bmap = ImageUtils.decodeBitmap(photoPath, screen_height);
						ImageUtils.saveJPGE_After(bmap, newPhotoPath);
						uploadImages();
					}
					break;
			}
		}
	}

	/**
	 * 上传检查资料
	 */
	private void uploadImages() {
		// Sends newPhotoPath as a multipart POST to "file/upload" with type "inspection", from
		// "2", the app version and the user id. Nothing is sent if no JPEG path has been set yet.
		if (!TextUtils.isEmpty(newPhotoPath)) {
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
					if (success) {
                        // Each successful upload replaces inspectionImagePath, so only the latest
                        // image goes into the case. The image view is revealed only after the
                        // upload succeeds.
                        inspectionImagePath = jData.optString("retData");
                        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_inspection_data, inspectionImagePath, R.drawable.user_face_default);
                        iv_inspection_data.setVisibility(View.VISIBLE);
                    } else {
                        showToast(msg);
                    }
				}
			});
		}
	}
	
	/**
	 * 选择医院Pop
	 */
	private void initPopWindow() {
		// Inflating with a null parent means the root's layout params in pop_chose_hospital are
		// not applied; the popup builder decides the size.
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_chose_hospital, null);

        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(this);
        final CustomPopWindow customPopWindow = builder.setView(contentView)
                .setOutsideTouchable(true)
                .enableBackgroundDark(true)
                .create()
                .showAsDropDown(rl_chose_hospital, 0, 10);

        ListView listView = contentView.findViewById(R.id.lv_hospital);

		// The popup is already showing at this point, so when base info or its level list is
		// missing it stays open with an empty list.
		if(this.global.getBaseInfo()==null||this.global.getBaseInfo().levelList==null) return;

		HospitalAdapter hospitalAdapter = new HospitalAdapter(this.global.getBaseInfo().levelList);
		listView.setAdapter(hospitalAdapter);
		hospitalAdapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Base info is read again at click time, so the position matches only while it
				// holds the same list that was given to the adapter.
				BaseInfo.Level level = global.getBaseInfo().levelList.get(position);
				tv_hospital_name.setText(level.name);
                customPopWindow.dismiss();
			}
		});
	}

	/**
	 * Keeps a reference to the level list rather than a copy. Each row shows a level's name.
	 */
	private class HospitalAdapter extends BaseAdapter {
		private List<BaseInfo.Level> levelList;

		public HospitalAdapter(List<BaseInfo.Level> levelList){
			this.levelList=levelList;
		}

		@Override
		public int getCount() {
			return levelList.size();
		}

		@Override
		public Object getItem(int position) {
			return levelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since levels carry no separate id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new TextView is built for every row and convertView is ignored. The padding is in
			// pixels, and setTextSize(float) takes the 16 as scaled pixels.
			TextView textView = new TextView(AddCommonMedicalActivity.this);
			textView.setText(levelList.get(position).name);
			textView.setPadding(20,15,20,15);
			textView.setTextColor(ContextCompat.getColor(AddCommonMedicalActivity.this,R.color.text_deep));
			textView.setTextSize(16);
			return textView;
		}
	}
}
