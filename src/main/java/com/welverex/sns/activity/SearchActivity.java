/*
 * Lets a user search other users by keyword, paging results with a cursor, and for users whose
 * stored gender is "1" shows a three-column grid of recommended anchors. Typing toggles between
 * the recommendation panel and the result list. The editor's action key runs startSearch, while
 * pull-to-refresh and load-more run onRefresh and onLoadMore, and all three end in requestSearch.
 * The shared isRefresh flag tells buildSearchParams whether to send cursor "0" or the saved
 * requestId, and tells parseSearchResult whether to replace or append rows. updateEmptyState then
 * picks the empty-view message when no rows remain.
 */
package com.welverex.sns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.HotAnchorAdapter;
import com.welverex.sns.adapter.SearchResultAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.FansBean;
import com.welverex.sns.bean.HotRecommendBean;
import com.welverex.sns.bean.ListBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.GridSpacingItemDecoration;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity {

    @BindView(R.id.search_edt)
    EditText editText;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rycler_referrer_contain)
    RecyclerView ryclerReferrer;
    @BindView(R.id.rl_cnchor_contain)
    RelativeLayout rlReferrer;

    /**
     * Set by both the editor action and the text watcher; requestSearch only checks it for
     * emptiness, while the keyword actually sent is re-read from editText in buildSearchParams.
     */
    private String keyword;
    /**
     * Paging cursor: "0" asks for the first page, otherwise it holds the request id of the last
     * row received.
     */
    private String requestId = "0";
    /**
     * Rows asked for per page; a page with fewer rows than this is taken as the last one and turns
     * load-more off.
     */
    private int pageSize = 50;
    private HotAnchorAdapter referrerAdapter;
    /**
     * True when the next response should replace the list and restart paging, false when it should
     * be appended.
     */
    private boolean isRefresh = true;
    private SearchResultAdapter searchAdapter;
    private View emptyView;
    private TextView emptyTipsView;
    private Button reloadButton;
    /**
     * Backs referrerAdapter directly, so rows appended by loadHotAnchors show up once the adapter
     * is notified.
     */
    private List<HotRecommendBean.DataBean.ListBean> hotAnchorList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.search_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initData() {
        String gender = SpUtils.getInstance().getString("gender", "");
        LogUtils.log("initData() gender=", gender);

        // Only gender "1" sees the recommended anchors and triggers their request; for others the
        // panel is hidden but keeps its space in the layout.
        if ("1".equals(gender)) {
            rlReferrer.setVisibility(View.VISIBLE);
            loadHotAnchors();
        } else {
            rlReferrer.setVisibility(View.INVISIBLE);
        }

        // keyword is still unset on the first call, so this branch runs; with an empty anchor list
        // it hides the result list instead of showing the grid.
        if (TextUtils.isEmpty(keyword)) {
            if (hotAnchorList.size() > 0) {
                ryclerReferrer.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }

        referrerAdapter = new HotAnchorAdapter(this, hotAnchorList);

        ryclerReferrer.setLayoutManager(new GridLayoutManager(this, 3));
        // Three columns with 6 dp gaps, converted to pixels for the current screen density.
        ryclerReferrer.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.getInstance().dp2px(this, 6.0F), true));
        ryclerReferrer.setAdapter(referrerAdapter);

        referrerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.log("onItemClick -----------", "" + position);
                // Items come from hotAnchorList, so the cast matches; the tapped anchor's uid is
                // passed on as "toUid".
                HotRecommendBean.DataBean.ListBean listBean = (HotRecommendBean.DataBean.ListBean) adapter.getItem(position);
                Intent intent = new Intent(SearchActivity.this, PersonalCenterActivity.class);
                intent.putExtra("toUid", listBean.getUid());
                startActivity(intent);
            }
        });
    }

    /**
     * Posts an empty parameter map to the recommendation endpoint and appends whatever list a
     * success response carries; a failed call changes nothing.
     */
    private void loadHotAnchors() {

        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.d("initHotAnchor onSuccess -------------- ");
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<HotRecommendBean.DataBean>>() {
                }.getType();
                BaseBean<HotRecommendBean.DataBean> hotRecommendDataBeanBaseBean = gson.fromJson(data.toString(), type);
                // A code of "0" marks success; any other code leaves hotAnchorList unchanged.
                if ("0".equals(hotRecommendDataBeanBaseBean.getCode())) {
                    HotRecommendBean.DataBean hotRecommendDataBean = hotRecommendDataBeanBaseBean.getData();
                    List<HotRecommendBean.DataBean.ListBean> newAnchors = hotRecommendDataBean.getList();
                    if (newAnchors != null && newAnchors.size() > 0) {
                        hotAnchorList.addAll(newAnchors);
                    }
                }
                // The adapter is refreshed whether or not rows were added.
                referrerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", new HashMap<String, String>(), "api/User.Info/recommendList");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void initViews() {
        super.initViews();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchResultAdapter();
        // The result list starts empty until the first search response arrives.
        searchAdapter.setNewData((List<FansBean>) null);
        recyclerView.setAdapter(searchAdapter);

        searchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FansBean fansBean = (FansBean) adapter.getItem(position);
                Intent intent = new Intent(SearchActivity.this, PersonalCenterActivity.class);
                intent.putExtra("toUid", fansBean.getId());
                startActivity(intent);
            }
        });

        initRefreshListeners();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                keyword = editText.getText().toString().trim();
                // Empty or whitespace-only input shows a toast instead of searching.
                if (TextUtils.isEmpty(keyword) || keyword == null) {
                    ToastUtils.show(SearchActivity.this, SearchActivity.this.getResources().getString(R.string.search_not_empty_text));
                } else {
                    startSearch();
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps keyword in step with every edit, so a later refresh or load-more uses the
                // current text. Clearing the box brings the recommendation panel back and hides
                // results; any text does the reverse.
                keyword = String.valueOf(s).trim();
                if (keyword == null || TextUtils.isEmpty(keyword)) {
                    rlReferrer.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    rlReferrer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initEmptyView();

    }

    private void initEmptyView() {
        // Inflated once and handed to the adapter by updateEmptyState whenever the result list is
        // empty.
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        emptyTipsView = emptyView.findViewById(R.id.empty_tips_tv);
        reloadButton = emptyView.findViewById(R.id.reload_tv);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload reruns requestSearch with whatever isRefresh was last set to, so a failed
                // load-more is retried as a load-more.
                showLoadingDialog();
                requestSearch();
            }
        });
    }

    /**
     * Acts only when the adapter holds no rows. Offline, it shows the network error text with the
     * reload button; online, the no-results text without the button. Either way the recommendation
     * panel is hidden.
     */
    private void updateEmptyState() {
        if (searchAdapter != null && searchAdapter.getData().size() == 0) {
            if (!ScreenUtils.isNetworkAvailable(this)) {
                reloadButton.setVisibility(View.VISIBLE);
                emptyTipsView.setText(R.string.network_error);
            } else {
                reloadButton.setVisibility(View.GONE);
                emptyTipsView.setText(R.string.search_empty_tips);
            }
            rlReferrer.setVisibility(View.GONE);
            searchAdapter.setEmptyView(emptyView);
        }
    }

    private void initRefreshListeners() {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                SearchActivity.this.onRefresh();
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                SearchActivity.this.onLoadMore();
            }
        });
    }

    /**
     * Pull-to-refresh restarts paging from cursor "0" and replaces the list.
     */
    private void onRefresh() {
        isRefresh = true;
        requestSearch();
    }

    /**
     * Load-more continues from the saved requestId and appends to the list.
     */
    private void onLoadMore() {
        isRefresh = false;
        requestSearch();
    }


    @OnClick(R.id.tv_cancel)
    public void back() {
        finish();
    }


    public void startSearch() {
        // A keyword from the editor starts its results from the first page.
        isRefresh = true;
        showLoadingDialog();
        requestSearch();
    }

    private void requestSearch() {
        LogUtils.log("initParams() editText.getText().toString().trim()", editText.getText().toString().trim());
        // With no keyword no request is sent; the refresh indicators are just closed and the empty
        // state updated.
        if (!TextUtils.isEmpty(keyword)) {
            RequestManager.getInstance().request(new HttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    Logger.d("onSuccess -----");
                    dismissLoadingDialog();
                    recyclerView.setVisibility(View.VISIBLE);
                    // Both indicators are closed on success and on failure so a pull gesture never
                    // stays spinning; finishRefresh is given a 1000 ms delay.
                    swipeRefreshLayout.finishRefresh(1000);
                    swipeRefreshLayout.finishLoadMore();
                    if (data != null) {
                        // The response body is expected as a String; parsing runs before
                        // updateEmptyState so that check sees the new rows.
                        String result = (String) data;
                        parseSearchResult(result);
                    }
                    updateEmptyState();
                }

                @Override
                public void onFail(Object data) {
                    Logger.d("onFail -----");
                    dismissLoadingDialog();
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.finishRefresh(1000);
                    swipeRefreshLayout.finishLoadMore();
                    // A failure leaves the current rows untouched; only an empty list then gets
                    // the empty view.
                    updateEmptyState();
                }
            }, "post", buildSearchParams(), "api/User.Info/search");
        } else {
            swipeRefreshLayout.finishRefresh(1000);
            swipeRefreshLayout.finishLoadMore();
            updateEmptyState();
        }

    }

    private void parseSearchResult(String data) {
        Gson gson = new Gson();
        Type type = new TypeToken<BaseListBean<FansBean>>() {
        }.getType();
        BaseListBean<FansBean> listBean = gson.fromJson(data, type);

        // Any code other than "0" shows the server's message and leaves rows, cursor and load-more
        // as they were.
        if ("0".equals(listBean.getCode())) {
            ListBean<FansBean> pageData = listBean.getData();
            LogUtils.log("parseResultData listBean.getList().size()=", (pageData != null && pageData.getList() != null ? pageData.getList().size() : 0) + "");
            if (pageData != null) {
                List<FansBean> dataListBean = pageData.getList();
                // An empty page on refresh clears the list and resets the cursor to "0". On
                // load-more it only turns load-more off and keeps the rows already shown.
                if (dataListBean == null || dataListBean.isEmpty()) {
                    if (!isRefresh) {
                        swipeRefreshLayout.setEnableLoadMore(false);
                    } else {
                        //清空
                        searchAdapter.setNewData((List<FansBean>) null);
                        requestId = "0";
                        rlReferrer.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (isRefresh) {
                        // A refresh replaces all rows and re-enables load-more, which an earlier
                        // short or empty page may have turned off.
                        searchAdapter.setNewData(dataListBean);
                        swipeRefreshLayout.setEnableLoadMore(true);
                    } else {
                        searchAdapter.addData(dataListBean);
                    }
                    // The last row's request id becomes the cursor for the next load-more. With
                    // pageSize 50, a full page of 50 rows keeps load-more on, while a page of 20
                    // turns it off.
                    requestId = dataListBean.get(dataListBean.size() - 1).getRequestId();
                    if (dataListBean.size() < pageSize) {
                        swipeRefreshLayout.setEnableLoadMore(false);
                    }
                    rlReferrer.setVisibility(View.GONE);
                }
            }
        } else {
            ToastUtils.show(getApplicationContext(), listBean.getMsg());
        }
    }


    /**
     * Builds the form sent to the search endpoint. On refresh the cursor is always "0", whatever
     * requestId holds; a load-more after a page whose last row had id "abc" sends _request_id
     * "abc" with _rows "50".
     */
    private HashMap<String, String> buildSearchParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("keywords", editText.getText().toString().trim());
        if (isRefresh) {
            params.put("_request_id", "0");
        } else {
            params.put("_request_id", requestId);
        }
        params.put("_rows", String.valueOf(pageSize));
        return params;

    }

    @OnClick(R.id.iv_encounter_list)
    public void checkEncounterList() {
        // userType defaults to "1" when unset, which opens NewEncounterListActivity; any other
        // stored value opens EncounterListActivity.
        String userType = SpUtils.getInstance().getString("userType", "1");
        if ("1".equals(userType)) {
            startTargetActivity(this, NewEncounterListActivity.class);
        } else {
            startTargetActivity(this, EncounterListActivity.class);
        }

    }

    /**
     * Starts the given activity class from the given context with a plain explicit intent.
     */
    private void startTargetActivity(Context context, Class<?> targetClass) {
        Intent intent = new Intent();
        intent.setClass(context, targetClass);
        context.startActivity(intent);
    }
}
