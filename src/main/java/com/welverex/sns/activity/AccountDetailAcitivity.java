/*
 * Shows the account's coin transaction history as a paged list. initViews builds an empty-state
 * view, the adapter and the pull-to-refresh listeners. initData, every refresh and every load-more
 * call requestAccountDetails, which posts _request_id and _rows to the coin endpoint. On reply,
 * parseAccountDetails replaces or appends rows and stores the last row's request id as the cursor
 * for the next page. showEmptyState then shows a network-error or no-data message when the list is
 * empty, and isFirstPage decides both the cursor sent and whether results replace or extend the
 * list.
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
import com.welverex.sns.adapter.AccountDetailAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.AccounDetailVo;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.ListBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

public class AccountDetailAcitivity extends BaseActivity {

    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.title_tv)
    TextView tvTitle;

    @BindView(R.id.account_detail_rv)
    RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    SmartRefreshLayout swipeRefreshLayout;

    private AccountDetailAdapter adapter;

    /**
     * Rows asked for per page; a reply shorter than this is treated as the last page.
     */
    private int pageSize = 20;
    /**
     * Cursor for load-more: the request id of the last row received, or "0" after an empty first
     * page.
     */
    private String requestId;
    /**
     * Set by refreshFirstPage and loadMore just before a request, and read again when the reply is
     * parsed; initData and the reload button leave it unchanged.
     */
    private boolean isFirstPage = true;

    private View emptyView;
    private TextView emptyTipsView;
    private Button reloadButton;

    @Override
    public int getLayoutId() {
        return R.layout.account_details_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("账户明细");
        initOverlay();
        initRecyclerView();
        initRefreshLayout();
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    private void initOverlay() {
        // Inflated without a parent; the adapter attaches it only when showEmptyState finds no
        // rows.
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        emptyTipsView = (TextView) emptyView.findViewById(R.id.empty_tips_tv);
        reloadButton = (Button) emptyView.findViewById(R.id.reload_tv);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload does not reset isFirstPage, so it repeats whichever kind of request was
                // last made.
                showLoadingDialog();
                requestAccountDetails();
            }
        });
    }

    private void showEmptyState() {
        // Acts only when the adapter holds no rows, so a failed load-more over existing rows
        // leaves the list as it is.
        if (adapter != null && adapter.getData().size() == 0) {
            if (!ScreenUtils.isNetworkAvailable(this)) {
                reloadButton.setVisibility(View.VISIBLE);
                emptyTipsView.setText(R.string.network_error);
            } else {
                reloadButton.setVisibility(View.GONE);
                emptyTipsView.setText(R.string.no_account_detail_tips);
            }
            adapter.setEmptyView(emptyView);
        }
    }

    private void initRecyclerView() {
        adapter = new AccountDetailAdapter();
        // Starts with no data, so getData is empty and the empty view can appear after the first
        // reply.
        adapter.setNewData(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshFirstPage();
            }
        });

        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    private void refreshFirstPage() {
        isFirstPage = true;
        requestAccountDetails();
    }

    private void loadMore() {
        isFirstPage = false;
        requestAccountDetails();
    }

    @Override
    public void initData() {
        super.initData();
        showLoadingDialog();
        requestAccountDetails();
    }

    private void requestAccountDetails() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                dismissLoadingDialog();
                // Both the success and failure paths end the refresh animation after a 1000 ms
                // delay and end load-more, so whichever indicator is showing is dismissed.
                swipeRefreshLayout.finishRefresh(1000);
                swipeRefreshLayout.finishLoadMore();
                showEmptyState();
            }

            @Override
            public void onSuccess(Object success) {
                dismissLoadingDialog();
                swipeRefreshLayout.finishRefresh(1000);
                swipeRefreshLayout.finishLoadMore();
                // A null body skips parsing but still updates the empty state.
                if (success != null) {
                    parseAccountDetails((String) success);
                }
                showEmptyState();
            }
        }, "post", buildRequestParams(), "api/Wallet.Recharge/coin");
    }

    private void parseAccountDetails(String json) {
        try {
            BaseListBean<AccounDetailVo> baseListBean = new Gson().fromJson(
                    json,
                    new TypeToken<BaseListBean<AccounDetailVo>>() {
                    }.getType());

            // Only code "0" counts as success; any other code shows the server message as a toast
            // and leaves the list and cursor unchanged.
            if ("0".equals(baseListBean.getCode())) {
                ListBean<AccounDetailVo> listBean = baseListBean.getData();
                if (listBean != null) {
                    List<AccounDetailVo> list = listBean.getList();
                    if (list == null || list.isEmpty()) {
                        if (isFirstPage) {
                            adapter.setNewData(null);
                            // An empty first page clears the list and resets the cursor to "0".
                            requestId = "0";
                        } else {
                            // An empty later page means there is no more data, so load-more is
                            // switched off.
                            swipeRefreshLayout.setEnableLoadMore(false);
                        }
                    } else {
                        if (isFirstPage) {
                            adapter.setNewData(list);
                            // Re-enables load-more after a refresh, since an earlier short page
                            // may have disabled it.
                            swipeRefreshLayout.setEnableLoadMore(true);
                        } else {
                            adapter.addData(list);
                        }

                        // The last row's request id becomes the _request_id sent by the next
                        // load-more.
                        requestId = list.get(list.size() - 1).getRequestId();

                        // With pageSize 20, a page of 12 rows turns load-more off. A full page of
                        // 20 keeps it on, and the next page, if empty, turns it off instead.
                        if (list.size() < pageSize) {
                            swipeRefreshLayout.setEnableLoadMore(false);
                        }
                    }
                }
            } else {
                ToastUtils.show(getApplicationContext(), baseListBean.getMsg());
            }
        } catch (Exception e) {
            // Malformed JSON is printed and swallowed, and onSuccess still goes on to
            // showEmptyState.
            e.printStackTrace();
        }
    }

    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        // A first-page request always sends cursor "0", whatever requestId currently holds.
        if (isFirstPage) {
            params.put("_request_id", "0");
        } else {
            params.put("_request_id", requestId);
        }
        params.put("_rows", String.valueOf(pageSize));
        return params;
    }
}
