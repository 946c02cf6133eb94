/*
 * Lists call records with pull-to-refresh and load-more paging. isRefresh is set by refreshData or
 * loadMore before requestList runs. It decides both the cursor that buildListParams sends and
 * whether handleListResponse replaces or appends the adapter's data. lastRequestId holds the
 * request id of the last loaded record and serves as the cursor for the next page. Load-more is
 * turned off when a page comes back shorter than pageSize, or empty on a load-more, and turned
 * back on by a non-empty refresh. Tapping a record opens that user's profile.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.CallRecordAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.CallRecordBean;
import com.welverex.sns.bean.ListBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpaceItemDecoration;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

// 通话记录
public class CallRecordsActivity extends BaseActivity {

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.back_img)
    ImageView imgBack;

    @BindView(R.id.call_records_rv)
    RecyclerView recyclerView;

    @BindView(R.id.swipeLayout)
    SmartRefreshLayout swipeRefreshLayout;

    private CallRecordAdapter adapter;

    /**
     * Cursor for the next load-more; "0" is also what a refresh sends.
     */
    private String lastRequestId = "0";

    private int pageSize = 20;

    /**
     * Starts true, so the first load from initData is treated as a refresh.
     */
    private boolean isRefresh = true;

    private View emptyView;

    private TextView emptyTipsView;

    private Button reloadButton;

    @Override
    public int getLayoutId() {
        return R.layout.call_records_activity;
    }

    @Override
    public void initViews() {
        // Builds the empty overlay, the refresh listeners and the adapter that the request
        // callbacks use.
        super.initViews();
        tvTitle.setText(R.string.call_records);
        initOverlay();
        setupRefresh();
        setupRecyclerView();
    }

    @Override
    public void initData() {
        super.initData();
        showLoadingDialog();
        requestList();
    }

    private void initOverlay() {
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        emptyTipsView = (TextView) emptyView.findViewById(R.id.empty_tips_tv);
        reloadButton = (Button) emptyView.findViewById(R.id.reload_tv);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current isRefresh value, so after a failed load-more the retry
                // asks for the next page rather than the first.
                showLoadingDialog();
                requestList();
            }
        });
    }

    private void updateEmptyView() {
        // Acts only when the list is empty. It shows a network error and reload button when
        // offline, and otherwise the no-records tip.
        if (adapter != null && adapter.getData().size() == 0) {
            if (!ScreenUtils.isNetworkAvailable(this)) {
                reloadButton.setVisibility(View.VISIBLE);
                emptyTipsView.setText(R.string.network_error);
            } else {
                reloadButton.setVisibility(View.GONE);
                emptyTipsView.setText(R.string.no_call_records_tips);
            }
            adapter.setEmptyView(emptyView);
        }
    }

    private void setupRecyclerView() {
        adapter = new CallRecordAdapter(this);
        // BaseQuickAdapter stores null as an empty list, so getData() in updateEmptyView has a
        // list to size.
        adapter.setNewData(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 10 dp gap between records.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.getInstance().dp2px(getApplicationContext(), 10f)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }


    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The clicked record's uid is passed as "toUid" to the profile screen.
            CallRecordBean item = (CallRecordBean) adapter.getItem(position);
            Intent intent = new Intent(CallRecordsActivity.this, PersonalCenterActivity.class);
            intent.putExtra("toUid", item.getUid());
            startActivity(intent);
        }
    };

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    private void refreshData() {
        // Both entry points only set the mode and then share requestList.
        isRefresh = true;
        requestList();
    }

    private void loadMore() {
        isRefresh = false;
        requestList();
    }

    private void requestList() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
                // Both finish calls run whichever gesture started the request. The refresh header
                // closes after a 1000 ms delay.
                swipeRefreshLayout.finishRefresh(1000);
                swipeRefreshLayout.finishLoadMore();
                updateEmptyView();
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();
                swipeRefreshLayout.finishRefresh(1000);
                swipeRefreshLayout.finishLoadMore();
                // A null reply skips parsing but still updates the empty view.
                if (data != null) {
                    handleListResponse((String) data);
                }
                updateEmptyView();
            }


        }, "post", buildListParams(), "api/Room.Live/lists");
    }

    private void handleListResponse(String data) {
        Gson gson = new Gson();
        BaseListBean<CallRecordBean> result = gson.fromJson(data, new TypeToken<BaseListBean<CallRecordBean>>() {
        }.getType());
        // Only code "0" is read; any other code shows the server message and leaves the list as it
        // is. A missing data object changes nothing.
        if ("0".equals(result.getCode())) {
            ListBean<CallRecordBean> listBean = result.getData();
            if (listBean != null) {
                List<CallRecordBean> list = listBean.getList();
                if (list != null && !list.isEmpty()) {
                    if (isRefresh) {
                        // A refresh replaces the rows and re-enables load-more, which an earlier
                        // short page may have disabled.
                        adapter.setNewData(list);
                        swipeRefreshLayout.setEnableLoadMore(true);
                    } else {
                        adapter.addData(list);
                    }
                    // 解析完后记录request_id
                    lastRequestId = list.get(list.size() - 1).getRequestId();
                    // A page shorter than pageSize, e.g. 12 of 20, turns load-more off; a full
                    // page of 20 does not.
                    if (list.size() < pageSize) {
                        swipeRefreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // An empty load-more page ends paging. An empty refresh clears the rows and
                    // resets the cursor to "0".
                    if (!isRefresh) {
                        swipeRefreshLayout.setEnableLoadMore(false);
                    } else { // 刷新没有获取到数据
                        adapter.setNewData(null);
                        lastRequestId = "0";
                    }
                }

            }

        } else {
            ToastUtils.show(getApplicationContext(), result.getMsg());
        }
    }

    private HashMap<String, String> buildListParams() {
        HashMap<String, String> params = new HashMap<>();
        // For example, after a refresh whose last record had request id "57", a load-more sends
        // _request_id "57" and _rows "20", while any refresh sends "0".
        if (isRefresh) {
            params.put("_request_id", "0");
        } else {
            params.put("_request_id", lastRequestId);
        }
        params.put("_rows", String.valueOf(pageSize));
        return params;
    }
}
