// Stand-in for Alibaba's feedback screen: says the service is not available; nothing is sent.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView notice = new TextView(this);
        notice.setText("意见反馈服务在此版本中不可用");
        layout.addView(notice);

        EditText input = new EditText(this);
        input.setHint("请输入反馈内容");
        layout.addView(input);

        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing typed is sent: the button only shows a notice and closes, whereas the
                // real feedback screen submits to the service.
                Toast.makeText(FeedbackActivity.this, "反馈服务不可用，未发送任何内容", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        layout.addView(send);
        setContentView(layout);
    }
}
