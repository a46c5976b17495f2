package io.github.mayubao.pay_library;

/**
 * Stand-in of the pay library's result callback (a billing service that is not rebuilt).
 * payCode follows Alipay's result codes: 9000 means paid.
 */
public interface PayListener {
    void onPayResult(int payType, int payCode, String payText);
}
