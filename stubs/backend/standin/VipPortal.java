package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.Backend.Call;

import static standin.Backend.json;

/**
 * Stand-in of the VIP portal (https://vip.portal.example/vip/, com.jalmevel.magicbox.config.ApiServer)
 * and of its feedback address (http://bs.portal.example/opinion/feedback/), part of Backend.
 * applicense/ and startapptrial/ are the licence server and always refuse. Orders are kept and
 * stay unpaid; only a test may mark one paid (markPaid).
 */
public final class VipPortal {

    static final String VIP = "vip.portal.example/vip/";
    /** What the licence server answers: it grants no licence and no trial. */
    static final int LICENCE_REFUSED = 403;
    static final int UNKNOWN_PLAN = 1001;
    static final int UNKNOWN_ORDER = 1002;
    /** The app id that the app registers with WeChat (wxapi/WXPayEntryActivity). */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /** The price plans: pay_code, pay_price, base_price, day_num. */
    private static final Object[][] PLANS = {
            {"vip_month", 12.0, 18.0, 30},
            {"vip_year", 98.0, 216.0, 360},
    };
    /** How many of PLANS the portal offers (offerPlans). */
    private static volatile int offered = PLANS.length;
    private static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ORDER = new AtomicLong(System.currentTimeMillis());

    private VipPortal() {
    }

    static void register() {
        Backend.handle(VIP + "applicense/", call -> json("success", false, "err_code", LICENCE_REFUSED,
                "server_time", System.currentTimeMillis(), "app_list", new ArrayList<>()));
        Backend.handle(VIP + "startapptrial/", call -> json("success", false, "err_code", LICENCE_REFUSED,
                "server_time", System.currentTimeMillis(), "package_name", call.param("pkg")));
        Backend.handle(VIP + "vippaylist/", call -> json("pay_list", plans()));
        Backend.handle(VIP + "alipay/orderinfo/", call -> order(call, "alipay", "支付宝"));
        Backend.handle(VIP + "wxpay/orderinfo/", call -> order(call, "wxpay", "微信支付"));
        Backend.handle(VIP + "payorder/result/", VipPortal::result);
        Backend.handle("bs.portal.example/opinion/feedback/", call -> json("success", !call.param("content").isEmpty()));
    }

    /** Test switch: the portal answers that this order is paid. */
    public static void markPaid(String orderNo) throws Exception {
        if (!Backend.atHome()) {
            Backend.home(VipPortal.class, "markPaid", orderNo);
            return;
        }
        ORDERS.get(orderNo).put("paid", true);
    }

    /** Test switch: the portal offers only its first count plans. */
    public static void offerPlans(int count) throws Exception {
        if (!Backend.atHome()) {
            Backend.home(VipPortal.class, "offerPlans", count);
            return;
        }
        offered = count;
    }

    private static List<Map<String, Object>> plans() {
        List<Map<String, Object>> plans = new ArrayList<>();
        for (int i = 0; i < offered; i++) {
            Object[] plan = PLANS[i];
            plans.add(json("pay_code", plan[0], "pay_price", plan[1], "base_price", plan[2], "day_num", plan[3]));
        }
        return plans;
    }

    private static Object order(Call call, String channel, String channelName) throws Exception {
        Object[] plan = null;
        for (Object[] candidate : PLANS) {
            if (candidate[0].equals(call.param("code"))) {
                plan = candidate;
            }
        }
        if (plan == null || call.param("pkg").isEmpty()) {
            return json("success", false, "err_code", UNKNOWN_PLAN);
        }
        String orderNo = "MB" + NEXT_ORDER.incrementAndGet();
        String subject = call.param("name") + " VIP " + plan[3] + "天";
        Map<String, Object> order = json("success", true, "err_code", 0, "order_no", orderNo,
                "pay_chann", channel, "chann_name", channelName, "paid", false, "amount", plan[1],
                "day_num", plan[3], "package_name", call.param("pkg"), "app_name", call.param("name"),
                "pay_subject", subject);
        ORDERS.put(orderNo, order);
        String payInfo;
        if ("wxpay".equals(channel)) {
            String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
            String timestamp = "" + System.currentTimeMillis() / 1000;
            Map<String, Object> wx = json("appid", WX_APP_ID, "partnerid", "stand-in", "prepayid", "wx" + orderNo,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp);
            // The sign is the upper-case MD5 of the map's toString. WeChat Pay instead signs the
            // key=value pairs sorted by key, joined with & and ending in the merchant key, so this
            // sign does not match the one WeChat Pay makes.
            wx.put("sign", Backend.md5(wx.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
            payInfo = Backend.toJson(wx);
        } else {
            // The order string has no sign, sign_type or biz_content. Alipay's app payment string
            // carries all three, with the amount and subject inside biz_content.
            payInfo = "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + orderNo
                    + "&total_amount=" + plan[1] + "&subject=" + URLEncoder.encode(subject, "UTF-8");
        }
        return json("success", true, "err_code", 0, "order_no", orderNo, "pay_chann", channel,
                "pay_subject", subject, "pay_info", Base64.getEncoder().encodeToString(payInfo.getBytes(StandardCharsets.UTF_8)));
    }

    private static Object result(Call call) {
        Map<String, Object> order = ORDERS.get(call.param("order_no"));
        return order == null ? json("success", false, "err_code", UNKNOWN_ORDER, "order_no", call.param("order_no")) : order;
    }
}
