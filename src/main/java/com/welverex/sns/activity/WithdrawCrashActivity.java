/*
 * Lets the user withdraw commission to a linked account. initData fetches the account, available
 * commission, minimum and note from the withdraw info endpoint, caches the account and commission
 * in SpUtils and shows the account and note. While the user types, the amount is compared with the
 * loaded commission to show or hide an over-limit hint. Confirm posts the amount to the withdraw
 * endpoint. On code "0" it clears the input, caches the new commission and posts a
 * refreshCommissionDetail event. The bind link passes the current account to ConfigManager, opens
 * either the bind or the replace screen, and closes this one.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.CommissionBean;
import com.welverex.sns.bean.EventBusBean;
import com.welverex.sns.bean.WithdrawInfo;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ConfigManager;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WithdrawCrashActivity extends BaseActivity {

  @BindView(R.id.title_tv)
  TextView tvTitle;
  @BindView(R.id.bind_tv)
  TextView tvBind;
  @BindView(R.id.account_tv)
  TextView tvAccount;
  @BindView(R.id.sum_edit)
  EditText edtSum;
  @BindView(R.id.back_img)
  ImageView imgBack;
  @BindView(R.id.pick_all_tv)
  TextView tvAllSum;
  @BindView(R.id.comfirm_btn)
  Button btnConfirm;
  @BindView(R.id.pick_tips_tv)
  TextView tvPickTips;
  @BindView(R.id.error_tips)
  TextView tvInputErrorTips;
  /**
   * Starts from the cached aliAccount preference so an account shows before the server replies,
   * then is overwritten by the reply.
   */
  private String account;
  /**
   * Available amount as text; null until the info request succeeds, and updated again after each
   * successful withdrawal.
   */
  private String commission;
  private String sum;
  private String minWithdraw;
  private String note;

  @Override
  public int getLayoutId() {
    return R.layout.withdraw_crash_activity;
  }

  @Override
  public void initViews() {
    super.initViews();
    tvTitle.setText("提现");
    account = SpUtils.getInstance().getString("aliAccount", "");
    tvAccount.setText(account);
    edtSum.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        try {
          if (!charSequence.toString().isEmpty()) {
            // Example: with commission "50.00", typing "60" shows the hint and "50" hides it. Any
            // parse failure lands in the catch and leaves the hint as it was, for example a lone
            // "." or commission still being null before the info arrives.
            if (Float.parseFloat(charSequence.toString()) > Float.parseFloat(commission)) {
              tvInputErrorTips.setVisibility(View.VISIBLE);
              tvInputErrorTips.setText(R.string.draw_crash_max_tips);
            } else {
              tvInputErrorTips.setVisibility(View.GONE);
            }
          } else {
            tvInputErrorTips.setVisibility(View.GONE);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
  }

  @Override
  public void initData() {
    super.initData();
    requestWithdrawInfo();
  }

  @OnClick(R.id.bind_tv)
  public void bindAccount() {
    // The account is stored under pasd_key before branching. An empty account also clears
    // isreplace_key and opens the bind screen; otherwise the replace screen opens, and this screen
    // finishes in both cases.
    ConfigManager.getInstance().putString("pasd_key", account);
    if (TextUtils.isEmpty(account)) {
      ConfigManager.getInstance().putBoolean("isreplace_key", false);
      startActivity(new Intent(this, BindAlipayActivity.class));
    } else {
      startActivity(new Intent(this, ReplaceAlipayActivity.class));
    }
    finish();
  }

  @OnClick(R.id.back_img)
  public void back() {
    finish();
  }

  @OnClick(R.id.pick_all_tv)
  public void setAllCommission() {

    // setText also fires the watcher, which hides the hint because the value equals commission.
    // The cursor is then moved to the end of the text.
    edtSum.setText(commission);
    edtSum.setSelection(edtSum.getText().length());
  }

  @OnClick(R.id.comfirm_btn)
  public void confirmWithdraw() {
    sum = edtSum.getText().toString();
    // Only emptiness is checked before sending; the over-limit hint does not block submission.
    if (TextUtils.isEmpty(sum)) {
      ToastUtils.show(this, R.string.please_input_sum);
    } else {
      submitWithdraw();
    }
  }

  private void requestWithdrawInfo() {
    RequestManager.getInstance().request(new HttpCallback() {
      @Override
      public void onSuccess(Object json) {
        Gson gson = new Gson();
        Type type = new TypeToken<BaseBean<WithdrawInfo>>() {
        }.getType();
        BaseBean<WithdrawInfo> data = gson.fromJson((String) json, type);
        // Fields are copied and cached only for code "0"; any other code, or a failed request,
        // leaves the values from the preferences on screen.
        if ("0".equals(data.getCode())) {
          account = data.getData().getAp();
          commission = data.getData().getCommission();
          minWithdraw = data.getData().getMinWithdraw();
          note = data.getData().getNote();
          tvPickTips.setText(note);
          SpUtils.getInstance().putString("aliAccount", account);
          SpUtils.getInstance().putString("commission", commission);
          tvAccount.setText(account);
        }
      }

      @Override
      public void onFail(Object fail) {
      }
    }, "post", emptyParams(), "api/Wallet.Withdraw/getInfo");
  }

  private HashMap<String, String> emptyParams() {
    return new HashMap<>();
  }

  private HashMap<String, String> buildWithdrawParams() {
    // The typed text is sent unchanged as the money parameter.
    HashMap<String, String> map = new HashMap<>();
    map.put("money", sum);
    return map;
  }

  private void submitWithdraw() {
    showLoadingDialog();
    RequestManager.getInstance().request(new HttpCallback() {
      @Override
      public void onSuccess(Object json) {
        // The loading dialog is dismissed on both the success and fail paths, so it does not stay
        // up after a reply.
        dismissLoadingDialog();
        Gson gson = new Gson();
        Type type = new TypeToken<BaseBean<CommissionBean>>() {
        }.getType();
        BaseBean<CommissionBean> data = gson.fromJson((String) json, type);
        if ("0".equals(data.getCode())) {
          ToastUtils.show(WithdrawCrashActivity.this, "提现申请已提交，请耐心等待");
          edtSum.setText("");
          //状态改变，刷新财务信息
          commission = data.getData().getCommission();
          SpUtils.getInstance().putString("commission", commission);
          // Subscribers to EventBus receive this message after each successful withdrawal.
          EventBusBean<String> eventBusBean = new EventBusBean<>();
          eventBusBean.setMessage("refreshCommissionDetail");
          EventBus.getDefault().post(eventBusBean);
        } else {
          // Non-zero codes show the server's own message as a toast.
          ToastUtils.show(WithdrawCrashActivity.this, data.getMsg());
        }
      }

      @Override
      public void onFail(Object fail) {
        dismissLoadingDialog();
      }
    }, "post", buildWithdrawParams(), "api/Wallet.Withdraw/withdraw");
  }
}
