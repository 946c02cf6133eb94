/*
 * Loads the user's invitation earnings once. A single POST to shareIncomeRecord asks for the first
 * 20 records, then fills the invite count, today's commission and total commission, and hands the
 * record list to IncomeAdapter. There is no paging or refresh; the cursor is fixed at "0". The
 * adapter is created in initViews, and onSuccess relies on it when it calls setNewData. A failure
 * or a code other than "0" leaves the screen unchanged.
 */
package com.welverex.sns.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.IncomeAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.ShareIncomeBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * @desc:  邀请收益记录
 */

public class IncomeDetailsActivity extends BaseActivity {

    @BindView(R.id.back_img)
    ImageView backImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.recycler_list)
    RecyclerView recyclerList;
    @BindView(R.id.divider)
    ImageView divider;
    @BindView(R.id.invite_num)
    TextView inviteNum;
    @BindView(R.id.sum_today_pick)
    TextView sumTodayPick;
    @BindView(R.id.commission_amount_tv)
    TextView commissionAmountTv;
    @BindView(R.id.right_tv)
    TextView rightTv;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;
    private IncomeAdapter adapter;

    private int pageSize = 20 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object tag) {

            }

            @Override
            public void onSuccess(Object tag) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<ShareIncomeBean>>() {
                }.getType();
                // The tag is the JSON body, parsed into a BaseBean wrapping one ShareIncomeBean
                // that holds both the totals and the record list.
                BaseBean<ShareIncomeBean> baseBean = gson.fromJson((String) tag, type);
                if ("0".equals(baseBean.getCode())) {
                    List<ShareIncomeBean.IncomeBean> list = baseBean.getData().getList();
                    // Resource format strings are filled with the server's invite count and
                    // today's commission.
                    String inviteNumText = String.format(getString(R.string.invite_num_text), baseBean.getData().getInvite_num());
                    inviteNum.setText(inviteNumText);
                    String todayPickText = String.format(getString(R.string.today_pick_text), baseBean.getData().getToday_commission());
                    sumTodayPick.setText(todayPickText);
                    // The total commission is shown exactly as the server sends it, with no
                    // formatting.
                    commissionAmountTv.setText(baseBean.getData().getInvite_commission());
                    adapter.setNewData(list);
                }
            }
        }, "post", buildRequestParams(), "api/wallet.withdraw/shareIncomeRecord");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_income_details;
    }

    @Override
    public void initViews() {
        super.initViews();
        titleTv.setText(getString(R.string.income_details_title_text));
        adapter = new IncomeAdapter();
        adapter.setNewData(null);
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        recyclerList.setAdapter(adapter);
    }

    @OnClick(R.id.back_img)
    public void onViewClicked() {
        finish();
    }

    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap();
        // Always the first page; _rows carries pageSize, 20.
        params.put("_request_id", "0");
        params.put("_rows", String.valueOf(pageSize));
        return params;
    }
}
