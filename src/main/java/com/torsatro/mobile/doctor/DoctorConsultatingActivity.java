/*
 * Hub screen for a doctor taking part in a consultation. The DoctorHome.Group from the
 * "Consultation" extra is read once, and each of five buttons opens another screen with the
 * consultation's id, the patient and writing-doctor ids, or the whole object. Filling in the
 * result is the only screen started for a result, under FILL_RESULT_CODE. When that screen returns
 * RESULT_OK, this one calls AnimUtils.toRightAnim. Cancelled returns and other request codes
 * change nothing here.
 */
package com.torsatro.mobile.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.utils.AnimUtils;

/**
 * 医生--会诊中
 */
public class DoctorConsultatingActivity extends BaseActivity {

    /**
     * Request code 0x100 (256) for the result screen; onActivityResult matches on it, so it must
     * differ from any other request code this activity starts with.
     */
    public static final int FILL_RESULT_CODE = 0x100;   // 填写会诊结果

    private TextView tv_read_illness, tv_previous_result, tv_user_message, tv_fill_result, tv_invite_doctor;
    /**
     * Read in initDataAfterOnCreate and dereferenced by every button case in onClick.
     */
    private DoctorHome.Group consultation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before the base onCreate, as in the other screens.
        setContentView(R.layout.act_doctor_consulating);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_read_illness = $(R.id.tv_read_illness);
        tv_previous_result = $(R.id.tv_previous_result);
        tv_user_message = $(R.id.tv_user_message);
        tv_fill_result = $(R.id.tv_fill_result);
        tv_invite_doctor = $(R.id.tv_invite_doctor);

        // All five buttons route their clicks to this activity's onClick.
        registerOnClickListener(this, tv_read_illness, tv_previous_result, tv_user_message, tv_fill_result, tv_invite_doctor);

        backWithTitle("会诊中");
    }

    @Override
    public void initDataAfterOnCreate() {
        consultation = (DoctorHome.Group) intent.getSerializableExtra("Consultation");

        if (consultation == null) {
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_read_illness:
                // 查看病历或运动病历
                if (!TextUtils.isEmpty(consultation.heartRate) && !TextUtils.isEmpty(consultation.maxHeartRate) && !TextUtils.isEmpty(consultation.lungTime)) {
                    Intent intent = new Intent(jzContext, SportsCaseActivity.class);
                    intent.putExtra("ConsultationId", consultation.id);
                    intent.putExtra("status", consultation.state);
                    intent.putExtra("docId", consultation.writeDoc);
                    intent.putExtra("patientId", consultation.healthId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                } else {
                    Intent intent = new Intent(jzContext, ReadillnessActivity.class);
                    intent.putExtra("ConsultationId", consultation.id);
                    intent.putExtra("status", consultation.state);
                    intent.putExtra("docId", consultation.writeDoc);
                    intent.putExtra("patientId", consultation.healthId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
                break;
            case R.id.tv_previous_result:
                // 往期会诊结果
                Intent intentPrevious = new Intent(jzContext, PreviousConsulationActivity.class);
                // Unlike the id-only extras above, the whole consultation object is passed.
                intentPrevious.putExtra("Consultation", consultation);
                AnimUtils.toLeftAnim(jzContext, intentPrevious);
                break;
            case R.id.tv_user_message:
                // 用户信息
                Intent intentPerson = new Intent(jzContext, PersonInformationActivity.class);
                intentPerson.putExtra("userId", consultation.userId);
                AnimUtils.toLeftAnim(jzContext, intentPerson);
                break;
            case R.id.tv_fill_result:
                Intent intentComment = new Intent(jzContext, ConsulationCommentActivity.class);
                intentComment.putExtra("Consultation", consultation);
                // Started for a result so onActivityResult can act when the comment screen reports
                // back with RESULT_OK.
                AnimUtils.toLeftAnimForResult(jzContext, intentComment, FILL_RESULT_CODE);
                break;
            case R.id.tv_invite_doctor:
                // 邀请其他医生
                Intent intentInvite = new Intent(jzContext, InviteDoctorActivity.class);
                intentInvite.putExtra("Consultation", consultation);
                AnimUtils.toLeftAnim(jzContext, intentInvite, true);
                break;
        }

        // Runs after every case, including ids that match none of them.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed return is ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILL_RESULT_CODE:
                    // 会诊结果
                    AnimUtils.toRightAnim(jzContext);
                    break;
            }
        }
        // The base class still receives every result, whether it was handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
