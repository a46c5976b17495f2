package io.github.mayubao.pay_library;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Replacement of the pay library's WeChat pay request: it sends a real PayReq through WeChat's
 * opensdk; WeChat answers in the app's wxapi.WXPayEntryActivity.
 */
public class WxPayRequest {
    private final Activity mActivity;
    private final PayReq mPayReq;

    private WxPayRequest(Activity activity, PayReq payReq) {
        mActivity = activity;
        mPayReq = payReq;
    }

    public boolean send() {
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, mPayReq.appId);
        api.registerApp(mPayReq.appId);
        return api.sendReq(mPayReq);
    }

    public static class Builder {
        private Activity mActivity;
        private final PayReq mPayReq = new PayReq();

        public Builder with(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder setAppId(String appId) {
            mPayReq.appId = appId;
            return this;
        }

        public Builder setPartnerId(String partnerId) {
            mPayReq.partnerId = partnerId;
            return this;
        }

        public Builder setPrepayId(String prepayId) {
            mPayReq.prepayId = prepayId;
            return this;
        }

        public Builder setPackageValue(String packageValue) {
            mPayReq.packageValue = packageValue;
            return this;
        }

        public Builder setNonceStr(String nonceStr) {
            mPayReq.nonceStr = nonceStr;
            return this;
        }

        public Builder setTimeStamp(String timeStamp) {
            mPayReq.timeStamp = timeStamp;
            return this;
        }

        public Builder setSign(String sign) {
            mPayReq.sign = sign;
            return this;
        }

        public WxPayRequest create() {
            return new WxPayRequest(mActivity, mPayReq);
        }
    }
}
