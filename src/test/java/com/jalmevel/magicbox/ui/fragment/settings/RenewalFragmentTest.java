/*
 * Robolectric tests of VIP renewal from the private space. PayFragment shows a RenewalFragment
 * page for each app in a ViewPager; the pages load plans and place orders with the VIP host; and
 * WXPayEntryActivity takes WeChat's answer and leads to PayResultFragment. open() builds
 * PrivateActivity for a fresh user, renew() starts PayFragment from the main fragment, and page()
 * reaches a page's view through the pager's adapter. Requests are checked through
 * Backend.received, read as a list of parameter maps for a host and path. VipPortal sets how many
 * plans are offered and which orders are paid.
 */
package com.jalmevel.magicbox.ui.fragment.settings;

import static android.os.Looper.getMainLooper;
import static com.jalmevel.magicbox.StartEnv.newUser;
import static com.cx.base.TestEnv.until;
import static com.jalmevel.magicbox.ui.fragment.SafeMainFragmentTest.tips;
import static com.jalmevel.magicbox.ui.fragment.SafeMainFragmentTest.tipsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalmevel.magicbox.PhoneApps;
import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.task.PendingStore;
import com.jalmevel.magicbox.ui.activity.PrivateActivity;
import com.jalmevel.magicbox.ui.fragment.SafeMainFragment;
import com.jalmevel.magicbox.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.VipPortal;

/** VIP renewal from the private space: plans, orders, WeChat's answer and the order's result. */
@RunWith(RobolectricTestRunner.class)
public class RenewalFragmentTest {

    private static final String WX = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    /**
     * This prefix is joined with each endpoint, e.g. VIP + "alipay/orderinfo/", to look up
     * recorded requests.
     */
    private static final String VIP = "vip.portal.example/vip/";

    private ActivityController<PrivateActivity> controller;
    private PrivateActivity activity;
    private SafeMainFragment main;

    @Test
    public void plansAreChosenAndAnAlipayOrderStaysUnpaid() throws Exception {
        open();
        // the settings' renewal row: a tab for each app
        PayFragment pay = renew(null, null);
        TabLayout tabs = pay.getView().findViewById(R.id.renewalType);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(activity.getString(R.string.wx_shadow), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.qq_shadow), tabs.getTabAt(1).getText());

        // the plans arrive on both pages, and their progress closes
        View page = page(pay, 0);
        // The pay button's text ends in 元 only once a price is filled in, and no progress dialog
        // may still be showing.
        until(() -> text(page, R.id.pay).endsWith("元")
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // the pages belong to the pay page, so the activity keeps none of them for a restore
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof RenewalFragment));
        View pay30 = page.findViewById(R.id.pay30), pay360 = page.findViewById(R.id.pay360);
        assertEquals("30日", text(pay30, R.id.day_num));
        // The price is 12 against a base price of 18 for 30 days. A 30-day plan is one month, so
        // the monthly price is also 12.
        assertEquals("12", text(pay30, R.id.pay_price));
        assertEquals("18", text(pay30, R.id.base_price));
        assertEquals("12元/月", text(pay30, R.id.month_price));
        assertEquals("360日", text(pay360, R.id.day_num));
        // The figures match 98.0 spread over twelve months of 30 days: 98 / 12 = 8.166…, shown as
        // 8.17.
        assertEquals("8.17元/月", text(pay360, R.id.month_price));
        assertEquals("立即支付12.0元", text(page, R.id.pay));
        pay360.performClick();
        assertEquals("立即支付98.0元", text(page, R.id.pay));

        page.findViewById(R.id.radio_payment_ali).performClick();
        page.findViewById(R.id.pay).performClick();
        // Without Alipay on the phone, paying stops at a toast.
        assertEquals(activity.getString(R.string.alipay_notinstall), ShadowToast.getTextOfLatestToast());

        // with Alipay on the phone the order is asked for the chosen plan; the pay side answers unpaid
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Scheme");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter scheme = new IntentFilter(Intent.ACTION_VIEW);
        scheme.addCategory(Intent.CATEGORY_DEFAULT);
        scheme.addDataScheme("alipays");
        // Robolectric's package manager now resolves a VIEW intent with the alipays scheme to this
        // activity, and the checks below rely on that.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(alipay, scheme);
        // The requests are counted before paying, so exactly one new order request can be checked
        // afterwards.
        int orders = received(VIP + "alipay/orderinfo/");
        page.findViewById(R.id.pay).performClick();
        until(() -> "支付宝支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> order = last(VIP + "alipay/orderinfo/");
        assertEquals(orders + 1, received(VIP + "alipay/orderinfo/"));
        // vip_year is ordered because the 360-day plan was picked. pkg and name are WeChat's
        // because page 0 was used.
        assertEquals("vip_year", order.get("code"));
        assertEquals(WX, order.get("pkg"));
        assertEquals("微信", order.get("name"));
        // A failed Alipay payment shows no result page and leaves the WeChat licence expired.
        assertEquals(null, activity.findFragment(PayResultFragment.class));
        assertTrue(DataManager.getInstance().getWeChatSettings().isExpired());
    }

    @Test
    public void fewerThanTwoPlansCloseThePageWithAMessage() throws Exception {
        // Only one plan is offered in this test, and finally sets it back to two for the others.
        VipPortal.offerPlans(1);
        try {
            open();
            // opened for one app: its own page alone under the renewal title, also after another app's page
            for (String[] app : new String[][] {{QQ, "QQ"}, {WX, "微信"}}) {
                // QQ goes first, then WeChat, each opened with a package and name, so a single
                // page opens without tabs.
                PayFragment pay = renew(app[0], app[1]);
                assertEquals(View.GONE, pay.getView().findViewById(R.id.renewalType).getVisibility());
                assertEquals(activity.getString(R.string.title_renewal), text(pay.getView(), R.id.titleText));
                View page = page(pay, 0);
                assertEquals(app[1] + activity.getString(R.string.title_pay_info), text(page, R.id.payTitle));

                // Waits until the latest dialog is no longer the loading progress, then checks the
                // message and that every progress dialog shown has closed.
                until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
                assertEquals("无法获取套餐信息，请检查网络", tipsText());
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof ProgressDialog) assertFalse(dialog.isShowing());
                }
                // Confirming the message closes the pay page and brings the main fragment back
                // into view, ready for the next app.
                tips(R.id.btn_confirm);
                assertEquals(null, activity.findFragment(PayFragment.class));
                assertFalse(main.isHidden());
            }
        } finally {
            VipPortal.offerPlans(2);
        }
    }

    @Test
    public void weChatPaymentLeadsToTheOrderResultAndReloadsTheLicences() throws Exception {
        PhoneApps.install(WX);
        // signed, though not with WeChat's key: the opensdk checks it and hands it no request
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(WX)
                .signatures = new Signature[] {new Signature("5741")};
        open();
        View page = page(renew(WX, "微信"), 0);
        until(() -> text(page, R.id.pay).endsWith("元"));
        // The earlier pending order is kept so that the wait below notices when a new one is
        // stored.
        String earlier = pendingOrder();
        page.findViewById(R.id.radio_payment_wx).performClick();
        page.findViewById(R.id.pay).performClick();
        until(() -> pendingOrder() != null && !pendingOrder().equals(earlier));
        // With no plan picked, the 30-day plan is ordered.
        assertEquals("vip_month", last(VIP + "wxpay/orderinfo/").get("code"));

        // the order is paid in WeChat, and WeChat answers so
        String orderNo = pendingOrder();
        // The order is marked paid before WeChat's answer is sent, because the result page asks
        // the VIP host about this order afterwards.
        VipPortal.markPaid(orderNo);
        // Licence requests are counted now, and exactly one more is expected after the payment.
        int licences = received(VIP + "applicense/");
        // errCode 0 is the opensdk's success code; the entry then toasts, finishes and opens
        // PayResultFragment.
        ActivityController<WXPayEntryActivity> entry = weChatAnswers(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.get().isFinishing());
        Fragment result = activity.findFragment(PayResultFragment.class);
        assertFalse(result.isHidden());
        until(() -> !text(result.getView(), R.id.paid_money).isEmpty());
        // The result page queries payorder/result with the order number that was pending.
        assertEquals(orderNo, last(VIP + "payorder/result/").get("order_no"));
        assertEquals("¥12.0", text(result.getView(), R.id.paid_money));
        assertEquals("微信 VIP 30天", text(result.getView(), R.id.payProduct));
        assertEquals("微信支付", text(result.getView(), R.id.payMethod));
        // These are the figures of the 30-day plan paid through WeChat: 12.0 yuan for 30 days.
        assertEquals("30天", text(result.getView(), R.id.payTime));
        // the licence server, asked again, decides
        until(() -> received(VIP + "applicense/") == licences + 1);
        assertTrue(DataManager.getInstance().getWeChatSettings().isExpired());

        result.getView().findViewById(R.id.close).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(null, activity.findFragment(PayResultFragment.class));
    }

    @Test
    public void weChatCancelOrFailureFinishesWithoutAResult() throws Exception {
        open();
        // -2 is the opensdk's user-cancel code and -1 its general error code. Both end the entry
        // with a toast and no result page.
        ActivityController<WXPayEntryActivity> cancel = weChatAnswers(-2);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(cancel.get().isFinishing());
        ActivityController<WXPayEntryActivity> failure = weChatAnswers(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(failure.get().isFinishing());
        assertEquals(null, activity.findFragment(PayResultFragment.class));
    }

    @After
    public void leave() {
        // Skips tests in which open() never ran, and activities that are already destroyed.
        if (activity != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private void open() throws Exception {
        newUser().setAllInitOptionsDone(true);
        controller = Robolectric.buildActivity(PrivateActivity.class).setup();
        activity = controller.get();
        main = activity.findFragment(SafeMainFragment.class);
        shadowOf(getMainLooper()).idle();
    }

    private PayFragment renew(String pkg, String name) {
        // newInstance with a null package and name gives the tabbed form. The idle lets the start
        // transaction run before the lookup.
        main.start(PayFragment.newInstance(pkg, name));
        shadowOf(getMainLooper()).idle();
        return activity.findFragment(PayFragment.class);
    }

    /** The renewal page at the pager's position. */
    private static View page(PayFragment pay, int position) {
        shadowOf(getMainLooper()).idle();
        ViewPager pager = pay.getView().findViewById(R.id.payViewPager);
        // instantiateItem hands back the RenewalFragment at that position. Idling first lets the
        // pager attach its pages.
        return ((RenewalFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int received(String hostAndPath) {
        try {
            // Backend.received throws a checked exception, which is rethrown unchecked so that the
            // count can be used inside until conditions.
            return Backend.received(hostAndPath).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> last(String hostAndPath) throws Exception {
        List<Map<String, String>> calls = Backend.received(hostAndPath);
        // Returns the most recent request. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        return calls.get(calls.size() - 1);
    }

    /** The order number that the renewal keeps while it is paid. */
    private static String pendingOrder() {
        try {
            // Reads PendingStore's static field value reflectively; get(null) works only because
            // the field is static.
            Field value = PendingStore.class.getDeclaredField("value");
            value.setAccessible(true);
            return (String) value.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat's answer to a pay request, sent the way WeChat sends it, and the entry it starts. */
    private static ActivityController<WXPayEntryActivity> weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        // The message has to appear to come from WeChat, so this context reports WeChat's package
        // name and delegates everything else to the application.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return WX;
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        Intent intent;
        // Started intents are taken off the queue until one targets WXPayEntryActivity. A null
        // intent ends the loop with a NullPointerException.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!args.targetClassName.equals(intent.getComponent().getClassName()));
        // The entry is built from the very intent that was started, then idled so that its posted
        // work runs before the caller checks it.
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return entry;
    }
}
