/*
 * Customer-service chat. The message list is fetched whole from the list endpoint on start, and
 * again on the main thread whenever a matching socket event arrives. Each fetched or sent message
 * goes through addMessage, which sets its view type before adding it to the shared messages list
 * that the adapter renders. Sending posts the text and appends the message the server returns,
 * without a reload. Tapping an image in the chat opens its URL in a web view.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.CustomerChatAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.CustomeChatBean;
import com.welverex.sns.bean.MessageSocketBean;
import com.welverex.sns.bean.SocketBaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 客服聊天: 历史消息, 发送文字, 收到客服消息时重新拉取
public class CustomeChatActivity extends BaseActivity {

    @BindView(R.id.chat_rv)
    RecyclerView chatRv;
    @BindView(R.id.et_content)
    EditText etContent;

    /**
     * Shared with the adapter by reference, so changes made here show up after
     * notifyDataSetChanged.
     */
    List<CustomeChatBean> messages = new ArrayList<>();
    CustomerChatAdapter adapter;
    Gson gson = new Gson();

    @Override
    public int getLayoutId() {
        return R.layout.activity_custome_chat;
    }

    @Override
    public void initData() {
        super.initData();
        adapter = new CustomerChatAdapter(messages);
        adapter.setOnImageClickListener(new CustomerChatAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(String url) {
                Intent intent = new Intent(CustomeChatActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        chatRv.setLayoutManager(new LinearLayoutManager(this));
        chatRv.setAdapter(adapter);
        loadMessages();
    }

    private void loadMessages() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                Type type = new TypeToken<BaseListBean<CustomeChatBean>>() {
                }.getType();
                BaseListBean<CustomeChatBean> result = gson.fromJson((String) data, type);
                if ("0".equals(result.getCode())) {
                    // The whole history replaces the list each time, so a reload never duplicates
                    // messages.
                    messages.clear();
                    for (CustomeChatBean bean : result.getData().getList()) {
                        addMessage(bean);
                    }
                    showMessages();
                } else {
                    ToastUtils.show(CustomeChatActivity.this, result.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", new HashMap<String, String>(), "api/System.Custom/lists");
    }

    /**
     * 1/2 自己发的文字/图片, 3/4 客服的文字/图片, 5 常见问题列表
     */
    private void addMessage(CustomeChatBean bean) {
        CustomeChatBean.MessageInfo.InfoBean info = bean.getData().getInfo();
        // Messages from the stored own uid get offset 0 and all others get 2; for example, another
        // user's image message becomes type 2 + 2 = 4.
        int offset = SpUtils.getInstance().getString("user_uid", "").equals(bean.getFromUser().getUid()) ? 0 : 2;
        // A non-null FAQ list takes priority over any image or text and gives type 5, with no
        // sender offset.
        if (info != null && info.getLists() != null) {
            bean.setItemType(5);
        } else if (info != null && !TextUtils.isEmpty(info.getImage_url())) {
            bean.setItemType(2 + offset);
        } else {
            bean.setItemType(1 + offset);
        }
        messages.add(bean);
    }

    private void showMessages() {
        adapter.notifyDataSetChanged();
        // Keeps the newest message, which is last in the list, in view.
        chatRv.scrollToPosition(messages.size() - 1);
    }

    @OnClick(R.id.tv_send)
    public void send() {
        String msg = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("msg", msg);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                Type type = new TypeToken<BaseBean<CustomeChatBean>>() {
                }.getType();
                BaseBean<CustomeChatBean> result = gson.fromJson((String) data, type);
                if ("0".equals(result.getCode())) {
                    // The input is cleared only on success, so text that failed to send stays for
                    // a retry.
                    etContent.setText("");
                    addMessage(result.getData());
                    showMessages();
                } else {
                    ToastUtils.show(CustomeChatActivity.this, result.getMsg());
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", params, "api/System.Custom/send");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(SocketBaseBean<MessageSocketBean> bean) {
        // Only these two event types trigger a reload; the payload is not read, because the list
        // is fetched again in full.
        if ("message.send".equals(bean.getType()) || "message_send_custom_faq".equals(bean.getType())) {
            loadMessages();
        }
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }
}
