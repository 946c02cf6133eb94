/*
 * Fetches the current user's visitors and shows them in a three-column grid, with a count label.
 * Views are set up in initViews and the request is sent from initData. The adapter is created and
 * attached only when a response with code "0" arrives, so the grid stays empty until then. Other
 * codes show the server message; network failures are ignored.
 */
package com.welverex.sns.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.VisitorAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.MyVisitorBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.GridSpacingItemDecoration;
import com.welverex.sns.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class MyVisitorsActivity extends BaseActivity {

    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.visitor_num_tv)
    TextView tvVisitorNum;

    /**
     * Null until a successful response; it is then replaced by the list parsed from that response.
     */
    private List<MyVisitorBean> visitors;
    private VisitorAdapter adapter;

    /**
     * 获取layout文件
     */
    @Override
    public int getLayoutId() {
        return R.layout.my_visitors;
    }

    /**
     * 初始化view
     */
    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("我的访客");
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The 10dp spacing is converted to pixels for the decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.getInstance().dp2px(getApplicationContext(),10.0F), false));
    }

    @Override
    public void initData() {
        super.initData();
        requestVisitors();
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    private void requestVisitors() {
        HashMap<String, String> params = new HashMap<>();
        // Asks only for the first request id "0" with 20 rows; no further pages are requested
        // here.
        params.put("_request_id", "0");
        params.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
            }

            @Override
            public void onSuccess(Object success) {
                if (success != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseListBean<MyVisitorBean>>() {
                    }.getType();
                    BaseListBean<MyVisitorBean> bean = gson.fromJson((String) success, type);
                    String code = bean.getCode();
                    if ("0".equals(code)) {
                        visitors = bean.getData().getList();
                        // A new adapter is created for each successful response rather than
                        // updating an existing one.
                        adapter = new VisitorAdapter(visitors);
                        recyclerView.setAdapter(adapter);
                        // The count is the size of the list in this response, not a separate total
                        // from the server.
                        tvVisitorNum.setText(getString(R.string.visitor_num_total, visitors.size()));
                    } else {
                        ToastUtils.show(getApplicationContext(), bean.getMsg());
                    }
                }
            }
        }, "post", params, "api/User.Visitor/lists");
    }
}
