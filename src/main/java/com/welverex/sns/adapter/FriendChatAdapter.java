/*
 * Binds chat messages to row views in a RecyclerView list, picking one of many layouts by each
 * item's integer type. The constructor registers each type code against a layout. convert then
 * formats the creation time, serialises the message payload to JSON once and switches on the same
 * type codes. Each branch re-reads that JSON as a MessageInfo with a concrete payload class
 * (image, burn-after-read, gift, voice, voice chat or video), fills the row's text and sizes, and
 * loads the sender's avatar and any picture through Glide. All image loading and dp conversion go
 * through the Activity passed in, and one Gson instance serves every bind.
 */
package com.welverex.sns.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.bean.BurnAfterReadBean;
import com.welverex.sns.bean.GiftSocketBean;
import com.welverex.sns.bean.MyCustomeChatBean;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.refoctbean.ImageBean;
import com.welverex.sns.refoctbean.VideoBean;
import com.welverex.sns.refoctbean.VoiceBean;
import com.welverex.sns.refoctbean.VoiceChatBean;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.ElapsedTimeFormatter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * getItemType of each bean selects both the layout registered in the constructor and the branch
 * taken in convert, so the two sets of codes have to change together.
 */
public class FriendChatAdapter extends BaseMultiItemQuickAdapter<MyCustomeChatBean, BaseViewHolder> {
    /**
     * Used as the Glide context, for dp-to-pixel conversion, and for the Resources that build the
     * rounded picture drawables.
     */
    private Activity activity;
    /**
     * One Gson is reused for every bind, both to serialise each message and to read it back with a
     * typed TypeToken.
     */
    Gson gson = new Gson();

    /**
     * The data list may be null, as the annotation allows, and is handed straight to the base
     * adapter.
     */
    public FriendChatAdapter(@Nullable List<MyCustomeChatBean> data, Activity activity) {
        super(data);
        this.activity = activity;
        // Each call pairs an item type code with a row layout. Types 7 and 17 are registered here
        // but have no branch in convert, so their rows only get the click listeners and the time
        // parsing.
        addItemType(0, R.layout.item_friend_chat_send_picture);
        addItemType(23, R.layout.item_user_friend_chat_send_text);
        addItemType(24, R.layout.item_anchor_friend_chat_send_text);
        addItemType(33, R.layout.item_user_friend_chat_receive_text);
        addItemType(34, R.layout.item_anchor_friend_chat_receive_text);
        addItemType(37, R.layout.item_user_friend_chat_send_voice);
        addItemType(38, R.layout.item_anchor_friend_chat_send_voice);
        addItemType(35, R.layout.item_user_friend_chat_receive_voice);
        addItemType(36, R.layout.item_anchor_friend_chat_receive_voice);
        addItemType(41, R.layout.item_user_friend_chat_voice_chat_result);
        addItemType(42, R.layout.item_anchor_friend_chat_voice_chat_result);
        addItemType(43, R.layout.item_user_friend_chat_receive_chat_result);
        addItemType(44, R.layout.item_anchor_friend_chat_receive_chat_result);
        addItemType(51, R.layout.item_user_friend_chat_send_video_detail);
        addItemType(52, R.layout.item_anchor_friend_chat_send_video_detail);
        addItemType(53, R.layout.item_user_friend_chat_receive_video_detail);
        addItemType(54, R.layout.item_anchor_friend_chat_receive_video_detail);
        addItemType(6, R.layout.item_friend_chat_send_burn_after_read);
        addItemType(7, R.layout.item_friend_chat_send_been_burned_icon);
        addItemType(8, R.layout.item_friend_chat_send_gift);
        addItemType(9, R.layout.item_friend_chat_send_privte_image_picture);
        addItemType(10, R.layout.item_friend_chat_receive_picture);
        addItemType(16, R.layout.item_friend_chat_receive_burn_after_read);
        addItemType(17, R.layout.item_friend_chat_receive_been_burned_icon);
        addItemType(18, R.layout.item_friend_chat_receive_gift);
        addItemType(19, R.layout.item_friend_chat_receive_privte_image);
    }

    /**
     * Runs each time a row is bound or rebound. The work before the switch is shared by every
     * type: create_at is parsed as a long, so a missing or non-numeric value throws
     * NumberFormatException out of convert before any view is filled.
     */
    @Override
    protected void convert(BaseViewHolder helper, MyCustomeChatBean item) {
        UserBaseBean userBaseBean = item.getFromUser();
        MyCustomeChatBean.MessageInfo messageInfo = item.getData();
        // Formatted once per bind, then written to R.id.time by each branch that fills its row.
        String time = ElapsedTimeFormatter.getInstance().formatTime(Long.parseLong(messageInfo.getCreate_at()));
        // The payload is turned back into JSON so that each branch can re-parse it with its own
        // TypeToken. That round trip gives the generic info field a concrete class such as
        // ImageBean or VoiceBean for that row.
        String infoStr = gson.toJson(messageInfo);
        // Taps on the avatar and on the content view are reported through the base adapter's
        // item-child click callback for every type. Voice rows also add R.id.rl_content further
        // down.
        helper.addOnClickListener(R.id.img);
        helper.addOnClickListener(R.id.content);
        switch (item.getItemType()) {
            case 0:
            case 9: {
                // Types 0 and 9 share this branch, and both read the payload as an image with
                // width, height and URL strings.
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<ImageBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<ImageBean> info = gson.fromJson(infoStr, messageType);
                ImageBean imageBean = info.getInfo();
                ImageView contentImg = (ImageView) helper.getView(R.id.content);
                String image_width = imageBean.getImage_width();
                String image_height = imageBean.getImage_height();
                // The params object is read before the try so it can still be reapplied when
                // sizing fails. The cast requires the content view's parent in these layouts to be
                // a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentImg.getLayoutParams();
                // Any failure in this block is swallowed: a null or non-numeric size, or a zero
                // dimension that makes the integer division throw. layoutParams then keeps
                // whatever size the recycled view last had.
                try {
                    int width = Integer.parseInt(image_width.trim());
                    int height = Integer.parseInt(image_height.trim());
                    // Integer division means only aspect ratios of 3 or more count as extreme. A
                    // 1000x300 picture gives 1000/300 = 3 and is forced to a fixed box. An 800x300
                    // picture gives 2 and is scaled instead.
                    if (width > height) {
                        // Very wide pictures get a fixed 141 by 56 dp box whatever their real
                        // size.
                        if (width / height > 2) {
                            width = DensityUtils.getInstance().dp2px(activity, 141f);
                            height = DensityUtils.getInstance().dp2px(activity, 56f);
                        } else {
                            // Scales to a 112 dp height and keeps the aspect ratio. With H as 112
                            // dp in pixels, an 800x300 picture gets width 800*H/300, about 2.67*H.
                            int heightDestValue = DensityUtils.getInstance().dp2px(activity, 112f);
                            width = (int) (width * heightDestValue * 1.0 / height);
                            height = DensityUtils.getInstance().dp2px(activity, 112f);
                        }
                    } else {
                        // Square and portrait pictures come here. A 300x1000 picture gives
                        // 1000/300 = 3 and gets the fixed 56 by 141 dp box.
                        if (height / width > 2) {
                            width = DensityUtils.getInstance().dp2px(activity, 56f);
                            height = DensityUtils.getInstance().dp2px(activity, 141f);
                        } else {
                            // Taller pictures under the ratio cutoff also end up 112 dp high. A
                            // 300x800 picture gets width 300*H/800 = 0.375*H. A 500x500 picture
                            // becomes H by H.
                            int heightDestValue = DensityUtils.getInstance().dp2px(activity, 112f);
                            width = (int) (width * heightDestValue * 1.0 / height);
                            height = DensityUtils.getInstance().dp2px(activity, 112f);
                        }
                    }
                    layoutParams.width = width;
                    layoutParams.height = height;
                } catch (Exception e) {

                }
                // This call sits outside the try. After a sizing failure it reapplies the view's
                // current params unchanged.
                contentImg.setLayoutParams(layoutParams);
                // Computed before the load and captured by the anonymous target below, which
                // rounds the corners by 4 dp.
                final int radius = DensityUtils.getInstance().dp2px(activity, 4f);
                // The target lets the base class set the plain bitmap first. It then replaces that
                // bitmap with a rounded drawable built from the same bitmap.
                Glide.with(activity).load(imageBean.image_url)
                        .asBitmap()
                        .into(new BitmapImageViewTarget(contentImg) {

                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                circularBitmapDrawable.setCornerRadius(radius);
                                contentImg.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                // A fixed image-processing query is appended to the avatar URL before Glide loads
                // it. Every branch below repeats this same avatar load.
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            // Burn-after-read rows read the payload as BurnAfterReadBean, and only its status is
            // used.
            case 6: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<BurnAfterReadBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<BurnAfterReadBean> info = gson.fromJson(infoStr, messageType);
                BurnAfterReadBean burnBean = info.getInfo();
                // Only the exact string "0" keeps the content visible. Any other status, null
                // included, hides the content and shows R.id.iv_burn_prompt. Both views are set on
                // each path, so a recycled row cannot keep the other state.
                if ("0".equals(burnBean.getStatus())) {
                    helper.getView(R.id.content).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_burn_prompt).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.content).setVisibility(View.GONE);
                    helper.getView(R.id.iv_burn_prompt).setVisibility(View.VISIBLE);
                }
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            // Gift rows read the payload as GiftSocketBean.DataBean and use its name and icon.
            case 8: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<GiftSocketBean.DataBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<GiftSocketBean.DataBean> info = gson.fromJson(infoStr, messageType);
                GiftSocketBean.DataBean giftBean = info.getInfo();
                // The gift name goes inside a fixed text prefix and brackets. Through string
                // concatenation, a null name appears as the text "null".
                helper.setText(R.id.content, "送出礼物【" + giftBean.getName() + "】");
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
                ImageView giftImg = (ImageView) helper.getView(R.id.iv_gift);
                // A bundled drawable is shown while the icon loads. The branch for type 18 loads
                // its icon without one.
                Glide.with(activity).load(giftBean.getIcon()).placeholder(R.drawable.gift_sport_car).into(giftImg);
            }
            break;
            // Types 10 and 19 use the same size rules as the branch for types 0 and 9. Here,
            // though, the params are read, changed and applied inside the try, so a failed parse
            // leaves the view's layout params untouched.
            case 10:
            case 19: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<ImageBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<ImageBean> info = gson.fromJson(infoStr, messageType);
                ImageBean imageBean = info.getInfo();
                ImageView contentImg = (ImageView) helper.getView(R.id.content);
                // A null width or height throws NullPointerException on trim. The catch below
                // absorbs it along with parse errors and division by a zero dimension.
                try {
                    String picWidth = imageBean.image_width;
                    String picHeight = imageBean.image_height;
                    int width = Integer.parseInt(picWidth.trim());
                    int height = Integer.parseInt(picHeight.trim());
                    if (width > height) {
                        if (width / height > 2) {
                            width = DensityUtils.getInstance().dp2px(activity, 141f);
                            height = DensityUtils.getInstance().dp2px(activity, 56f);
                        } else {
                            int heightDestValue = DensityUtils.getInstance().dp2px(activity, 112f);
                            width = (int) (width * heightDestValue * 1.0 / height);
                            height = DensityUtils.getInstance().dp2px(activity, 112f);
                        }
                    } else {
                        if (height / width > 2) {
                            width = DensityUtils.getInstance().dp2px(activity, 56f);
                            height = DensityUtils.getInstance().dp2px(activity, 141f);
                        } else {
                            int heightDestValue = DensityUtils.getInstance().dp2px(activity, 112f);
                            width = (int) (width * heightDestValue * 1.0 / height);
                            height = DensityUtils.getInstance().dp2px(activity, 112f);
                        }
                    }
                    RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) contentImg.getLayoutParams();
                    l.width = width;
                    l.height = height;
                    contentImg.setLayoutParams(l);
                } catch (Exception e) {

                }
                // Uses the same 4 dp rounding as the branch for types 0 and 9.
                final int radius = DensityUtils.getInstance().dp2px(activity, 4f);
                Glide.with(activity).load(imageBean.image_url).asBitmap().into(new BitmapImageViewTarget(contentImg) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(activity.getResources(), resource);//设置显示的图片
                        circularBitmapDrawable.setCornerRadius(radius);//设置图片圆角的半径大小
                        contentImg.setImageDrawable(circularBitmapDrawable);//显示图片
                    }
                });
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            // Follows the same status rule as type 6: "0" shows the content, and anything else
            // shows the burn prompt.
            case 16: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<BurnAfterReadBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<BurnAfterReadBean> info = gson.fromJson(infoStr, messageType);
                BurnAfterReadBean burnBean = info.getInfo();
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
                if ("0".equals(burnBean.getStatus())) {
                    helper.getView(R.id.content).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_burn_prompt).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.content).setVisibility(View.GONE);
                    helper.getView(R.id.iv_burn_prompt).setVisibility(View.VISIBLE);
                }
            }
            break;
            // Fills the same gift text and icon as type 8.
            case 18: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<GiftSocketBean.DataBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<GiftSocketBean.DataBean> info = gson.fromJson(infoStr, messageType);
                GiftSocketBean.DataBean giftBean = info.getInfo();
                helper.setText(R.id.content, "送出礼物【" + giftBean.getName() + "】");
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
                ImageView giftImg = (ImageView) helper.getView(R.id.iv_gift);
                // Loaded without a placeholder, unlike the branch for type 8.
                Glide.with(activity).load(giftBean.getIcon()).into(giftImg);
            }
            break;
            // Text rows take the message straight from the untyped payload, so no JSON round trip
            // is needed.
            case 23:
            case 24: {
                helper.setText(R.id.content, messageInfo.getMsg());
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            // Filled the same way as types 23 and 24, using their own registered layouts.
            case 33:
            case 34: {
                helper.setText(R.id.content, messageInfo.getMsg());
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            // In these voice rows the bubble width grows with the duration string read from
            // VoiceBean.
            case 35:
            case 36: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<VoiceBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<VoiceBean> info = gson.fromJson(infoStr, messageType);
                VoiceBean voiceBean = info.getInfo();
                RelativeLayout rlDistance = (RelativeLayout) helper.getView(R.id.rl_distance);
                String timeStr = voiceBean.getVoice_time();
                // Only NumberFormatException is caught. A non-numeric duration keeps the previous
                // width, but a null duration throws from trim out of convert. The cast requires
                // rl_distance's parent to be a LinearLayout.
                try {
                    LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) rlDistance.getLayoutParams();
                    int widthDestValue = DensityUtils.getInstance().dp2px(activity, 1f);
                    int widthStartValue = DensityUtils.getInstance().dp2px(activity, 39f);
                    // The width is 39 dp plus 1 dp per unit of duration: 10 gives 49 dp and 60
                    // gives 99 dp, each converted to pixels. No upper bound is applied.
                    int width = Integer.parseInt(timeStr.trim()) * widthDestValue + widthStartValue;
                    l.width = width;
                    rlDistance.setLayoutParams(l);
                } catch (NumberFormatException e) {

                }
                // The raw duration string is shown with a trailing mark appended.
                helper.setText(R.id.content, voiceBean.getVoice_time() + "″");
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
                // Only voice rows make rl_content clickable, so taps on the bubble reach the
                // item-child click callback.
                helper.addOnClickListener(R.id.rl_content);
            }
            break;
            // These use the same width formula with no try around it, so an empty or non-numeric
            // duration throws NumberFormatException out of convert.
            case 37:
            case 38: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<VoiceBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<VoiceBean> info = gson.fromJson(infoStr, messageType);
                VoiceBean voiceBean = info.getInfo();
                String timeStr = voiceBean.getVoice_time();
                RelativeLayout rlDistance = (RelativeLayout) helper.getView(R.id.rl_distance);
                LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) rlDistance.getLayoutParams();
                int widthDestValue = DensityUtils.getInstance().dp2px(activity, 1f);
                int widthStartValue = DensityUtils.getInstance().dp2px(activity, 39f);
                // Worked the same way: a duration of 5 gives 39 + 5 = 44 dp.
                int width = Integer.parseInt(timeStr.trim()) * widthDestValue + widthStartValue;
                l.width = width;
                rlDistance.setLayoutParams(l);
                helper.setText(R.id.content, voiceBean.getVoice_time() + "″");
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
                helper.addOnClickListener(R.id.rl_content);
            }
            break;
            // Reads VoiceChatBean and shows only its message text. The branch for 43 and 44 below
            // is identical apart from its layouts.
            case 41:
            case 42: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<VoiceChatBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<VoiceChatBean> info = gson.fromJson(infoStr, messageType);
                VoiceChatBean voiceChatBean = info.getInfo();
                String message = voiceChatBean.getMessage();
                helper.setText(R.id.content, message);
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            case 43:
            case 44: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<VoiceChatBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<VoiceChatBean> info = gson.fromJson(infoStr, messageType);
                VoiceChatBean voiceChatBean = info.getInfo();
                String message = voiceChatBean.getMessage();
                helper.setText(R.id.content, message);
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            // Reads VideoBean and shows only its message text. The branch for 53 and 54 repeats
            // this.
            case 51:
            case 52: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<VideoBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<VideoBean> info = gson.fromJson(infoStr, messageType);
                VideoBean videoBean = info.getInfo();
                String message = videoBean.getMessage();
                helper.setText(R.id.content, message);
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            case 53:
            case 54: {
                Type messageType = new TypeToken<MyCustomeChatBean.MessageInfo<VideoBean>>() {
                }.getType();
                MyCustomeChatBean.MessageInfo<VideoBean> info = gson.fromJson(infoStr, messageType);
                VideoBean videoBean = info.getInfo();
                String message = videoBean.getMessage();
                helper.setText(R.id.content, message);
                ImageView headImg = (ImageView) helper.getView(R.id.img);
                Glide.with(activity).load(userBaseBean.getAvatar() + "?x-oss-process=image/resize,h_150").into(headImg);
                helper.setText(R.id.time, time);
            }
            break;
            // Unlisted types, including 7 and 17, land here with only the click listeners and time
            // parsing done above.
            default:
                break;
        }
    }
}
