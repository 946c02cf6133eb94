/*
 * Shows a pull-to-refresh list of local videos and turns taps on a row into server requests.
 * initViews wires the adapter's child-click dispatch and the refresh listener, and initData starts
 * the first load. Each response handler parses the JSON string with Gson and patches only the
 * tapped row through the adapter's update methods. Like, comment and share all go through
 * requestVideo, which copies the returned counters back into the row. The fragment stays
 * registered on EventBus from onCreate to onDestroy so that page-visibility events can pause or
 * rebind playback.
 */
package com.welverex.sns.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.welverex.sns.R;
import com.welverex.sns.activity.PersonalCenterActivity;
import com.welverex.sns.adapter.CityVideoAdapter;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.CityVideoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.TextureVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

/**
 * 同城视频列表
 */
public class CityVideoFragment extends BaseFragment {
    @BindView(R.id.city_video_rv)
    RecyclerView videoRv;
    @BindView(R.id.swipeLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Created in initViews and used by every request callback below.
     */
    private CityVideoAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Without this call onHiddenEvent never receives
        // events, and without the unregister a destroyed fragment would stay subscribed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.city_video_fragment, null);
    }

    @Override
    public void initViews() {
        super.initViews();
        adapter = new CityVideoAdapter();
        // One listener handles every clickable child in a row and dispatches on the view id; item
        // is the bean the adapter holds at the clicked position.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {
                CityVideoBean item = adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.head_img:
                        Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                        // The uid is passed under the "toUid" extra key.
                        intent.putExtra("toUid", item.getUid());
                        startActivity(intent);
                        break;
                    case R.id.iv_attention:
                        follow(position, item);
                        break;
                    case R.id.tv_love:
                        // A like passes null content, so requestVideo sends only video_id.
                        requestVideo(position, item, "api/User.Video/love", null);
                        break;
                    case R.id.tv_comments:
                        showCommentDialog(position, item);
                        break;
                    case R.id.tv_share:
                        share(position, item);
                        break;
                    case R.id.tv_call_video:
                        callVideo(item);
                        break;
                    default:
                        break;
                }
            }
        });
        videoRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoRv.setAdapter(adapter);
        // Pull-to-refresh reloads the same first page from scratch instead of appending to the
        // list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadVideos();
            }
        });
    }

    @Override
    protected void initData() {
        // The first load happens here; after that, loads come only from pull-to-refresh.
        loadVideos();
    }

    private void loadVideos() {
        HashMap<String, String> params = new HashMap<>();
        // Request id "0" with 20 rows asks for the first page every time; no later page is ever
        // requested, so the list holds only what one request returns.
        params.put("_request_id", "0");
        params.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                // Called before the code check, so the spinner stops on any reply, after a 1000 ms
                // delay.
                refreshLayout.finishRefresh(1000);
                BaseListBean<CityVideoBean> bean = new Gson().fromJson((String) json, new TypeToken<BaseListBean<CityVideoBean>>() {
                }.getType());
                // Only a code of "0" changes the list; any other code keeps the old rows and shows
                // no message.
                if ("0".equals(bean.getCode())) {
                    // setNewData replaces the whole list and discards the earlier items.
                    adapter.setNewData(bean.getData().getList());
                }
            }

            @Override
            public void onFail(Object fail) {
                // A network failure stops the spinner but keeps the current list and shows no
                // message.
                refreshLayout.finishRefresh(1000);
            }
        }, "post", params, "api/User.Video/cityLists");
    }

    private void follow(final int position, CityVideoBean item) {
        // Read before the request is sent, so both the endpoint and the stored value follow the
        // state shown at tap time: "1" calls del and stores "0", and any other value calls add and
        // stores "1".
        final boolean followed = "1".equals(item.getIs_attention());
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", item.getUid());
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                BaseBean bean = new Gson().fromJson((String) json, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    adapter.updateAttention(position, followed ? "0" : "1");
                } else {
                    // A non-zero code is shown to the user as a toast of the server's message.
                    ToastUtils.show(getActivity(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object fail) {
            }
        }, "post", params, followed ? "api/User.Attention/del" : "api/User.Attention/add");
    }

    /**
     * 点赞、评论、分享: 服务端返回该视频最新的计数
     */
    private void requestVideo(final int position, CityVideoBean item, String path, String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", item.getId());
        // Only the comment path supplies content; like and share send just video_id.
        if (content != null) {
            params.put("content", content);
        }
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                // The TypeToken keeps the generic type, so getData returns a CityVideoBean instead
                // of an untyped map.
                BaseBean<CityVideoBean> bean = new Gson().fromJson((String) json, new TypeToken<BaseBean<CityVideoBean>>() {
                }.getType());
                if ("0".equals(bean.getCode())) {
                    // All three counters are refreshed whichever action ran, which lets one
                    // handler serve like, comment and share.
                    CityVideoBean data = bean.getData();
                    adapter.updateLove(position, data.getLove_num(), data.getIs_love());
                    adapter.updateCommentNum(position, data.getComment_num());
                    adapter.updateShareNum(position, data.getShare_num());
                } else {
                    ToastUtils.show(getActivity(), bean.getMsg());
                }
            }

            @Override
            public void onFail(Object fail) {
            }
        }, "post", params, path);
    }

    private void showCommentDialog(final int position, final CityVideoBean item) {
        // A bare EditText is the dialog body; no length limit is set on it.
        final EditText editText = new EditText(getActivity());
        editText.setHint(R.string.comment_hint_text);
        new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setNegativeButton(R.string.dialog_cancel_text, null)
                .setPositiveButton(R.string.comment_send_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed first, so input of only spaces counts as empty and
                        // sends no request.
                        String content = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(content)) {
                            requestVideo(position, item, "api/User.Video/comment", content);
                        }
                    }
                })
                .show();
    }

    private void share(final int position, final CityVideoBean item) {
        // Shares the video address to WeChat as a web link.
        new ShareAction(getActivity())
                .withMedia(new UMWeb(item.getVideo_url()))
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // Only a finished share raises the share count; start, error and cancel do
                        // nothing.
                        requestVideo(position, item, "api/User.Video/share", null);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                })
                .share();
    }

    private void callVideo(final CityVideoBean item) {
        // The call request is sent only once the video-call permissions are granted; a denial ends
        // without any message.
        new PermissionChecker(getActivity()).requestVideoCallPermission(new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                HashMap<String, String> params = new HashMap<>();
                // 0 为视频通话
                params.put("room_type", "0");
                params.put("to_uid", item.getUid());
                RequestManager.getInstance().request(new HttpCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        BaseBean bean = new Gson().fromJson((String) json, BaseBean.class);
                        // Success is silent here; only a non-zero code produces a toast.
                        if (!"0".equals(bean.getCode())) {
                            ToastUtils.show(getActivity(), bean.getMsg());
                        }
                    }

                    @Override
                    public void onFail(Object fail) {
                    }
                }, "post", params, "api/Room.Live/call");
            }

            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * 娱乐页隐藏时暂停视频, 再显示时重新播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHiddenEvent(String event) {
        if ("hidden_pause".equals(event)) {
            // Walks only the rows currently attached to the RecyclerView; every row layout must
            // contain texture_view, or the cast call throws a NullPointerException.
            for (int i = 0; i < videoRv.getChildCount(); i++) {
                ((TextureVideoView) videoRv.getChildAt(i).findViewById(R.id.texture_view)).pause();
            }
        } else if ("hidden_onresume".equals(event)) {
            // Rather than resuming each view, every row is rebound through the adapter.
            adapter.notifyDataSetChanged();
        }
    }
}
