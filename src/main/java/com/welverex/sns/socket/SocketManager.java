/*
 * Keeps one WebSocket connection to the IM server, logs in over it, keeps it alive and turns each
 * incoming JSON frame into a typed bean posted on EventBus for screens to pick up. connect builds
 * the ws URL from ConfigManager and subscribes. On open, the socket login is sent, a ping loop
 * starts and a SocketStatus of "1" is posted. handleMessage reads the "type" field first, then
 * parses the same text again with the payload class that matches it. A single Handler runs two
 * repeating Runnables, a 10-second ping and a 5-second room heartbeat that also posts to an HTTP
 * endpoint, and disconnect cancels both along with the subscription.
 */
package com.welverex.sns.socket;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dhh.rxlifecycle2.RxLifecycle;
import com.dhh.websocket.Config;
import com.dhh.websocket.RxWebSocket;
import com.dhh.websocket.WebSocketSubscriber;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.MyApplication;
import com.welverex.sns.activity.LoginActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.CallCancelBean;
import com.welverex.sns.bean.DanMuBean;
import com.welverex.sns.bean.GameGiftSocketBean;
import com.welverex.sns.bean.GameLivePopBean;
import com.welverex.sns.bean.GameMessageSocketBean;
import com.welverex.sns.bean.GiftSocketBean;
import com.welverex.sns.bean.JoinRoomSocketBean;
import com.welverex.sns.bean.LeaveRoomSocketBean;
import com.welverex.sns.bean.LiveCallBean;
import com.welverex.sns.bean.LiveCloseSocketBean;
import com.welverex.sns.bean.LiveGameCloseSocketBean;
import com.welverex.sns.bean.LiveHeartBean;
import com.welverex.sns.bean.LotteryBroadCast;
import com.welverex.sns.bean.MatchCountBean;
import com.welverex.sns.bean.MatchSuccessInfo;
import com.welverex.sns.bean.MessageSocketBean;
import com.welverex.sns.bean.SendGameSocketBean;
import com.welverex.sns.bean.SendRoomHeartFailEvent;
import com.welverex.sns.bean.SendSocketLoginBean;
import com.welverex.sns.bean.SocketBaseBean;
import com.welverex.sns.bean.SocketStatus;
import com.welverex.sns.bean.UnReadMsgUpdateEvent;
import com.welverex.sns.bean.VideoCallBroadCast;
import com.welverex.sns.bean.WxRecommendBean;
import com.welverex.sns.bean.socket_bean.LotteryBean;
import com.welverex.sns.bean.socket_bean.PictureBurnSocketBean;
import com.welverex.sns.bean.socket_bean.RecommendBean;
import com.welverex.sns.bean.socket_bean.SystemMessageSocketBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ConfigManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;
import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; all state below belongs to the one instance returned by getInstance.
 */
public class SocketManager {
    /**
     * Set on the first getInstance call and never cleared, so connect, send and the heart tasks
     * all share one Handler, Gson and status object.
     */
    private static SocketManager instance;

    /**
     * Created in the constructor without a Looper argument, so it binds to the Looper of the
     * thread that first calls getInstance, and the ping and room heartbeat tasks run on that
     * thread.
     */
    private Handler handler;
    /**
     * One parser serves the outgoing login JSON, every incoming frame and the HTTP heartbeat
     * replies.
     */
    private Gson gson;

    /**
     * Set by connect. send and sendLogin address RxWebSocket by this exact string, so it stays
     * null until connect gets past its empty-value check.
     */
    private String url;

    /**
     * One reused object: onOpen sets "1" and onReconnect sets "2" before posting it, so
     * subscribers receive the same instance each time and read its current value.
     */
    private SocketStatus status;

    /**
     * Created on the first startRoomHeart and reused, so only one room heartbeat runs at a time; a
     * new room id replaces the old one.
     */
    private RoomHeartTask roomHeartTask;

    /**
     * Created on the first startPing and kept, so onClose and later startPing calls can remove the
     * pending posting by identity.
     */
    private PingTask pingTask;

    /**
     * Kept so disconnect can dispose the subscription made in connect.
     */
    private WebSocketSubscriber socketSubscriber;

    private SocketManager() {
        gson = new Gson();
        handler = new Handler();

        status = new SocketStatus();
    }

    /**
     * Not synchronized; calls are expected from the thread that owns the Handler.
     */
    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /*
    连接
     */
    public void connect(Activity activity) {
        String imBackUpDomain = ConfigManager.getInstance().getString("imBackUpDomain","im.example");
        String backUpPort = ConfigManager.getInstance().getString("backUpPort",String.valueOf(8283));
        if(TextUtils.isEmpty(imBackUpDomain) || TextUtils.isEmpty(backUpPort)){
            return;
        }
        url = "ws://"+imBackUpDomain+":"+backUpPort;
        // The config is global to RxWebSocket; with this setting a dropped connection is retried
        // every 2 seconds and onReconnect fires for each attempt.
        RxWebSocket.setConfig(new Config.Builder().setShowLog(false).setReconnectInterval(2, TimeUnit.SECONDS).build());
        // bindToLifecycle ties the subscription to the given Activity, so it is disposed when that
        // Activity reaches its matching end event, apart from any call to disconnect.
        socketSubscriber = RxWebSocket.get(url)
                .compose(RxLifecycle.with(activity).bindToLifecycle())
                .subscribeWith(new WebSocketSubscriber() {
                    @Override
                    public void onOpen(@NonNull WebSocket response) {
                        LogUtils.log("MyWebSocket", "onOpen:");
                        // Login goes first so the server can identify the user before pings
                        // arrive. sendLogin does nothing when uid or token is missing, but the
                        // ping loop is still scheduled.
                        sendLogin();
                        startPing();
                        // "1" is set only after login and ping are under way, so a subscriber
                        // seeing it can already send frames.
                        status.setStatus("1");
                        EventBus.getDefault().post(status);
                    }

                    @Override
                    public void onMessage(@NonNull String message) {
                        // Any exception thrown while parsing or dispatching one frame, such as a
                        // missing type or a null payload, is caught here so the subscriber keeps
                        // receiving later frames.
                        try {
                            handleMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Binary frames are ignored; every message this class handles arrives as text
                    // JSON.
                    @Override
                    public void onMessage(@NonNull ByteString bytes) {

                    }

                    @Override
                    protected void onReconnect() {
                        LogUtils.log("MyWebSocket", "重连:");

                        status.setStatus("2");
                        EventBus.getDefault().post(status);
                    }

                    @Override
                    protected void onClose() {
                        LogUtils.log("MyWebSocket", "onClose:");
                        // Only the ping is cancelled on close; a running room heartbeat keeps its
                        // schedule until stopRoomHeart or disconnect.
                        if (pingTask != null) {
                            handler.removeCallbacks(pingTask);
                        }
                    }
                });
    }

    /*
   开始channel Ping
    */
    private void startPing() {
        // The task is created once and reused, so removeCallbacks below can find an earlier
        // posting of it.
        if (pingTask == null) {
            pingTask = new PingTask();
        }
        // Clearing any pending ping first keeps a second onOpen from starting an overlapping loop;
        // the first ping goes out 10 seconds after open.
        handler.removeCallbacks(pingTask);
        handler.postDelayed(pingTask, 10 * 1000);
    }

    /*
    发起登录
     */
    private void sendLogin() {
        // Credentials come from SpUtils. With either one missing, nothing is sent and the
        // connection stays without a login.
        String uid = SpUtils.getInstance().getString("user_uid", "");
        String token = SpUtils.getInstance().getString("user_token", "");
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return;
        }
        // Gson serializes this into a frame of type "connect.login" carrying uid and token under
        // data.
        SendSocketLoginBean sendSocketLoginBean = new SendSocketLoginBean("connect.login", new SendSocketLoginBean.DataBean(uid, token));
        String json = gson.toJson(sendSocketLoginBean);
        RxWebSocket.send(url, json);
    }

    /*
    处理Socket消息
     */
    private void handleMessage(String message) {

        // This first parse uses the raw SocketBaseBean only to read the type. Each case below
        // re-parses the whole message with a TypeToken so the data field gets its concrete class.
        SocketBaseBean socketBaseBean = gson.fromJson(message, SocketBaseBean.class);
        // A type with no matching case falls out of the switch and the frame is dropped without
        // any event.
        switch (socketBaseBean.getType()) {
            case "connect.login_error":
                Type loginErrorType = new TypeToken<SocketBaseBean<BaseBean>>() {
                }.getType();
                SocketBaseBean<BaseBean> loginErrorBean = gson.fromJson(message, loginErrorType);
                BaseBean baseBean = loginErrorBean.getData();
                if (baseBean != null) {
                    // Only code "400" sends the user back to LoginActivity; other login error
                    // codes are ignored.
                    if ("400".equals(baseBean.getCode())) {
                        Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
                        // NEW_TASK is needed because the start comes from the application context,
                        // and CLEAR_TASK removes the existing back stack so no earlier screen
                        // remains under the login screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MyApplication.getContext().startActivity(intent);
                    }
                }
                break;

            case "live.create":
            case "live.create_by_call":
                Type matchLivesType = new TypeToken<SocketBaseBean<MatchSuccessInfo>>() {
                }.getType();
                SocketBaseBean<MatchSuccessInfo> matchLiveBean = gson.fromJson(message, matchLivesType);
                MatchSuccessInfo matchSuccessInfo = matchLiveBean.getData();
                // The match info is posted even if its inner data is null; the room heartbeat
                // starts only when that inner data exists to supply a room id.
                EventBus.getDefault().post(matchSuccessInfo);
                if (matchSuccessInfo.getData() != null) {
                    startRoomHeart(matchSuccessInfo.getData().getRoomId());
                }
                break;

            case "live.heart":
                Type liveHeartType = new TypeToken<SocketBaseBean<LiveHeartBean>>() {
                }.getType();
                SocketBaseBean<LiveHeartBean> liveHeartBean = gson.fromJson(message, liveHeartType);
                LiveHeartBean liveHeart = liveHeartBean.getData();
                if (liveHeart != null) {
                    EventBus.getDefault().post(liveHeart);
                }
                break;

            case "live.close":
                Type liveCloseType = new TypeToken<SocketBaseBean<LiveCloseSocketBean>>() {
                }.getType();
                SocketBaseBean<LiveCloseSocketBean> liveCloseBean = gson.fromJson(message, liveCloseType);
                LiveCloseSocketBean liveClose = liveCloseBean.getData();
                if (liveClose != null) {
                    EventBus.getDefault().post(liveClose);
                }
                break;

            case "gift.send":
                Type giftType = new TypeToken<SocketBaseBean<GiftSocketBean>>() {
                }.getType();
                SocketBaseBean<GiftSocketBean> giftBean = gson.fromJson(message, giftType);
                GiftSocketBean giftSocketBean = giftBean.getData();
                EventBus.getDefault().post(giftSocketBean);
                break;

            case "message.send":
            case "message_send_custom_faq":
                Type messageType = new TypeToken<SocketBaseBean<MessageSocketBean>>() {
                }.getType();
                SocketBaseBean<MessageSocketBean> messageBean = gson.fromJson(message, messageType);
                // Unlike the other cases, the whole wrapper is posted rather than its data, so
                // subscribers must listen for SocketBaseBean. An UnReadMsgUpdateEvent follows so
                // unread counters refresh.
                EventBus.getDefault().post(messageBean);
                UnReadMsgUpdateEvent event = new UnReadMsgUpdateEvent();
                EventBus.getDefault().post(event);
                break;

            case "live.call":
                Type liveCallType = new TypeToken<SocketBaseBean<LiveCallBean>>() {
                }.getType();
                SocketBaseBean<LiveCallBean> liveCallBean = gson.fromJson(message, liveCallType);
                LiveCallBean liveCall = liveCallBean.getData();
                EventBus.getDefault().post(liveCall);
                break;
            case "live.cancel":
            case "live.refuse":
                Type callCancelType = new TypeToken<SocketBaseBean<CallCancelBean>>() {
                }.getType();
                SocketBaseBean<CallCancelBean> callCancelBean = gson.fromJson(message, callCancelType);
                CallCancelBean callCancel = callCancelBean.getData();
                EventBus.getDefault().post(callCancel);
                break;

            case "message.burn":
                Type pictureType = new TypeToken<SocketBaseBean<PictureBurnSocketBean>>() {
                }.getType();
                SocketBaseBean<PictureBurnSocketBean> pictureBean = gson.fromJson(message, pictureType);
                PictureBurnSocketBean pictureSocketBean = pictureBean.getData();
                EventBus.getDefault().post(pictureSocketBean);
                break;

            case "recommend.video":
                Type recommendBeanType = new TypeToken<SocketBaseBean<RecommendBean>>() {
                }.getType();
                SocketBaseBean<RecommendBean> recommendBean = gson.fromJson(message, recommendBeanType);
                RecommendBean recommend = recommendBean.getData();
                EventBus.getDefault().post(recommend);
                break;

            case "activity.lottery":
                Type lotteryType = new TypeToken<SocketBaseBean<LotteryBean>>() {
                }.getType();
                SocketBaseBean<LotteryBean> lotteryBean = gson.fromJson(message, lotteryType);
                // Two levels of getData are followed. If either is missing, the exception is
                // caught in onMessage, and both the save and the post are skipped.
                LotteryBean.DataBean lottery = lotteryBean.getData().getData();
                // The lottery url is stored before posting so later screens can read it from
                // SpUtils.
                SpUtils.getInstance().putString("lottery_url", lottery.getUrl());
                EventBus.getDefault().post(lottery);
                break;

            case "system.msg":
                Type systemMesType = new TypeToken<SocketBaseBean<SystemMessageSocketBean>>() {
                }.getType();
                SocketBaseBean<SystemMessageSocketBean> systemMessageBean = gson.fromJson(message, systemMesType);
                SystemMessageSocketBean systemMessage = systemMessageBean.getData();
                EventBus.getDefault().post(systemMessage);
                // System messages also count toward unread, so the same refresh event follows.
                UnReadMsgUpdateEvent systemMesEvent = new UnReadMsgUpdateEvent();
                EventBus.getDefault().post(systemMesEvent);
                break;
            case "recommend.wx":
                Type recommendWXType = new TypeToken<SocketBaseBean<WxRecommendBean>>() {
                }.getType();
                SocketBaseBean<WxRecommendBean> wxRecommendBean = gson.fromJson(message, recommendWXType);
                WxRecommendBean wnRecommend = wxRecommendBean.getData();
                EventBus.getDefault().post(wnRecommend);
                break;
            case "match.count":
                Type matchCountType = new TypeToken<SocketBaseBean<MatchCountBean>>() {
                }.getType();
                SocketBaseBean<MatchCountBean> matchCountBean = gson.fromJson(message, matchCountType);
                MatchCountBean matchCount = matchCountBean.getData();
                EventBus.getDefault().post(matchCount);
                break;
            case "game.send":
                Type gameSendResultType = new TypeToken<SocketBaseBean<SendGameSocketBean>>() {
                }.getType();
                SocketBaseBean<SendGameSocketBean> sendGameSocketBean = gson.fromJson(message, gameSendResultType);
                SendGameSocketBean gameSocketBean = sendGameSocketBean.getData();
                EventBus.getDefault().post(gameSocketBean);
                break;
            case "livegame.join":
                Type joinlivegame = new TypeToken<SocketBaseBean<JoinRoomSocketBean>>() {
                }.getType();
                SocketBaseBean<JoinRoomSocketBean> joinRoomSocketBeanSend = gson.fromJson(message, joinlivegame);
                JoinRoomSocketBean joinRoomSocket = joinRoomSocketBeanSend.getData();

                EventBus.getDefault().post(joinRoomSocket);
                break;
            case "livegame.leave":
                Type leavelivegame = new TypeToken<SocketBaseBean<LeaveRoomSocketBean>>() {
                }.getType();
                SocketBaseBean<LeaveRoomSocketBean> leaveRoomSocketBeanSend = gson.fromJson(message, leavelivegame);
                LeaveRoomSocketBean leaveRoomSocket = leaveRoomSocketBeanSend.getData();

                EventBus.getDefault().post(leaveRoomSocket);
                break;
            // Recognised, but produces no event.
            case "livegame.start":
                break;

            case "livegame.close":
                Type liveGameCloseType = new TypeToken<SocketBaseBean<LiveGameCloseSocketBean>>() {
                }.getType();
                SocketBaseBean<LiveGameCloseSocketBean> liveGameCloseBean = gson.fromJson(message, liveGameCloseType);
                LiveGameCloseSocketBean liveGameClose = liveGameCloseBean.getData();
                if (liveGameClose != null) {
                    EventBus.getDefault().post(liveGameClose);
                }
                break;
            case "livegame.message":
                // Logs the untyped data before the typed parse. If data is absent, toString throws
                // and onMessage's catch skips the frame.
                LogUtils.log("parseSocketMessage()", socketBaseBean.getData().toString());
                Type liveGameMessageType = new TypeToken<SocketBaseBean<GameMessageSocketBean>>() {
                }.getType();
                SocketBaseBean<GameMessageSocketBean> liveGameMessageBean = gson.fromJson(message, liveGameMessageType);
                GameMessageSocketBean liveGameMessage = liveGameMessageBean.getData();
                EventBus.getDefault().post(liveGameMessage);

                break;
            case "livegame.barrage":
                Type DanMuType = new TypeToken<SocketBaseBean<DanMuBean>>() {
                }.getType();
                SocketBaseBean<DanMuBean> danMuBeanSocketBaseBean = gson.fromJson(message, DanMuType);
                DanMuBean danMuBean = danMuBeanSocketBaseBean.getData();

                EventBus.getDefault().post(danMuBean);
                break;
            case "channel.broadcast":
                Type broadcastType = new TypeToken<SocketBaseBean<VideoCallBroadCast>>() {
                }

                        .getType();
                SocketBaseBean<VideoCallBroadCast> broadcastBean = gson.fromJson(message, broadcastType);
                VideoCallBroadCast broadCast = broadcastBean.getData();
                EventBus.getDefault().post(broadCast);
                break;

            case "livegame.gift":

                Type GameGiftBeanType = new TypeToken<SocketBaseBean<GameGiftSocketBean>>() {
                }
                        .getType();
                SocketBaseBean<GameGiftSocketBean> gameGiftBeanBean = gson.fromJson(message, GameGiftBeanType);
                GameGiftSocketBean gameGiftbrc = gameGiftBeanBean.getData();
                EventBus.getDefault().post(gameGiftbrc);
                break;
            case "livegame.popularity":
                Type hot = new TypeToken<SocketBaseBean<GameLivePopBean>>() {
                }
                        .getType();
                SocketBaseBean<GameLivePopBean> hotBeanBean = gson.fromJson(message, hot);
                GameLivePopBean gameLivePopBean = hotBeanBean.getData();
                EventBus.getDefault().post(gameLivePopBean);
                break;
            case "global.broadcast":
                Type lotteryBroadcastType = new TypeToken<SocketBaseBean<LotteryBroadCast>>() {
                }
                        .getType();
                SocketBaseBean<LotteryBroadCast> lotteryBroadcastBean = gson.fromJson(message, lotteryBroadcastType);
                LotteryBroadCast lotteryBroadCast = lotteryBroadcastBean.getData();
                EventBus.getDefault().post(lotteryBroadCast);
                break;

        }
    }



    /**
     * Reassigning the id and reposting with post rather than postDelayed sends the first heartbeat
     * for the new room on the next Handler turn, then every 5 seconds from RoomHeartTask.run.
     */
    public void startRoomHeart(String roomId) {
        if (roomHeartTask == null) {
            roomHeartTask = new RoomHeartTask();
        }
        roomHeartTask.setRoomId(roomId);
        // Removing first keeps two chains of the same Runnable from running at once and doubling
        // the heartbeat rate.
        handler.removeCallbacks(roomHeartTask);
        handler.post(roomHeartTask);
    }

    public void stopRoomHeart(String roomId) {
        // Stops only when the given id matches the current one, so a late stop for an earlier room
        // cannot cancel the heartbeat of the room now active. roomId must be non-null because
        // equals is called on it.
        if (roomHeartTask == null ||
                !roomId.equals(roomHeartTask.getRoomId())) {
            return;
        }
        handler.removeCallbacks(roomHeartTask);
    }

    private void sendHeartbeat(String roomId) {
        //发送socket心跳
        JSONObject json = new JSONObject();
        JSONObject jData = new JSONObject();
        try {
            // Builds a frame of the form {"type":"live.heart","data":{"room_id":roomId}}.
            json.put("type", "live.heart");
            jData.put("room_id", roomId);
            json.put("data", jData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json.toString());

        //发送http心跳
        HashMap map = new HashMap<>();
        // The same room id also goes out as an HTTP POST to api/Room.Live/heart, independent of
        // the socket's state.
        map.put("room_id", roomId);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object obj) {
                // A network failure and a reply whose code is not "0" both raise
                // SendRoomHeartFailEvent; a successful heartbeat posts nothing.
                EventBus.getDefault().post(new SendRoomHeartFailEvent());
            }

            @Override
            public void onSuccess(Object obj) {
                // The reply is cast to String before parsing, so the callback must deliver the raw
                // body text.
                BaseBean baseBean = gson.fromJson((String) obj, BaseBean.class);
                if (!"0".equals(baseBean.getCode())) {
                    EventBus.getDefault().post(new SendRoomHeartFailEvent());
                }
            }
        }, "post", map, "api/Room.Live/heart");
    }

    /**
     * Any exception from RxWebSocket is printed and swallowed, so callers get no signal that a
     * frame was not sent.
     */
    public void send(String msg) {
        try {
            RxWebSocket.send(url, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        if (socketSubscriber != null) {
            socketSubscriber.dispose();
        }
        // Passing null removes every pending Runnable and message on this Handler, which stops
        // both the ping and the room heartbeat.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Rereads uid and token on each run. Once either is gone, the loop ends on its next turn and
     * restarts only through startPing on a later onOpen.
     */
    class PingTask implements Runnable {
        @Override
        public void run() {
            String uid = SpUtils.getInstance().getString("user_uid", "");
            String token = SpUtils.getInstance().getString("user_token", "");
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                return;
            }
            send("{\"type\":\"connect.ping\"}");
            // Posting itself again after each send keeps the 10-second chain going until
            // removeCallbacks or missing credentials end it.
            handler.postDelayed(this, 10 * 1000);
        }
    }

    /**
     * Holds the room id of the one active heartbeat. run sends it and reposts itself every 5
     * seconds, and setRoomId can change the id between runs.
     */
    class RoomHeartTask implements Runnable {
        private String roomId;

        public RoomHeartTask() {
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomId() {
            return roomId;
        }

        @Override
        public void run() {
            sendHeartbeat(roomId);
            handler.postDelayed(this, 5 * 1000);
        }
    }
}
