/*
 * Shows a paged list of the gifts the user has received, loaded by POST from the gift-receive
 * endpoint with cursor paging. Pull-to-refresh and load-more both go through requestGifts. The
 * refreshing flag decides two things: whether buildRequestParams sends cursor "0", and whether
 * parseGiftList replaces or appends the adapter data. The requestId cursor is shared state, taken
 * from the last item of each non-empty page and reset to "0" when a refresh comes back empty.
 * After every response, success or failure, the spinners stop and updateEmptyView picks between a
 * network-error overlay with a reload button and a no-gifts message.
 */
package com.welverex.sns.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.GiftsAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.GiftReceivedBean;
import com.welverex.sns.bean.ListBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.SpaceItemDecoration;
import com.welverex.sns.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

public class GiftsReceivedActivity extends BaseActivity {
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.gifts_rv)
    RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    SmartRefreshLayout swipeRefreshLayout;
    /**
     * Reload button and tip text live inside the inflated empty overlay, so they are found by
     * findViewById in initOverlay rather than bound by annotation.
     */
    private Button reloadBtn;
    private TextView emptyTipsTv;

    private GiftsAdapter adapter;
    private View emptyView;

    /**
     * Cursor sent as _request_id on load-more; "0" asks for the first page.
     */
    private String requestId = "0";
    /**
     * Sent as _rows and also compared with each page's length to decide whether more pages remain.
     */
    private int pageSize = 20;
    /**
     * Starts true, so the first request from initData replaces the list. The reload button leaves
     * this flag alone and repeats the mode of the last request.
     */
    private boolean refreshing = true;

    @Override
    public int getLayoutId() {
        return R.layout.gifts_received_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("我的礼物");

        // The overlay must exist before any response arrives, because updateEmptyView writes to
        // reloadBtn and emptyTipsTv.
        initOverlay();
        initRefreshLayout();
        initRecyclerView();
    }

    private void initOverlay() {
        // Inflated without a parent; it is never added to the layout directly, only handed to the
        // adapter as its empty view.
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        emptyTipsTv = emptyView.findViewById(R.id.empty_tips_tv);
        reloadBtn = emptyView.findViewById(R.id.reload_tv);
        reloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the dialog that both request callbacks dismiss.
                showLoadingDialog();
                requestGifts();
            }
        });
    }

    private void updateEmptyView() {
        // Acts only when the adapter holds no rows, so a failed load-more with rows already shown
        // leaves the list as it is. Network availability at this moment, not the response itself,
        // picks the message.
        if (adapter != null && adapter.getData().size() == 0) {
            if (!ScreenUtils.isNetworkAvailable(GiftsReceivedActivity.this)) {
                reloadBtn.setVisibility(View.VISIBLE);
                emptyTipsTv.setText(R.string.network_error);
            } else {
                reloadBtn.setVisibility(View.GONE);
                emptyTipsTv.setText(R.string.no_gifts_tips);
            }
            adapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void initData() {
        super.initData();
        showLoadingDialog();
        requestGifts();
    }

    private void initRecyclerView() {
        adapter = new GiftsAdapter();
        adapter.setNewData(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Row spacing of 10 dp converted to pixels for the item decoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.getInstance().dp2px(getApplicationContext(), 10.0F)));
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    private void initRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                onRefreshGifts();
            }
        });

        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                onLoadMoreGifts();
            }
        });
    }

    private void onRefreshGifts() {
        // The mode is set before the request because buildRequestParams reads it while the call is
        // being built.
        this.refreshing = true;
        requestGifts();
    }

    private void onLoadMoreGifts() {
        this.refreshing = false;
        requestGifts();
    }

    private void requestGifts() {
        RequestManager.getInstance().request(new HttpCallback() {

            @Override
            public void onFail(Object tag) {
                dismissLoadingDialog();
                // Closes the refresh header after a 1000 ms delay. Both finish calls run whichever
                // gesture started the request.
                swipeRefreshLayout.finishRefresh(1000);
                swipeRefreshLayout.finishLoadMore();
                updateEmptyView();
            }

            @Override
            public void onSuccess(Object tag) {
                dismissLoadingDialog();
                swipeRefreshLayout.finishRefresh(1000);
                swipeRefreshLayout.finishLoadMore();
                // The tag carries the response body as a String. A null body skips parsing but
                // still refreshes the empty view.
                if (tag != null) {
                    parseGiftList((String) tag);
                }
                updateEmptyView();
            }
        }, "post", buildRequestParams(), "api/Room.Gift/receive");
    }

    private void parseGiftList(String respResult) {
        // BaseListBean is used raw here, so its data is cast to ListBean and the list items to
        // GiftReceivedBean.
        BaseListBean baseListBean = new Gson().fromJson(respResult, new TypeToken<BaseListBean<GiftReceivedBean>>() {

        }.getType());
        // Any code other than "0" shows the server message and leaves the list and cursor
        // unchanged.
        if ("0".equals(baseListBean.getCode())) {
            ListBean listBean = (ListBean) baseListBean.getData();
            if (listBean != null) {
                List list = listBean.getList();
                if (list != null && !list.isEmpty()) {
                    if (refreshing) {
                        adapter.setNewData(list);
                        // A refresh re-enables load-more, which an earlier short page may have
                        // switched off.
                        swipeRefreshLayout.setEnableLoadMore(true);
                    } else {
                        adapter.addData(list);
                    }
                    // The cursor for the next page is taken from the last item of the page just
                    // received.
                    GiftReceivedBean receivedGift =  (GiftReceivedBean) list.get(list.size() - 1);
                    requestId = receivedGift.getRequestId();
                    // A short page, e.g. 15 rows against pageSize 20, turns load-more off.
                    // A full page of 20 does not.
                    if (list.size() < pageSize) {
                        swipeRefreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // An empty page on refresh clears the list and resets the cursor. On load-more
                    // it means the end was reached.
                    if (refreshing) {
                        adapter.setNewData(null);
                        requestId = "0";
                    } else {
                        swipeRefreshLayout.setEnableLoadMore(false);
                    }
                }
            }
        } else {
            ToastUtils.show(getApplicationContext(), baseListBean.getMsg());
        }
    }

    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap();
        // A refresh always sends "0" whatever requestId holds. For example, after a page whose
        // last item had request id "57", load-more sends _request_id=57 and _rows=20.
        if (refreshing) {
            params.put("_request_id", "0");
        } else {
            params.put("_request_id", requestId);
        }
        params.put("_rows", String.valueOf(pageSize));
        return params;
    }
}
