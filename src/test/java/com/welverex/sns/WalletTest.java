/*
 * Tests the wallet screens under Robolectric: buying VIP and coin packages, the coin ledger with
 * refresh and paging, and withdrawing to a bound Alipay account. Purchases go through buy, which
 * picks a package and a pay way and captures the ACTION_VIEW intent's pay address. The test
 * fetches that address to read the order's status and calls markPaid on the backend to settle it.
 * setUp gives each test a fresh harness and a newly signed-up, logged-in account, kept in me for
 * direct API posts. Screens are checked with waitForText, since values arrive with asynchronous
 * replies.
 */
package com.welverex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welverex.sns.activity.AccountDetailAcitivity;
import com.welverex.sns.activity.BindAlipayActivity;
import com.welverex.sns.activity.ChargeActivity;
import com.welverex.sns.activity.OpenVipActivity;
import com.welverex.sns.activity.ReplaceAlipayActivity;
import com.welverex.sns.activity.WithdrawCrashActivity;
import com.welverex.sns.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Open VIP, charge, account details, withdraw and the Alipay account, against the backend
 * stand-in, whose billing answers unpaid until the test marks an order paid.
 */
@RunWith(AppRunner.class)
public class WalletTest {

    private AppHarness app;
    /**
     * The uid and token pair of the account signed up in setUp.
     */
    private String[] me;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.configureDomains();
        me = app.signUp();
        AppHarness.logIn(me);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void vipPurchaseStaysUnpaidUntilMarkedPaid() throws Exception {
        OpenVipActivity vip = app.launch(OpenVipActivity.class);
        String payUrl = buy(vip, R.id.vip_package_rv, 0, R.id.pay_wechat_tv);
        // The pay page reports the order unpaid, and a relaunched screen still shows no
        // membership.
        assertTrue(get(payUrl).contains("未支付"));
        vip = app.launch(OpenVipActivity.class);
        assertEquals("您还未开通会员", waitForText(vip, R.id.vip_info_tv, "您还未开通会员"));

        // Once the order is marked paid, a new launch shows the expiry line and isVip "1" is
        // stored.
        app.backend.markPaid(payUrl);
        vip = app.launch(OpenVipActivity.class);
        waitForText(vip, R.id.vip_info_tv, "会员有效期至");
        assertEquals("1", SpUtils.getInstance().getString("isVip", ""));
        AppHarness.idle();
        // After idle, the screen's visible text offers renewal.
        assertTrue(AppHarness.visibleTexts(vip).contains("续费"));
    }

    @Test
    public void chargeStaysUnpaidUntilMarkedPaid() throws Exception {
        ChargeActivity charge = app.launch(ChargeActivity.class);
        waitForText(charge, R.id.balance_tv, "金币余额：0");
        charge.findViewById(R.id.charge_btn).performClick();
        // Charging with no package picked is refused with a toast.
        assertEquals("请选择充值套餐", ShadowToast.getTextOfLatestToast());
        AppHarness.idle();
        String payUrl = buy(charge, R.id.charge_rv, 1, R.id.pay_alipay_tv);
        assertTrue(get(payUrl).contains("未支付"));
        waitForText(app.launch(ChargeActivity.class), R.id.balance_tv, "金币余额：0");

        // The same order is marked paid twice, and the balance then reads "金币余额：300".
        app.backend.markPaid(payUrl);
        app.backend.markPaid(payUrl);
        waitForText(app.launch(ChargeActivity.class), R.id.balance_tv, "金币余额：300");
    }

    @Test
    public void ledgerShowsMovesNewestFirstAndLoadsMore() throws Exception {
        app.charge(me);
        AccountDetailAcitivity ledger = app.launch(AccountDetailAcitivity.class);
        RecyclerView list = ledger.findViewById(R.id.account_detail_rv);
        // One move is a short page, which ends paging until a refresh brings a full one.
        AppHarness.waitUntil(() -> AppHarness.rows(list) == 1);
        // Twenty more paid charges: package 11 for i from 1 to 19, then package 13 as the newest,
        // making 21 moves with the first.
        for (int i = 1; i < 21; i++) {
            Map<?, ?> data = (Map<?, ?>) app.post(me, "api/Wallet.Recharge/recharge", "package_id=" + (i < 20 ? "11" : "13") + "&pay_type=2").get("data");
            app.backend.markPaid((String) data.get("url"));
        }
        // Pulls down 400 to refresh; the first page fills with 20 rows.
        AppHarness.drag(ledger.findViewById(R.id.swipeLayout), 400);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // The header closes a second after the refresh.
        AppHarness.idleFor(1000);
        AppHarness.idle();
        // The newest charge, of package 13, is among the visible rows.
        assertTrue(AppHarness.visibleTexts(ledger).containsAll(java.util.Arrays.asList("充值980金币", "+980")));

        // Scrolls to the last row, then pulls up 400 to load the next page, which brings the 21st
        // move.
        list.scrollToPosition(19);
        AppHarness.idle();
        AppHarness.drag(ledger.findViewById(R.id.swipeLayout), -400);
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        AppHarness.idle();
        // Row 20 is the oldest move, the charge made by app.charge, shown as +60.
        assertEquals("+60", ((TextView) list.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.coin_tv)).getText().toString());
    }

    @Test
    public void withdrawNeedsAnAccountBoundFromItAndStaysWithinBalance() throws Exception {
        WithdrawCrashActivity withdraw = app.launch(WithdrawCrashActivity.class);
        withdraw.findViewById(R.id.comfirm_btn).performClick();
        // An empty amount is refused before the account is checked.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        AppHarness.idle();
        withdrawAndWaitForToast(withdraw, "20", "请先绑定支付宝账户");

        // Binding from the withdraw screen ends by starting the withdraw screen again; that intent
        // is kept and launched once the balance is funded.
        withdraw.findViewById(R.id.bind_tv).performClick();
        BindAlipayActivity bind = app.follow();
        assertEquals("绑定支付宝", ((TextView) bind.findViewById(R.id.title_tv)).getText().toString());
        ((EditText) bind.findViewById(R.id.ali_account_edt)).setText("me@example.com");
        bind.findViewById(R.id.confirm_btn).performClick();
        Intent bound = AppHarness.waitForStarted(WithdrawCrashActivity.class);
        // A paid package 12 order with pay_type 3 funds the balance.
        Map<?, ?> data = (Map<?, ?>) app.post(me, "api/Wallet.Recharge/recharge", "package_id=12&pay_type=3").get("data");
        app.backend.markPaid((String) data.get("url"));
        withdraw = app.launch(bound);
        waitForText(withdraw, R.id.account_tv, "me@example.com");
        // The account shows at once from the stored one; the balance comes with the reply, as the tips do.
        waitForText(withdraw, R.id.pick_tips_tv, "单次提现");
        // 40 is more than can be withdrawn, so the toast and the error tip both show.
        withdrawAndWaitForToast(withdraw, "40", "可提现金额不足");
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.error_tips).getVisibility());
        // After withdrawing 20, pick-all fills in the rest, 10.00.
        withdrawAndWaitForToast(withdraw, "20", "提现申请已提交，请耐心等待");
        withdraw.findViewById(R.id.pick_all_tv).performClick();
        assertEquals("10.00", ((EditText) withdraw.findViewById(R.id.sum_edit)).getText().toString());
    }

    @Test
    public void replacingAlipayAccountAsksForTheBoundOneAndShowsTheNew() throws Exception {
        // Binds the old account straight through the API, so the screen starts with it bound.
        app.post(me, "api/Wallet.Withdraw/bindAlipay", "ap=old@example.com");
        WithdrawCrashActivity withdraw = app.launch(WithdrawCrashActivity.class);
        waitForText(withdraw, R.id.account_tv, "old@example.com");
        withdraw.findViewById(R.id.bind_tv).performClick();
        ReplaceAlipayActivity replace = app.follow();
        ((EditText) replace.findViewById(R.id.ali_account_edt)).setText("other@example.com");
        replace.findViewById(R.id.next_tv).performClick();
        // A mismatched account gets a toast and no next screen.
        assertEquals("账户不一致", ShadowToast.getTextOfLatestToast());
        AppHarness.idle();
        ((EditText) replace.findViewById(R.id.ali_account_edt)).setText("old@example.com");
        replace.findViewById(R.id.next_tv).performClick();
        BindAlipayActivity bind = app.follow();
        assertEquals("更换支付宝", ((TextView) bind.findViewById(R.id.title_tv)).getText().toString());
        ((EditText) bind.findViewById(R.id.ali_account_edt)).setText("new@example.com");
        bind.findViewById(R.id.confirm_btn).performClick();
        // Confirming the new account starts the withdraw screen, which now shows it.
        withdraw = app.launch(AppHarness.waitForStarted(WithdrawCrashActivity.class));
        waitForText(withdraw, R.id.account_tv, "new@example.com");
    }

    /**
     * Types the amount, confirms, and waits until the given toast is the latest one.
     */
    private static void withdrawAndWaitForToast(WithdrawCrashActivity withdraw, String money, String toast) throws Exception {
        ((EditText) withdraw.findViewById(R.id.sum_edit)).setText(money);
        withdraw.findViewById(R.id.comfirm_btn).performClick();
        AppHarness.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Picks a package in the list, pays with the chosen way in the pay dialog, and returns the pay
     * address the app hands to the payment app.
     */
    private static String buy(Activity activity, int listId, int position, int payWay) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // Waits until the row exists and runs idle so its view holder is laid out before the
        // click.
        AppHarness.waitUntil(() -> list.getAdapter().getItemCount() > position);
        AppHarness.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The charge screen needs its button after a package is picked; on the VIP screen the row
        // click alone is followed by the pay dialog.
        if (activity instanceof ChargeActivity) {
            activity.findViewById(R.id.charge_btn).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(payWay).performClick();
        final Intent[] pay = new Intent[1];
        // Polls until an activity start is recorded, keeping it in a one-element array because the
        // lambda cannot assign a local.
        AppHarness.waitUntil(() -> (pay[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, pay[0].getAction());
        return pay[0].getDataString();
    }

    /**
     * Waits until the view's text starts with the prefix and returns the whole text.
     */
    private static String waitForText(Activity activity, int id, String start) throws Exception {
        TextView view = activity.findViewById(id);
        AppHarness.waitUntil(() -> view.getText().toString().startsWith(start));
        return view.getText().toString();
    }

    /**
     * Fetches the page and decodes all of it as UTF-8.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
