/*
 * Draws an underline along the bottom of an EditText, with a color chosen from two flags. Focus is
 * set by the view's own focus listener, and soft keyboard visibility is set by a keyboard state
 * helper watching the root view. The focus paint is used only while both flags are true; otherwise
 * the divider paint is used. Both paints are built once in init and reused on every draw.
 */
package com.torsatro.mobile.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.torsatro.mobile.R;
import com.torsatro.mobile.utils.SKBStateHelper;

public class LineEditText extends EditText implements View.OnFocusChangeListener {
    private Paint mPaintNormal;
    private Paint mPaintFocus;
    private Context mContext;
    private int padding = 15;
    boolean hasFocus = false;
    boolean keyBoardIsOpen = false;

    public LineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public LineEditText(Context context, AttributeSet attrs) {
        // The two-argument constructor supplies the platform edit text style, so the field keeps
        // the normal EditText look.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    private void init() {
        mPaintNormal = new Paint();
        mPaintNormal.setStyle(Paint.Style.STROKE);
        mPaintNormal.setColor(getResources().getColor(R.color.divide_line));
        mPaintNormal.setStrokeWidth(4);

        mPaintFocus = new Paint();
        mPaintFocus.setStyle(Paint.Style.STROKE);
        mPaintFocus.setColor(getResources().getColor(R.color.theme_color));
        mPaintFocus.setStrokeWidth(4);
        setOnFocusChangeListener(this);

        //监听键盘显示隐藏
        SKBStateHelper softKeyboardStateHelper = new SKBStateHelper(getRootView());
        softKeyboardStateHelper.setSoftKeyboardStateListener(new SKBStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened() {
                keyBoardIsOpen = true;
                // Invalidating makes onDraw run again and pick the paint for the new keyboard
                // state.
                invalidate();
            }

            @Override
            public void onSoftKeyboardClosed() {
                keyBoardIsOpen = false;
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasFocus && keyBoardIsOpen) {
            // The line starts at padding minus 5 dp and runs to the right edge at y equal to the
            // view height; for example, 10 dp at density 2.0 gives x = 20 px.
            canvas.drawLine(dp2px(mContext, (padding - 5)), getHeight(), getWidth(), getHeight(), mPaintFocus);

        } else {
            canvas.drawLine(dp2px(mContext, (padding - 5)), getHeight(), getWidth(), getHeight(), mPaintNormal);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the flag is stored here; the underline reflects it the next time onDraw runs.
        this.hasFocus = hasFocus;
    }

    public static float dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }
}
