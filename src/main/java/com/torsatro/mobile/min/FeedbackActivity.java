/*
 * Displays the feedback screen from act_feedback, titled 意见反馈 through backWithTitle; it loads no
 * data of its own.
 */
package com.torsatro.mobile.min;

import android.os.Bundle;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.act_feedback);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initViewAfterOnCreate() {
    this.backWithTitle("意见反馈");
  }

  /**
   * Left empty: nothing is loaded here.
   */
  @Override
  public void initDataAfterOnCreate() {

  }
}
