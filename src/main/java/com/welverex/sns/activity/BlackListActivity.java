/*
 * Shows the user's blacklist, fetching it page by page from the server and removing users on
 * request. loadBlackList appends each page to blackList, the list given to the adapter, and keeps
 * requesting while pages come back full, using the last item's id as the cursor. Tapping an item's
 * remove icon records its uid in removeUid and opens a confirm dialog; confirming posts the
 * removal and drops the matching entry from the list. Tapping elsewhere on a row opens that user's
 * profile. After each response, updateEmptyView shows either a network error with a reload button
 * or a no-blacklist tip when the list is empty.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.BlackListAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.BlackListBean;
import com.welverex.sns.bean.ListBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 黑名单
public class BlackListActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.black_list_rv)
    RecyclerView blackListRv;

    BlackListAdapter adapter;

    /**
     * Shared by the adapter and the network callbacks: loadBlackList appends to it,
     * removeBlackUser deletes from it, and item clicks index into it.
     */
    List<BlackListBean> blackList = new ArrayList<>();

    /**
     * Paging cursor sent as _request_id. "0" asks for the first page, and each full page moves it
     * to that page's last item id.
     */
    String requestId = "0"; // 请求Id

    /**
     * Page size kept as a string for the request; loadBlackList parses it to compare against the
     * page length.
     */
    String rows = "20";  // 请求条数

    /**
     * Set by the item click just before the confirm dialog opens, and read when the user confirms.
     */
    String removeUid; // 移除黑名单的uid

    Gson gson = new Gson();

    private View emptyView;

    private TextView emptyTipsView;

    private Button reloadButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_black_list;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The empty overlay is built here so its views exist before any response calls
        // updateEmptyView.
        initOverlay();
    }

    @Override
    public void initData() {
        super.initData();
        loadBlackList();
        setupRecyclerView();
        ivBack.setOnClickListener(this);
    }

    private void initOverlay() {
        // Inflated without a parent because the adapter attaches it later through setEmptyView.
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        emptyTipsView = (TextView) emptyView.findViewById(R.id.empty_tips_tv);
        reloadButton = (Button) emptyView.findViewById(R.id.reload_tv);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload shows the loading dialog, which loadBlackList dismisses on either
                // outcome.
                showLoadingDialog();
                loadBlackList();
            }
        });
    }

    private void updateEmptyView() {
        // Does nothing while the adapter is missing or has rows. The tip shown depends on whether
        // the device is online when the response arrives.
        if (adapter != null && adapter.getData().size() == 0) {
            if (!ScreenUtils.isNetworkAvailable(this)) {
                reloadButton.setVisibility(View.VISIBLE);
                emptyTipsView.setText(R.string.network_error);
            } else {
                reloadButton.setVisibility(View.GONE);
                emptyTipsView.setText(R.string.no_black_user_tips);
            }
            adapter.setEmptyView(emptyView);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 移除黑名单
    private void removeBlackUser() {
        // Copied into a final local so the callback matches the uid that was sent, even if
        // removeUid is set again before the reply.
        final String toUid = removeUid;
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                updateEmptyView();
            }

            @Override
            public void onSuccess(Object data) {
                BaseBean result = gson.fromJson(data.toString(), BaseBean.class);
                if ("0".equals(result.getCode())) {
                    // 直接在集合中删除
                    for (int i = 0; i < blackList.size(); i++) {
                        BlackListBean blackListBean = blackList.get(i);
                        // Only the first entry with that id is removed, and then the whole list is
                        // refreshed.
                        if (toUid.equals(blackListBean.getId())) {
                            blackList.remove(blackListBean);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(BlackListActivity.this,result.getMsg());
                }
                updateEmptyView();
            }
        }, "post", params, "api/User.Black/del");
    }

    // 请求黑名单列表
    private void loadBlackList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", requestId);
        params.put("_rows", rows);
        RequestManager.getInstance().request(new HttpCallback() {

            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
                updateEmptyView();
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();

                Type mType = new TypeToken<BaseListBean<BlackListBean>>() {
                }.getType();
                // 解析json
                BaseListBean<BlackListBean> result = gson.fromJson(data.toString(), mType);
                if ("0".equals(result.getCode())) {
                    ListBean<BlackListBean> listBeen = result.getData();
                    List<BlackListBean> list = listBeen.getList();
                    blackList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // 满一页时接着请求下一页
                    if (list.size() == Integer.parseInt(rows)) {
                        // For example, with rows "20", a page of 20 triggers another fetch
                        // starting from the 20th item's id, while a page of 7 stops. Loading
                        // continues until a short or empty page arrives.
                        requestId = list.get(list.size() - 1).getId();
                        loadBlackList();
                    }
                } else {
                    ToastUtils.show(BlackListActivity.this,result.getMsg());
                }
                updateEmptyView();
            }
        }, "post", params, "api/User.Black/lists");


    }

    private void setupRecyclerView() {
        blackListRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given blackList itself, and appends or removals on that list appear after
        // notifyDataSetChanged.
        adapter = new BlackListAdapter(blackList, this);
        blackListRv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(itemChildClickListener);
    }
    BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes blackList directly, matching the adapter's rows.
            BlackListBean blackListBean = blackList.get(position);
            switch (view.getId()){
                case R.id.iv_remove: // 移除黑名单
                    removeUid = blackListBean.getId();
                    showRemoveDialog();
                    break;
                case R.id.rl_item:
                    Intent intent = new Intent(BlackListActivity.this,PersonalCenterActivity.class);
                    intent.putExtra("toUid",blackListBean.getId());
                    startActivity(intent);
                    break;
            }
        }
    };

    // 移除黑名单
    private void showRemoveDialog() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_no_title_double_button, null);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView tvDetermine = (TextView) v.findViewById(R.id.tv_determine);
        alertDialog.setView(v);
        // The dialog is not cancelable, so back presses and outside taps do not close it; only the
        // two buttons do.
        alertDialog.setCancelable(false);
        final android.app.AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bj));
        dialog.show();
        // On each layout pass, the content view's params are replaced with fixed FrameLayout
        // params of its current width and height.
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = v.getWidth();
                int h = v.getHeight();
                v.setLayoutParams(new FrameLayout.LayoutParams(w, h));

            }
        });
        // The window size is set after show(), fixing the dialog at 314 by 115 dp converted to
        // pixels.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtils.getInstance().dp2px(this, 314f);
        params.height = DensityUtils.getInstance().dp2px(this, 115f);
        dialog.getWindow().setAttributes(params);

        tvCancel.setOnClickListener(new View.OnClickListener() { // 取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 执行确定操作
        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将该用户从黑名单中移除
                removeBlackUser();
                // The dialog closes at once; the outcome arrives later in removeBlackUser's
                // callback.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
