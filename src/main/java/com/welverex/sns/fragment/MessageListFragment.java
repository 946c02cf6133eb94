/*
 * Shows the conversations with other users. It reloads the first page on every onResume and
 * whenever an UnReadMsgUpdateEvent arrives through EventBus. Pull-to-refresh reloads from
 * "_request_id" "0". Load-more sends requestId, taken from the last item of the previous page, so
 * pages chain by cursor. loadTalkList replaces the adapter's data for the first page and appends
 * later pages, and enables load-more only when a full page of 20 came back. Registration with
 * EventBus happens in initData and is undone in onDestroy.
 */
package com.welverex.sns.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welverex.sns.R;
import com.welverex.sns.activity.FriendChatActivity;
import com.welverex.sns.adapter.TalkPeopleAdapter;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.UnReadMsgUpdateEvent;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.refoctbean.TalkPeopleBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

/**
 * 消息列表: 与各用户的会话, 收到新消息时刷新
 */
public class MessageListFragment extends BaseFragment {

    @BindView(R.id.back_img)
    ImageView backImg;
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.message_rv)
    RecyclerView messageRv;

    /**
     * Defaults to true, which hides the back arrow; call setInMainTab(false) before initViews
     * reads it to show the arrow.
     */
    private boolean inMainTab = true;
    private TalkPeopleAdapter adapter;
    private View emptyView;
    /**
     * Load-more cursor: the _request_id of the last conversation received so far. If a refresh
     * returns an empty page, the old value is kept, but load-more is then disabled.
     */
    private String requestId = "0";

    /**
     * 在主页标签里不显示返回按钮
     */
    public void setInMainTab(boolean inMainTab) {
        this.inMainTab = inMainTab;
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_message_list, null);
    }

    @Override
    public void initViews() {
        super.initViews();
        backImg.setVisibility(inMainTab ? View.GONE : View.VISIBLE);
        adapter = new TalkPeopleAdapter(null, getActivity());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Here adapter is the callback's parameter, which shadows the field, so the item
                // needs a cast.
                TalkPeopleBean person = (TalkPeopleBean) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), FriendChatActivity.class);
                intent.putExtra("toUid", person.uid);
                intent.putExtra("to_nickname", person.nickname);
                startActivity(intent);
            }
        });
        messageRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageRv.setAdapter(adapter);
        // Built once, then attached after every successful load; the reload link is hidden for
        // this list.
        emptyView = View.inflate(getActivity(), R.layout.common_empty_layout, null);
        ((TextView) emptyView.findViewById(R.id.empty_tips_tv)).setText(R.string.no_message_tips);
        emptyView.findViewById(R.id.reload_tv).setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadTalkList("0");
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadTalkList(requestId);
            }
        });
    }

    @Override
    protected void initData() {
        // Registered once per fragment instance here, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page one each time the fragment resumes, for example after returning from a
        // chat.
        loadTalkList("0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到新消息或系统消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnReadMsgUpdate(UnReadMsgUpdateEvent event) {
        // Delivered on the main thread. Reloading from "0" replaces any pages added by load-more.
        loadTalkList("0");
    }

    @OnClick(R.id.back_img)
    public void back() {
        getActivity().finish();
    }

    private void loadTalkList(final String fromId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", fromId);
        map.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // Both indicators are closed because either a refresh or a load-more may have
                // started this request.
                swipeRefreshLayout.finishRefresh(0);
                swipeRefreshLayout.finishLoadMore();
                BaseListBean<TalkPeopleBean> result = new Gson().fromJson((String) data,
                        new TypeToken<BaseListBean<TalkPeopleBean>>() {
                        }.getType());
                // Skips a failed code, and also a detached fragment, because the badge views below
                // need the activity as their context.
                if (!"0".equals(result.getCode()) || getActivity() == null) {
                    return;
                }
                List<TalkPeopleBean> list = result.getData().getList();
                for (TalkPeopleBean person : list) {
                    // Each item gets a new QBadgeView built on the current activity.
                    person.badge = new QBadgeView(getActivity());
                }
                // For example, fromId "0" replaces the list with this page, while a cursor such as
                // the last item's id appends the page after the existing rows.
                if ("0".equals(fromId)) {
                    adapter.setNewData(list);
                } else {
                    adapter.addData(list);
                }
                // An empty page keeps the previous cursor.
                if (!list.isEmpty()) {
                    requestId = list.get(list.size() - 1)._request_id;
                }
                // Must match "_rows" above. For example, 20 items keeps load-more on; 7 items
                // marks this as the last page and turns it off.
                swipeRefreshLayout.setEnableLoadMore(list.size() >= 20);
                // Set after the data, so the empty view shows only when the adapter holds no rows.
                adapter.setEmptyView(emptyView);
            }

            @Override
            public void onFail(Object data) {
                swipeRefreshLayout.finishRefresh(0);
                swipeRefreshLayout.finishLoadMore();
            }
        }, "post", map, "api/User.Message/lists");
    }
}
