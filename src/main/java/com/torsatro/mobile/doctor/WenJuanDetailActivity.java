/*
 * Shows the answers a user gave to one questionnaire or one gauge, read-only. The intent's
 * isFromWenJuan flag picks whether a WenJuan or a LiangBiao is read. Its id and type, with the
 * userId, make up the request to "question/serachWenJuanAnswer". The parsed WenJuanQuestion is
 * kept, and initViewData inflates one block per question into ll_content, with option rows, a
 * number or an image strip depending on quesType. The share icon opens a share dialog, and the
 * results button opens a score dialog from the same parsed data.
 */
package com.torsatro.mobile.doctor;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.WenJuanImageAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.LiangBiaoScoreDialog;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.doctor.model.LiangBiao;
import com.torsatro.mobile.doctor.model.WenJuan;
import com.torsatro.mobile.doctor.model.WenJuanQuestion;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 量表、问卷详情页面
 * 
 */

public class WenJuanDetailActivity extends BaseActivity {

	private ImageView iv_search;
	private TextView tv_view_results;
	private LiangBiao liangBiao;
	private WenJuan wenJuan;
	private LinearLayout ll_content;
	private WenJuanQuestion wenJuanQuestion;
	/**
	 * Decides which of wenJuan and liangBiao is set; the other stays null. requestWenJuanDetail
	 * reads the same flag, so the two must stay paired.
	 */
	private boolean isFromWenJuan;
	private String userId;
	/**
	 * Title for the share dialog, taken from the item's quesName. It stays null if the intent
	 * carried no item.
	 */
	private String shareTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_wenjuan_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		ll_content = $(R.id.ll_content);
		iv_search = $(R.id.iv_search);
		iv_search.setVisibility(View.VISIBLE);
		iv_search.setImageResource(R.drawable.nav_share);
		tv_view_results = $(R.id.tv_view_results);

		backWithTitle("详情");
		registerOnClickListener(this, iv_search, tv_view_results);
	}

	@Override
	public void initDataAfterOnCreate() {
		isFromWenJuan = intent.getBooleanExtra("isFromWenJuan", false);
		userId = intent.getStringExtra("userId");
		if(isFromWenJuan) {  //从问卷页面跳转过来
			wenJuan = (WenJuan) intent.getSerializableExtra("WenJuan");
			// A missing item ends setup early. No request is sent and the title stays "详情".
			if(wenJuan == null){
				return;
			}
			shareTitle = wenJuan.quesName;
			backWithTitle(wenJuan.quesName);
		}else{
			liangBiao = (LiangBiao) intent.getSerializableExtra("LiangBiao");
			if(liangBiao == null){
				return;
			}
			shareTitle = liangBiao.quesName;
			backWithTitle(liangBiao.quesName);  //显示量表标题
		}
		
		//请求数据
		requestWenJuanDetail();
	}

	
	//请求量表或者问卷详情
	private void requestWenJuanDetail(){
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("userId", userId);
		if(isFromWenJuan){
			hashMap.put("quesId", wenJuan.id);
			// Prefixing "" turns the type into a string, so a type of 3 is sent as "3".
			hashMap.put("type", "" + wenJuan.type);
		}else{
			hashMap.put("quesId", liangBiao.id);
			hashMap.put("type", "" + liangBiao.type);
		}
		
		params.clear();
		params.put("jsonValue", GsonUtil.toJson(hashMap));
		requestData("question/serachWenJuanAnswer", "加载中...", new TRequestCallBack() {	
			@Override
			public void callback(JSONObject jData, JSONArray jArray, String msg,int code, boolean success) {
				if(success){
					wenJuanQuestion = WenJuanQuestion.parse(jData);
					initViewData();
				}else{
					showToast(msg);
				}
			}
		});
		
	}
	
	private void initViewData(){
		// Without parsed data nothing is drawn, and the results button keeps its layout
		// visibility.
		if(wenJuanQuestion == null){
			return;
		}
		
		if(isFromWenJuan){  //从问卷页面跳转过来，不需要显示查看结果按钮
			tv_view_results.setVisibility(View.GONE);
		}else{
			tv_view_results.setVisibility(View.VISIBLE);
		}
		// Old question blocks are removed, so a second load doesn't stack a copy under the first.
		ll_content.removeAllViews();
		List<WenJuanQuestion.Question> questionList = wenJuanQuestion.questionList;
		if(questionList == null || questionList.size() <= 0){
			return;
		}
		// Question numbers come from the list position i+1, and null entries are skipped. So for
		// [q, null, q] the titles start "1、" and "3、".
		for(int i = 0; i < questionList.size() ; i++){
			WenJuanQuestion.Question question = questionList.get(i);
			if(question == null){
				continue;
			}
			
			// Every non-null question adds a block, even when its type is unknown. An unknown
			// quesType gets no title text and no options.
			View typeTitle = View.inflate(jzContext, R.layout.act_wenjuan_type_1, null);
			TextView tv_title = typeTitle.findViewById(R.id.tv_title);
			ll_content.addView(typeTitle);
			LinearLayout ll_option = typeTitle.findViewById(R.id.ll_option);
			ll_option.removeAllViews();
			
			switch (question.quesType) {
			case 1:  //单选
				tv_title.setText((i+1)+"、"+question.quesWt + "[单选]");				
				List<WenJuanQuestion.Answer> answers = question.answerList;  //所有的选项
				// With no options, the block shows only its title.
				if(answers == null || answers.size() <=0){
					break;
				}
				for(int j = 0; j < answers.size() ; j++){
					WenJuanQuestion.Answer answer = answers.get(j);
					if(answer == null){
						continue;
					}
					
					View radioType = View.inflate(jzContext, R.layout.act_wenjuan_type_2, null);
					TextView tv_answer_name = radioType.findViewById(R.id.tv_answer_name);
					ImageView iv_status = radioType.findViewById(R.id.iv_status);
					
					//设置每个列表项的标题
					if(TextUtils.isEmpty(answer.tag)){
						tv_answer_name.setText((j+1) + "、" + answer.context);
					}else{
						tv_answer_name.setText(answer.tag + "、" + answer.context);
					}
					
					//设置每个选项的选中状态
					if(question.answerId.equals(answer.id)){  //id相等，说明该选项是之前选中了
						iv_status.setSelected(true);
					}else{
						iv_status.setSelected(false);
					}
					ll_option.addView(radioType);
				}
				
				break;
			case 2:            //多选
				// For multiple choice, the stored answerId is a comma list; "3,7" marks the
				// options with ids "3" and "7". An empty answerId leaves the list empty, so no
				// option is marked.
				List<String> answerIds = new ArrayList<>();
				if(!TextUtils.isEmpty(question.answerId)){			
					answerIds = Arrays.asList(question.answerId.split(","));
				}
				
				tv_title.setText((i+1)+"、"+question.quesWt + "[多选]");				
				List<WenJuanQuestion.Answer> answers2 = question.answerList;  //所有的选项
				if(answers2 == null || answers2.size() <=0){
					break;
				}
				
				for(int j = 0; j < answers2.size() ; j++){
					WenJuanQuestion.Answer answer = answers2.get(j);
					if(answer == null){
						continue;
					}
					View radioType = View.inflate(jzContext, R.layout.act_wenjuan_type_2, null);
					TextView tv_answer_name = radioType.findViewById(R.id.tv_answer_name);
					ImageView iv_status = radioType.findViewById(R.id.iv_status);
					
					//设置每个列表项的标题
					if(TextUtils.isEmpty(answer.tag)){
						tv_answer_name.setText((j+1) + "、" + answer.context);
					}else{
						tv_answer_name.setText(answer.tag + "、" + answer.context);
					}
					
					//设置每个选项的选中状态
					if(answerIds.contains(answer.id)){  //包含该id，说明该选项是之前选中了
						iv_status.setSelected(true);
					}else{
						iv_status.setSelected(false);
					}
					
					ll_option.addView(radioType);
				}
				
				break;
			case 3:  //数字
				tv_title.setText((i+1)+"、"+question.quesWt + "[数字]");	
				View numberType = View.inflate(jzContext, R.layout.act_wenjuan_type_3, null);
				TextView tv_answer_content = numberType.findViewById(R.id.tv_answer_content);
				// The number answer is shown as stored, with no formatting.
				tv_answer_content.setText(question.answerValue);
				ll_option.addView(numberType);
				break;
				
			case 4:   //图片
				tv_title.setText((i+1)+"、"+question.quesWt + "[图片]");
				// An empty image answer adds only the title. Otherwise each comma-separated item
				// becomes one entry in a horizontal list.
				if(!TextUtils.isEmpty(question.answerValue)){    
					List<String> images = Arrays.asList(question.answerValue.split(","));   //选中的图片
					View imageType = View.inflate(jzContext, R.layout.act_wenjuan_type_4, null);
					RecyclerView recyclerView = imageType.findViewById(R.id.recyclerView);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
					linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					recyclerView.setLayoutManager(linearLayoutManager);
					recyclerView.setNestedScrollingEnabled(false);
					WenJuanImageAdapter wenJuanImageAdapter = new WenJuanImageAdapter(jzContext, images,false);  
					recyclerView.setAdapter(wenJuanImageAdapter);
					wenJuanImageAdapter.notifyDataSetChanged();
					
					ll_option.addView(imageType);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:   //分享
			// The share title fills both of the first two dialog arguments, and the other two are
			// empty strings.
			UserShareDialog userShareDialog = UserShareDialog.newInstance(shareTitle, shareTitle, "", "");
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(userShareDialog, "userShareDialog");
			// commitAllowingStateLoss lets the dialog be added even after the activity state has
			// been saved, at the price of the transaction being lost if that state is restored.
			transaction.commitAllowingStateLoss();
			break;
		case R.id.tv_view_results:
			// The score dialog opens only once answers have loaded, and the results button is
			// shown only for gauges.
			if(wenJuanQuestion != null){
				LiangBiaoScoreDialog scoreDialog = LiangBiaoScoreDialog.newInstance(wenJuanQuestion);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.add(scoreDialog, "scoreDialog");
				fragmentTransaction.commitAllowingStateLoss();
			}
			break;
		default:
			break;
		}
		
		super.onClick(v);
	}
	
	
}
