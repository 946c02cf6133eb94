package com.welverex.sns.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.GameGiftSocketBean;
import com.welverex.sns.bean.GiftBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.view.GiftItemView;
import com.welverex.sns.view.GiftSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播间礼物: 礼物面板 (选礼物、赠送、余额、充值), 收到礼物时的横幅和大礼物特效
 */
public class GiftManager {

    private final Activity activity;
    private final String roomId;
    private final String toUid;
    private final List<GiftBean> giftList = new ArrayList<>();
    private final Dialog panel;
    private final View panelView;
    private final GiftAdapter adapter = new GiftAdapter();
    private final TextView balanceText;
    private boolean gameRoom;
    private GiftItemView topGiftView;
    private GiftItemView bottomGiftView;
    private GiftSurfaceView giftSurfaceView;
    private GiftSlideListener slideListener;
    private GiftTextListener textListener;
    private int shownCount;
    private GiftBean selected;

    public GiftManager(Activity activity, String roomId, String toUid) {
        this.activity = activity;
        this.roomId = roomId;
        this.toUid = toUid;
        panel = new Dialog(activity, R.style.MyDialogStyle);
        panelView = View.inflate(activity, R.layout.dialog_gift_panel, null);
        panel.setContentView(panelView);
        panel.getWindow().setGravity(Gravity.BOTTOM);
        panel.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.getWindow().setDimAmount(0f);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (slideListener != null) {
                    slideListener.onDismiss();
                }
            }
        });
        balanceText = panel.findViewById(R.id.gift_balance_tv);
        GridView grid = panel.findViewById(R.id.gift_gv);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = giftList.get(position);
            }
        });
        panel.findViewById(R.id.gift_recharge_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideListener != null) {
                    slideListener.onRecharge();
                }
            }
        });
        panel.findViewById(R.id.gift_send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift();
            }
        });
    }

    /**
     * 游戏直播间的礼物走游戏房间的赠送接口
     */
    public void setGameRoom(boolean gameRoom) {
        this.gameRoom = gameRoom;
    }

    public void setGiftViews(GiftItemView topGiftView, GiftItemView bottomGiftView, GiftSurfaceView giftSurfaceView) {
        this.topGiftView = topGiftView;
        this.bottomGiftView = bottomGiftView;
        this.giftSurfaceView = giftSurfaceView;
    }

    public void setGiftSlideListener(GiftSlideListener listener) {
        slideListener = listener;
    }

    public void setGiftTextListener(GiftTextListener listener) {
        textListener = listener;
    }

    /**
     * 加载礼物列表
     */
    public void init() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "50");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                BaseListBean<GiftBean> bean = new Gson().fromJson((String) json, new TypeToken<BaseListBean<GiftBean>>() {
                }.getType());
                if ("0".equals(bean.getCode()) && bean.getData().getList() != null) {
                    giftList.clear();
                    giftList.addAll(bean.getData().getList());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Object throwable) {
            }
        }, "post", params, "api/Room.Gift/lists");
        refreshBalance();
    }

    public void showGiftPanel(boolean gameRunning) {
        refreshBalance();
        panel.show();
    }

    public int getGiftPanelHeight() {
        panelView.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return panelView.getMeasuredHeight();
    }

    /**
     * 收到的礼物轮流显示在上下两条横幅上
     */
    public void showGift(GameGiftSocketBean gift) {
        String name = "";
        for (GiftBean bean : giftList) {
            if (bean.getRequestId().equals(gift.getGift_id())) {
                name = bean.getName();
            }
        }
        String text = activity.getString(R.string.gift_show_text, gift.getNickname(), name) + " x" + gift.getGift_times();
        (shownCount++ % 2 == 0 ? topGiftView : bottomGiftView).show(text);
    }

    public List<GiftBean> getGiftList() {
        return giftList;
    }

    public void playGiftEffect(GiftBean gift) {
        giftSurfaceView.play(gift.getIcon());
    }

    /**
     * 余额以 SpUtils 的 coinNum 为准
     */
    public void refreshBalance() {
        String coin = SpUtils.getInstance().getString("coinNum", "0");
        balanceText.setText(activity.getString(R.string.charge_balance_text, coin));
        if (textListener != null) {
            textListener.onTextChange(coin);
        }
    }

    private void sendGift() {
        if (selected == null) {
            ToastUtils.show(activity, activity.getString(R.string.gift_choose_text));
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        params.put("gift_id", selected.getRequestId());
        params.put("num", "1");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object json) {
                JsonObject reply = new Gson().fromJson((String) json, JsonObject.class);
                String code = reply.get("code").getAsString();
                if ("0".equals(code)) {
                    SpUtils.getInstance().putString("coinNum", reply.getAsJsonObject("data").get("coin").getAsString());
                    refreshBalance();
                } else if ("1004".equals(code) && slideListener != null) {
                    slideListener.onRecharge();
                } else {
                    ToastUtils.show(activity, reply.get("msg").getAsString());
                }
            }

            @Override
            public void onFail(Object throwable) {
            }
        }, "post", params, gameRoom ? "game/Room/sendGift" : "api/Room.Gift/send");
    }

    private class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftList.size();
        }

        @Override
        public Object getItem(int position) {
            return giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.gift_panel_item, null);
            }
            GiftBean gift = giftList.get(position);
            Glide.with(activity).load(gift.getIcon()).into((ImageView) convertView.findViewById(R.id.gift_icon_img));
            ((TextView) convertView.findViewById(R.id.gift_name_tv)).setText(gift.getName());
            ((TextView) convertView.findViewById(R.id.gift_coin_tv)).setText(gift.getCoin());
            return convertView;
        }
    }

    public interface GiftSlideListener {
        void onDismiss();

        void onRecharge();
    }

    public interface GiftTextListener {
        void onTextChange(String coinLeft);
    }
}
