/*
 * Shows a renewal screen where the user picks one of two price plans and a payment channel, then
 * creates an order for the licence key and product name passed in the arguments. onCreateView
 * fills the titles from views bound in initView, shows a progress dialog and loads prices from
 * ApiClient. A successful load stores the list and preselects the first plan. Plan clicks keep
 * selectedPrice, payAmount and the pay button text in step. The pay button sends selectedPrice's
 * pay code to the Wechat or Alipay order call, depending on the checked radio, and a successful
 * order records its order number in PendingStore before the payment wrapper is launched.
 */
package com.jalmevel.magicbox.ui.fragment.settings;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.AlipayPayment;
import com.jalmevel.magicbox.config.ApiClient;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.config.WxPay;
import com.jalmevel.magicbox.task.PendingStore;
import com.jalmevel.magicbox.ui.bean.LoadAliOrderInfoResult;
import com.jalmevel.magicbox.ui.bean.LoadWxOrderInfoResult;
import com.jalmevel.magicbox.ui.bean.PriceInfo;
import com.jalmevel.magicbox.ui.fragment.settings.sub.dialog.TipsDialog;
import com.jalmevel.magicbox.ui.view.PriceInfoView;
import com.yc.cbaselib.ui.base.CustomToolbarFragment;
import cn.pelvanor.clog.LogFacade;

import java.util.List;

public class RenewalFragment extends CustomToolbarFragment implements View.OnClickListener {
    private static final String TAG = "RenewalFragment";

    // 微信支付选项
    private RadioButton wxRadio;

    // 支付宝支付选项
    private RadioButton aliRadio;

    // 立即支付按钮
    private Button payButton;

    // 30天支付选项
    private PriceInfoView pay30View;

    // 360天支付选项
    private PriceInfoView pay360View;

    /**
     * Copy of selectedPrice.getPayPrice(), refreshed each time selectPlan30 or selectPlan360 runs.
     */
    private double payAmount;
    private TextView payTitleView;
    private TextView paySubtitleView;

    // The fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * In this fragment param1 carries the licence key and param2 the product name; onCreate reads
     * them back under these same keys.
     */
    private static final String ARG_PARAM2 = "param2";


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RenewalFragment.
     */
    public static RenewalFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle rather than fields, so they are still there
        // when the system re-creates the fragment and onCreate runs again.
        RenewalFragment fragment = new RenewalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RenewalFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay null, and the concatenation in onCreateView then
        // renders the product name as the text null.
        if (getArguments() != null) {
            licenceKey = getArguments().getString(ARG_PARAM1);
            productName = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Selects which app settings supply the subtitle name, and is sent with every order request.
     */
    private String licenceKey;

    /**
     * Prefixes the page title and is sent with every order request.
     */
    private String productName;

    /**
     * Server price plans: index 0 backs pay30View and index 1 backs pay360View. Stays null until a
     * load returns at least two entries.
     */
    private List<PriceInfo> priceInfoList;

    /**
     * Plan whose pay code is sent when paying; only selectPlan30 and selectPlan360 set it, so it
     * is null until one of them has run.
     */
    private PriceInfo selectedPrice;

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        // The title is the product name followed by a localized suffix, and the subtitle is the
        // name stored in the app settings for licenceKey followed by another suffix.
        payTitleView.setText(productName + getString(R.string.title_pay_info));
        paySubtitleView.setText(DataManager.getInstance().getAppSettings(licenceKey).getName()
                + getString(R.string.title_pay_licence_info));

        // The dialog is shown before the request and dismissed on both the success and failure
        // paths of the callback.
        final ProgressDialog progressDialog = new ProgressDialog(_mActivity);
        progressDialog.setTitle(R.string.prompt_loading);
        progressDialog.show();

        ApiClient.getInstance().loadPriceInfo(new ApiClient.PriceInfoCallback() {
            @Override
            public void onSuccess(List<PriceInfo> priceInfos) {
                // At least two entries are needed because the two plan views read indices 0 and 1.
                // For example, size 2 fills both views and preselects the first plan, while size 1
                // or 0 is sent to onFailure.
                if (priceInfos.size() > 1) {
                    priceInfoList = priceInfos;
                    pay30View.setPriceInfo(priceInfos.get(0));
                    pay360View.setPriceInfo(priceInfos.get(1));
                    // Preselecting plan 0 sets selectedPrice, payAmount and the button text as
                    // soon as prices arrive.
                    selectPlan30();
                    progressDialog.dismiss();

                } else {
                    LogFacade.error(TAG, "priceInfoList.size() = 0");
                    // Reuses the failure path, so an empty or one-entry list dismisses the dialog
                    // and pops the page exactly as a network error does.
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                LogFacade.error(TAG, "onFailed");
                progressDialog.dismiss();
                // This page is useless without prices, so both dialog buttons pop the pay page
                // whose pager holds it.
                TipsDialog.showConfirm(_mActivity, "连接失败", "无法获取套餐信息，请检查网络",
                        new TipsDialog.Callback2() {
                            @Override
                            public void onConfirm() {
                                ((CustomToolbarFragment) getParentFragment()).pop();
                            }

                            @Override
                            public void onCancel() {
                                ((CustomToolbarFragment) getParentFragment()).pop();
                            }
                        });
            }
        });
    }


    @Override
    protected void initView(View view) {
        super.initView(view);
        pay30View = view.findViewById(R.id.pay30);
        pay360View = view.findViewById(R.id.pay360);

        // Both radios use this fragment as their click listener; onClick checks the clicked one
        // and unchecks the other.
        wxRadio = view.findViewById(R.id.radio_payment_wx);
        wxRadio.setOnClickListener(this);

        aliRadio = view.findViewById(R.id.radio_payment_ali);
        aliRadio.setOnClickListener(this);

        payButton = view.findViewById(R.id.pay);
        // The button text is set later by selectPlan30 or selectPlan360 to include the selected
        // price.
        payButton.setOnClickListener(this);

        pay30View = view.findViewById(R.id.pay30);
        pay30View.setOnClickListener(this);

        pay360View = view.findViewById(R.id.pay360);
        pay360View.setOnClickListener(this);

        // The title views are only bound here; their text is set in onCreateView.
        payTitleView = view.findViewById(R.id.payTitle);
        paySubtitleView = view.findViewById(R.id.paySubtitle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches by view id. Plan views reselect the plan, radios switch the channel, and the pay
     * button creates an order only when the chosen channel's app is detected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay30:
                selectPlan30();
                break;

            case R.id.pay360:
                selectPlan360();
                break;
            case R.id.radio_payment_wx:
                wxRadio.setChecked(true);
                aliRadio.setChecked(false);
                break;
            case R.id.radio_payment_ali:
                wxRadio.setChecked(false);
                aliRadio.setChecked(true);
                break;
            case R.id.pay:
                // When neither radio is checked, pressing pay does nothing.
                if (wxRadio.isChecked()) {
                    if (isWechatInstalled(_mActivity)) {
                        payWithWechat();
                    } else {
                        Toast.makeText(_mActivity, R.string.wx_pay_notinstall, Toast.LENGTH_SHORT).show();
                    }
                } else if (aliRadio.isChecked()) {
                    if (isAlipayInstalled(_mActivity)) {
                        payWithAlipay();
                    } else {
                        Toast.makeText(_mActivity, R.string.alipay_notinstall, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights pay30View, stores plan 0, and writes the pay-now prefix, the plan's price and the
     * currency suffix into the button. It relies on priceInfoList already holding at least one
     * entry.
     */
    void selectPlan30() {
        pay30View.setSelected(true);
        pay360View.setSelected(false);
        selectedPrice = priceInfoList.get(0);
        payButton.setText("立即支付" + priceInfoList.get(0).getPayPrice() + "元");
        payAmount = selectedPrice.getPayPrice();
    }

    /**
     * Same as selectPlan30 but for index 1. It needs at least two entries, which holds whenever
     * priceInfoList is non-null, because onSuccess only assigns lists larger than one.
     */
    void selectPlan360() {
        pay30View.setSelected(false);
        pay360View.setSelected(true);
        selectedPrice = priceInfoList.get(1);
        payButton.setText("立即支付" + selectedPrice.getPayPrice() + "元");
        payAmount = selectedPrice.getPayPrice();
    }

    /**
     * Requests a server order for the selected plan's pay code, licence key and product name. On
     * success the order number is stored before AlipayPayment starts with the returned pay info,
     * so it is recorded whatever the payment flow does afterwards. A server-reported failure shows
     * a toast with its error code.
     */
    void payWithAlipay() {
        ApiClient.getInstance().loadAliOrderInfo(_mActivity, selectedPrice.getPayCode(), licenceKey, productName,
                new ApiClient.AliOrderCallback() {
                    @Override
                    public void onSuccess(LoadAliOrderInfoResult result) {
                        if (result.isSuccess()) {
                            //保存订单以待处理
                            PendingStore.put(result.getOrderNo());
                            AlipayPayment alipayPayment = new AlipayPayment(result.getPayInfo());
                            alipayPayment.pay(_mActivity);
                        } else {
                            Toast.makeText(_mActivity, "ErrCode:" + result.getErrCode(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Mirrors payWithAlipay, using the Wechat order call and the WxPay wrapper on the returned pay
     * info.
     */
    void payWithWechat() {
        ApiClient.getInstance().loadWxOrderInfo(_mActivity, selectedPrice.getPayCode(), licenceKey, productName,
                new ApiClient.WxOrderCallback() {
                    @Override
                    public void onSuccess(LoadWxOrderInfoResult result) {
                        if (result.isSuccess()) {
                            //保存订单以待处理
                            PendingStore.put(result.getOrderNo());
                            WxPay wxPay = new WxPay(result.getPayInfo());
                            wxPay.pay(_mActivity);
                        } else {
                            Toast.makeText(_mActivity, "ErrCode:" + result.getErrCode(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Detects Alipay by whether any activity resolves a VIEW intent for the alipays scheme URI,
     * not by package name; resolveActivity returns null when no handler exists.
     */
    private boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Walks every installed package and returns true on the first exact match with the fixed
     * package name. A null list, or one with no match, yields false.
     */
    private boolean isWechatInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Layout inflated by the base fragment; it must contain every id looked up in initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_renewal;
    }
}
