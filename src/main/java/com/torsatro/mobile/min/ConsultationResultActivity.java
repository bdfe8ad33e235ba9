/*
 * Shows the outcome of one consultation case, chosen by the ConsultationId extra, and lets the
 * patient rate it. initDataAfterOnCreate reads the extras and posts the id to
 * doctor/getCaseResult. The callback then parses the reply, and initViewData fills in the
 * consulting doctors, the result text, a link to the first recommended doctor and the rating
 * panel, whose state depends on the Status extra. Tapping a rating stores it in satisfied, and the
 * submit button sends that value with the typed text to doctor/saveTalkAssess. Other buttons open
 * the reward screen or book a return visit using the patient and doctor ids from the extras.
 */
package com.torsatro.mobile.min;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.CommonSymptomActivity;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.min.model.ConsultationResult;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultationResultActivity extends BaseActivity {

  private TextView tv_case_name;        // 参与会诊医生姓名
  private TextView tv_case_result;      // 会诊结果
  private TextView tv_case_tuijian;     // 推荐医生

  private LinearLayout ll_evelator;     // 医生评价布局
  private TextView tv_satisfied;        // 满意
  private TextView tv_commonly;         // 一般
  private TextView tv_dissatisfied;     // 不满意
  private EditText et_evelator_content; // 评论内容
  private TextView tv_commit_evelator;  // 提交评论
  private View evelator_line;           // 评论和按钮之间的线

  private TextView tv_reward;           // 打赏大夫
  private TextView tv_return_visit;     // 预约复诊

  /**
   * The rating chosen by tapping: 1 satisfied, 2 average, 3 dissatisfied; it stays 0 if nothing is
   * tapped before submitting.
   */
  private int satisfied;

  private ConsultationResult consultationResult;    //会诊结果

  private String consultationId;  // 会诊结果id

  private String docId;   // 医生id

  private String patientId;

  /**
   * Case status from the Status extra, 0 when absent; only 3 and 4 change the rating panel.
   */
  private int status;

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.act_consulation_result);
    super.onCreate(savedInstanceState);
  }

  @Override public void initViewAfterOnCreate() {
    tv_case_name = $(R.id.tv_case_name);
    tv_case_result = $(R.id.tv_case_result);
    tv_case_tuijian = $(R.id.tv_case_tuijian);
    ll_evelator = $(R.id.ll_evelator);
    tv_satisfied = $(R.id.tv_satisfied);
    tv_commonly = $(R.id.tv_commonly);
    tv_dissatisfied = $(R.id.tv_dissatisfied);
    et_evelator_content = $(R.id.et_evelator_content);
    tv_commit_evelator = $(R.id.tv_commit_evelator);
    evelator_line = $(R.id.evelator_line);

    tv_reward = $(R.id.tv_reward);
    tv_return_visit = $(R.id.tv_return_visit);
    registerOnClickListener(this, tv_satisfied, tv_commonly, tv_dissatisfied, tv_commit_evelator,
        tv_reward, tv_return_visit);

    backWithTitle("会诊结果");
  }

  @Override public void initDataAfterOnCreate() {
    consultationId = this.intent.getStringExtra("ConsultationId");
    docId = this.intent.getStringExtra("docId");
    status = this.intent.getIntExtra("Status", 0);
    patientId = this.intent.getStringExtra("patientId");
    // Without an id no request is made, and the screen keeps its layout defaults.
    if (!TextUtils.isEmpty(consultationId)) {
      // 请求数据
      HashMap<String, Object> map = new HashMap<>();
      map.put("id", consultationId);
      params.clear();
      params.put("jsonValue", GsonUtil.toJson(map));
      requestData("doctor/getCaseResult", "请求中...", requestCallBack);
    }
  }

  /**
   * 初始化界面数据
   */
  private void initViewData() {
    // Runs only from the result callback; with a null result nothing is drawn.
    if (consultationResult != null) {
      // 修改会诊姓名
      StringBuffer stringBuffer = new StringBuffer();
      // Joins the consulting doctors with 、, so names A, B and C give A、B、C. One doctor reads as
      // 经过A大夫, and three read as 经过A、B、C等3位大夫. An empty list leaves the heading unchanged and
      // stringBuffer empty.
      if (consultationResult.hzdocList != null && consultationResult.hzdocList.size() > 0) {
        for (int i = 0; i < consultationResult.hzdocList.size(); i++) {
          stringBuffer.append(consultationResult.hzdocList.get(i).docName);
          if (i != consultationResult.hzdocList.size() - 1) {
            stringBuffer.append("、");
          }
        }
        if (consultationResult.hzdocList.size() == 1) {
          tv_case_name.setText("您的[" + consultationResult.result.caseName + "] 病历经过"
              + stringBuffer.toString() + "大夫会诊结果如下：");
        } else {
          tv_case_name.setText("您的[" + consultationResult.result.caseName + "] 病历经过"
              + stringBuffer.toString() + "等" + consultationResult.hzdocList.size() + "位大夫会诊结果如下：");
        }
      }

      tv_case_result.setText(consultationResult.result.caseRsult);     // 修改会诊结果

      // Recommended names are joined the same way, but the link only ever opens the first
      // recommended doctor.
      if (consultationResult.tuiJianDocList != null
          && consultationResult.tuiJianDocList.size() > 0) {
        StringBuffer tuiJianDocNames = new StringBuffer();
        for (int i = 0; i < consultationResult.tuiJianDocList.size(); i++) {
          tuiJianDocNames.append(consultationResult.tuiJianDocList.get(i).docName);
          if (i != consultationResult.tuiJianDocList.size() - 1) {
            tuiJianDocNames.append("、");
          }
        }
        tv_case_tuijian.setVisibility(View.VISIBLE);
        // This local docId shadows the field, so the return-visit button still uses the doctor id
        // from the intent.
        String docId = consultationResult.tuiJianDocList.get(0).docId;
        String str = "";
        if (consultationResult.tuiJianDocList.size() == 1) {
          // The sentence begins with the consulting names built above, so it starts directly with
          // 大夫推荐 when hzdocList was empty.
          str = stringBuffer.toString() + "大夫推荐了他的朋友" + tuiJianDocNames.toString() + "大夫，建议您去找他查看";
        } else {
          str = stringBuffer.toString() + "大夫推荐了他的朋友" + tuiJianDocNames.toString() + "大夫，建议您去找他查看";
        }
        tv_case_tuijian.setText(getClickableSpan(str, docId));
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        tv_case_tuijian.setMovementMethod(LinkMovementMethod.getInstance());
      } else {
        tv_case_tuijian.setVisibility(View.GONE);
        tv_case_tuijian.setText("");
      }

      // 0-病例申请，1-发送病历，2-分配医生，3-申请会诊 4-解决，5-取消，6-超时，7-撤回，8-送审
      if (status == 3) {
        ll_evelator.setVisibility(View.VISIBLE);
        tv_commit_evelator.setVisibility(View.VISIBLE);
        evelator_line.setVisibility(View.VISIBLE);
        et_evelator_content.setEnabled(true);
      } else if (status == 4) {
        ll_evelator.setVisibility(View.GONE);
        tv_commit_evelator.setVisibility(View.GONE);
        evelator_line.setVisibility(View.GONE);
        et_evelator_content.setEnabled(false);

        // The saved rating becomes a sentence with the user's name and comment; a satisfied value
        // other than 1, 2 or 3 leaves the field untouched.
        if (consultationResult.pingjia != null) {
          if (consultationResult.pingjia.satisfied == 1) {
            et_evelator_content.setText(
                global.getUserName() + "给了满意的评价\n\n" + consultationResult.pingjia.context);
          } else if (consultationResult.pingjia.satisfied == 3) {
            et_evelator_content.setText(
                global.getUserName() + "给了不满意的评价\n\n" + consultationResult.pingjia.context);
          } else if (consultationResult.pingjia.satisfied == 2) {
            et_evelator_content.setText(
                global.getUserName() + "给了一般的评价\n\n" + consultationResult.pingjia.context);
          }
        }
      }
    }
  }

  /**
   * Each rating tap stores its value and greys only the chosen option with text_lighter, while the
   * other two return to theme_color, so exactly one option looks selected. super.onClick runs
   * after the switch for every view.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_satisfied:        // 满意
        satisfied = 1;
        tv_satisfied.setTextColor(ContextCompat.getColor(jzContext, R.color.text_lighter));
        tv_commonly.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        tv_dissatisfied.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        break;
      case R.id.tv_commonly:          // 一般
        satisfied = 2;
        tv_commonly.setTextColor(ContextCompat.getColor(jzContext, R.color.text_lighter));
        tv_satisfied.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        tv_dissatisfied.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        break;
      case R.id.tv_dissatisfied:      // 不满意
        satisfied = 3;
        tv_dissatisfied.setTextColor(ContextCompat.getColor(jzContext, R.color.text_lighter));
        tv_satisfied.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        tv_commonly.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        break;
      case R.id.tv_commit_evelator:   // 提交评价
        commitEvaluate();
        break;
      case R.id.tv_reward:            // 打赏大夫
        // Opens the reward screen with no extras.
        AnimUtils.toLeftAnim(jzContext, RewardMoneyActivity.class);
        break;
      case R.id.tv_return_visit:      // 预约复诊
        Intent visitIntent = new Intent(jzContext, CommonSymptomActivity.class);
        visitIntent.putExtra("patientId", patientId);// 病人ID
        visitIntent.putExtra("doctorId", docId);// 医生ID
        AnimUtils.toLeftAnim(jzContext, visitIntent);
        break;
    }

    super.onClick(v);
  }

  /**
   * 提交评价
   */
  private void commitEvaluate() {
    HashMap<String, Object> map = new HashMap<>();
    map.put("id", consultationId);
    map.put("satisfied", satisfied);  // 1-满意，2-一般，3-不满意
    map.put("type", "1");            // 0-文字，1-主动电话，2-被动电话，3-在线咨询
    map.put("context", et_evelator_content.getText().toString());
    params.clear();
    params.put("jsonValue", GsonUtil.toJson(map));
    this.requestData("doctor/saveTalkAssess", "评价中...", evaluateCallBack);
  }

  /**
   * Makes the recommended names tappable: the span runs from two characters past the last 朋友 up to
   * the last 大. For 甲大夫推荐了他的朋友乙大夫，建议您去找他查看, 朋友 sits at index 8 and the last 大 at 11, so the span
   * covers index 10 up to 11, the name 乙.
   */
  private SpannableString getClickableSpan(String s, final String docId) {
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(jzContext, DoctorDetailActivity.class);
        intent.putExtra("docId", docId);
        AnimUtils.toLeftAnim(jzContext, intent);
      }
    };
    int start = s.lastIndexOf("朋友");
    int end = s.lastIndexOf("大");
    SpannableString spanableInfo = new SpannableString(s);
    spanableInfo.setSpan(new Clickable(clickListener), start + 2, end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置可点击文本的范围
    return spanableInfo;
  }

  /**
   * Forwards taps to the given listener and draws the link in theme_color without an underline.
   */
  class Clickable extends ClickableSpan implements View.OnClickListener {
    private final View.OnClickListener mListener;

    public Clickable(View.OnClickListener l) {
      mListener = l;
    }

    @Override public void onClick(View v) {
      mListener.onClick(v);
    }

    @Override public void updateDrawState(TextPaint ds) {
      ds.setColor(ContextCompat.getColor(jzContext, R.color.theme_color));
      ds.setUnderlineText(false);
    }
  }

  /**
   * On success the whole reply is parsed and the view is redrawn; on failure only the message is
   * shown.
   */
  private TRequestCallBack requestCallBack = new TRequestCallBack() {
    @Override
    public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
      if (success) {
        consultationResult = ConsultationResult.parse(jData);
        initViewData();
      } else {
        showToast(msg);
      }
    }
  };

  /**
   * After a successful rating the panel and button are hidden, and the text stays on screen but
   * can no longer be edited.
   */
  private TRequestRawCallBack evaluateCallBack = new TRequestRawCallBack() {
    @Override public void callback(JSONObject jData, String msg, int code, boolean success) {
      if (success) {
        ll_evelator.setVisibility(View.GONE);
        tv_commit_evelator.setVisibility(View.GONE);
        et_evelator_content.setEnabled(false);
      } else {
        showToast(msg);
      }
    }
  };
}
