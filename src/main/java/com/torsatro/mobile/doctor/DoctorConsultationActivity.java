/*
 * Shows the result of a medical case consultation. A flag in the launching intent decides whether
 * the case comes from a PreviousConsulation or a DoctorHome.Group. That case's id is posted to
 * "doctor/getCaseResult", the reply is parsed into consultationResult, and initViewData fills the
 * four text views from it. The recommendation line carries a tappable span that opens
 * DoctorDetailActivity for the first recommended doctor. Every later branch reads caseName and
 * state from whichever case object the flag selected.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.doctor.model.PreviousConsulation;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.min.model.ConsultationResult;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：会诊结论
 */
public class DoctorConsultationActivity extends BaseActivity {

    /**
     * Set only by a successful getCaseResult reply; initViewData does nothing while it is null.
     */
    private ConsultationResult consultationResult;
    private TextView tv_case_name;
    private TextView tv_case_result;
    private TextView tv_case_tuijian;
    private TextView tv_evelator_content;
    /**
     * Only one of consultation and previousConsulation is read for id, caseName and state, chosen
     * by isFromPrevious.
     */
    private DoctorHome.Group consultation;
    private PreviousConsulation previousConsulation;
    private boolean isFromPrevious;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place by the time
        // BaseActivity's onCreate runs.
        setContentView(R.layout.act_doctor_consulation);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_case_name = $(R.id.tv_case_name);
        tv_case_result = $(R.id.tv_case_result);
        tv_case_tuijian = $(R.id.tv_case_tuijian);
        tv_evelator_content = $(R.id.tv_evelator_content);
        backWithTitle("会诊结果");
    }

    @Override
    public void initDataAfterOnCreate() {
        // The two paths use different extra keys ("consulation" and "Consultation"), and each must
        // match what the launching screen put in the intent exactly.
        isFromPrevious = intent.getBooleanExtra("isFromPrevious", false);
        if (isFromPrevious)
            previousConsulation = (PreviousConsulation) intent.getSerializableExtra("consulation");
        else {
            consultation = (DoctorHome.Group) intent.getSerializableExtra("Consultation");
            // Without a Group extra, no request is sent and the screen keeps its layout defaults.
            if (consultation == null) return;
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", isFromPrevious ? previousConsulation.id : consultation.id);
        // params is a shared field reused across requests, so it is cleared first to keep keys
        // from an earlier call out of this body.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("doctor/getCaseResult", "请求中...", requestRawCallBack);
    }

    /**
     * 网络请求回掉
     */
    private TRequestRawCallBack requestRawCallBack = new TRequestRawCallBack() {
        @Override
        public void callback(JSONObject jData, String msg, int code, boolean isSuccess) {
            if (isSuccess) {
                // retData carries the whole result object; ConsultationResult.parse turns it into
                // the model fields used below.
                consultationResult = ConsultationResult.parse(jData.optJSONObject("retData"));
                initViewData();
            } else {
                showToast(msg);
            }
        }
    };

    private void initViewData() {
        if (consultationResult != null) {
            // sb joins the consulting doctors' names with "、", e.g. A, B, C gives "A、B、C". It is
            // reused in the recommendation text and in the evaluation lines of the previous-case
            // path.
            StringBuffer sb = new StringBuffer();
            if (consultationResult.hzdocList != null && consultationResult.hzdocList.size() > 0) {
                for (int i = 0; i < consultationResult.hzdocList.size(); i++) {
                    sb.append(consultationResult.hzdocList.get(i).docName);
                    if (i != consultationResult.hzdocList.size() - 1)
                        sb.append("、");
                }

                // Previous cases with a single doctor drop the count ("经过了A大夫会诊"), while two
                // doctors give "经过了A、B等2位大夫". The other path always uses the counted form.
                if(isFromPrevious) {
                    if(consultationResult.hzdocList.size() == 1) {
                        tv_case_name.setText("您的[" + previousConsulation.caseName + "]病历经过了" + sb.toString() + "大夫会诊结果如下：");
                    } else {
                        tv_case_name.setText("您的[" + previousConsulation.caseName + "]病历经过了" + sb.toString() + "等" + consultationResult.hzdocList.size()+"位大夫会诊结果如下：");
                    }
                } else {
                    tv_case_name.setText("您的[" + consultation.caseName + "]病历经过了" + sb.toString() + "等" + consultationResult.hzdocList.size()+"位大夫会诊结果如下：");
                }
            }

            // The conclusion text is set without a null check on result, so the reply must always
            // carry it.
            tv_case_result.setText(consultationResult.result.caseRsult);

            if (consultationResult.tuiJianDocList != null && consultationResult.tuiJianDocList.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < consultationResult.tuiJianDocList.size(); i++) {
                    stringBuffer.append(consultationResult.tuiJianDocList.get(i).docName);
                    if (i != consultationResult.tuiJianDocList.size() - 1)
                        stringBuffer.append("、");
                }
                tv_case_tuijian.setVisibility(View.VISIBLE);
                // The link always targets the first recommended doctor, even when several names
                // are listed.
                final String docId = consultationResult.tuiJianDocList.get(0).docId;
                String content;
                if(consultationResult.tuiJianDocList.size() == 1) {
                    content = sb.toString() + "大夫推荐了他的朋友" + stringBuffer.toString() + "大夫，建议您去找他查看";
                } else {
                    content = sb.toString() + "大夫推荐了他的朋友" + stringBuffer.toString() + "大夫，建议您去找他查看";
                }
                // getClickableSpan makes only the names after "朋友" tappable. LinkMovementMethod is
                // required for a TextView to dispatch taps to a ClickableSpan.
                tv_case_tuijian.setText(getClickableSpan(content, docId));
                tv_case_tuijian.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                // With no recommendations, the view is hidden and cleared so no stale text
                // remains.
                tv_case_tuijian.setVisibility(View.GONE);
                tv_case_tuijian.setText("");
            }

            // State 3 shows tjOutdoc when it is non-empty and hides the view otherwise. State 4
            // shows an evaluation where satisfied 3 means 不满意, 2 means 一般 and any other value
            // means 满意, followed by a blank line and the comment. In other states the view keeps
            // its layout default.
            if (isFromPrevious) {
                if (previousConsulation.state == 3) {
                    if (!TextUtils.isEmpty(consultationResult.result.tjOutdoc)) {
                        tv_evelator_content.setVisibility(View.VISIBLE);
                        tv_evelator_content.setText(consultationResult.result.tjOutdoc);
                    } else {
                        tv_evelator_content.setVisibility(View.GONE);
                    }
                } else if (previousConsulation.state == 4) {
                    tv_evelator_content.setVisibility(View.VISIBLE);
                    // In state 4 the view is made visible even when pingjia is null, and its text
                    // is then left as it was.
                    if (consultationResult.pingjia != null) {
                        if (consultationResult.pingjia.satisfied == 3)
                            tv_evelator_content.setText(sb.toString() + "给了不满意的评价\n\n" + consultationResult.pingjia.context);
                        else if (consultationResult.pingjia.satisfied == 2)
                            tv_evelator_content.setText(sb.toString() + "给了一般的评价\n\n" + consultationResult.pingjia.context);
                        else
                            tv_evelator_content.setText(sb.toString() + "给了满意的评价\n\n" + consultationResult.pingjia.context);
                    }
                }
            } else {
                // This path prefixes the evaluation with the current user's name from global,
                // where the previous-case path uses the joined doctor names.
                if (consultation.state == 3) {
                    if (!TextUtils.isEmpty(consultationResult.result.tjOutdoc)) {
                        tv_evelator_content.setVisibility(View.VISIBLE);
                        tv_evelator_content.setText(consultationResult.result.tjOutdoc);
                    } else {
                        tv_evelator_content.setVisibility(View.GONE);
                    }
                } else if (consultation.state == 4) {
                    tv_evelator_content.setVisibility(View.VISIBLE);
                    if (consultationResult.pingjia != null) {
                        if (consultationResult.pingjia.satisfied == 3)
                            tv_evelator_content.setText(global.getUserName() + "给了不满意的评价\n\n" + consultationResult.pingjia.context);
                        else if (consultationResult.pingjia.satisfied == 2)
                            tv_evelator_content.setText(global.getUserName() + "给了一般的评价\n\n" + consultationResult.pingjia.context);
                        else
                            tv_evelator_content.setText(global.getUserName() + "给了满意的评价\n\n" + consultationResult.pingjia.context);
                    }
                }
            }
        }
    }

    /**
     * Builds a SpannableString whose only clickable range is the recommended names.
     */
    private SpannableString getClickableSpan(String content, final String docId) {
        //创建一个 SpannableString对象
        SpannableString spanableInfo = new SpannableString(content);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, DoctorDetailActivity.class);
                intent.putExtra("docId", docId);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        };
        // The range runs from just past "朋友" (start + 2 skips those two characters) up to the last
        // "大". For "A大夫推荐了他的朋友B、C大夫，建议您去找他查看" it covers "B、C". The trailing text holds no "大", so
        // the last one is always the "大夫" right after the names.
        int start = content.lastIndexOf("朋友");
        int end = content.lastIndexOf("大");
        spanableInfo.setSpan(new Clickable(listener), start + 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * ClickableSpan that forwards taps to a plain View.OnClickListener. Its onClick(View)
     * satisfies both ClickableSpan and View.OnClickListener.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 重写updateDrawState方法，可以更改显示样式
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in the theme color and without the default underline.
            ds.setColor(ContextCompat.getColor(jzContext, R.color.theme_color));
            ds.setUnderlineText(false);//去掉下划线
        }
    }
}
