// Stand-in for the Alipay payment helper: there is no billing here, so every payment answers unpaid (ERROR_PAY).
package com.tsy.sdk.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Alipay {
    public static final int ERROR_RESULT = 1;
    public static final int ERROR_PAY = 2;
    public static final int ERROR_NETWORK = 3;

    private final AlipayResultCallBack callback;

    public Alipay(Context context, String payInfo, AlipayResultCallBack callback) {
        this.callback = callback;
    }

    public void doPay() {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always ERROR_PAY whatever payInfo held; the real helper starts an Alipay payment
                // with payInfo.
                callback.onError(ERROR_PAY);
            }
        });
    }

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }
}
