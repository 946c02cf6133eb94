/*
 * Shows system messages in a paged RecyclerView with pull-to-refresh and load-more, and inserts
 * messages pushed over EventBus at the top. On open it tells the server over the socket that
 * system messages are read, loads the first page from the list endpoint, and posts an
 * unread-update event. Paging uses a cursor: the _request_id of a page's last item becomes the
 * next request's "_request_id", and refresh resets it to "0" and clears the list. loadMode records
 * which gesture started a request, so the response can stop the matching indicator. Tapping an
 * item's jump area opens a screen chosen by its uri.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.SystemMessageAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.ListBean;
import com.welverex.sns.bean.UnReadMsgUpdateEvent;
import com.welverex.sns.bean.socket_bean.SystemMessageSocketBean;
import com.welverex.sns.socket.SocketManager;
import com.welverex.sns.refoctbean.SystemMessageDetailBean;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title_name)
    TextView tvTitleName;
    /**
     * 系统消息数据
     */
    List<SystemMessageDetailBean> messages = new ArrayList<>();
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.system_rv)
    RecyclerView systemRv;
    /**
     * 用户uid
     */
    String userUid;
    /**
     * 翻页参数
     */
    private String requestId = "0";
    /**
     * Rows per page, sent as "_rows". It is kept as a string like the cursor.
     */
    private String pageSize = "20";
    /**
     * 适配器
     */
    SystemMessageAdapter adapter;
    /**
     * 是否来自于推送消息
     */
    private boolean startedByPush;
    /**
     * Built before super.initViews and handed to the adapter only when the list is empty.
     */
    private View emptyView;
    /**
     *解析工具类
     */
    Gson gson = new Gson();
    /**
     * 加载方式
     * 0 初始化
     * 1 下拉刷新
     * 2 上拉加载
     */
    int loadMode = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_message;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        Intent intent = getIntent();
        // Read before view binding. finish() uses it to decide whether to reopen MainActivity.
        startedByPush = intent.getBooleanExtra("isStartByPush", false);
    }

    private void notifyUnreadUpdate() {
        // Posts an UnReadMsgUpdateEvent with nothing set on it. It is sent once per open, after
        // the read notice and the first page request have gone out.
        UnReadMsgUpdateEvent unReadMsgUpdateEvent = new UnReadMsgUpdateEvent();
        //发送通知更新消息
        EventBus.getDefault().post(unReadMsgUpdateEvent);
    }

    @Override
    public void initViews() {
        // The empty view and title come before super.initViews. The adapter comes next, and it
        // must exist before requestMessages or socketSystemMessage run, because both call it.
        initEmptyView();
        tvTitleName.setText(R.string.system_message_title_text);
        super.initViews();
        initRecyclerView();
        ivBack.setOnClickListener(this);
        initRefresh();
        userUid = SpUtils.getInstance().getString("user_uid", "");
        // The read notice goes over the socket while the first page loads over HTTP. Nothing
        // orders the two against each other.
        sendMessageRead();
        requestMessages();
        notifyUnreadUpdate();
    }

    /**
     * 通知服务器系统消息标记为已读
     */
    private void sendMessageRead() {
        // Sends {"type":"message.systemMsgRead","data":{}}. A JSONException is only printed, and
        // whatever was built is still sent.
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("type", "message.systemMsgRead");
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketManager.getInstance().send(jsonObject.toString());
    }

    /**
     *初始化空布局
     */
    private void initEmptyView() {
        // Inflated without a parent, so it stays detached until the adapter takes it as its empty
        // view.
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.empty_tips_tv);
        Button button = (Button) emptyView.findViewById(R.id.reload_tv);
        // Hides the reload button, so the empty view shows only the tip text.
        button.setVisibility(View.GONE);
        tv.setText(R.string.no_system_detail_message);
    }

    /**
     * 检查数据集合内容判空状态
     */
    private void checkEmpty() {
        LogUtils.log("debug", "systemBeanList " + messages + " systemBeanList.size() " + messages.size());
        // Sets the empty view only when the list has no items. Nothing here removes it later, so
        // showing data again is left to the adapter.
        if (messages != null) {
            if (messages.size() == 0) {
                adapter.setEmptyView(emptyView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 系统消息回调
     *
     * @param systemMessageSocketBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void socketSystemMessage(SystemMessageSocketBean systemMessageSocketBean) {
        //发送系统消息全部已读事件
        EventBus.getDefault().post("system_message_all_read");
        // Runs on the main thread. It first posts the plain string event
        // "system_message_all_read", then copies the socket payload into a list item. The item's
        // id is the sender uid and its _request_id is left unset. That does not affect paging,
        // because the cursor is read only from page responses.
        SystemMessageDetailBean messageBean = new SystemMessageDetailBean();
        messageBean.id = systemMessageSocketBean.getFromUser().getUid();
        messageBean.content = systemMessageSocketBean.getData().getContent();
        messageBean.rich_text = systemMessageSocketBean.getData().getRich_text();
        messageBean.uri_text = systemMessageSocketBean.getData().getUri_text();
        messageBean.uri = systemMessageSocketBean.getData().getUri();
        messageBean.uri_data = systemMessageSocketBean.getData().getUri_data();
        messageBean.create_at = systemMessageSocketBean.getData().getCreate_at();
        // Index 0 puts the pushed message above every loaded one. The adapter holds this same
        // list, so notifying is enough.
        messages.add(0, messageBean);
        adapter.notifyDataSetChanged();
        checkEmpty();
    }


    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The mode is set before the request so finishRefresh knows which indicator to
                // stop. It keeps its last value afterwards. The initial load runs with 0, for
                // which finishRefresh stops nothing.
                loadMode = 1;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMode = 2;
                loadMore();
            }
        });
    }

    private void loadMore() {
        // Uses the current cursor, so the request continues after the last item of the previous
        // page.
        requestMessages();
    }

    private void refresh() {
        resetPaging();
        requestMessages();
    }

    private void resetPaging() {
        // Clearing and notifying at once leaves the list empty until the refresh response arrives.
        // Messages pushed earlier are dropped as well.
        requestId = "0";
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        systemRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SystemMessageAdapter(messages, this);
        // The adapter wraps the same messages list, so the click handler below can index messages
        // by the adapter position.
        systemRv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.rl_jump:
                        //动作
                        String uri = messages.get(position).uri;
                        LogUtils.log("debug", "uri " + uri);
                        String userUid = "";
                        SystemMessageDetailBean.UriDataBean uriDataBean = messages.get(position).uri_data;
                        // to_uid takes priority over from_uid. With neither set, userUid stays ""
                        // and the profile screen gets an empty toUid.
                        if (uriDataBean != null
                                && uriDataBean.to_uid != null) {
                            userUid = uriDataBean.to_uid;
                        } else if (uriDataBean != null
                                && uriDataBean.from_uid != null) {
                            userUid = uriDataBean.from_uid;
                        }
                        LogUtils.log("debug", "userUid " + userUid);
                        if ("welverex://vip_expire".equals(uri)
                                || "welverex://vip_expired".equals(uri)) {
                            //开通VIP会员
                            Intent intent = new Intent(SystemMessageActivity.this, OpenVipActivity.class);
                            startActivity(intent);
                        } else if ("welverex://auth/voice_anchor/fail".equals(uri)) {
                            //语音主播认证失败 -> toast 无需重复认证
                            ToastUtils.show(SystemMessageActivity.this, getResources()
                                    .getString(R.string.no_need_to_reapply_text));
                        } else if ("welverex://auth/voice_anchor/success".equals(uri)) {
                            //语音主播认证成功 -> 我的视频页面
                            Intent intent = new Intent(SystemMessageActivity.this, MyVideoActivity.class);
                            startActivity(intent);
                        } else if ("welverex://auth/wx/fail".equals(uri)) {
                            //微信认证失败 -> 微信认证界面
                            Intent intent = new Intent(SystemMessageActivity.this, MyWeChatActivity.class);
                            startActivity(intent);
                        } else if ("welverex://sell_wx".equals(uri)
                                || "welverex://attention".equals(uri)
                                || "welverex://buy_wx".equals(uri)) {
                            //微信及关注相关消息 -> 个人主页
                            Intent intent = new Intent(SystemMessageActivity.this, PersonalCenterActivity.class);
                            intent.putExtra("toUid", userUid);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 请求系统消息数据
     */
    private void requestMessages() {
        HashMap map = new HashMap();
        // The first load sends _request_id "0" and _rows "20". Later load-more requests send the
        // cursor saved from the previous page.
        map.put("_request_id", requestId);
        map.put("_rows", pageSize);
        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                // The indicator is stopped before parsing, so it also stops when the code is an
                // error.
                finishRefresh();
                Type type = new TypeToken<BaseListBean<SystemMessageDetailBean>>() {

                }.getType();
                BaseListBean<SystemMessageDetailBean> baseListBean = gson.fromJson((String) response, type);
                if ("0".equals(baseListBean.getCode())) {
                    ListBean<SystemMessageDetailBean> listBean = baseListBean.getData();
                    List<SystemMessageDetailBean> dataList = listBean.getList();
                    // A null or empty page leaves both the cursor and the list unchanged, so a
                    // later load-more repeats the same cursor. With 20 items whose last
                    // _request_id is "981", the next load-more sends "981".
                    if (listBean.getList() != null) {
                        if (listBean.getList().size() > 0) {
                            //记录翻页参数
                            SystemMessageDetailBean bean = dataList.get(dataList.size() - 1);
                            requestId = bean._request_id;
                            messages.addAll(listBean.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    ToastUtils.show(getApplicationContext(), baseListBean.getMsg());
                }
                // Runs for every parsed response, error codes included, so the empty view appears
                // whenever nothing has loaded.
                checkEmpty();
            }

            @Override
            public void onFail(Object response) {
                // A failure stops the indicator and may show the empty view, but it keeps the
                // cursor, so the same page can be asked for again.
                finishRefresh();
                checkEmpty();
            }
        };
        RequestManager.getInstance().request(httpCallback, "post", map, "api/System.Msg/lists");
    }

    /**
     * 下拉刷新和上拉加载收尾
     */
    private void finishRefresh() {
        if (1 == loadMode) {
            // A pull-to-refresh ends after a 1000 ms delay, load-more ends at once, and mode 0
            // stops nothing.
            refreshLayout.finishRefresh(1000);
        } else {
            if (2 == loadMode) {
                refreshLayout.finishLoadMore();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every path through finish(), including the back icon, reopens MainActivity when this
        // screen came from a push. NEW_TASK with CLEAR_TOP brings an existing MainActivity forward
        // and clears the activities above it.
        if (startedByPush) {
            Intent intent = new Intent(this, MainActivity.class);
            //清除栈内的activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }


}
