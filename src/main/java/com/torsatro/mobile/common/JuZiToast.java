/*
 * Reuses one Toast through a lazily created singleton, so repeated messages replace the text of
 * that single toast instead of queueing new ones. getInstance builds the Toast once from the
 * application context, and show and setGravity then act on that same Toast.
 */
package com.torsatro.mobile.common;

import android.content.Context;
import android.widget.Toast;

public class JuZiToast {

    private static JuZiToast instance;

    /**
     * toast弹出框
     */
    private Toast mToast;

    private static Object LOCK = new Object();

    /**
     * JuZiToast 构造方法
     *
     * @param text     String
     * @param duration int
     */
    private JuZiToast(Context context, CharSequence text, int duration) {
        // The constructor runs only once, so the Toast is made here with empty text and then given
        // the text and duration that were passed in.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        mToast.setText(text);
        mToast.setDuration(duration);
    }

    /**
     * @return JuZiToast
     */
    public static JuZiToast getInstance(Context context) {
        // Only the first caller's context builds the Toast; contexts passed later are ignored.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new JuZiToast(context, "", Toast.LENGTH_SHORT);
                }
            }
        }
        return instance;
    }

    /**
     * 显示Toast
     *
     * @param text String
     */
    public void show(String text) {
        // Replaces the text before showing, so calls made back to back display the latest message.
        if (mToast != null) {
            mToast.setText(text);
            mToast.show();
        }
    }

    /**
     * 显示Toast
     *
     * @param resId int
     */
    public void show(int resId) {
        if (mToast != null) {
            mToast.setText(resId);
            mToast.show();
        }
    }

    /**
     * @param gravity int
     * @param xOffset int
     * @param yOffset int
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }

}
