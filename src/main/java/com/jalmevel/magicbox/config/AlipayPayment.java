/*
 * Pays a decoded order through the pay library's AlipayManager singleton and reports the outcome
 * with a toast, posting a PaySuccessEvent on EventBus only on success.
 */
package com.jalmevel.magicbox.config;

import android.app.Activity;
import android.widget.Toast;

import com.jalmevel.magicbox.event.PaySuccessEvent;

import org.greenrobot.eventbus.EventBus;

public class AlipayPayment extends Payment {

    private static final String TAG = "a";

    public AlipayPayment(String orderInfo) {
        super(orderInfo);
    }

    @Override
    public void pay(final Activity activity) {
        io.github.mayubao.pay_library.AlipayManager alipayManager = io.github.mayubao.pay_library.AlipayManager.getInstance();
        alipayManager.setOrderInfo(orderInfo);
        alipayManager.setPayListener(new io.github.mayubao.pay_library.PayListener(){
            @Override
            public void onPayResult(int payType, int payCode, String payText) {
                // Only result code 9000 counts as success; every other code takes the failure
                // branch, shows the failure toast and posts no event.
                if (payCode == 9000) {
                    Toast.makeText(activity, "支付宝支付成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new PaySuccessEvent());
                } else {
                    Toast.makeText(activity, "支付宝支付失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Order info, listener and activity are all set on the shared manager before pay() starts
        // the request.
        alipayManager.setActivity(activity);
        alipayManager.pay();
    }

}
