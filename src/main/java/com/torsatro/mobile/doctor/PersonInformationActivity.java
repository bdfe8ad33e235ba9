/*
 * Menu for one user, taken from the userId extra. Each of three rows opens a screen and forwards
 * that userId: CaseListActivity, InvestQuestionActivity or LiangBiaoActivity.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.utils.AnimUtils;


public class PersonInformationActivity extends BaseActivity {

    private RelativeLayout rl_person_case;
    private RelativeLayout rl_invest_question;
    private RelativeLayout rl_gauges;
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_person_message);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initViewAfterOnCreate() {
        rl_person_case = $(R.id.rl_person_case);
        rl_invest_question = $(R.id.rl_invest_question);
        rl_gauges = $(R.id.rl_gauges);
        backWithTitle("个人信息");
        registerOnClickListener(this,rl_person_case,rl_invest_question,rl_gauges);
    }
    @Override
    public void initDataAfterOnCreate() {
        userId = intent.getStringExtra("userId");
        // The early return leaves userId as read. Clicks still forward it, as null if the extra
        // was missing.
        if(TextUtils.isEmpty(userId)) return;

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_person_case:
                Intent intent = new Intent(jzContext,CaseListActivity.class);
                intent.putExtra("userId",userId);
                AnimUtils.toLeftAnim(jzContext,intent);
                break;
            case R.id.rl_invest_question:
                Intent intentQuestion = new Intent(jzContext,InvestQuestionActivity.class);
                intentQuestion.putExtra("userId",userId);
                // DoctorWenJuan is set but isDoctor is not, so InvestQuestionActivity requests its
                // list with type "1".
                intentQuestion.putExtra("DoctorWenJuan", true);
                AnimUtils.toLeftAnim(jzContext,intentQuestion);
                break;
            case R.id.rl_gauges:
                Intent intentGauges = new Intent(jzContext,LiangBiaoActivity.class);
                intentGauges.putExtra("userId",userId);
                // Source 3 sends LiangBiaoActivity down its userId branch.
                intentGauges.putExtra("LiangBiaoSource", 3);
                AnimUtils.toLeftAnim(jzContext,intentGauges);
                break;
        }
        // Runs after the switch for every click.
        super.onClick(v);
    }
}
