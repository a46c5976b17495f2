/*
 * Shows a payment receipt. On view creation it asks ApiClient for the result identified by the two
 * arguments and, on success, fills the amount, product, payment channel and duration views. The
 * close button finishes the host activity when there is no earlier fragment in the stack, and
 * otherwise pops back to the previous one.
 */
package com.jalmevel.magicbox.ui.fragment.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.ApiClient;
import com.jalmevel.magicbox.ui.bean.LoadPayResultResult;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;

/**
 * 支付成功
 */
public class PayResultFragment extends CustomToolbarFragment implements View.OnClickListener {
    private static final String TAG = "PayResultFragment";

    private String firstParam;
    private String secondParam;

    private TextView paidMoneyView;
    private TextView productView;
    private TextView methodView;
    private TextView timeView;
    private Button closeButton;


    public PayResultFragment() {
    }

    /**
     * Both strings are passed unchanged to ApiClient.loadPayResult, so together they must identify
     * the payment that lookup should find.
     */
    public static PayResultFragment newInstance(String firstParam, String secondParam) {
        PayResultFragment fragment = new PayResultFragment();
        Bundle args = new Bundle();
        args.putString("param1", firstParam);
        args.putString("param2", secondParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }


    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitle(R.string.paid_success);

        // The callback writes into views bound in initView, and nothing is filled in until it
        // reports success.
        ApiClient.getInstance().loadPayResult(_mActivity, firstParam, secondParam, new ApiClient.PayResultCallback() {
            @Override
            public void onSuccess(LoadPayResultResult result) {
                // The amount is shown after the currency string, so an amount of 30 appears as
                // that prefix followed by 30.
                paidMoneyView.setText(getString(R.string.yuan) + result.getAmount());
                productView.setText(result.getPaySubject());
                methodView.setText(result.getChannelName());
                // The day count gets the "天" suffix, so 30 is shown as 30天.
                timeView.setText(result.getDayNum() + "天");
            }

            // On failure the views keep whatever the layout gives them.
            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        paidMoneyView = (TextView) rootView.findViewById(R.id.paid_money);
        productView = (TextView) rootView.findViewById(R.id.payProduct);
        methodView = (TextView) rootView.findViewById(R.id.payMethod);
        timeView = (TextView) rootView.findViewById(R.id.payTime);
        closeButton = (Button) rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // With no earlier fragment to return to, there is nothing to pop, so the whole
                // activity is closed instead.
                if (getPreFragment() == null){
                    _mActivity.finish();
                }else {
                    pop();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_result;
    }

    /**
     * No toolbar back arrow, which leaves the close button as this screen's own way out.
     */
    @Override
    protected boolean hasNavBack() {
        return false;
    }
}
