/*
 * Loads a list of game live rooms from the server and opens LivePublisherActivity for the room the
 * user taps. initViews builds the adapter, its click handler and the pull-to-refresh listener.
 * initData and each pull-to-refresh call loadRooms, which posts to "game/Room/lists" and replaces
 * the adapter's data when the reply code is "0". The refresh header is closed on both the success
 * and the failure path.
 */
package com.welverex.sns.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welverex.sns.R;
import com.welverex.sns.activity.LivePublisherActivity;
import com.welverex.sns.adapter.GameRoomAdapter;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.GameRoomBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;

import java.util.HashMap;

/**
 * 游戏直播间列表
 */
public class GameFragment extends BaseFragment {
    @BindView(R.id.game_rv)
    RecyclerView gameRv;
    @BindView(R.id.swipeLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Created in initViews; loadRooms's callbacks use it and refreshLayout, so initViews must have
     * run before any reply arrives.
     */
    private GameRoomAdapter adapter;

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.game_fragment, null);
    }

    @Override
    public void initViews() {
        super.initViews();
        adapter = new GameRoomAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Reads from the outer GameRoomAdapter field rather than the callback's raw
                // BaseQuickAdapter parameter, so getItem yields a GameRoomBean with no cast.
                GameRoomBean room = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), LivePublisherActivity.class);
                // The room id, owner uid, cover and push URL are passed under these exact extra
                // keys, so the receiving activity must read the same names.
                intent.putExtra("roomId", room.getRoom_id());
                intent.putExtra("user_uid", room.getUid());
                intent.putExtra("coverPage", room.getPage_cover());
                intent.putExtra("urls", room.getPush_url());
                startActivity(intent);
            }
        });
        gameRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        gameRv.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadRooms();
            }
        });
    }

    @Override
    protected void initData() {
        loadRooms();
    }

    /**
     * Always asks for the first page, with "_request_id" "0" and 20 rows, and no load-more is
     * wired here, so at most the first 20 rows requested are shown.
     */
    private void loadRooms() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                // Runs before parsing, so the header is already scheduled to close, 1000 ms later,
                // even if Gson throws on a bad reply.
                refreshLayout.finishRefresh(1000);
                BaseListBean<GameRoomBean> bean = new Gson().fromJson((String) json, new TypeToken<BaseListBean<GameRoomBean>>() {
                }.getType());
                // Any code other than "0" leaves the current list as it is and shows no message.
                if ("0".equals(bean.getCode())) {
                    adapter.setNewData(bean.getData().getList());
                }
            }

            @Override
            public void onFail(Object fail) {
                refreshLayout.finishRefresh(1000);
            }
        }, "post", params, "game/Room/lists");
    }
}
