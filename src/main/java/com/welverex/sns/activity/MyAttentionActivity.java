/*
 * Shows the users the current user follows, fetched page by page from api/User.Attention/lists
 * into an AttentionAdapter inside a SmartRefreshLayout. Paging uses a cursor: the shared isRefresh
 * flag decides whether a request sends "0" or the requestId of the last item received, and whether
 * the results replace or extend the list. Pull-to-refresh, load-more, the empty view's reload
 * button and each AddAttentionEvent all go through requestList, and after every response the empty
 * view is set up from the network state. Tapping a row opens that user's personal center.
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
import com.welverex.sns.adapter.AttentionAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.AddAttentionEvent;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.FansBean;
import com.welverex.sns.bean.ListBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpaceItemDecoration;
import com.welverex.sns.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *我的关注Activity类
 */
public class MyAttentionActivity extends BaseActivity {
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private AttentionAdapter adapter;
    private View emptyView;
    private TextView emptyTipsView;
    private Button reloadButton;
    /**
     * Cursor for the next page: the requestId of the last item loaded, reset to "0" when a refresh
     * returns nothing.
     */
    private String requestId = "0";
    /**
     * Rows requested per page; a shorter page is taken to mean there are no more.
     */
    private int pageSize = 20;
    /**
     * Mode of the latest request: true starts from cursor "0" and replaces the list, false sends
     * requestId and appends. It defaults to true so the first load is a refresh.
     */
    private boolean isRefresh = true;

    @Override
    public int getLayoutId() {
        return R.layout.my_fans_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("我的关注");
        initOverlay();
        initRefreshListeners();
        initAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        // The first load shows the loading dialog; pull gestures rely on the layout's own
        // indicators.
        showLoadingDialog();
        requestList();
    }

    /**
     * 初始化空布局
     */
    private void initOverlay() {
        // Inflated once without a parent and handed to the adapter each time the list is empty.
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        emptyTipsView = (TextView) emptyView.findViewById(R.id.empty_tips_tv);
        reloadButton = (Button) emptyView.findViewById(R.id.reload_tv);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload keeps whatever isRefresh mode was last set and shows the loading dialog,
                // because no pull indicator is active.
                showLoadingDialog();
                requestList();
            }
        });
    }

    /**
     * 判断如果数据为空，则显示空布局
     * 网络错误，则显示加载失败的布局，否则，显示 没有关注数据的
     */
    private void showEmptyState() {
        // Runs only when the adapter holds no rows. Offline, it shows the network error with the
        // reload button; online, it shows the no-attention tip with the button hidden.
        if (adapter != null && adapter.getData().size() == 0) {
            if (!ScreenUtils.isNetworkAvailable(this)) {
                reloadButton.setVisibility(View.VISIBLE);
                emptyTipsView.setText(R.string.network_error);
            } else {
                reloadButton.setVisibility(View.GONE);
                emptyTipsView.setText(R.string.no_attention_tips);
            }
            adapter.setEmptyView(emptyView);
        }
    }

    /**
     * adapter的点击事件，跳转到个人信息页面
     */
    private void initAdapter() {
        adapter = new AttentionAdapter();
        // Starting with null gives the adapter an empty list, so showEmptyState sees a size of 0
        // before any data arrives.
        adapter.setNewData(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FansBean item = (FansBean) adapter.getItem(position);
                Intent intent = new Intent(MyAttentionActivity.this, PersonalCenterActivity.class);
                // The followed user's id is passed as "toUid".
                intent.putExtra("toUid", item.getId());
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.getInstance().dp2px(getApplicationContext(), 10f)));
        recyclerView.setAdapter(adapter);

    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    /**
     * 下拉刷新和上拉加载的设置
     */
    private void initRefreshListeners() {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshFromStart();
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    /**
     * 下拉刷新
     */
    private void refreshFromStart() {
        isRefresh = true;
        requestList();
    }

    /**
     * 上拉加载
     */
    private void loadMore() {
        isRefresh = false;
        requestList();
    }

    private void requestList() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoadingDialog();
                // Both the refresh and load-more indicators are closed whichever gesture started
                // the request; refresh closes after a 1000 ms delay.
                swipeRefreshLayout.finishRefresh(1000);
                swipeRefreshLayout.finishLoadMore();
                if (result != null) {
                    handleListResponse((String) result);
                }
                // The empty check runs after every response, including error codes and null
                // results.
                showEmptyState();
            }

            @Override
            public void onFail(Object failTag) {
                dismissLoadingDialog();
                swipeRefreshLayout.finishRefresh(1000);
                swipeRefreshLayout.finishLoadMore();
                showEmptyState();
            }
        }, "post", buildRequestParams(), "api/User.Attention/lists");

    }


    /**
     * 根据isRefresh判断，如果是刷新，则数据替换
     * 否则就把结果list追加进去
     * 取返回数据的最后一条的requestId作为下次请求的id，
     * 如果返回的数据不足pageSize条，则关闭加载更多
     *
     * @param result 接口返回的json
     */
    private void handleListResponse(String result) {
        Gson gson = new Gson();
        Type type = new TypeToken<BaseListBean<FansBean>>() {
        }.getType();
        BaseListBean<FansBean> baseListBean = gson.fromJson(result, type);
        if ("0".equals(baseListBean.getCode())) {
            ListBean<FansBean> data = baseListBean.getData();
            if (data != null) {
                List<FansBean> list = data.getList();
                if (list != null && !list.isEmpty()) {
                    if (isRefresh) {
                        // A refresh turns load-more back on, since an earlier short page may have
                        // turned it off.
                        adapter.setNewData(list);
                        swipeRefreshLayout.setEnableLoadMore(true);
                    } else {
                        adapter.addData(list);
                    }
                    // The cursor moves to the last row whatever the page size. For example, 20
                    // rows keep load-more on, while 7 rows turn it off.
                    requestId = list.get(list.size() - 1).getRequestId();
                    if (list.size() < pageSize) {
                        //没有更多了
                        swipeRefreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // An empty refresh clears the list and resets the cursor; an empty load-more
                    // only turns load-more off and keeps the rows.
                    if (isRefresh) {
                        adapter.setNewData(null);
                        requestId = "0";
                    } else {
                        //没有更多了
                        swipeRefreshLayout.setEnableLoadMore(false);
                    }
                }
            }
        } else {
            // A non-"0" code leaves the list untouched and shows the server message.
            ToastUtils.show(getApplicationContext(), baseListBean.getMsg());
        }
    }

    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        if (isRefresh) {
            // A refresh always restarts from "0", whatever requestId holds.
            params.put("_request_id", "0");
        } else {
            params.put("_request_id", requestId);
        }
        params.put("_rows", String.valueOf(pageSize));
        return params;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAddAttentionStatus(AddAttentionEvent event) {
        // Any change to a follow reloads the list from the first page.
        refreshFromStart();
    }
}
