/*
 * Shows one sports case in read-only form. It takes caseId from the intent and asks the server for
 * the case, sending the case id and a type of "2". The reply is parsed into a SportsCaseDetail and
 * written into text views. Three comma-separated strings fill three horizontal image lists. Each
 * list object is handed to its adapter when the adapter is built and is only filled later, so
 * adapter and activity share the same list.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.CaseDataAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.SportsCaseDetail;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运动案例详情页面
 * 
 */

public class SportsCaseDetailActivity extends BaseActivity{

	private TextView tv_sports_name,tv_name,tv_sex,tv_age,tv_city_name,tv_weight,tv_height;
	private TextView tv_pressure_min,tv_pressure_max,tv_VO2max,tv_HRat,tv_HRmax,tv_CPXtime;
	private TextView tv_consultation_problem;
	private RecyclerView recyclerView_cardiogram,recyclerView_sports_lung,recyclerView_back_photo;
	
	/**
	 * Each adapter is built around the matching list below, and initViewData appends to those same
	 * list objects before refreshing.
	 */
	private CaseDataAdapter cardiogramAdapter,sportsLungAdapter,backPhotoAdapter;
	private List<String> cardiogramList = new ArrayList<>();
	private List<String> sportsLungList = new ArrayList<>();
	private List<String> backPhotoList = new ArrayList<>();
	
	private SportsCaseDetail sportsCaseDetail;
	private String caseId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_sports_case_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_sports_name = $(R.id.tv_sports_name);
		tv_name = $(R.id.tv_name);
		tv_sex = $(R.id.tv_sex);
		tv_age = $(R.id.tv_age);
		tv_city_name = $(R.id.tv_city_name);
		tv_weight = $(R.id.tv_weight);
		tv_height = $(R.id.tv_height);
		tv_pressure_min = $(R.id.tv_pressure_min);
		tv_pressure_max = $(R.id.tv_pressure_max);
		tv_VO2max = $(R.id.tv_VO2max);
		tv_HRat = $(R.id.tv_HRat);
		tv_HRmax = $(R.id.tv_HRmax);
		tv_CPXtime = $(R.id.tv_CPXtime);
		recyclerView_cardiogram = $(R.id.recyclerView_cardiogram);
		recyclerView_sports_lung = $(R.id.recyclerView_sports_lung);
		recyclerView_back_photo = $(R.id.recyclerView_back_photo);
		tv_consultation_problem = $(R.id.tv_consultation_problem);
		
		// Takes the three lists out of nested scrolling, so the three horizontal strips don't join
		// in the scrolling of the container around them.
		recyclerView_cardiogram.setNestedScrollingEnabled(false);
		recyclerView_sports_lung.setNestedScrollingEnabled(false);
		recyclerView_back_photo.setNestedScrollingEnabled(false);
		
		backWithTitle("病例详情");
	}

	@Override
	public void initDataAfterOnCreate() {
		// initDataAfterOnCreate reads the RecyclerView fields set in initViewAfterOnCreate, so
		// view setup has to run first.
		caseId = intent.getStringExtra("caseId");
		
		// With a missing or empty caseId, no adapters are attached and no request is sent, so the
		// page stays with its empty layout.
		if(!TextUtils.isEmpty(caseId)){
			// Each RecyclerView gets its own LinearLayoutManager, because a RecyclerView refuses a
			// layout manager that is already attached to another one.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView_cardiogram.setLayoutManager(linearLayoutManager);
			cardiogramAdapter = new CaseDataAdapter(jzContext, cardiogramList);
			recyclerView_cardiogram.setAdapter(cardiogramAdapter);
			
			LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(jzContext);
			linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView_sports_lung.setLayoutManager(linearLayoutManager2);
			sportsLungAdapter = new CaseDataAdapter(jzContext, sportsLungList);
			recyclerView_sports_lung.setAdapter(sportsLungAdapter);
			
			LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(jzContext);
			linearLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView_back_photo.setLayoutManager(linearLayoutManager3);
			backPhotoAdapter = new CaseDataAdapter(jzContext, backPhotoList);
			recyclerView_back_photo.setAdapter(backPhotoAdapter);
			
			requestCase();
		}
	}
	
	//获取病例详情
	private void requestCase(){
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("caseId", caseId);
		hashMap.put("type", "2");		

		// params is a shared field, so it is cleared first; otherwise keys left over from earlier
		// requests would be sent too. The whole query travels as one JSON string under jsonValue.
		params.clear();
		params.put("jsonValue", GsonUtil.toJson(hashMap));
		requestData("comconCase/serachCase", "加载中...", new TRequestCallBack() {
			@Override
			public void callback(JSONObject jData, JSONArray jArray,String msg, int code, boolean success) {
				// A successful reply with null jData leaves the page unfilled and shows no toast.
				// Only a failed reply shows the server message.
				if(success){
					if(jData != null){
						sportsCaseDetail = SportsCaseDetail.parse(jData);
						initViewData();
					}
				}else {
					showToast(msg);
				}
				
			}
		});
	}
	
	
	private void initViewData(){
		if(sportsCaseDetail != null){
			tv_sports_name.setText(sportsCaseDetail.caseName);
			tv_name.setText(sportsCaseDetail.name);
			// Only sex == 2 shows 女. Every other value, including 0, shows 男.
			tv_sex.setText(sportsCaseDetail.sex == 2 ? "女" : "男");
			tv_age.setText(sportsCaseDetail.age);
			tv_city_name.setText(sportsCaseDetail.city);
			tv_weight.setText(sportsCaseDetail.weight);
			tv_height.setText(sportsCaseDetail.height);
			tv_pressure_min.setText(sportsCaseDetail.sbp);
			tv_pressure_max.setText(sportsCaseDetail.dbp);
			tv_VO2max.setText(sportsCaseDetail.oxygen);
			tv_HRat.setText(sportsCaseDetail.heartRate);
			tv_HRmax.setText(sportsCaseDetail.maxHeartRate);
			tv_CPXtime.setText(sportsCaseDetail.lungTime);
			tv_consultation_problem.setText(sportsCaseDetail.caseQuestion);
			
			// Each comma-separated string is split and appended to its list without clearing it
			// first. For example, "a.jpg,b.jpg" adds two items. A string made only of commas, such
			// as ",,", splits to zero items because trailing empty strings are dropped, so the
			// size check then skips the refresh.
			if(!TextUtils.isEmpty(sportsCaseDetail.cardiogram)){
				String[] cardiograms = sportsCaseDetail.cardiogram.split(",");
				cardiogramList.addAll(Arrays.asList(cardiograms));
				if(cardiogramList.size() > 0){
					cardiogramAdapter.refreshData(cardiogramList, false);
				}
			}
			
			if(!TextUtils.isEmpty(sportsCaseDetail.sportExercise)){
				String[] sports = sportsCaseDetail.sportExercise.split(",");
				sportsLungList.addAll(Arrays.asList(sports));
				if(sportsLungList.size() > 0){
					sportsLungAdapter.refreshData(sportsLungList, false);
				}
			}
			
			if(!TextUtils.isEmpty(sportsCaseDetail.backStand)){
				String[] backs = sportsCaseDetail.backStand.split(",");
				backPhotoList.addAll(Arrays.asList(backs));
				if(backPhotoList.size() > 0){
					backPhotoAdapter.refreshData(backPhotoList, false);
				}
			}
		}
	}
	
	
	
}
