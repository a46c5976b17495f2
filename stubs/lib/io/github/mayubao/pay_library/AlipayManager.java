package io.github.mayubao.pay_library;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in of the pay library's Alipay request (a billing service that is not rebuilt; the
 * Alipay SDK is not served). There is no Alipay to hand the order to, so it always answers
 * unpaid: payCode 4000, never 9000.
 */
public class AlipayManager {
    private static final int PAY_TYPE_ALIPAY = 1;
    private static final int PAY_CODE_FAILED = 4000;
    private static final AlipayManager sInstance = new AlipayManager();

    private PayListener mPayListener;

    public static AlipayManager getInstance() {
        return sInstance;
    }

    public void setOrderInfo(String orderInfo) {
    }

    public void setPayListener(PayListener payListener) {
        mPayListener = payListener;
    }

    public void setActivity(Activity activity) {
    }

    public void pay() {
        final PayListener listener = mPayListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(PAY_TYPE_ALIPAY, PAY_CODE_FAILED, "Alipay is not available");
            }
        });
    }
}
