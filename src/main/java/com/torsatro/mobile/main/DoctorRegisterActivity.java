/*
 * Collects a doctor's profile on top of the account credentials passed in by the previous screen,
 * then submits everything as one registration request. Setup reads the Register extra and the
 * cached base info, preselects the first title and region, and wires the department and label
 * grids, whose callbacks write the current selection into fields. Title and region popups, both
 * image uploads and the adapters fill shared fields that commitDoctorData reads when the submit
 * view is tapped. For images, uploadTouXiang marks the target slot, a gallery or camera result is
 * re-encoded to a new JPEG, and uploadImages stores the returned URL in that slot.
 */
package com.torsatro.mobile.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.constant.Const;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.dialogs.TakePhotoDialog;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.adapter.LableAdapter;
import com.torsatro.mobile.main.adapter.LocationAdapter;
import com.torsatro.mobile.main.adapter.RegisterDepartmentAdapter;
import com.torsatro.mobile.main.adapter.TitleAdapter;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.model.Register;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title:DoctorRegisterActivity
 * @Description:医生信息完善
 */
public class DoctorRegisterActivity extends BaseActivity{
    private ImageView iv_back;
    private EditText et_doctor_name;
    private RecyclerView department_recycleView;
    private EditText et_hospital_name;
    private RelativeLayout rl_title;
    private TextView tv_doctor_title;
    private EditText et_accomplished;
    private RelativeLayout rl_location;
    private TextView tv_location;
    private RecyclerView lables_recycleView;
    private RelativeLayout rl_touxiang_image;
    private ImageView iv_touxiang;
    private ImageView iv_touxiang_close;
    private TextView tv_chose_touxiang;
    private RelativeLayout rl_certificate_image;
    private ImageView iv_certificate;
    private ImageView iv_certificate_close;
    private TextView tv_chose_certificate;
    private TextView tv_doctor_register;

    private LoadingDialog loadingDialog;
    /**
     * Carries the mobile number, verification code and password from the previous screen; these
     * are copied into a fresh Register on submit. If the extra is missing, no view data is set up.
     */
    private Register registerParams;
    /**
     * Supplies the title, region, department and label lists; the popups and grids index into
     * these lists directly.
     */
    private BaseInfo baseInfo;
    /**
     * Replaced as a whole by the department adapter callback; null until the first callback, in
     * which case no department ids or names are sent.
     */
    private List<BaseInfo.Department> choseDepartments;
    private BaseInfo.Title choseTitle;
    private BaseInfo.Region choseRegion;//选择的地区
    /**
     * Set only when the label callback delivers a non-empty list; used for the three-label limit
     * on submit.
     */
    private List<BaseInfo.DoctorLable> checklableList;
    /**
     * Comma-joined label names sent as the label field; becomes an empty string when the callback
     * reports no labels and stays null if it never fires.
     */
    private String choseLable;
    /**
     * Both department strings are rebuilt on every submit attempt rather than in the adapter
     * callback.
     */
    private String choseDepartmentIds;
    private String choseDepartmentNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_back = $(R.id.iv_back);
        et_doctor_name = $(R.id.et_doctor_name);
        department_recycleView = $(R.id.department_recycleView);
        et_hospital_name = $(R.id.et_hospital_name);
        rl_title = $(R.id.rl_title);
        tv_doctor_title = $(R.id.tv_doctor_title);
        et_accomplished = $(R.id.et_accomplished);
        rl_location = $(R.id.rl_location);
        tv_location = $(R.id.tv_location);
        lables_recycleView = $(R.id.lables_recycleView);
        rl_touxiang_image = $(R.id.rl_touxiang_image);
        iv_touxiang = $(R.id.iv_touxiang);
        iv_touxiang_close = $(R.id.iv_touxiang_close);
        tv_chose_touxiang = $(R.id.tv_chose_touxiang);
        rl_certificate_image = $(R.id.rl_certificate_image);
        iv_certificate = $(R.id.iv_certificate);
        iv_certificate_close = $(R.id.iv_certificate_close);
        tv_chose_certificate = $(R.id.tv_chose_certificate);
        tv_doctor_register = $(R.id.tv_doctor_register);
        // Routes the eight tappable views to onClick, which dispatches on the view id.
        registerOnClickListener(this, iv_back, rl_title, rl_location, tv_chose_touxiang, tv_chose_certificate, iv_touxiang_close, iv_certificate_close, tv_doctor_register);
    }

    @Override
    public void initDataAfterOnCreate() {
        loadingDialog = new LoadingDialog(jzContext);
        // When the extra or the base info is missing, baseInfo stays null, both popups refuse to
        // open, and choseTitle is never set, so submission always stops at the title check.
        registerParams = (Register) intent.getSerializableExtra("Register");
        if(registerParams != null){
            baseInfo = global.getBaseInfo();
            if(baseInfo != null){
                initViewData();
            }
        }
    }

    /**
     * Preselecting the first title and region means the form can be submitted without opening
     * either popup. An empty title or region list leaves the choice null, and submit then asks for
     * it.
     */
    private void initViewData() {
        List<BaseInfo.Title> titles = baseInfo.titleList;
        if(titles.size() > 0){
            choseTitle = titles.get(0);
            if(choseTitle != null){
                tv_doctor_title.setText(choseTitle.name);
            }
        }
        List<BaseInfo.Region> regions = baseInfo.regionList;
        if(regions.size() > 0){
            choseRegion = regions.get(0);
            if(choseRegion != null){
                tv_location.setText(choseRegion.name);
            }
        }
        // Departments are laid out in two columns and labels in three; nested scrolling is turned
        // off on both grids so they move with the surrounding page instead of scrolling on their
        // own.
        department_recycleView.setLayoutManager(new GridLayoutManager(jzContext, 2));
        RegisterDepartmentAdapter departmentAdapter = new RegisterDepartmentAdapter(jzContext, baseInfo.departmentList);
        department_recycleView.setAdapter(departmentAdapter);
        department_recycleView.setNestedScrollingEnabled(false);
        // The adapter passes the full current selection each time, so the field always holds the
        // latest set, not a delta.
        departmentAdapter.setChoseDepartmentListenr(new RegisterDepartmentAdapter.ChoseDepartmentInterface() {
            @Override
            public void choseDepartmentListenr(List<BaseInfo.Department> departments) {
                choseDepartments = departments;
            }
        });
        lables_recycleView.setLayoutManager(new GridLayoutManager(jzContext, 3));
        LableAdapter lableAdapter = new LableAdapter(jzContext, baseInfo.doctorLableList);
        lables_recycleView.setAdapter(lableAdapter);
        lables_recycleView.setNestedScrollingEnabled(false);
        lableAdapter.setChoseLableListenr(new LableAdapter.ChoseLableInterface() {
            @Override
            public void choseLableListenr(List<BaseInfo.DoctorLable> lables) {
                if(lables != null && lables.size() > 0){
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i = 0; i < lables.size(); i++){
                        BaseInfo.DoctorLable doctorLable = lables.get(i);
                        if(i == lables.size() -1){
                            stringBuffer.append(doctorLable.name);
                        }else{
                            stringBuffer.append(doctorLable.name).append(",");
                        }
                    }
                    choseLable = stringBuffer.toString();
                }
                // Names are joined with no trailing comma, so labels named A and B give "A,B". A
                // null or empty list clears choseLable to "" but leaves checklableList at its
                // previous value.
                if(lables != null && lables.size()> 0){
                    checklableList = lables;
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i = 0; i < lables.size(); i++){
                        BaseInfo.DoctorLable doctorLable = lables.get(i);
                        if(i == lables.size() -1){
                            stringBuffer.append(doctorLable.name);
                        }else{
                            stringBuffer.append(doctorLable.name).append(",");
                        }
                    }
                    choseLable = stringBuffer.toString();
                }else{
                    choseLable = "";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                AnimUtils.toRightAnim(jzContext);
                break;
            case R.id.rl_title:
                //选择职称
                if(baseInfo == null){
                    break;
                }
                // A fresh popup is inflated on each tap and anchored below the row it belongs to.
                View titleView  = LayoutInflater.from(jzContext).inflate(R.layout.doctor_register_popwindow, null);
                CustomPopWindow.PopupWindowBuilder popupBuilder  = new CustomPopWindow.PopupWindowBuilder(jzContext);
                final CustomPopWindow titlePopindow = popupBuilder.setView(titleView).setOutsideTouchable(true).create();
                titlePopindow.showAsDropDown(rl_title);
                ListView titleListView = titleView.findViewById(R.id.listView);
                // The clicked position indexes baseInfo.titleList directly; this holds because the
                // adapter set below is built over that same list.
                titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        choseTitle = baseInfo.titleList.get(position);
                        if(choseTitle != null){
                            tv_doctor_title.setText(choseTitle.name);
                        }
                        titlePopindow.dismiss();
                    }
                });
                titleListView.setAdapter(new TitleAdapter(jzContext, baseInfo.titleList));
                break;
            case R.id.tv_chose_touxiang:
                //选择头像
                uploadTouXiang = 1;
                choseImageOperation();
                break;
            case R.id.iv_touxiang_close:
            	//移除头像
            	rl_touxiang_image.setVisibility(View.GONE);
            	touXiangPath = "";
                break;
            case R.id.tv_chose_certificate:
            	//选择证书
            	uploadTouXiang = 0;
            	choseImageOperation();
                break;
            case R.id.iv_certificate_close:
                //移除证书
            	rl_certificate_image.setVisibility(View.GONE);
            	// Clearing the certificate URL likewise makes the next submit demand a new upload.
            	certificatePath = "";
                break;
            case R.id.tv_doctor_register:
                //完善医生信息
                commitDoctorData();
                break;
            case R.id.rl_location:
                if(baseInfo == null){
                    break;
                }
                // Same pattern as the title popup, using baseInfo.regionList for both the adapter
                // and the click lookup.
                View regionView = LayoutInflater.from(jzContext).inflate(R.layout.doctor_register_popwindow, null);
                CustomPopWindow.PopupWindowBuilder popupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(jzContext);
                final CustomPopWindow regionPopwindow = popupWindowBuilder.setView(regionView).setOutsideTouchable(true).create();
                regionPopwindow.showAsDropDown(rl_location);
                ListView regionListView = regionView.findViewById(R.id.listView);
                regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        choseRegion = baseInfo.regionList.get(position);
                        if(choseRegion != null){
                            tv_location.setText(choseRegion.name);
                        }
                        regionPopwindow.dismiss();
                    }
                });
                regionListView.setAdapter(new LocationAdapter(jzContext, baseInfo.regionList));
                break;
            default:
                break;

        }
    }

    private void commitDoctorData() {
        // Checks run in a fixed order: name, hospital, title, expertise, region, label count,
        // avatar, certificate. The first failure shows its toast and nothing is sent.
        String doctorName = et_doctor_name.getText().toString();
        if(TextUtils.isEmpty(doctorName)){
            showToast("请填写姓名");
        }else{
            // Departments are optional. If none are chosen, no ids and names are sent.
            if(choseDepartments != null && choseDepartments.size() > 0){
                StringBuffer departmentIds = new StringBuffer();
                StringBuffer departmentNames = new StringBuffer();
                for(int i = 0; i < choseDepartments.size(); i++){
                    BaseInfo.Department department = choseDepartments.get(i);
                    if(i == choseDepartments.size() -1){
                        departmentIds.append(department.baseId);
                        departmentNames.append(department.name);
                    }else{
                        departmentIds.append(department.baseId).append(",");
                        departmentNames.append(department.name).append(",");
                    }
                }
                // For example, departments with baseId 3 and 7 named A and B produce "3,7" and
                // "A,B", kept in matching order.
                choseDepartmentIds = departmentIds.toString();
                choseDepartmentNames = departmentNames.toString();
            }else{
                choseDepartmentIds = null;
                choseDepartmentNames = null;
            }
            String hospitalName = et_hospital_name.getText().toString();
            if(TextUtils.isEmpty(hospitalName)){
                showToast("请填写医院");
            }else{      
                if(choseTitle == null){
                    showToast("请选择职称");
                }else{
                    String accomplished = et_accomplished.getText().toString();
                    if(TextUtils.isEmpty(accomplished)){
                        showToast("请填写擅长");
                    }else{
                        if(choseRegion == null){
                            showToast("请选择地区");
                        }else{
                        	// More than three chosen labels blocks submission; a null label list
                        	// passes this check.
                        	if(checklableList != null && checklableList.size() > 3){
                        		showToast("最多只能显示3个标签");
                        	}else{
                        		if(TextUtils.isEmpty(touXiangPath)){
                                    showToast("请设置头像");
                                }else{
                                    if(TextUtils.isEmpty(certificatePath)){
                                        showToast("请上传医师职业证书");
                                    }else{
                                        // Credentials come from the previous screen and every
                                        // profile value from this form. The entered name fills
                                        // both userName and docName, isDoctor is set to 1, and
                                        // location carries the region name rather than an id.
                                        Register register = new Register();
                                        register.setMobile(registerParams.getMobile());
                                        register.setVerCode(registerParams.getVerCode());
                                        register.setPassWord(registerParams.getPassWord());
                                        register.setUserName(doctorName);
                                        register.setIsYj(0);
                                        register.setIsDoctor(1);//是否是医生
                                        register.setDocName(doctorName);
                                        register.setDepartmentId(choseDepartmentIds);
                                        register.setDepartmentName(choseDepartmentNames);
                                        register.setHospital(hospitalName);
                                        register.setTitleId(choseTitle.baseId);
                                        register.setTitleName(choseTitle.name);
                                        register.setAccomplished(accomplished);
                                        register.setLocation(choseRegion.name);
                                        register.setDclabel(choseLable);
                                        register.setImageUrl(touXiangPath);
                                        register.setCertificateUrl1(certificatePath);
                                        // The shared params map is cleared first so values from an
                                        // earlier request are not sent; the whole Register is
                                        // serialized to JSON under a single jsonValue key.
                                        params.clear();
                                        params.put("jsonValue", new Gson().toJson(register));
                                        requestData("user/appRegUser", "提交中...", new TRequestCallBack() {

                                            @Override
                                            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                                                // On success the returned userId and phone are
                                                // stored in Global, the REGIST_JPUSH event is posted
                                                // and the doctor main screen is opened; otherwise
                                                // the server message is shown and the form stays as
                                                // it is.
                                                if(success){
                                                    Global.getInstance(jzContext).setUserId(jData.optString("userId"));
                                                    Global.getInstance(jzContext).setPhone(jData.optString("phone"));
                                                    eventBus.post(UpdateType.REGIST_JPUSH);
                                                    AnimUtils.toDoctorMainLeft(jzContext);
                                                }else{
                                                    showToast(msg);
                                                }
                                            }
                                        });
                                    }
                                }
                        	}
                        }
                    }
                }
            }
        }
    }


    /**
     * Both hold server URLs returned by uploadImages, not local file paths. They are null before
     * any upload and "" after removal, and submit treats both as missing.
     */
    private String certificatePath;
    private String touXiangPath;
    private void choseImageOperation() {
    	// The chooser is only shown while the context is still alive; its listener is attached
    	// right after showing.
    	if (!AppUtils.isContextDestroyed(jzContext)) {
    		TakePhotoDialog takePhotoDialog = new TakePhotoDialog();
    		takePhotoDialog.show(getFragmentManager(), "takePhotoDialog");
    		takePhotoDialog.setOnClickChooseListener(new TakePhotoDialog.OnClickChooseListener() {
    			@Override
    			public void onChooseImg() {
    				// Opens the gallery filtered to images; the result arrives with
    				// IMG_CHOOSE_ALBUM and a content Uri in the returned Intent.
    				Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    				startActivityForResult(intent, Const.RequestCode.IMG_CHOOSE_ALBUM);
    			}
    			@Override
    			public void onTakePhoto() {
    				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    				// The camera writes the full image to a timestamp-named file handed over
    				// through EXTRA_OUTPUT, so onActivityResult reads the picture from photoPath
    				// and not from the returned Intent.
    				photoPath = SDCardUtils.getImgPath(jzContext,String.valueOf(System.currentTimeMillis()));
    				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(photoPath)));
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
     * Must still hold the camera target path when the result comes back.
     */
    private String photoPath;// 拍照后照片的sd卡路径
    /**
     * Target of the re-encoded JPEG; uploadImages sends this file and does nothing while it is
     * empty.
     */
    private String newPhotoPath;// 处理过的照片路径路径
    private int uploadTouXiang;//标识上传头像

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Cancelled or failed picks are ignored, leaving the current previews and URLs unchanged.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
    		case Const.RequestCode.IMG_CHOOSE_ALBUM: {
    			// 从相册选择
    			newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()) + ".jpg");
    			// The gallery returns a content Uri, which is resolved to a file path before
    			// reading.
    			String realPath = Utils.getRealFilePath(jzContext,data.getData());
	    		File chooseFile = new File(realPath);
	    		// A missing or zero-length file triggers a media scan of that path, a toast, and
	    		// an early return with no upload.
	    		if (!chooseFile.exists()||chooseFile.length() == 0) {
                    jzContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + realPath)));
	    			showToast("无效的图片资源");
	    			return;
	    		}
    			// The image is decoded scaled against the screen height and re-saved as JPEG, so
    			// the uploaded file is the reduced copy, not the original.
    			Bitmap scaleBitmap = ImageUtils.decodeBitmap(realPath,screen_height);
                ImageUtils.saveJPGE_After(scaleBitmap, newPhotoPath);
				uploadImages();
    			break;
    		}
    		case Const.RequestCode.IMG_TAKE_PHOTO:
    			// 拍照
    			newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis() + ".jpg"));
    			Bitmap takeBitmap = ImageUtils.decodeBitmap(photoPath,screen_height);
    			// A failed decode, for example when no photo was written, shows a retry toast and
    			// skips the upload.
    			if (takeBitmap == null) {
                    showToast("获取图片失败，请重试");
    				return;
    			}
	    		Bitmap zoomBitmap = ImageUtils.decodeBitmap(photoPath,screen_height);
	    		ImageUtils.saveJPGE_After(zoomBitmap, newPhotoPath);
				uploadImages();
    			break;
    		}
    	}
    }

    private void uploadImages(){
    	// The upload type is "uhead" for the avatar slot and "certificate" otherwise, decided from
    	// uploadTouXiang at the moment the request is built.
    	if (!TextUtils.isEmpty(newPhotoPath)) {
    		loadingDialog.showDialog("图片上传中");
			String type;
			if(uploadTouXiang == 1){
				type = "uhead";
			}else{
				type = "certificate";
			}
    		String uploadUrl = Utils.appendUrl("file/upload");
    		File file = new File(newPhotoPath);
    		// Sent as a multipart POST with the type, a from value, the app version name, and the
    		// JPEG as a file part.
    		Request<String> request = NoHttp.createStringRequest(uploadUrl, RequestMethod.POST);
    		request.add("type", type);
			request.add("from","2");
			request.add("version",Utils.getVersionName(jzContext));
    		request.add("file", new FileBinary(file, newPhotoPath));
    		 AsyncRequest.getInstance().execute_Immediate(simpleName, request, new TRequestRawCallBack() {
				
				@Override
				public void callback(JSONObject jData, String msg, int code, boolean success) {
					// The loading dialog is dismissed before either outcome is handled, so it
					// never stays open after a response.
					loadingDialog.dismiss();
					Log.e("uploader", "jData..." + jData);
					if(success){
						if(uploadTouXiang == 1){
							// The retData string is kept as the avatar URL that submit sends, and
							// is also loaded into the preview with a default image as placeholder.
							touXiangPath = jData.optString("retData");
							rl_touxiang_image.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_touxiang, touXiangPath, R.drawable.img_default);
						}else{
							// Same handling for the certificate: the returned URL is stored for
							// submit and shown in its preview.
							certificatePath = jData.optString("retData");
							rl_certificate_image.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_certificate, certificatePath, R.drawable.img_default);
						}
					}else{
						//图片上传失败
						uploadTouXiang = 0;
						showToast(msg);
					}
				}

				
			});
    	}
    }
}
