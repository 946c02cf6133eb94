package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * VIP and coins: Wallet.Recharge/* (packages, orders, the coin ledger), the recharge ticker, and
 * Wallet.Withdraw/* with the invite income records. It also stands in for billing: an order is
 * answered with the address of a pay page that says it is unpaid, and nothing is credited until
 * a test marks the order paid (Backend.markPaid).
 */
class Wallet {

    private static final List<Map<String, Object>> VIP_PACKAGES = Arrays.asList(
            vipPackage("1", "月度会员", "30", 30, "0"),
            vipPackage("2", "季度会员", "78", 90, "0"),
            vipPackage("3", "年度超级会员", "298", 365, "1"));

    private static final List<Map<String, Object>> COIN_PACKAGES = Arrays.asList(
            coinPackage("11", "60", "6"),
            coinPackage("12", "300", "30"),
            coinPackage("13", "980", "98"));

    /**
     * What the app lets a VIP do that others may not.
     */
    private static final List<String> PRIVILEGES = Arrays.asList("随时更换列表", "查看全部照片和视频", "私信免费", "视频匹配优惠");

    private static final BigDecimal MIN_WITHDRAW = new BigDecimal("10");

    private static final BigDecimal COIN_RATIO = new BigDecimal((String) Accounts.config().get("coin_ratio"));

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.on("api/Wallet.Recharge/vipPackage", request -> {
            Store.User me = request.user();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isVip", me.is_vip);
            data.put("is_svip", me.is_svip);
            data.put("vipExpireDate", time(me.vip_expire));
            data.put("wxpayReferer", backend.baseUrl());
            data.put("note", "支付完成后会员立即生效，续费自到期日起顺延");
            data.put("list", VIP_PACKAGES);
            List<Map<String, Object>> privileges = new ArrayList<>();
            for (String title : PRIVILEGES) {
                Map<String, Object> privilege = new LinkedHashMap<>();
                privilege.put("icon", "");
                privilege.put("title", title);
                privileges.add(privilege);
            }
            data.put("vipPrivileges", privileges);
            return data;
        });

        backend.on("api/Wallet.Recharge/package", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("coin", request.user().coin);
            data.put("list", COIN_PACKAGES);
            return data;
        });

        backend.on("api/Wallet.Recharge/rechargeVip", request -> order(backend, request.user(), true,
                request.param("package_id"), request.param("pay_type")));

        backend.on("api/Wallet.Recharge/recharge", request -> order(backend, request.user(), false,
                request.param("package_id"), request.param("pay_type")));

        backend.on("api/wallet.recharge/scrollRechargeRecord", request -> {
            request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.Order order : store.orders.values()) {
                    if (order.paid) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("nickname", store.users.get(order.uid).nickname);
                        item.put("desc", name(pack(order.vip, order.packageId)));
                        item.put("type", order.vip ? "vip" : "coin");
                        list.add(0, item);
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list.subList(0, Math.min(list.size(), Integer.parseInt(request.param("_rows", "20")))));
            return data;
        });

        backend.on("api/Wallet.Recharge/coin", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Store.CoinMove move : store.coinMoves) {
                    if (me.uid.equals(move.uid)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("_request_id", move.id);
                        item.put("desc", move.desc);
                        item.put("coin", (move.coin > 0 ? "+" : "") + move.coin);
                        item.put("create_time", time(move.time));
                        list.add(0, item);
                    }
                }
            }
            return Messages.page(list, request);
        });

        backend.on("api/wallet.withdraw/shareIncomeRecord", request -> shareIncomes(store, request.user(), request));

        backend.on("api/Wallet.Withdraw/getInfo", request -> {
            Store.User me = request.user();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ap", me.ap);
            data.put("commission", commission(me));
            data.put("minWithdraw", MIN_WITHDRAW.toPlainString());
            data.put("note", "单次提现不少于" + MIN_WITHDRAW + "元，" + COIN_RATIO + "金币兑1元，提现到绑定的支付宝账户");
            return data;
        });

        backend.on("api/Wallet.Withdraw/bindAlipay", request -> {
            Store.User me = request.user();
            String ap = request.param("ap");
            synchronized (store) {
                me.ap = ap;
            }
            return null;
        });

        backend.on("api/Wallet.Withdraw/withdraw", request -> {
            Store.User me = request.user();
            BigDecimal money;
            long coins;
            try {
                money = new BigDecimal(request.param("money"));
                coins = money.multiply(COIN_RATIO).longValueExact();
            } catch (NumberFormatException | ArithmeticException e) {
                throw new Backend.ApiError(1001, "提现金额有误");
            }
            synchronized (store) {
                if (me.ap.isEmpty()) {
                    throw new Backend.ApiError(1011, "请先绑定支付宝账户");
                }
                if (money.compareTo(MIN_WITHDRAW) < 0) {
                    throw new Backend.ApiError(1012, "单次提现不少于" + MIN_WITHDRAW + "元");
                }
                if (coins > Long.parseLong(me.coin)) {
                    throw new Backend.ApiError(1013, "可提现金额不足");
                }
                store.moveCoins(me, -coins, "提现到支付宝");
            }
            backend.log("withdraw " + me.uid + ": " + money + " to alipay " + me.ap);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("commission", commission(me));
            return data;
        });
    }

    /**
     * What the user's coins are worth in yuan, at the config's coin ratio.
     */
    private static String commission(Store.User user) {
        return new BigDecimal(user.coin).divide(COIN_RATIO, 2, RoundingMode.DOWN).toPlainString();
    }

    private static Map<String, Object> shareIncomes(Store store, Store.User me, Backend.Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> invited = new HashSet<>();
        BigDecimal today = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        String date = time(System.currentTimeMillis() / 1000).substring(0, 10);
        synchronized (store) {
            for (Store.ShareIncome income : store.shareIncomes) {
                if (me.uid.equals(income.uid)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("_request_id", income.id);
                    item.put("nickname", store.users.get(income.from).nickname);
                    item.put("commission", income.commission);
                    item.put("create_time", time(income.time));
                    list.add(0, item);
                    invited.add(income.from);
                    total = total.add(new BigDecimal(income.commission));
                    if (time(income.time).startsWith(date)) {
                        today = today.add(new BigDecimal(income.commission));
                    }
                }
            }
        }
        Map<String, Object> data = Messages.page(list, request);
        data.put("invite_num", String.valueOf(invited.size()));
        data.put("today_commission", today.setScale(2).toPlainString());
        data.put("invite_commission", total.setScale(2).toPlainString());
        return data;
    }

    /**
     * Makes an unpaid order and answers the address of its pay page, which the app hands to the
     * payment app (WeChat Pay "2" or Alipay "3").
     */
    private static Map<String, Object> order(Backend backend, Store.User user, boolean vip, String packageId, String payType)
            throws Backend.ApiError {
        if (!"2".equals(payType) && !"3".equals(payType)) {
            throw new Backend.ApiError(1001, "不支持的支付方式");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", backend.baseUrl() + "/pay/?order_id=" + order(backend.store, user, vip, packageId).id);
        return data;
    }

    private static Store.Order order(Store store, Store.User user, boolean vip, String packageId) throws Backend.ApiError {
        if (pack(vip, packageId) == null) {
            throw new Backend.ApiError(1003, "套餐不存在");
        }
        Store.Order order = new Store.Order();
        order.id = store.nextId();
        order.uid = user.uid;
        order.vip = vip;
        order.packageId = packageId;
        synchronized (store) {
            store.orders.put(order.id, order);
        }
        return order;
    }

    /**
     * The pay pages: /pay/ shows an order; /recharge/ is the web cashier, which makes the order
     * of the signed-in user (type 1 VIP, else coins) and shows it.
     */
    static String page(Backend backend, String path, Map<String, String> query) {
        Store store = backend.store;
        Store.Order order;
        try {
            if ("/recharge/".equals(path)) {
                Store.User user = store.session(query.get("uid"), query.get("token"));
                if (user == null) {
                    return Pages.html("收银台", "<p>请重新登录</p>");
                }
                order = order(store, user, "1".equals(query.get("type")), query.get("package_id"));
            } else if ("/pay/".equals(path)) {
                synchronized (store) {
                    order = store.orders.get(query.get("order_id"));
                }
                if (order == null) {
                    return Pages.html("收银台", "<p>订单不存在</p>");
                }
            } else {
                return null;
            }
        } catch (Backend.ApiError e) {
            return Pages.html("收银台", "<p>" + e.getMessage() + "</p>");
        }
        Map<String, Object> pack = pack(order.vip, order.packageId);
        return Pages.html("收银台", "<p>订单号：" + order.id + "</p><p>商品：" + name(pack) + "</p><p>金额：" + pack.get("money")
                + "元</p><p>" + (order.paid ? "已支付" : "未支付：支付服务不可用，本订单不会扣款，也不会到账") + "</p>");
    }

    /**
     * Marks an order paid and credits it: coins through the ledger, or the VIP time.
     */
    static void markPaid(Backend backend, String orderId) {
        Store store = backend.store;
        synchronized (store) {
            Store.Order order = store.orders.get(orderId);
            if (order == null || order.paid) {
                return;
            }
            order.paid = true;
            Store.User user = store.users.get(order.uid);
            Map<String, Object> pack = pack(order.vip, order.packageId);
            if (order.vip) {
                long now = System.currentTimeMillis() / 1000;
                user.vip_expire = Math.max(now, user.vip_expire) + 86400L * (Integer) pack.get("days");
                user.is_vip = "1";
                if ("1".equals(pack.get("svip"))) {
                    user.is_svip = "1";
                }
            } else {
                store.moveCoins(user, Long.parseLong((String) pack.get("coin")), "充值" + name(pack));
            }
            user.recharge_total = new BigDecimal(user.recharge_total).add(new BigDecimal((String) pack.get("money"))).setScale(2).toPlainString();
        }
        backend.log("order " + orderId + " paid");
    }

    private static Map<String, Object> pack(boolean vip, String id) {
        for (Map<String, Object> pack : vip ? VIP_PACKAGES : COIN_PACKAGES) {
            if (pack.get("id").equals(id)) {
                return pack;
            }
        }
        return null;
    }

    private static String name(Map<String, Object> pack) {
        return pack.containsKey("name") ? (String) pack.get("name") : pack.get("coin") + "金币";
    }

    private static String time(long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static Map<String, Object> vipPackage(String id, String name, String money, int days, String svip) {
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("id", id);
        pack.put("name", name);
        pack.put("money", money);
        pack.put("desc", days + "天");
        pack.put("svip", svip);
        pack.put("days", days);
        return pack;
    }

    private static Map<String, Object> coinPackage(String id, String coin, String money) {
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("id", id);
        pack.put("coin", coin);
        pack.put("money", money);
        return pack;
    }
}
