/*
 * Collects a new patient record from a form, checks it, and posts it to the server. Taps on the
 * two sex labels, the birth-date row, the relation row and the submit button all reach one
 * onClick. That method stores each choice in sexName, tv_age or choseRelation. addRecord then
 * reads these values and the text fields, stops at the first missing required value, and sends the
 * rest as one JSON string. The relation popup lists global.getBaseInfo().relationList through
 * RelationAdapter, and a tapped row is read back from that same list by its position.
 */
package com.torsatro.mobile.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.view.CustomPopWindow;

import java.util.HashMap;
import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONObject;

public class AddRecordActivity extends BaseActivity{

    /**
     * Form widgets, all bound in initViewAfterOnCreate; the EditTexts have no listeners and are
     * read only when addRecord runs.
     */
    private EditText et_name;
    private TextView tv_man_sex;
    private TextView tv_woman_sex;
    private RelativeLayout rl_chose_age;
    private TextView tv_age;
    private EditText et_city_name;
    private EditText et_weight;
    private EditText et_height;
    private EditText et_pressure_min;
    private EditText et_pressure_max;
    private EditText et_medical_history;
    private EditText et_parents_history;
    private RelativeLayout rl_chose_relation;
    private TextView tv_relation;
    private EditText et_phone;
    private TextView tv_comit_medical;

    /**
     * The layout is set before super.onCreate, and every $(...) lookup in initViewAfterOnCreate
     * depends on this layout being in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_add_record);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_name = $(R.id.et_name);
        tv_man_sex = $(R.id.tv_man_sex);
        tv_woman_sex = $(R.id.tv_woman_sex);
        rl_chose_age = $(R.id.rl_chose_age);
        tv_age = $(R.id.tv_age);
        et_city_name = $(R.id.et_city_name);
        et_weight = $(R.id.et_weight);
        et_height = $(R.id.et_height);
        et_pressure_min = $(R.id.et_pressure_min);
        et_pressure_max = $(R.id.et_pressure_max);
        et_medical_history = $(R.id.et_medical_history);
        et_parents_history = $(R.id.et_parents_history);
        rl_chose_relation = $(R.id.rl_chose_relation);
        tv_relation = $(R.id.tv_relation);
        et_phone = $(R.id.et_phone);
        tv_comit_medical = $(R.id.tv_comit_medical);

        backWithTitle("添加新患者");

        // The five listed views send their taps to this activity's onClick, which tells them apart
        // by view id.
        registerOnClickListener(this,tv_man_sex,tv_woman_sex,rl_chose_age,rl_chose_relation,tv_comit_medical);
    }

    @Override
    public void initDataAfterOnCreate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_man_sex:
                // The sex is kept as a code, "1" for man and "2" for woman, and sent unchanged as
                // "sex"; the tapped label gets the selected icon and the other label gets the
                // unselected one.
                sexName = "1";
                changeSexStatus(tv_man_sex,tv_woman_sex);

                break;
            case R.id.tv_woman_sex:
                sexName = "2";
                changeSexStatus(tv_woman_sex,tv_man_sex);

                break;
            case R.id.rl_chose_age:
                // The picker offers dates from 1930-01-01 to 2018-12-31 in year-month-day mode,
                // with no wrap-around scrolling and an empty title.
                TimeSelector birthSelector = new TimeSelector(jzContext, new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // Cuts the result to the date part by keeping two characters after the
                        // last dash. For "1985-06-12 15:20" the last dash is at index 7, so
                        // substring(0, 10) gives "1985-06-12", which addRecord sends as "birth".
                        tv_age.setText(time.substring(0,time.lastIndexOf("-") + 3));
                    }
                }, "1930-01-01 15:20", "2018-12-31 15:20");
                birthSelector.setMode(TimeSelector.MODE.YMD);
                birthSelector.setIsLoop(false);
                birthSelector.setTitle("");
                birthSelector.show();

                break;
            case R.id.rl_chose_relation:
                initPopWindow();

                break;
            case R.id.tv_comit_medical:
                addRecord();

                break;
        }

        // Runs after the switch for every click, including views that match no case.
        super.onClick(v);
    }

    /**
     * Stays null until a sex label is tapped, and addRecord refuses to submit while it is empty.
     */
    private String sexName;

    private void changeSexStatus(TextView checkText,TextView normalText){
        Drawable drawable = getResources().getDrawable(R.drawable.btn_selected);
        // setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to the
        // drawable's minimum size here or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        checkText.setCompoundDrawables(null, null, drawable, null);
        Drawable drawableUnselected = getResources().getDrawable(R.drawable.btn_unselected);
        drawableUnselected.setBounds(0, 0, drawableUnselected.getMinimumWidth(), drawableUnselected.getMinimumHeight());
        normalText.setCompoundDrawables(null,null, drawableUnselected,null);
    }

    // 选择与患者关系
    private void initPopWindow() {
        // Inflated with a null parent because the view becomes the popup's content rather than
        // part of this activity's layout.
        View typeView = LayoutInflater.from(this).inflate(R.layout.pop_chose_hospital,null);

        CustomPopWindow.PopupWindowBuilder popupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(this);
        // The popup is created and shown below the relation row, 10 pixels down, before its list
        // is filled; if no relation list is loaded it opens empty.
        final CustomPopWindow customPopWindow = popupWindowBuilder.setView(typeView)
                .setOutsideTouchable(true)
                .enableBackgroundDark(true)
                .create()
                .showAsDropDown(rl_chose_relation,0,10);

        ListView lv_hospital = typeView.findViewById(R.id.lv_hospital);

        if (global.getBaseInfo() != null && global.getBaseInfo().relationList != null) {
            RelationAdapter relationAdapter = new RelationAdapter(global.getBaseInfo().relationList);
            lv_hospital.setAdapter(relationAdapter);
            relationAdapter.notifyDataSetChanged();

            lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Reads the relation from the same list the adapter shows, so the position
                    // matches the tapped row.
                    BaseInfo.Relation relation = global.getBaseInfo().relationList.get(position);
                    choseRelation = relation;
                    tv_relation.setText(relation.name);
                    customPopWindow.dismiss();
                }
            });
        }
    }

    /**
     * The relation picked in the popup; addRecord requires it and sends its baseId as "patients".
     */
    private BaseInfo.Relation choseRelation;

    // 添加新病历
    private void addRecord() {
        // Checks the fields in form order and stops at the first empty one with a toast, so only
        // one message shows per tap. TextUtils.isEmpty rejects only null or zero-length text, so
        // input made only of spaces passes.
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }

        if (TextUtils.isEmpty(sexName)) {
            showToast("请选择性别");

            return;
        }

        String age = tv_age.getText().toString();
        if (TextUtils.isEmpty(age)) {
            showToast("请选择年龄");
            return;
        }
        
        String city = et_city_name.getText().toString();
        if (TextUtils.isEmpty(city)) {
            showToast("请输入所在城市");
            return;
        }

        String weight = et_weight.getText().toString();
        if (TextUtils.isEmpty(weight)) {
            showToast("请输入体重");
            return;
        }

        String height = et_height.getText().toString();
        if (TextUtils.isEmpty(height)) {
            showToast("请输入身高");
            return;
        }

        String min_pressure = et_pressure_min.getText().toString();
        String max_pressure = et_pressure_max.getText().toString();
        if (TextUtils.isEmpty(min_pressure) || TextUtils.isEmpty(max_pressure)) {
            showToast("请输入血压");
            return;
        }

        if (choseRelation == null) {
            showToast("请选择与患者关系");
            return;
        }

        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }

        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("userId",global.userId());
        hashMap.put("name",name);
        hashMap.put("sex",sexName);
        hashMap.put("birth",age);
        hashMap.put("city",city);
        hashMap.put("weight",weight);
        hashMap.put("height",height);
        hashMap.put("sbp",min_pressure);
        hashMap.put("dbp",max_pressure);
        // The two history fields are optional and are sent even when empty.
        hashMap.put("pastHistory",et_medical_history.getText().toString());
        hashMap.put("parentsHistory",et_parents_history.getText().toString());
        hashMap.put("patients",choseRelation.baseId);
        hashMap.put("phone",phone);

        // params is cleared first so that values from earlier requests are not sent along with
        // this one; the whole record travels as the single "jsonValue" entry.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));

        // Shows "保存中..." while the save request runs. On success the callback calls
        // AnimUtils.toRightAnim. On failure it shows the server message and leaves the form filled
        // in so the user can try again.
        requestData("symptom/saveHealth", "保存中...", new TRequestRawCallBack() {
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

    /**
     * Shows relation names in the popup list; it keeps a reference to the list it is given and
     * does not copy it.
     */
    private class RelationAdapter extends BaseAdapter {

        private List<BaseInfo.Relation> relationList;

        public RelationAdapter(List<BaseInfo.Relation> relationList) {
            this.relationList = relationList;
        }

        @Override
        public int getCount() {
            return relationList.size();
        }

        @Override
        public Object getItem(int i) {
            return relationList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the row position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is built on every call and the recycled view is ignored. Padding is
            // in pixels, and setTextSize(16) uses sp units.
            TextView tv = new TextView(AddRecordActivity.this);
            tv.setText(relationList.get(i).name);
            tv.setPadding(20, 15, 20, 15);
            tv.setTextColor(ContextCompat.getColor(AddRecordActivity.this, R.color.text_deep));
            tv.setTextSize(16);
            return tv;
        }
    }
}
