/*
 * Private chat with one user, given by the toUid extra. History is paged with requestId: each page
 * arrives newest first, is reversed, and is put at the top of the shared messages list, and the
 * next requestId comes from that page's oldest message. Text, pictures, burn-after-read pictures
 * and hold-to-record voice clips all end in sendMessage; files go through upload first. The
 * message the server echoes back is appended through addMessage, where itemTypeOf picks the row
 * layout. Socket messages from this partner are appended the same way. Closing the gift panel and
 * burn events reset paging and reload from the newest page.
 */
package com.welverex.sns.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welverex.sns.R;
import com.welverex.sns.adapter.FriendChatAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.BurnAfterReadBean;
import com.welverex.sns.bean.MessageSocketBean;
import com.welverex.sns.bean.MyCustomeChatBean;
import com.welverex.sns.bean.SocketBaseBean;
import com.welverex.sns.bean.socket_bean.PictureBurnSocketBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.picker.ImagePicker;
import com.welverex.sns.refoctbean.ImageBean;
import com.welverex.sns.refoctbean.VoiceBean;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.utils.FileUploader;
import com.welverex.sns.utils.GiftManager;
import com.welverex.sns.utils.PermissionChecker;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 私聊: 文字、图片、阅后即焚图片、语音、礼物
 */
public class FriendChatActivity extends BaseActivity {

    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.chat_rv)
    RecyclerView chatRv;
    @BindView(R.id.input_edit)
    EditText inputEdit;
    @BindView(R.id.voice_tv)
    TextView tvVoice;

    private String toUid;
    private String myUid;
    /**
     * Set from isStartByPush; when true, finish() also opens MainActivity, so closing this chat
     * leads back into the app.
     */
    private boolean startedByPush;
    /**
     * 翻页参数, "0" 为最新一页, 下拉加载更早的消息
     */
    private String requestId = "0";
    /**
     * Kept oldest first; history pages are inserted at index 0 and new messages are appended at
     * the end.
     */
    private List<MyCustomeChatBean> messages = new ArrayList<>();
    private FriendChatAdapter adapter;
    private GiftManager giftManager;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File voiceFile;
    /**
     * Wall-clock start of the current recording; stopRecord uses it to compute whole seconds.
     */
    private long recordStart;
    private Gson gson = new Gson();

    @Override
    public int getLayoutId() {
        return R.layout.activity_friend_chat;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        toUid = getIntent().getStringExtra("toUid");
        startedByPush = getIntent().getBooleanExtra("isStartByPush", false);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText(getIntent().getStringExtra("to_nickname"));
        // The own uid that itemTypeOf compares against to tell sent messages from received ones;
        // empty if none is stored.
        myUid = SpUtils.getInstance().getString("user_uid", "");
        adapter = new FriendChatAdapter(messages, this);
        chatRv.setLayoutManager(new LinearLayoutManager(this));
        chatRv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes messages directly, which works because the adapter was
                // built on this same list.
                onChildClick(messages.get(position), view.getId());
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHistory();
            }
        });
        tvVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording starts on press once the permission callback grants it, and stops on
                // release or cancel; returning true keeps the later up and cancel events coming to
                // this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    new PermissionChecker(FriendChatActivity.this).requestVoiceCallPermission(new PermissionChecker.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            startRecord();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // stopRecord returns early when no recorder exists, for example when
                    // permission was denied or the start failed.
                    stopRecord();
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // loadHistory's callback closes this dialog, on success or failure.
        showLoadingDialog();
        loadHistory();
    }

    private void reload() {
        // Goes back to the newest page; the list is emptied first so the refetch does not
        // duplicate rows.
        requestId = "0";
        messages.clear();
        adapter.notifyDataSetChanged();
        loadHistory();
    }

    /**
     * 聊天记录, 每页按时间倒序返回, 插到列表顶部
     */
    private void loadHistory() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        params.put("_request_id", requestId);
        params.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoadingDialog();
                // Ends the pull-to-refresh spinner at once, whether or not the page brought data.
                refreshLayout.finishRefresh(0);
                BaseListBean<MyCustomeChatBean> result = gson.fromJson((String) data, new TypeToken<BaseListBean<MyCustomeChatBean>>() {
                }.getType());
                if (!"0".equals(result.getCode())) {
                    ToastUtils.show(FriendChatActivity.this, result.getMsg());
                    return;
                }
                List<MyCustomeChatBean> list = result.getData().getList();
                // An empty or null page leaves requestId unchanged, so the next pull asks for the
                // same page again.
                if (list != null && !list.isEmpty()) {
                    // Captured before requestId changes, so only the first, newest page scrolls to
                    // the bottom; older pages do not move the view.
                    boolean latest = "0".equals(requestId);
                    // The last element is the oldest in this newest-first page, and its id becomes
                    // the cursor for the next older page; it is read before the reverse below.
                    requestId = list.get(list.size() - 1).getRequestId();
                    // Reversing puts the page oldest first, so inserting it whole at index 0 keeps
                    // the list in time order; for example, page [c, b, a] becomes [a, b, c] ahead
                    // of the existing [d, e].
                    Collections.reverse(list);
                    for (MyCustomeChatBean bean : list) {
                        bean.setItemType(itemTypeOf(bean));
                    }
                    messages.addAll(0, list);
                    adapter.notifyDataSetChanged();
                    if (latest) {
                        chatRv.scrollToPosition(messages.size() - 1);
                    }
                }
            }

            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
                refreshLayout.finishRefresh(0);
            }
        }, "post", params, "api/User.Message/history");
    }

    /**
     * 消息类型 + 自己发的还是收到的 + 发送者是否主播 决定条目布局
     */
    private int itemTypeOf(MyCustomeChatBean bean) {
        boolean send = myUid.equals(bean.getFromUser().getUid());
        // Adds 1 when the sender's user_type is "2"; this shifts only the voice, call and text
        // types, and the image and gift types ignore it.
        int anchor = "2".equals(bean.getFromUser().getUser_type()) ? 1 : 0;
        // String.valueOf turns a null type into "null", which falls to the default text case
        // instead of failing in the switch.
        switch (String.valueOf(bean.getData().getType())) {
            case "image":
                return send ? 0 : 10;
            case "private_image":
                return send ? 9 : 19;
            case "burn_image":
                return send ? 6 : 16;
            case "gift":
                return send ? 8 : 18;
            case "voice":
                // For example, a voice clip received from a sender with user_type "2" gives 35 + 1
                // = 36; onChildClick treats 35 to 38 as playable voice.
                return (send ? 37 : 35) + anchor;
            case "voice_call":
                return (send ? 41 : 43) + anchor;
            case "video_call":
                return (send ? 51 : 53) + anchor;
            default:
                // Text and any type not listed: sent gives 23 or 24, received gives 33 or 34.
                return (send ? 23 : 33) + anchor;
        }
    }

    private void addMessage(MyCustomeChatBean bean) {
        // Appended at the end as the newest message and scrolled into view.
        bean.setItemType(itemTypeOf(bean));
        messages.add(bean);
        adapter.notifyDataSetChanged();
        chatRv.scrollToPosition(messages.size() - 1);
    }

    private <T> T infoOf(MyCustomeChatBean bean, Class<T> cls) {
        // info has no fixed type here, so it is converted to JSON and back into the requested
        // class; the same info yields a VoiceBean or an ImageBean depending on cls.
        return gson.fromJson(gson.toJson(bean.getData().getInfo()), cls);
    }

    private void onChildClick(final MyCustomeChatBean bean, int viewId) {
        int type = bean.getItemType();
        // The avatar click is checked first, so tapping any row's avatar opens the sender's
        // profile, whatever the message type.
        if (viewId == R.id.img) {
            Intent intent = new Intent(this, PersonalCenterActivity.class);
            intent.putExtra("toUid", bean.getFromUser().getUid());
            startActivity(intent);
        } else if (type >= 35 && type <= 38) {
            playVoice(infoOf(bean, VoiceBean.class).getVoice_url());
        } else if (type == 0 || type == 9 || type == 10 || type == 19) {
            showPicture(infoOf(bean, ImageBean.class).image_url);
        } else if (type == 16 && "0".equals(infoOf(bean, BurnAfterReadBean.class).getStatus())) {
            burnPicture(bean);
        }
    }

    /**
     * 查看阅后即焚图片, 服务器返回焚毁后的消息和图片地址
     */
    private void burnPicture(final MyCustomeChatBean bean) {
        HashMap<String, String> params = new HashMap<>();
        // The message's requestId is used as its message id for this call.
        params.put("msg_id", bean.getRequestId());
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean<MyCustomeChatBean> result = gson.fromJson((String) data, new TypeToken<BaseBean<MyCustomeChatBean>>() {
                }.getType());
                if ("0".equals(result.getCode())) {
                    MyCustomeChatBean burned = result.getData();
                    burned.setItemType(itemTypeOf(burned));
                    // The tapped row is replaced in place by the server's burned version, and the
                    // picture is then shown from that version.
                    messages.set(messages.indexOf(bean), burned);
                    adapter.notifyDataSetChanged();
                    showPicture(infoOf(burned, ImageBean.class).image_url);
                } else {
                    ToastUtils.show(FriendChatActivity.this, result.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", params, "api/User.Message/burn");
    }

    private void showPicture(String url) {
        // A full-screen dialog that holds only the image; tapping the image closes the dialog.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(this);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Glide.with(this).load(url).into(image);
        dialog.setContentView(image);
        dialog.show();
    }

    private void playVoice(String url) {
        // Any earlier clip is released first, so only one player is kept and a new tap cuts off
        // the clip that is playing.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares asynchronously, and playback starts in the prepared callback; errors from
            // setDataSource are only logged.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecord() {
        // Each recording gets a new cache file named after the current time in milliseconds,
        // recorded as AMR narrowband.
        voiceFile = new File(getCacheDir(), System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
            tvVoice.setText(R.string.chat_voice_release_text);
        } catch (Exception e) {
            // On any setup failure the recorder is released and set to null, so the later
            // stopRecord does nothing.
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        tvVoice.setText(R.string.chat_voice_hold_text);
        // Integer division truncates to whole seconds; for example, a 1900 ms hold gives 1, and
        // anything under 1000 ms gives 0 and is rejected below.
        final long seconds = (System.currentTimeMillis() - recordStart) / 1000;
        try {
            // stop() can throw when almost nothing was recorded; the error is logged and release
            // still runs.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        // Clips shorter than one second are dropped with a toast and never uploaded.
        if (seconds < 1) {
            ToastUtils.show(this, R.string.chat_voice_short_text);
            return;
        }
        upload(voiceFile.getPath(), new UploadDone() {
            @Override
            public void onUploaded(HashMap<String, String> params) {
                params.put("type", "voice");
                params.put("voice_time", String.valueOf(seconds));
                sendMessage(params);
            }
        });
    }

    /**
     * Continuation for upload: it receives a params map that already holds the uploaded file URL
     * under content, and the caller adds the type fields.
     */
    private interface UploadDone {
        void onUploaded(HashMap<String, String> params);
    }

    private void upload(String path, final UploadDone done) {
        showLoadingDialog();
        // A new uploader for each file, captured so the key from the callback can be turned into a
        // URL.
        final FileUploader uploader = new FileUploader();
        uploader.upload(path, new UploadCallback() {
            @Override
            public void onSuccess(Object request, Object result, String key) {
                // The dialog closes here, before sendMessage runs, so the send itself shows no
                // loading indicator.
                dismissLoadingDialog();
                HashMap<String, String> params = new HashMap<>();
                params.put("content", uploader.getFileUrl(key));
                done.onUploaded(params);
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                dismissLoadingDialog();
                ToastUtils.show(FriendChatActivity.this, R.string.network_error);
            }
        });
    }

    /**
     * 选一张图片上传后发送, type 为 image 或 burn_image
     */
    private void sendPicture(final String type) {
        ImagePicker.getInstance().openGallery(this, 1, new ImagePicker.OnMediaPickListener() {
            @Override
            public void onMediaPicked(ImageMultipleResultEvent result) {
                // A cancelled or empty pick sends nothing.
                if (result.getResult() == null || result.getResult().isEmpty()) {
                    return;
                }
                String path = result.getResult().get(0).getOriginalPath();
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the width and height of the original file without decoding its
                // pixels; they are sent as image_width and image_height.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                upload(path, new UploadDone() {
                    @Override
                    public void onUploaded(HashMap<String, String> params) {
                        params.put("type", type);
                        params.put("image_width", String.valueOf(options.outWidth));
                        params.put("image_height", String.valueOf(options.outHeight));
                        sendMessage(params);
                    }
                });
            }
        }, 0);
    }

    private void sendMessage(HashMap<String, String> params) {
        // Every send path gets to_uid added here, so callers supply only the type and content
        // fields.
        params.put("to_uid", toUid);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean<MyCustomeChatBean> result = gson.fromJson((String) data, new TypeToken<BaseBean<MyCustomeChatBean>>() {
                }.getType());
                if ("0".equals(result.getCode())) {
                    // Only the copy the server returns is appended; nothing is shown locally until
                    // the send succeeds.
                    addMessage(result.getData());
                } else {
                    ToastUtils.show(FriendChatActivity.this, result.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
                ToastUtils.show(FriendChatActivity.this, R.string.network_error);
            }
        }, "post", params, "api/User.Message/send");
    }

    @OnClick(R.id.send_tv)
    public void sendText() {
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Cleared before the request, so text from a failed send is not put back in the input.
        inputEdit.setText("");
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "text");
        params.put("content", text);
        sendMessage(params);
    }

    @OnClick(R.id.picture_tv)
    public void pickPicture() {
        sendPicture("image");
    }

    @OnClick(R.id.burn_tv)
    public void pickBurnPicture() {
        sendPicture("burn_image");
    }

    @OnClick(R.id.gift_tv)
    public void showGiftPanel() {
        if (giftManager == null) {
            // Created once, with an empty first argument and the chat partner as the second, then
            // reused on later taps.
            giftManager = new GiftManager(this, "", toUid);
            giftManager.setGiftSlideListener(new GiftManager.GiftSlideListener() {
                @Override
                public void onDismiss() {
                    // 礼物消息由服务器写入聊天记录
                    reload();
                }

                @Override
                public void onRecharge() {
                    // Opens the top-up screen from the gift panel's recharge action.
                    startActivity(new Intent(FriendChatActivity.this, ChargeActivity.class));
                }
            });
            giftManager.init();
        }
        giftManager.showGiftPanel(false);
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    /**
     * 对方发来的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketBaseBean<MessageSocketBean> event) {
        MessageSocketBean message = event.getData();
        // Only message.send events from the current partner are shown; events from other users are
        // ignored here.
        if ("message.send".equals(event.getType()) && message != null && toUid.equals(message.getFromUser().getUid())) {
            // The socket payload is converted to the history bean type through JSON before
            // addMessage sets its row type.
            addMessage(gson.fromJson(gson.toJson(message), MyCustomeChatBean.class));
        }
    }

    /**
     * 对方看过了阅后即焚图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureBurned(PictureBurnSocketBean event) {
        // Any burn event reloads the whole history from the newest page so burned rows show their
        // new state; the content of the event is not checked.
        reload();
    }

    @Override
    public void finish() {
        if (startedByPush) {
            // With CLEAR_TOP and NEW_TASK, MainActivity is brought up, so leaving a chat that was
            // opened from a push lands in the app instead of leaving it.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and the recorder if they are still held, for example when the screen
        // closes during playback or in the middle of a recording.
        if (player != null) {
            player.release();
        }
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }
}
