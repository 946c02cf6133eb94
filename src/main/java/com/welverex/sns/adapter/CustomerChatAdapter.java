/*
 * Shows a customer-service chat as a multi-type list, where each message's item type picks one of
 * five layouts and the matching case in convert. Types 1 and 3 show text, and types 2 and 4 show a
 * tappable image whose URL goes to the registered image listener. Type 5 builds a numbered list in
 * rich text. All types load the sender's avatar, and all but type 5 show a formatted send time.
 */
package com.welverex.sns.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.MyApplication;
import com.welverex.sns.R;
import com.welverex.sns.bean.CustomeChatBean;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.utils.ElapsedTimeFormatter;
import com.welverex.sns.utils.LogUtils;

import java.util.List;

public class CustomerChatAdapter extends BaseMultiItemQuickAdapter<CustomeChatBean, BaseViewHolder> {

    public CustomerChatAdapter(List<CustomeChatBean> data) {
        super(data);
        // Each bean's getItemType must return one of these keys, since the switch in convert binds
        // nothing for any other value.
        addItemType(1, R.layout.item_customer_chat_send_text);
        addItemType(2, R.layout.item_friend_chat_send_picture);
        addItemType(3, R.layout.item_customer_chat_receive_text);
        addItemType(4, R.layout.item_friend_chat_receive_picture);
        addItemType(5, R.layout.item_friend_chat_other_receive_text);
    }

    /**
     * Null until setOnImageClickListener is called, and image taps are ignored while it is null.
     */
    private OnImageClickListener listener;

    @Override
    protected void convert(BaseViewHolder helper, final CustomeChatBean item) {

        // The sender and the message body are read for every type, so both must be non-null.
        UserBaseBean sender = item.getFromUser();

        final CustomeChatBean.MessageInfo messageInfo = item.getData();
        ElapsedTimeFormatter timeFormatter = ElapsedTimeFormatter.getInstance();
        // create_at must be a decimal long, because Long.parseLong throws on null or other text
        // and nothing here catches it. The time is formatted even for type 5, which never shows
        // it.
        String createTime = timeFormatter.formatTime(Long.parseLong(messageInfo.getCreate_at()));

        switch (item.getItemType()) {
            case 1:
                helper.setText(R.id.content, messageInfo.getMsg());
                Glide.with(mContext)
                        .load(sender.getAvatar() + "?x-oss-process=image/resize,h_150")
                        .error(R.mipmap.default_head)
                        .placeholder(R.mipmap.default_head)
                        .into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, createTime);
                break;
            case 2:
                Glide.with(mContext)
                        .load(messageInfo.getInfo().getImage_url())
                        .into((ImageView) helper.getView(R.id.content));
                // A new listener is set on each bind and captures this row's message, so a
                // recycled view opens the image of the message it now shows.
                helper.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 图片点击事件
                        if (listener != null)
                            listener.onImageClick(messageInfo.getInfo().getImage_url());
                    }
                });
                Glide.with(mContext)
                        .load(sender.getAvatar() + "?x-oss-process=image/resize,h_150")
                        .error(R.mipmap.default_head)
                        .placeholder(R.mipmap.default_head)
                        .into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, createTime);
                break;
            case 3:
                helper.setText(R.id.content, messageInfo.getMsg());
                Glide.with(mContext)
                        .load(sender.getAvatar() + "?x-oss-process=image/resize,h_150")
                        .error(R.mipmap.default_head)
                        .placeholder(R.mipmap.default_head)
                        .into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, createTime);
                break;
            case 4:
                Glide.with(mContext)
                        .load(messageInfo.getInfo().getImage_url())
                        .into((ImageView) helper.getView(R.id.content));
                helper.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onImageClick(messageInfo.getInfo().getImage_url());
                    }
                });
                Glide.with(mContext)
                        .load(sender.getAvatar() + "?x-oss-process=image/resize,h_150")
                        .error(R.mipmap.default_head)
                        .placeholder(R.mipmap.default_head)
                        .into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, createTime);
                break;
            case 5:
                CustomeChatBean.MessageInfo.InfoBean info = messageInfo.getInfo();
                String title = info.getTitle();
                String desc = info.getDesc();
                // Title and description are joined with no separator and end with a line break,
                // which is where the list begins.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(title);
                builder.append(desc + "\n");
                // For title "A" and desc "B", the text is "AB\n", so listStart is 3 and the first
                // entry starts there.
                int listStart = builder.length();

                for (CustomeChatBean.MessageInfo.InfoBean.ListItemBean listItemBean : info.getLists()) {
                    // Each entry becomes "num.title" on its own line; for example, num 1 and title
                    // "Top up" give "1.Top up".
                    String content = listItemBean.getNum() + "." + listItemBean.getTitle();
                    builder.append(content + "\n");
                }
                // The color span covers the entries, from the end of title and desc to the end.
                ForegroundColorSpan listSpan = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.crimsonColor));
                // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would take the
                // color, while text inserted at listStart would not.
                builder.setSpan(listSpan, listStart, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // Logs where the color span begins, which equals listStart.
                LogUtils.log("convert()spanStart= " , builder.getSpanStart(listSpan) + "");
                helper.setText(R.id.content, builder);

                Glide.with(mContext)
                        .load(sender.getAvatar() + "?x-oss-process=image/resize,h_150")
                        .error(R.mipmap.default_head)
                        .placeholder(R.mipmap.default_head)
                        .into((ImageView) helper.getView(R.id.img));
                break;
        }
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        // Replaces any earlier listener, and passing null turns image taps off.
        this.listener = listener;
    }

    /**
     * Receives the image URL of the tapped picture message.
     */
    public interface OnImageClickListener {
        void onImageClick(String url);
    }
}
