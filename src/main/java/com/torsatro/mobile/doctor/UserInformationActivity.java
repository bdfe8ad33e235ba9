/*
 * Shows and edits how the current user labels a chat contact. The DoctorFans from the intent fills
 * in the remark name, phone and current label. The five label buttons each overwrite the single
 * lable string, so only one label is ever kept. Save sends the remark name, both user ids and
 * lable to "user/saveUserRemark". The three rows open the contact's case list, questionnaires and
 * gauges, passing the contact's userId.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.DoctorFans;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 聊天用户个人信息页面
 */

public class UserInformationActivity extends BaseActivity {
	private EditText et_memo_name;
	private TextView tv_pengyou,tv_tongshi,tv_qinren,tv_jiating,tv_moshengren;
	private RelativeLayout rl_person_case,rl_invest_question,rl_gauges;
	/**
	 * Holds the label that will be saved. It is "" when the contact has none, and each label tap
	 * replaces it.
	 */
	private String lable;
	private DoctorFans doctorFans;
	private TextView tv_labes;
	private TextView tv_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_user_information);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		TextView tv_right = $(R.id.tv_right);
		tv_right.setText("保存");
		tv_right.setVisibility(View.VISIBLE);
		
		et_memo_name = $(R.id.et_memo_name);
		tv_labes = $(R.id.tv_labes);
		
		tv_pengyou = $(R.id.tv_pengyou);
		tv_tongshi = $(R.id.tv_tongshi);
		tv_qinren = $(R.id.tv_qinren);
		tv_jiating = $(R.id.tv_jiating);
		tv_moshengren = $(R.id.tv_moshengren);
		rl_person_case = $(R.id.rl_person_case);
		rl_invest_question = $(R.id.rl_invest_question);
		rl_gauges = $(R.id.rl_gauges);
		tv_phone = $(R.id.tv_phone);
		backWithTitle("个人信息");
		
		// The activity itself handles every click, including the save text in the title bar.
		registerOnClickListener(this,rl_person_case,rl_invest_question,rl_gauges,tv_pengyou,tv_tongshi,tv_qinren,tv_jiating,tv_moshengren
				,tv_right);
	}

	@Override
	public void initDataAfterOnCreate() {
		doctorFans = (DoctorFans) intent.getSerializableExtra("doctorFans");
		// With no DoctorFans extra, the fields stay blank and lable stays null.
		if(doctorFans != null){
			et_memo_name.setText(doctorFans.userRemark);
			tv_phone.setText(doctorFans.phone);
			// An empty label hides the label view and stores "" rather than null, so save then
			// sends an empty lableName.
			if(TextUtils.isEmpty(doctorFans.lableName)){
				lable = "";
				tv_labes.setVisibility(View.GONE);
			}else{
				lable = doctorFans.lableName;
				tv_labes.setText(lable);
				tv_labes.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both case and questionnaire are opened with the contact's userId, and the questionnaire
		// page also gets a DoctorWenJuan flag.
		case R.id.rl_person_case:  //个人病例
			Intent intent = new Intent(jzContext, CaseListActivity.class);
			intent.putExtra("userId", doctorFans.userId);
			AnimUtils.toLeftAnim(jzContext, intent);
			
			break;
		case R.id.rl_invest_question:  //问卷
			Intent intentQuestion = new Intent(jzContext, InvestQuestionActivity.class);
			intentQuestion.putExtra("userId", doctorFans.userId);
			intentQuestion.putExtra("DoctorWenJuan", true);
			AnimUtils.toLeftAnim(jzContext, intentQuestion);
			break;
		case R.id.rl_gauges:  //量表
			Intent intentGauges = new Intent(jzContext, LiangBiaoActivity.class);
			intentGauges.putExtra("userId", doctorFans.userId);
			// The gauge list is told its caller through LiangBiaoSource, set here to 3.
			intentGauges.putExtra("LiangBiaoSource", 3);
			AnimUtils.toLeftAnim(jzContext, intentGauges);
			
			break;
		// Each label button sets lable and shows it at once. Nothing is sent until save is tapped.
		case R.id.tv_pengyou: 
			lable = "朋友";
			tv_labes.setText(lable);
			tv_labes.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_tongshi: 
			lable = "同事";
			tv_labes.setText(lable);
			tv_labes.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_qinren: 
			lable = "亲人";
			tv_labes.setText(lable);
			tv_labes.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_jiating: 
			lable = "家庭";
			tv_labes.setText(lable);
			tv_labes.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_moshengren: 
			lable = "陌生人";
			tv_labes.setText(lable);
			tv_labes.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_right:  
			
			HashMap<String, Object> hashMap = new HashMap<>();
			// The remark name is read from the edit box at the moment save is tapped, so unsaved
			// typing is included.
			hashMap.put("remarkName", et_memo_name.getText().toString());
			hashMap.put("touserId", doctorFans.userId);
			hashMap.put("userId", global.userId());
			hashMap.put("lableName", lable);
			
			params.clear();
			params.put("jsonValue", GsonUtil.toJson(hashMap));
			requestData("user/saveUserRemark", "保存中...", new TRequestRawCallBack() {
				@Override
				public void callback(JSONObject jData, String msg, int code,boolean success) {
					// On failure the callback does nothing, so the page stays open and no message
					// is shown.
					if(success){
						AnimUtils.toRightAnim(jzContext);
					}
				}
			});
			break;
		default:
			break;
		}
		// Every click, handled above or not, is also passed on to BaseActivity.onClick.
		super.onClick(v);
	}


}
