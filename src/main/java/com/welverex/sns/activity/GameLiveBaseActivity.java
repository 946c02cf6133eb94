/*
 * Runs a live room screen with a three-area card betting game on top of the video, chat list,
 * online-user strip, gifts and danmaku. A handler binds a socket service two seconds after setup.
 * Once connected, the client logs in and registers listeners that store each round's cards, bull
 * types, winning area, balance and result in shared fields. The serverTime message drives the
 * round: it starts countdowns, resets the panel at second 1, and at the configured bet time starts
 * a timed reveal and settlement. EventBus subscribers update chat, users, gifts and popularity,
 * and onDestroy ends timers, handlers, views and the socket.
 */
package com.welverex.sns.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.goav.socket.client.GameSocketClient;
import com.goav.socket.im.GameSocketService;
import com.goav.socket.im.IMSocketService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.beautifulgame.a.GameConfig;
import com.king.beautifulgame.a.GameConfigHolder;
import com.king.beautifulgame.b.PokerCard;
import com.welverex.sns.MyApplication;
import com.welverex.sns.R;
import com.welverex.sns.adapter.LiveMessageAdapter;
import com.welverex.sns.adapter.UserListAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.AddAttentionEvent;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.ChargePackageBean;
import com.welverex.sns.bean.DanMuBean;
import com.welverex.sns.bean.GameGiftSocketBean;
import com.welverex.sns.bean.GameLivePopBean;
import com.welverex.sns.bean.GameMessageSocketBean;
import com.welverex.sns.bean.GiftBean;
import com.welverex.sns.bean.JoinRoomSocketBean;
import com.welverex.sns.bean.LeaveRoomSocketBean;
import com.welverex.sns.bean.LiveGameCloseSocketBean;
import com.welverex.sns.bean.LiveIMMsg;
import com.welverex.sns.bean.OnlinUserBean;
import com.welverex.sns.bean.SocketStatus;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.game.data.GameCardTurnUtils;
import com.welverex.sns.game.data.bean.GameBetResult;
import com.welverex.sns.game.data.bean.GameOpenCard;
import com.welverex.sns.game.data.bean.GameRespLogin;
import com.welverex.sns.game.data.bean.GameRespPeopleFill;
import com.welverex.sns.game.data.bean.GameRespResult;
import com.welverex.sns.game.data.bean.GameRespServerTime;
import com.welverex.sns.game.data.bean.GameRespUserFill;
import com.welverex.sns.game.data.bean.GameWebSocketBet;
import com.welverex.sns.game.data.bean.GameWebSocketLogin;
import com.welverex.sns.game.data.bean.GameWinBean;
import com.welverex.sns.game.data.bean.GameWinDanMuResult;
import com.welverex.sns.game.data.hepler.TextHelper;
import com.welverex.sns.game.data.listener.PlayUiInterface;
import com.welverex.sns.game.data.presenter.PlayerPresenter;
import com.welverex.sns.game.data.view.DanmakuGameWinStyle;
import com.welverex.sns.game.data.view.DanmakuHelper;
import com.welverex.sns.game.data.view.LiveGameHisDialog;
import com.welverex.sns.game.data.view.RuleGameDialog;
import com.welverex.sns.game.data.websocket.impl.GameResultImpl;
import com.welverex.sns.game.data.websocket.impl.WsResponseListener;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.DanmakuManager;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.DrawerHelper;
import com.welverex.sns.utils.GiftManager;
import com.welverex.sns.utils.LogUtils;
import com.welverex.sns.utils.ScreenUtils;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.view.ChargeDialog;
import com.welverex.sns.view.CircleImageView;
import com.welverex.sns.view.CustomToast;
import com.welverex.sns.view.GiftItemView;
import com.welverex.sns.view.GiftSurfaceView;
import com.welverex.sns.view.GradeView;
import com.welverex.sns.view.LiveGameDollDialog;
import com.welverex.sns.view.MaxListView;
import com.tencent.rtmp.ui.TXCloudVideoView;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract base. Subclasses implement onSocketReady, onLiveClosed and updateFollowState, and
 * should override getGameType: gameType is compared with equals in releaseSocket and in the login
 * handler, and the default here returns null. Taps on the three bet areas and the four chips
 * arrive through onClick, because this class is registered as their listener in initListeners.
 */
public abstract class GameLiveBaseActivity extends BaseActivity implements View.OnClickListener, PlayUiInterface {
    public ImageView pkGameHistoryBtn;
    private RelativeLayout pokerPress1Btn;
    private RelativeLayout pokerPress2Btn;
    private RelativeLayout pokerPress3Btn;
    public ImageView bet20Img;
    public ImageView bet100Img;
    public ImageView bet1000Img;
    public ImageView bet10000Img;
    private TextView personCoinText1;
    private TextView personCoinText2;
    private TextView personCoinText3;
    private TextView myCoinText1;
    private TextView myCoinText2;
    private TextView myCoinText3;
    private RelativeLayout pokerLayout1_1;
    private RelativeLayout pokerLayout1_2;
    private RelativeLayout pokerLayout1_3;
    private RelativeLayout pokerLayout1_4;
    private RelativeLayout pokerLayout1_5;

    private ImageView pokerTopImg1_1;
    private ImageView pokerTopImg1_2;
    private ImageView pokerTopImg1_3;
    private ImageView pokerTopImg1_4;
    private ImageView pokerTopImg1_5;
    private ImageView pokerBottomImg1_1;
    private ImageView pokerBottomImg1_2;
    private ImageView pokerBottomImg1_3;
    private ImageView pokerBottomImg1_4;
    private ImageView pokerBottomImg1_5;
    private ImageView pokerCenterImg1;

    private RelativeLayout pokerLayout2_1;
    private RelativeLayout pokerLayout2_2;
    private RelativeLayout pokerLayout2_3;
    private RelativeLayout pokerLayout2_4;
    private RelativeLayout pokerLayout2_5;

    private ImageView pokerTopImg2_1;
    private ImageView pokerTopImg2_2;
    private ImageView pokerTopImg2_3;
    private ImageView pokerTopImg2_4;
    private ImageView pokerTopImg2_5;
    private ImageView pokerBottomImg2_1;
    private ImageView pokerBottomImg2_2;
    private ImageView pokerBottomImg2_3;
    private ImageView pokerBottomImg2_4;
    private ImageView pokerBottomImg2_5;
    private ImageView pokerCenterImg2;

    private RelativeLayout pokerLayout3_1;
    private RelativeLayout pokerLayout3_2;
    private RelativeLayout pokerLayout3_3;
    private RelativeLayout pokerLayout3_4;
    private RelativeLayout pokerLayout3_5;
    private ImageView pokerTopImg3_1;
    private ImageView pokerTopImg3_2;
    private ImageView pokerTopImg3_3;
    private ImageView pokerTopImg3_4;
    private ImageView pokerTopImg3_5;
    private ImageView pokerBottomImg3_1;
    private ImageView pokerBottomImg3_2;
    private ImageView pokerBottomImg3_3;
    private ImageView pokerBottomImg3_4;
    private ImageView pokerBottomImg3_5;
    private ImageView pokerCenterImg3;

    public ImageView pkResultImg1;
    public ImageView pkResultImg2;
    public ImageView pkResultImg3;

    public RelativeLayout pkResultLayout1;
    public RelativeLayout pkResultLayout2;
    public RelativeLayout pkResultLayout3;

    private LinearLayout showShadeLayout;
    private TextView showMessageText;
    private LinearLayout timeLayout;
    private TextView timeText;

    public LinearLayout pkBalanceLayout;
    public TextView goldBalanceText;

    private LinearLayout roleDefaultLayout;
    private LinearLayout roleLayout;
    private LinearLayout pokerContainLayout;

    /**
     * Card art is decoded once in bindPkViews. The rank arrays hold ace through king at indices 0
     * to 12. The suit array is ordered spade, club, heart, diamond, which matches the suit numbers
     * used by getSuitBitmap and getFaceBitmap.
     */
    private Bitmap[] redPokerBitmaps;
    private Bitmap[] blackPokerBitmaps;
    private Bitmap[] suitBitmaps;
    /**
     * Each face array holds its suit's image three times, one slot for each rank from 10 to 12, so
     * a face card shows the suit picture in its center.
     */
    private Bitmap[] clubFaceBitmaps;
    private Bitmap[] diamondFaceBitmaps;
    private Bitmap[] heartFaceBitmaps;
    private Bitmap[] spadeFaceBitmaps;
    @BindView(R.id.head_img)
    CircleImageView imgAnchorHead;
    @BindView(R.id.id_tv)
    TextView tvAnchorId;
    @BindView(R.id.nick_name_tv)
    TextView tvAnchorNickName;

    @BindView(R.id.user_rv)
    RecyclerView rvUser;
    @BindView(R.id.im_msg_lv)
    MaxListView imMsgLv;
    /**
     * Backing list of imMsgAdapter. Entries are only appended, and each append is followed by
     * refreshImList so the list view redraws and scrolls to the newest line.
     */
    public List<LiveIMMsg> imMsgList = new ArrayList<>();
    public LiveMessageAdapter imMsgAdapter;
    /**
     * Holds either the page fetched by loadOnlineUsers, which replaces the list object outright,
     * or VIP and SVIP users added one by one by addOnlineUser, which also copes with the field
     * being null.
     */
    private List<OnlinUserBean> onlineUsers = new ArrayList<>();
    private LinearLayoutManager userLayoutManager;
    private UserListAdapter onlineUserAdapter;
    /**
     * Carries the heartbeat task; onDestroy removes every pending callback on it.
     */
    public Handler mainHandler = new Handler();
    /**
     * Receives DESTROY from onDestroy. Every Rx timer composed with bindUntilEvent(DESTROY) ends
     * then, so countdowns, reveals and temporary messages stop touching views once the screen is
     * gone.
     */
    private final rx.subjects.BehaviorSubject<com.trello.rxlifecycle.ActivityEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();
    public final <T> Observable.Transformer<? super T, ? extends T> bindUntilEvent(com.trello.rxlifecycle.ActivityEvent event) {
        return com.trello.rxlifecycle.RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }
    public String userUid;
    public String userToken;
    public String gameType;
    /**
     * Chip value sent with each area bet. It goes back to 20 after a settlement with a nonzero
     * result and on every balance refresh through refreshCoinDisplay.
     */
    private int betAmount = 20;
    public String roomId;
    public String nickName;
    public String avatarUrl;
    public String extraToken;
    private String roomCoverUrl;
    public String intentUserUid;
    /**
     * Last known balance, written by the userFill and result listeners and by the charge package
     * fetch, and shown in goldBalanceText.
     */
    public int coinBalance;
    public GiftManager giftManager;

    public String anchorUid;
    /**
     * Socket endpoint read from config in initBeforeBind and passed to connect when the service
     * binds.
     */
    private String backupHost;
    private int backupPort;
    public boolean isGameRunning;
    /**
     * Message value of the last result message; showRoundSettlement shows the dialog when it is
     * nonzero and the failure text when it is zero.
     */
    private int resultCode;
    /**
     * Three five-card rows written by the card listener and read by revealResults; the list is
     * empty until the first card message arrives.
     */
    private List<int[]> cardResultList = new ArrayList<>();
    /**
     * One bull type per area, used as an index into bullBitmaps when each row is revealed.
     */
    private int[] cowResults = new int[]{1, 1, 1};
    /**
     * Winning area as an index from 0 to 2, set by the card listener and passed to showGuide to
     * pick which area to highlight.
     */
    private int biggestCardIndex = 0;

    @BindView(R.id.game_play_rule_btn)
    ImageView gamePlayRuleBtn;
    @BindView(R.id.top_gift_item)
    GiftItemView topGiftView;

    @BindView(R.id.bottom_gift_item)
    GiftItemView bottomGiftView;

    private Bitmap[] bullBitmaps = null;
    private GameRespResult gameResult;
    /**
     * Set by the userFill listener when this user bets and cleared by showRoundSettlement, so a
     * non-null value marks a round in which this user placed a bet.
     */
    private int[] lastUserFillCards;

    @BindView(R.id.grade_view)
    GradeView gradeView;

    @BindView(R.id.large_gift_img)
    GiftSurfaceView giftSurfaceView;

    @BindView(R.id.side_slip_layout)
    RelativeLayout rlSideSlip;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    public View gamePanel;
    private DrawerHelper sideSlipHelper;
    private ChargeDialog chargeDialog;
    /**
     * Set once the user asks for the charge dialog and never cleared; it lets a later package
     * fetch open the dialog if none exists yet.
     */
    private boolean chargeRequested;
    private ChargePackageBean chargePackage;
    public ViewStub gamePanelStub;
    private LiveGameDollDialog dollDialog;
    private LiveGameHisDialog gameHistoryDialog;

    @BindView(R.id.user_num_tv)
    TextView tvUserNum;

    @BindView(R.id.popularity_num_tv)
    TextView tvPopularity;

    @BindView(R.id.cover_page)
    ImageView imgCoverPage;

    @BindView(R.id.video_view)
    TXCloudVideoView videoView;

    @BindView(R.id.danmakuView)
    DanmakuView danmakuView;

    @BindView(R.id.danmakuView_game_win)
    DanmakuView danmakuViewGameWin;

    private DanmakuManager danmakuManager;
    private DanmakuHelper<DanmakuHelper.DanmakuItem<GameWinBean>> danmakuHelper;
    private GameSocketClient socketClient;
    /**
     * Only the length of this array matters. resetGamePanel passes it with reveal false, which
     * clears all five slots of every row regardless of the values.
     */
    private int[] cardStates = new int[]{1, 1, 1, 1, 1};
    private HeartbeatTask heartbeatTask;

    @BindView(R.id.bottom_buttons)
    LinearLayout llBottomButtons;
    private int giftPanelHeight;
    private RuleGameDialog ruleDialog;

    @BindView(R.id.user_info_layout)
    RelativeLayout anchorLayout;
    @BindView(R.id.text_send_btn)
    ImageView btnSendText;
    @BindView(R.id.close_btn)
    ImageView btnClose;
    @BindView(R.id.follow_btn)
    TextView btnFollow;
    @BindView(R.id.game_play_btn)
    ImageView btnGamePlay;
    @BindView(R.id.meiyan_btn)
    ImageView btnMeiyanSet;
    @BindView(R.id.gift_send_btn)
    ImageView btnSendGift;
    @BindView(R.id.camera_switch_btn)
    ImageView btnSwitchCamera;
    /**
     * Checked by ServiceHandler so that messages still queued after onDestroy do nothing.
     */
    private boolean activityDestroyed;
    /**
     * Gift panel callbacks: a dismissal restores the layout that adjustLayoutForGift changed, and
     * a recharge request opens the charge dialog.
     */
    private GiftManager.GiftSlideListener drawerListener = new GiftManager.GiftSlideListener() {
        @Override
        public void onDismiss() {
            restoreBottomLayout();
        }

        @Override
        public void onRecharge() {
            showChargeDialog();
        }
    };

    /**
     * Reverses adjustLayoutForGift. It shows the bottom buttons, drops the extra bottom margin and
     * gives the chat list 190dp, the height used while the game panel is hidden. The game panel
     * itself stays hidden until the game button is tapped.
     */
    private void restoreBottomLayout() {
        llBottomButtons.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imMsgLv.getLayoutParams();
        lp.bottomMargin = 0;
        imMsgLv.setLayoutParams(lp);
        imMsgLv.setListViewHeight(DensityUtils.getInstance().dp2px(this, 190f));
    }

    /**
     * When the package is not loaded yet, the dialog opens from the fetch callback once the data
     * arrives, because chargeRequested is set before the fetch. Otherwise one dialog is created
     * lazily and reused for every later request.
     */
    public void showChargeDialog() {
        chargeRequested = true;
        if (chargePackage == null) {
            fetchChargePackage();
        } else {
            if (chargeDialog == null) {
                chargeDialog = new ChargeDialog(this, chargePackage);
            }
            chargeDialog.show();
        }
    }

    /**
     * giftManager is created in initBeforeBind and is used right after super.onCreate, so it must
     * exist by then. The text listener writes the remaining coins into the panel balance text
     * whenever the gift manager reports a change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared back to false in onDestroy, so the flag is true only while a game room screen is
        // alive.
        ConfigManager.getInstance().putBoolean("isInGameRoom", true);
        giftManager.setGiftViews(topGiftView, bottomGiftView, giftSurfaceView);
        giftManager.setGiftSlideListener(drawerListener);
        giftManager.setGiftTextListener(new GiftManager.GiftTextListener() {
            @Override
            public void onTextChange(String coinLeft) {
                goldBalanceText.setText(coinLeft);
            }
        });

    }

    public abstract void onSocketReady();

    public abstract void onLiveClosed(LiveGameCloseSocketBean bean);

    public abstract void updateFollowState(boolean isAdd);

    /**
     * Default returns null; see the class comment for why subclasses override it.
     */
    public String getGameType() {
        return null;
    }

    /**
     * gameType is fixed here from the subclass. It is then sent with every login, bet and
     * game-over message and decides the login branch.
     */
    @Override
    public void initData() {
        super.initData();
        giftManager.init();
        gameType = getGameType();
    }

    @Override
    public void onPreCreate() {
        super.onPreCreate();
        ScreenUtils.setupWindow(this);
    }

    /**
     * Reads the room id, anchor user id and cover from the intent, and the user's identity from
     * stored preferences, before views bind. The gift manager is built here because onCreate
     * configures it right after super.onCreate.
     */
    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        roomId = getIntent().getStringExtra("roomId");
        intentUserUid = getIntent().getStringExtra("user_uid");
        roomCoverUrl = getIntent().getStringExtra("coverPage");

        nickName = SpUtils.getInstance().getString("nickName", "");
        avatarUrl = SpUtils.getInstance().getString("user_avator", "");
        userUid = SpUtils.getInstance().getString("user_uid", "");
        userToken = SpUtils.getInstance().getString("user_token", "");
        // The socket host and port come from config, with built-in defaults when no value has been
        // stored.
        backupHost = ConfigManager.getInstance().getString("backUpCow", "socket.example");
        backupPort = ConfigManager.getInstance().getInt("backUpCowPort", 7676);
        giftManager = new GiftManager(this, roomId, intentUserUid);
        giftManager.setGameRoom(true);
    }

    /**
     * Posts the first heartbeat at once; the task then reposts itself every 5 seconds. Each call
     * starts a separate chain. finish removes only the chain held in heartbeatTask, while
     * onDestroy clears all callbacks on mainHandler.
     */
    public void startHeartbeat() {
        heartbeatTask = new HeartbeatTask();
        mainHandler.post(heartbeatTask);
    }

    /**
     * Refetches the charge package on every resume, which also refreshes the stored coin count,
     * the balance text and the chips.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchChargePackage();
    }

    /**
     * Tears down in order: the flag stops handler work, the DESTROY event ends Rx timers, the
     * presenter unsubscribes, both handlers drop pending work, the video and danmaku views are
     * released, and the socket closes last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConfigManager.getInstance().putBoolean("isInGameRoom", false);
        // The doll dialog is dismissed and released only while it is showing; a dialog that was
        // created but is hidden is left as it is.
        if (dollDialog != null && dollDialog.isShowing()) {
            dollDialog.dismiss();
            dollDialog.release();
        }
        // Removes the stored history list that showGameHistory reads.
        ConfigManager.remove(MyApplication.getContext(), "game_history_type");
        activityDestroyed = true;
        // Completes every Rx chain composed with bindUntilEvent(DESTROY), so no timer fires into
        // views that are released below.
        lifecycleSubject.onNext(com.trello.rxlifecycle.ActivityEvent.DESTROY);
        if (playerPresenter != null) {
            playerPresenter.unsubscribeTasks();
        }
        // Drops pending bind, guide and highlight-removal messages.
        if (serviceHandler != null) {
            serviceHandler.removeCallbacksAndMessages(null);
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }

        if (danmakuView != null) {
            danmakuView.stop();
            danmakuView.release();
            danmakuView = null;
        }

        if (danmakuViewGameWin != null) {
            danmakuViewGameWin.stop();
            danmakuViewGameWin.release();
            danmakuViewGameWin = null;
        }
        releaseSocket();
    }

    /**
     * For game type 4 a gameOver message is sent first, while the client is still open. Then the
     * named listeners are removed and the client is closed and cleared. The service is stopped and
     * unbound last. serviceConnection is set to null after unbinding, so a second call skips the
     * unbind.
     */
    public void releaseSocket() {
        if (gameType.equals("4") && socketClient != null) {
            socketClient.send(new GameWebSocketLogin("gameOver", roomId, userToken, anchorUid, nickName, gameType, null, null, "", extraToken));
        }

        if (socketClient != null) {
            socketClient.removeListener("requestCard");
            socketClient.removeListener("config");
            socketClient.removeListener("login");
            socketClient.removeListener("openCard");
            socketClient.removeListener("peopleFill");
            socketClient.removeListener("result");
            socketClient.removeListener("serverTime");
            socketClient.removeListener("userFill");

            socketClient.close();
            socketClient = null;
        }
        // unbindService throws IllegalArgumentException when the connection was never bound, for
        // example when the screen ends within the two-second bind delay. The empty catch absorbs
        // that case and any failure from stopService.
        try {
            if (socketServiceIntent != null) {
                stopService(socketServiceIntent);
            }
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceConnection = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_player_activity;
    }

    /**
     * The chat list starts at 100dp because the game panel is visible at first; onGameBtnClick
     * switches between 100dp and 190dp as the panel is hidden or shown.
     */
    @Override
    public void initViews() {
        super.initViews();
        sideSlipHelper = new DrawerHelper();
        sideSlipHelper.init(this, drawerLayout, rlSideSlip);
        imMsgAdapter = new LiveMessageAdapter(this, imMsgList);
        imMsgLv.setListViewHeight(DensityUtils.getInstance().dp2px(this, 100f));
        imMsgLv.setAdapter(imMsgAdapter);
        imMsgLv.setVerticalFadingEdgeEnabled(true);
        imMsgLv.setFadingEdgeLength(60);

        userLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvUser.setLayoutManager(userLayoutManager);
        onlineUserAdapter = new UserListAdapter();
        onlineUserAdapter.setData(null);
        rvUser.setAdapter(onlineUserAdapter);
        rvUser.setHorizontalFadingEdgeEnabled(true);
        rvUser.setFadingEdgeLength(30);
        // Asks the parent not to intercept touches so the horizontal user list can scroll inside
        // the drawer layout. Returning false lets the RecyclerView still handle the event itself.
        rvUser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rvUser.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Shows a blurred cover with radius 25 only when the intent supplied a cover URL.
        if (!TextUtils.isEmpty(roomCoverUrl)) {
            Glide.with(this)
                    .load(roomCoverUrl)
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(this, 25)})
                    .into(imgCoverPage);
        }
        gamePanelStub = findViewById(R.id.fl_room_game_old);
        danmakuManager = new DanmakuManager(getApplicationContext(), danmakuView);
        topGiftView.init();
        bottomGiftView.init();
        // Runs last because it uses gamePanelStub, found just above.
        initComponents();
    }

    /**
     * Order matters. bindPkViews inflates the panel and finds its views, the socket handlers later
     * write to those views, and initListeners wires clicks on them and builds the danmaku helper.
     */
    private void initComponents() {
        bindPkViews();
        initSocket();
        initListeners();
    }


    /**
     * Inflates the game panel stub. ViewStub.inflate throws when called a second time, so this
     * must run once per activity. After finding every view, it decodes all card art and resets the
     * panel to face-down.
     */
    private void bindPkViews() {
        gamePanel = gamePanelStub.inflate();
        pkResultLayout1 = (RelativeLayout) gamePanel.findViewById(R.id.pk_result_fr_1);
        pkResultLayout2 = (RelativeLayout) gamePanel.findViewById(R.id.pk_result_fr_2);
        pkResultLayout3 = (RelativeLayout) gamePanel.findViewById(R.id.pk_result_fr_3);
        pkResultImg1 = (ImageView) gamePanel.findViewById(R.id.pk_result_fr_image_1);
        pkResultImg2 = (ImageView) gamePanel.findViewById(R.id.pk_result_fr_image_2);
        pkResultImg3 = (ImageView) gamePanel.findViewById(R.id.pk_result_fr_image_3);
        pkBalanceLayout = (LinearLayout) gamePanel.findViewById(R.id.pk_balance_lr);
        goldBalanceText = (TextView) gamePanel.findViewById(R.id.pk_gold_balance_txt);
        bet10000Img = (ImageView) gamePanel.findViewById(R.id.pk_bet_10000_image);
        bet1000Img = (ImageView) gamePanel.findViewById(R.id.pk_bet_1000_image);
        bet100Img = (ImageView) gamePanel.findViewById(R.id.pk_bet_100_image);
        bet20Img = (ImageView) gamePanel.findViewById(R.id.pk_bet_20_image);
        pkGameHistoryBtn = (ImageView) gamePanel.findViewById(R.id.pk_game_history);
        pokerPress1Btn = (RelativeLayout) gamePanel.findViewById(R.id.pk_poker_press_1);
        pokerPress2Btn = (RelativeLayout) gamePanel.findViewById(R.id.pk_poker_press_2);
        pokerPress3Btn = (RelativeLayout) gamePanel.findViewById(R.id.pk_poker_press_3);
        personCoinText1 = (TextView) gamePanel.findViewById(R.id.pk_person_coin_1);
        personCoinText2 = (TextView) gamePanel.findViewById(R.id.pk_person_coin_2);
        personCoinText3 = (TextView) gamePanel.findViewById(R.id.pk_person_coin_3);
        myCoinText1 = (TextView) gamePanel.findViewById(R.id.pk_me_coin_1);
        myCoinText2 = (TextView) gamePanel.findViewById(R.id.pk_me_coin_2);
        myCoinText3 = (TextView) gamePanel.findViewById(R.id.pk_me_coin_3);
        pokerLayout1_1 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_1_1);
        pokerLayout1_2 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_1_2);
        pokerLayout1_3 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_1_3);
        pokerLayout1_4 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_1_4);
        pokerLayout1_5 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_1_5);
        pokerTopImg1_1 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_1_1);
        pokerTopImg1_2 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_1_2);
        pokerTopImg1_3 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_1_3);
        pokerTopImg1_4 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_1_4);
        pokerTopImg1_5 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_1_5);
        pokerBottomImg1_1 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_1_1);
        pokerBottomImg1_2 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_1_2);
        pokerBottomImg1_3 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_1_3);
        pokerBottomImg1_4 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_1_4);
        pokerBottomImg1_5 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_1_5);
        pokerLayout2_1 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_2_1);
        pokerLayout2_2 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_2_2);
        pokerLayout2_3 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_2_3);
        pokerLayout2_4 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_2_4);
        pokerLayout2_5 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_2_5);
        pokerTopImg2_1 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_2_1);
        pokerTopImg2_2 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_2_2);
        pokerTopImg2_3 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_2_3);
        pokerTopImg2_4 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_2_4);
        pokerTopImg2_5 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_2_5);
        pokerBottomImg2_1 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_2_1);
        pokerBottomImg2_2 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_2_2);
        pokerBottomImg2_3 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_2_3);
        pokerBottomImg2_4 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_2_4);
        pokerBottomImg2_5 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_2_5);
        pokerLayout3_1 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_3_1);
        pokerLayout3_2 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_3_2);
        pokerLayout3_3 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_3_3);
        pokerLayout3_4 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_3_4);
        pokerLayout3_5 = (RelativeLayout) gamePanel.findViewById(R.id.poker_rl_3_5);
        pokerTopImg3_1 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_3_1);
        pokerTopImg3_2 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_3_2);
        pokerTopImg3_3 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_3_3);
        pokerTopImg3_4 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_3_4);
        pokerTopImg3_5 = (ImageView) gamePanel.findViewById(R.id.pk_top_poker_3_5);
        pokerBottomImg3_1 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_3_1);
        pokerBottomImg3_2 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_3_2);
        pokerBottomImg3_3 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_3_3);
        pokerBottomImg3_4 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_3_4);
        pokerBottomImg3_5 = (ImageView) gamePanel.findViewById(R.id.pk_buttom_poker_3_5);
        pokerCenterImg1 = (ImageView) gamePanel.findViewById(R.id.pk_center_img_1);
        pokerCenterImg2 = (ImageView) gamePanel.findViewById(R.id.pk_center_img_2);
        pokerCenterImg3 = (ImageView) gamePanel.findViewById(R.id.pk_center_img_3);
        showShadeLayout = (LinearLayout) gamePanel.findViewById(R.id.show_shade_lr);
        showMessageText = (TextView) gamePanel.findViewById(R.id.show_game_message_text);
        timeLayout = (LinearLayout) gamePanel.findViewById(R.id.time_lr);
        timeText = (TextView) gamePanel.findViewById(R.id.time_text);
        roleDefaultLayout = (LinearLayout) gamePanel.findViewById(R.id.ll_role_default_contain);
        roleLayout = (LinearLayout) gamePanel.findViewById(R.id.ll_role_contain);
        pokerContainLayout = (LinearLayout) gamePanel.findViewById(R.id.ll_poker_contain);
        redPokerBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.poker_a_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_2_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_3_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_4_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_5_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_6_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_7_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_8_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_9_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_10_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_j_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_q_red),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_k_red)
        };
        blackPokerBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.poker_a_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_2_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_3_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_4_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_5_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_6_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_7_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_8_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_9_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_10_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_j_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_q_black),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_k_black)};
        suitBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.poker_spade),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_club),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_heart),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_diamond)};
        clubFaceBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.poker_club),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_club),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_club)};
        diamondFaceBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.poker_diamond),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_diamond),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_diamond)};
        heartFaceBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.poker_heart),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_heart),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_heart)};
        spadeFaceBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.poker_spade),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_spade),
                BitmapFactory.decodeResource(getResources(), R.drawable.poker_spade)};
        // Indexed by bull type from the card message. Indices 0 to 10 map to images 0 to 10, and
        // indices 11, 12 and 13 map to images 12, 13 and 14, so valid types run from 0 to 13.
        bullBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_0),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_1),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_2),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_3),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_4),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_5),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_6),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_7),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_8),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_9),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_10),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_12),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_13),
                BitmapFactory.decodeResource(getResources(), R.mipmap.bullfight_bull_14)};
        // Needs both the views and the bitmaps above, so it comes last.
        resetGamePanel();
    }

    /**
     * Highlights the bet text and the rule area of area 0, 1 or 2 over the game container; other
     * indices show nothing. The instance is kept in highlightGuide so that message 7 can remove it
     * later.
     */
    private void showGuide(int index) {
        switch (index) {
            case 0:
                highlightGuide = new zhy.com.highlight.HighLight(this)
                        .anchor(findViewById(R.id.fl_room_game_contain))
                        .addHighLight(R.id.rl_bets_text_contain_01, R.layout.hight_light_content,
                                new zhy.com.highlight.position.OnBottomPosCallback(45.0F), new zhy.com.highlight.shape.CircleLightShape())
                        .addHighLight(R.id.rl_poker_rule_contain_01, R.layout.hight_light_content,
                                new zhy.com.highlight.position.OnBottomPosCallback(45.0F), new zhy.com.highlight.shape.CircleLightShape());
                highlightGuide.show();
                break;
            case 1:
                highlightGuide = new zhy.com.highlight.HighLight(this)
                        .anchor(findViewById(R.id.fl_room_game_contain))
                        .addHighLight(R.id.rl_bets_text_contain_02, R.layout.hight_light_content,
                                new zhy.com.highlight.position.OnBottomPosCallback(45.0F), new zhy.com.highlight.shape.CircleLightShape())
                        .addHighLight(R.id.rl_poker_rule_contain_02, R.layout.hight_light_content,
                                new zhy.com.highlight.position.OnBottomPosCallback(45.0F), new zhy.com.highlight.shape.CircleLightShape());
                highlightGuide.show();
                break;
            case 2:
                highlightGuide = new zhy.com.highlight.HighLight(this)
                        .anchor(findViewById(R.id.fl_room_game_contain))
                        .addHighLight(R.id.rl_bets_text_contain_03, R.layout.hight_light_content,
                                new zhy.com.highlight.position.OnBottomPosCallback(45.0F), new zhy.com.highlight.shape.CircleLightShape())
                        .addHighLight(R.id.rl_poker_rule_contain_03, R.layout.hight_light_content,
                                new zhy.com.highlight.position.OnBottomPosCallback(45.0F), new zhy.com.highlight.shape.CircleLightShape());
                highlightGuide.show();
                break;
        }
    }

    private zhy.com.highlight.HighLight highlightGuide;

    /**
     * Turns all fifteen cards face-down, hides the three result images and zeroes the six coin
     * texts.
     */
    public void resetGamePanel() {
        renderRow1(cardStates, false);
        renderRow2(cardStates, false);
        renderRow3(cardStates, false);
        hidePkResults();
        resetCoinTexts();
    }

    private void resetCoinTexts() {
        myCoinText1.setText("0");
        personCoinText1.setText("0");
        myCoinText2.setText("0");
        personCoinText2.setText("0");
        myCoinText3.setText("0");
        personCoinText3.setText("0");
    }

    public void hidePkResults() {
        pkResultLayout1.setVisibility(View.GONE);
        pkResultLayout2.setVisibility(View.GONE);
        pkResultLayout3.setVisibility(View.GONE);
    }

    /**
     * Shows the result text on the shade. On ticks one second apart, tick 0 hides the shade and
     * tick 1 starts revealResults with the stored cards, bull types and winning area. The first
     * row therefore appears about three seconds after this call.
     */
    public void showGameResult() {
        showShadeLayout.setVisibility(View.VISIBLE);
        showMessageText.setText(getResources().getString(R.string.game_result_text));
        // The interval is subscribed on io and observed on the main thread, so the view updates
        // run on the UI thread; take(2) ends it after ticks 0 and 1.
        Observable.interval(1L, TimeUnit.SECONDS).take(2)
                .compose(this.<Long>bindUntilEvent(com.trello.rxlifecycle.ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long along) {
                onResultTick(along);
            }

            public void onResultTick(Long along) {
                switch (along.intValue()) {
                    case 0:
                        hideShade();
                        break;
                    case 1:
                        revealResults(cardResultList, cowResults, biggestCardIndex);
                        break;
                }
            }
        });
    }

    private void hideShade() {
        showShadeLayout.setVisibility(View.GONE);
        showMessageText.setText("");
    }

    /**
     * Runs five one-second ticks. Ticks 0 to 2 reveal rows 1 to 3 with their bull images. Tick 3
     * settles the round, may show the guide and reloads history. Tick 4 schedules the guide's
     * removal 1.5 seconds later. A row is drawn only if it holds exactly five cards.
     */
    public void revealResults(final List<int[]> results, final int[] cowInfo, final int biggestCardPos) {
        Observable.interval(1L, TimeUnit.SECONDS).take(5)
                .compose(this.<Long>bindUntilEvent(com.trello.rxlifecycle.ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                onRevealTick(aLong);
            }

            public void onRevealTick(Long aLong) {
                switch (aLong.intValue()) {
                    case 0:
                        renderRow1(results.get(0), true);
                        pkResultImg1.setImageBitmap(bullBitmaps[cowInfo[0]]);
                        pkResultLayout1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        renderRow2(results.get(1), true);
                        pkResultImg2.setImageBitmap(bullBitmaps[cowInfo[1]]);
                        pkResultLayout2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        renderRow3(results.get(2), true);
                        pkResultImg3.setImageBitmap(bullBitmaps[cowInfo[2]]);
                        pkResultLayout3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        showRoundSettlement();
                        // The guide appears only while the default role layout is hidden.
                        // startCountdown hides that layout during a counted round, and second 1
                        // shows it again.
                        if (roleDefaultLayout.getVisibility() == View.GONE) {
                            serviceHandler.sendEmptyMessageDelayed(6, 1L);
                        }
                        // Uses the same history type "2" as the request made when the socket is
                        // set up.
                        playerPresenter.getGameHistoryDataFromServer(roomId, "2");
                        break;
                    case 4:
                        // Message 7 removes the highlight 1.5 seconds after tick 4, about 5.5
                        // seconds after the first row appeared.
                        serviceHandler.sendEmptyMessageDelayed(7, 1500);
                        break;
                }
                Log.e("game", "interval" + aLong);
            }
        });
    }

    /**
     * Does nothing unless this user bet in the round. A nonzero result code shows the result
     * dialog and resets the chip to 20; zero shows the failure text. Either way the balance
     * from the result is stored and displayed.
     */
    private void showRoundSettlement() {
        // gameResult and resultCode come from the result listener. A nonzero code reads the dialog
        // text from gameResult, so that message must arrive before tick 3 of the reveal.
        if (lastUserFillCards != null) {
            if (resultCode != 0) {
                if (dollDialog == null) {
                    dollDialog = new LiveGameDollDialog(this);
                }
                dollDialog.setResultText("" + gameResult.getMessage());
                if (!dollDialog.isShowing()) {
                    dollDialog.show();
                    dollDialog.playAnimation();
                }
                betAmount = 20;
                selectBetChip(0);
            } else {
                showMessage(getResources().getString(R.string.ruizzes_failure_text));
            }
            // Both the stored coin count and the panel text use coinBalance as last set by the
            // result or userFill listener.
            SpUtils.getInstance().putString("coinNum", "" + coinBalance);
            goldBalanceText.setText(coinBalance + getResources().getString(R.string.came_coin));
            // Clearing the marker makes the settlement run at most once per bet; the next userFill
            // message sets it again.
            lastUserFillCards = null;
        }
    }

    /**
     * Unlike showTempMessage, this text stays until hideShade runs or a temporary message's timer
     * hides the shade.
     */
    public void showMessage(String message) {
        showShadeLayout.setVisibility(View.VISIBLE);
        showMessageText.setText(message);
    }

    /**
     * Indices 0 to 3 stand for chips 20, 100, 1000 and 10000. The chosen chip gets its dark image
     * and the others their normal one; any other index changes nothing. updateBetButtons may later
     * overwrite these images when the balance is under 20.
     */
    private void selectBetChip(int betType) {
        switch (betType) {
            case 0:
                bet20Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x20_dark));
                bet100Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x100));
                bet1000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x1000));
                bet10000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x10000));
                break;
            case 1:
                bet20Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x20));
                bet100Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x100_dark));
                bet1000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x1000));
                bet10000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x10000));
                break;
            case 2:
                bet20Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x20));
                bet100Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x100));
                bet1000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x1000_dark));
                bet10000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x10000));
                break;
            case 3:
                bet20Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x20));
                bet100Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x100));
                bet1000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x1000));
                bet10000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_x10000_dark));
                break;
        }
    }

    /**
     * With reveal false, any array clears the slots it covers, and the reset passes five. With
     * reveal true, the row is drawn only for exactly five cards, so a shorter or longer row leaves
     * the previous display. Only indices 0 to 4 map to slots, and the fifth card also fills the
     * center image.
     */
    public void renderRow1(int[] cards, boolean reveal) {
        if (!reveal || cards.length == 5) {
            for (int i = 0; i < cards.length; i++) {
                switch (i) {
                    case 0:
                        renderCard(pokerLayout1_1, pokerTopImg1_1, pokerBottomImg1_1, cards[i],
                                null, reveal);
                        break;
                    case 1:
                        renderCard(pokerLayout1_2, pokerTopImg1_2, pokerBottomImg1_2, cards[i],
                                null, reveal);
                        break;
                    case 2:
                        renderCard(pokerLayout1_3, pokerTopImg1_3, pokerBottomImg1_3, cards[i],
                                null, reveal);
                        break;
                    case 3:
                        renderCard(pokerLayout1_4, pokerTopImg1_4, pokerBottomImg1_4, cards[i],
                                null, reveal);
                        break;
                    case 4:
                        renderCard(pokerLayout1_5, pokerTopImg1_5, pokerBottomImg1_5, cards[i],
                                pokerCenterImg1, reveal);
                        break;
                }
            }
        }
    }

    /**
     * Same rules as renderRow1, applied to the second area's views.
     */
    public void renderRow2(int[] cards, boolean reveal) {
        if (!reveal || cards.length == 5) {
            for (int i = 0; i < cards.length; i++) {
                switch (i) {
                    case 0:
                        renderCard(pokerLayout2_1, pokerTopImg2_1, pokerBottomImg2_1, cards[i],
                                null, reveal);
                        break;
                    case 1:
                        renderCard(pokerLayout2_2, pokerTopImg2_2, pokerBottomImg2_2, cards[i],
                                null, reveal);
                        break;
                    case 2:
                        renderCard(pokerLayout2_3, pokerTopImg2_3, pokerBottomImg2_3, cards[i],
                                null , reveal);
                        break;
                    case 3:
                        renderCard(pokerLayout2_4, pokerTopImg2_4, pokerBottomImg2_4, cards[i],
                                null, reveal);
                        break;
                    case 4:
                        renderCard(pokerLayout2_5, pokerTopImg2_5, pokerBottomImg2_5, cards[i],
                                pokerCenterImg2, reveal);
                        break;
                }
            }
        }
    }

    /**
     * Same rules as renderRow1, applied to the third area's views.
     */
    public void renderRow3(int[] cards, boolean reveal) {
        if (!reveal || cards.length == 5) {
            for (int i = 0; i < cards.length; i++) {
                switch (i) {
                    case 0:
                        renderCard(pokerLayout3_1, pokerTopImg3_1, pokerBottomImg3_1, cards[i],
                                null, reveal);
                        break;
                    case 1:
                        renderCard(pokerLayout3_2, pokerTopImg3_2, pokerBottomImg3_2, cards[i],
                                null, reveal);
                        break;
                    case 2:
                        renderCard(pokerLayout3_3, pokerTopImg3_3, pokerBottomImg3_3, cards[i],
                                null, reveal);
                        break;
                    case 3:
                        renderCard(pokerLayout3_4, pokerTopImg3_4, pokerBottomImg3_4, cards[i],
                                null, reveal);
                        break;
                    case 4:
                        renderCard(pokerLayout3_5, pokerTopImg3_5, pokerBottomImg3_5, cards[i],
                                pokerCenterImg3, reveal);
                        break;
                }
            }
        }
    }

    /**
     * With reveal true, PokerCard splits the card index into rank, color and suit. The rank picks
     * ace through king from the red or black set, and the suit picks the small suit image. Only
     * the fifth card has a center image and gets the rounded background; the other four get the
     * plain white one. With reveal false the slot is cleared.
     */
    public void renderCard(RelativeLayout rl, ImageView pokerImg, ImageView suitImg, int value, ImageView centerImg,
                           boolean reveal) {
        if (reveal) {
            PokerCard pc = PokerCard.fromIndex(value);
            Bitmap pokerImgBitmap = getPokerBitmap(pc.getRank(), pc.getColor());
            // A recycled or missing bitmap is skipped, so setImageBitmap never receives one and
            // the slot keeps its previous image.
            if (isBitmapValid(pokerImgBitmap)) {
                pokerImg.setImageBitmap(pokerImgBitmap);
            }
            Bitmap suitImgBitmap = getSuitBitmap(pc.getSuit());
            if (isBitmapValid(suitImgBitmap)) {
                suitImg.setImageBitmap(suitImgBitmap);
            }
            if (centerImg != null) {
                // Ranks below 10 reuse the suit image in the center. For rank 11 and suit 2,
                // getFaceBitmap returns heartFaceBitmaps[1].
                if (pc.getRank() < 10) {
                    if (isBitmapValid(suitImgBitmap)) {
                        centerImg.setImageBitmap(suitImgBitmap);
                    }
                } else {
                    Bitmap faceImgBitmap = getFaceBitmap(pc.getSuit(), pc.getRank());
                    if (isBitmapValid(faceImgBitmap)) {
                        centerImg.setImageBitmap(faceImgBitmap);
                    }
                }
                rl.setBackground(getResources().getDrawable(R.drawable
                    .shape_game_white_radius_5_poker));
            } else {
                rl.setBackground(getResources().getDrawable(R.drawable
                    .shape_game_white_poker));
            }
        } else {
            resetCard(rl, pokerImg, suitImg, centerImg);
        }
    }

    /**
     * Sets all images to transparent and restores the face-down group background, which is the
     * same whether or not a center image exists.
     */
    public void resetCard(RelativeLayout rl, ImageView pokerImg, ImageView
            suitImg, ImageView centerImg) {
        pokerImg.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        suitImg.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        if (centerImg != null) {
            centerImg.setImageDrawable(new ColorDrawable(getResources().getColor(R.color
                    .transparent)));
            rl.setBackground(getResources().getDrawable(R.mipmap.allpeople_cardgroup_bg));
        } else {
            rl.setBackground(getResources().getDrawable(R.mipmap.allpeople_cardgroup_bg));
        }
    }

    /**
     * False for null or recycled bitmaps, which renderCard then leaves unset.
     */
    public boolean isBitmapValid(Bitmap bitmap) {
        return !(bitmap == null || bitmap.isRecycled());
    }

    /**
     * Valid for ranks 10 to 12, which become indices 0 to 2 through rank - 10, and suits 0 to 3.
     * Any other suit returns null, which renderCard skips.
     */
    public Bitmap getFaceBitmap(int suit, int rank) {
        Bitmap result = null;
        if (suit == 0) {
            result = spadeFaceBitmaps[rank - 10];
        } else if (suit == 1) {
            result = clubFaceBitmaps[rank - 10];
        } else if (suit == 2) {
            result = heartFaceBitmaps[rank - 10];
        } else if (suit == 3) {
            result = diamondFaceBitmaps[rank - 10];
        }
        return result;
    }

    /**
     * suit must be 0 to 3, the only slots in the array.
     */
    public Bitmap getSuitBitmap(int suit) {
        return suitBitmaps[suit];
    }

    /**
     * rank must be 0 to 12, ace to king.
     */
    public Bitmap getPokerBitmap(int rank, int color) {
        // PokerCard.red selects the red card faces
        if (color == PokerCard.red) {
            return redPokerBitmaps[rank];
        }
        return blackPokerBitmaps[rank];
    }

    /**
     * Created on the main thread with no looper argument, so its messages run on the main looper.
     * Message 5 binds the socket service, 6 shows the guide for the winning area, and 7 removes
     * it. The activity is reached through a SoftReference, and messages are ignored once
     * activityDestroyed is set.
     */
    private class ServiceHandler extends Handler {

        private SoftReference<GameLiveBaseActivity> activityRef;

        public ServiceHandler(GameLiveBaseActivity playerActivity) {
            activityRef = new SoftReference<>(playerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().activityDestroyed) {
                switch (msg.what) {
                    case 5: {
                        socketServiceIntent = new Intent(activityRef.get(), GameSocketService
                            .class);
                        // bindService is called inside the log argument, so the bind happens while
                        // that string is built; removing this log call would also remove the bind.
                        LogUtils.log("isBindService()", bindService(socketServiceIntent, serviceConnection,
                            Context
                                .BIND_AUTO_CREATE) + "=isBindService");
                        LogUtils.log("isBindService()", socketServiceIntent + "=socketIntent");
                        break;
                    }
                    case 6:
                        showGuide(biggestCardIndex);
                        break;
                    case 7:
                        // Any exception from removing the guide is ignored.
                        try {
                            if (null != highlightGuide) {
                                highlightGuide.remove();
                            }
                        } catch (Exception e) {

                        }
                        break;
                }
            }
        }
    }

    /**
     * Created in initSocket. The presenter loads game history; the handler runs delayed binds and
     * guide messages.
     */
    private ServiceHandler serviceHandler;
    private PlayerPresenter playerPresenter;
    private Intent socketServiceIntent;
    private ServiceConnection serviceConnection = null;


    /**
     * Loads game history, builds the service connection and queues message 5, so the socket
     * service is bound two seconds later. On connect, the binder yields a client that logs in with
     * this user's token, nickname, game type and avatar, starts, and gets its listeners. When the
     * service drops, the connecting text shows and a new bind is queued two seconds later.
     */
    private void initSocket() {
        activityDestroyed = false;
        serviceHandler = new ServiceHandler(this);
        playerPresenter = new PlayerPresenter(this);
        playerPresenter.getGameHistoryDataFromServer(roomId, "2");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                socketClient = ((IMSocketService.SocketBinder) service).getClient();
                GameWebSocketLogin webSocketLogin = new GameWebSocketLogin("login", roomId, userToken, userUid, nickName, gameType, null, null, "", avatarUrl);
                socketClient.connect(backupHost, backupPort, webSocketLogin);
                socketClient.start();
                registerSocketListeners();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                showNetworkConnecting();
                socketClient = null;
                if (socketClient == null) {
                    try {
                        Message bindMessage = new Message();
                        bindMessage.what = 5;
                        serviceHandler.sendMessageDelayed(bindMessage, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Message bindMessage = new Message();
        bindMessage.what = 5;
        serviceHandler.sendMessageDelayed(bindMessage, 2000);
    }

    private void showNetworkConnecting() {
        showTempMessage(getResources().getString(R.string.connecting_the_network_text));
    }

    /**
     * Shows the text on the shade and hides it after two seconds. The timer also clears any
     * showMessage text that was set in the meantime.
     */
    private void showTempMessage(String message) {
        showShadeLayout.setVisibility(View.VISIBLE);
        showMessageText.setText(message);
        Observable.timer(2, TimeUnit.SECONDS).compose(this.<Long>bindUntilEvent(com.trello.rxlifecycle.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long along) {
                onTempTick(along);
            }

            public void onTempTick(Long along) {
                showShadeLayout.setVisibility(View.GONE);
                showMessageText.setText("");
            }

        });
    }

    /**
     * Registers one listener per socket event name. The handlers only store state or update views,
     * and the round's display is driven by serverTime. The card listener is shared by requestCard
     * and openCard.
     */
    private void registerSocketListeners() {
        socketClient.addListener("login", new WsResponseListener<GameRespLogin>(GameRespLogin.class) {
            @Override
            public void handleData(GameRespLogin data) {
                handleLogin(data);
            }

            // Game type 4 answers the login by sending gameStart. Other types fill the area totals
            // from the login snapshot, reading up to three entries each from peopleFill and
            // userFill.
            public void handleLogin(GameRespLogin login) {
                LogUtils.log("handleData() ", login.getMessage() + "=login.getMessage()");
                // The connecting text flashes for two seconds on every login message, including
                // those after a reconnect.
                showNetworkConnecting();
                if (gameType.equals("4")) {
                    if (null != socketClient) {
                        socketClient.send(new GameWebSocketBet("gameStart", roomId, userToken, userUid, nickName, gameType, null
                                , null, ""));
                    }
                } else {
                    String[] myTotalCoins = new String[3];
                    String[] personTotalCoins = new String[3];
                    int[] peopleFill = login.getMessage().getPeopleFill();
                    int[] userFill = login.getMessage().getUserFill();
                    for (int i = 0; i < peopleFill.length; i++) {
                        personTotalCoins[i] = GameCardTurnUtils.getTheValueString(peopleFill[i]);
                    }
                    setPersonCoins(personTotalCoins);
                    for (int j = 0; j < userFill.length; j++) {
                        myTotalCoins[j] = GameCardTurnUtils.getTheValueStringMine(userFill[j]);
                    }
                    setMyCoins(myTotalCoins);
                }
            }
        });

        socketClient.addListener("serverTime", new WsResponseListener<GameRespServerTime>
            (GameRespServerTime.class) {
            @Override
            public void handleData(GameRespServerTime data) {
                handleServerTime(data);
            }

            // second counts through the round. At second 1 the panel resets to the default role
            // view with the start text. At second 5 the support text shows and a 20-second
            // countdown begins. At the bet time from GameConfigHolder, which the config listener
            // fills, the reveal starts.
            public void handleServerTime(GameRespServerTime serverTime) {
                int second = serverTime.getMessage();
                // When the status is empty, joining mid-round starts the countdown with the
                // seconds that are left. For example, with a show-card time of 25 and second 12,
                // the countdown starts at 13. Seconds below 5 are skipped here.
                if (TextUtils.isEmpty(serverTime.getStatus())) {
                    if (second < GameConfigHolder.getConfig().getBetTime() && second >= 5) {
                        startCountdown(GameConfigHolder.getConfig().getBetTime() - second);
                    }
                }
                if (second == GameConfigHolder.getConfig().getBetTime()) {
                    showGameResult();
                } else {
                    switch (second) {
                        case 1:
                            // Clears all cards, result images and coin totals before the default
                            // role view is shown.
                            resetGamePanel();
                            if (pokerContainLayout.getVisibility() == View.VISIBLE) {
                                pokerContainLayout.setVisibility(View.GONE);
                            }
                            if (roleLayout.getVisibility() == View.VISIBLE) {
                                roleLayout.setVisibility(View.GONE);
                            }
                            if (roleDefaultLayout.getVisibility() == View.GONE) {
                                roleDefaultLayout.setVisibility(View.VISIBLE);
                            }
                            showMessage(getResources().getString(R.string.game_start));
                            break;
                        case 5:
                            showTempMessage(getResources().getString(R.string.game_support));
                            startCountdown(20);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Converts the server's nested card lists into three five-int rows, three bull types and
        // the winning area, then stores them for the next reveal. It draws nothing itself.
        WsResponseListener<GameResultImpl<GameOpenCard>> cardListener = new
            WsResponseListener<GameResultImpl<GameOpenCard>>(new TypeToken<GameResultImpl<GameOpenCard>>() {
        }.getType()) {
            @Override
            public void handleData(GameResultImpl<GameOpenCard> data) {
                handleCards(data);
            }

            public void handleCards(GameResultImpl<GameOpenCard> openCardBean) {
                GameOpenCard openCard = openCardBean.getMessage();
                List<int[]> cardLists = new ArrayList<int[]>();
                // Rows default to five zeros. All three list slots share this one array until they
                // are replaced, which works because it is never written.
                int[] defaultCards = new int[]{0, 0, 0, 0, 0};
                cardLists.add(defaultCards);
                cardLists.add(defaultCards);
                cardLists.add(defaultCards);
                int[] cowArr = new int[]{0, 0, 0};
                if (null != openCard) {
                    try {
                        List<List<List<String>>> cards = openCard.getCard();
                        if (null != cards && !cards.isEmpty()) {
                            for (int i = 0; i < cards.size(); i++) {
                                List<List<String>> cardList = cards.get(i);
                                int[] subCardInfo = new int[]{0, 0, 0, 0, 0};
                                if (cardList != null && !cardList.isEmpty()) {
                                    int size = cardList.size();
                                    for (int j = 0; j < size; j++) {
                                        List<String> singleCard = cardList.get(j);
                                        int realCardValue = 0;
                                        try {
                                            // Each card is a list of strings: entry 0 names a
                                            // Poker constant and entry 3 holds the card number.
                                            // The value is number - 1 plus that constant's type;
                                            // for number 5 the base is 4. A bad number leaves 0,
                                            // and an unknown name leaves just number - 1.
                                            String typeName = singleCard.get(0);
                                            int cardNumber = Integer.parseInt(singleCard.get(3));
                                            realCardValue = cardNumber - 1;
                                            try {
                                                realCardValue += GameOpenCard.Poker.valueOf(typeName).getType();
                                            } catch (Exception e) {
                                            }
                                        } catch (Exception e) {

                                        }
                                        subCardInfo[j] = realCardValue;
                                    }
                                }
                                // Rows beyond the third are ignored.
                                if (i < cardLists.size()) {
                                    cardLists.set(i, subCardInfo);
                                } else {
                                    break;
                                }
                            }
                        }
                        // Bull types default to 0 for areas the message leaves out.
                        List<GameOpenCard.Cows> cows = openCard.getCows();
                        if (null != cows && !cows.isEmpty()) {
                            for (int i = 0; i < cows.size(); i++) {
                                try {
                                    cowArr[i] = cows.get(i).getType();
                                } catch (Exception e) {
                                    cowArr[i] = 0;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Winning area as a 0-based index clamped to 0..2. biggest 1 gives 0, 3 gives 2,
                // and 0 or less gives 0. A missing openCard gives 2.
                int biggestRow = Math.max(0, Math.min(2, openCard == null ? 2 : openCard.getBiggest_cards() - 1));

                // All four results are replaced together, so revealResults reads one round's data.
                cardResultList.clear();
                cardResultList.addAll(cardLists);
                cowResults[0] = cowArr[0];
                cowResults[1] = cowArr[1];
                cowResults[2] = cowArr[2];
                biggestCardIndex = biggestRow;
            }
        };

        socketClient.addListener("userFill", new WsResponseListener<GameRespUserFill>(GameRespUserFill
                .class) {
            @Override
            public void handleData(GameRespUserFill data) {
                handleUserFill(data);
            }

            // Sent after this user's bet. It updates the balance and this user's area totals, and
            // keeps the message array as the marker that this user bet this round. Up to three
            // totals are read.
            public void handleUserFill(GameRespUserFill data) {
                coinBalance = data.getBalance();
                coinBalance = Double.valueOf(coinBalance).intValue();
                goldBalanceText.setText(coinBalance + getResources().getString(R.string.came_coin));

                String[] myTotalCoins = new String[3];
                int[] userFill = data.getMessage();
                lastUserFillCards = data.getMessage();
                for (int i = 0; i < userFill.length; i++) {
                    myTotalCoins[i] = GameCardTurnUtils.getTheValueStringMine(userFill[i]);
                }
                setMyCoins(myTotalCoins);
            }
        });

        socketClient.addListener("requestCard", cardListener);
        socketClient.addListener("openCard", cardListener);
        //牌阵结果
        socketClient.addListener("result", new WsResponseListener<GameRespResult>(GameRespResult.class) {
            @Override
            public void handleData(GameRespResult data) {
                handleResult(data);
            }

            // Only stores the outcome and balance and enables or disables the chips. The user sees
            // the settlement later, at tick 3 of the reveal.
            public void handleResult(GameRespResult result) {
                gameResult = result;
                resultCode = gameResult.getMessage();
                coinBalance = gameResult.getBalance();
                SpUtils.getInstance().putString("coinNum", "" + coinBalance);
                updateBetButtons(coinBalance);
            }
        });
        socketClient.addListener("config", new WsResponseListener<GameConfig>(GameConfig.class) {
            @Override
            public void handleData(GameConfig data) {
                handleConfig(data);
            }

            // A null message is ignored. Otherwise its data replaces the config whose bet time the
            // serverTime handler compares against.
            public void handleConfig(GameConfig config) {
                if (config != null) {
                    GameConfigHolder.setConfig(config.getData());
                }
            }
        });
        //各区域下注总
        socketClient.addListener("peopleFill", new WsResponseListener<GameRespPeopleFill>
            (GameRespPeopleFill.class) {
            @Override
            public void handleData(GameRespPeopleFill data) {
                handlePeopleFill(data);
            }

            // Totals arrive as strings and go through Integer.parseInt, so a non-numeric entry
            // throws NumberFormatException. Up to three are shown.
            public void handlePeopleFill(GameRespPeopleFill peopleFillGold) {
                String[] areaTotals = peopleFillGold.getMessage();
                String[] personTotalCoins = new String[3];
                for (int i = 0; i < areaTotals.length; i++) {
                    personTotalCoins[i] = (GameCardTurnUtils.getTheValueString(Integer.parseInt(areaTotals[i])));
                }
                setPersonCoins(personTotalCoins);
            }
        });
        socketClient.addListener("no_money", new WsResponseListener<GameBetResult>(GameBetResult.class) {
            @Override
            public void handleData(GameBetResult data) {
                handleNoMoney(data);
            }

            // Only shows a short toast; the balance and chips are left unchanged.
            public void handleNoMoney(GameBetResult result) {
                CustomToast.makeText(getApplicationContext(), getResources().getString(R.string.the_beans_is_not_enough_text), Toast.LENGTH_SHORT).show();
            }
        });
        //中奖公告
        socketClient.addListener("public_notice", new WsResponseListener<GameWinDanMuResult>(
                GameWinDanMuResult.class) {
            @Override
            public void handleData(GameWinDanMuResult data) {
                handleWinNotice(data);
            }

            // Each winner becomes a chat line when it has a nickname and a danmaku when it has an
            // avatar. Items are emitted on io and handled on the main thread, where the chat list
            // and danmaku helper are touched.
            public void handleWinNotice(GameWinDanMuResult gameWinDaMuResult) {
                final List<GameWinDanMuResult.MessageBean> messageWinList = gameWinDaMuResult.getMessage();
                LogUtils.log("onResourceReady ", " messageWinList.size()=" + messageWinList.size());
                Observable.from(messageWinList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<GameWinDanMuResult.MessageBean>() {
                    @Override
                    public void call(GameWinDanMuResult.MessageBean messageBean) {
                        handleWinMessage(messageBean);
                    }

                    public void handleWinMessage(final GameWinDanMuResult.MessageBean messageBean) {

                        if (!TextUtils.isEmpty(messageBean.getNickname())) {
                            LiveIMMsg liveIMMsg = new LiveIMMsg();
                            liveIMMsg.setType("5");
                            liveIMMsg.setName(messageBean.getNickname());
                            liveIMMsg.setMessage(getResources().getString(R.string.congratulations_text) + messageBean.getNickname() + getResources().getString(R.string.game_win_message_text) + messageBean.getWin_money()
                                    + getResources().getString(R.string.came_coin));
                            imMsgList.add(liveIMMsg);
                            refreshImList();
                        }
                        if (!TextUtils.isEmpty(messageBean.getAvatar())) {
                            final GameWinBean winBean = new GameWinBean();
                            // Each winner gets an item of its own, which its load tags and adds.
                            final DanmakuHelper.DanmakuItem item = new DanmakuHelper.DanmakuItem<GameWinBean>("");
                            // The nickname is copied only when TextHelper accepts it; the win
                            // amount is always copied.
                            if (!TextHelper.isEnEmpty(messageBean.getNickname())) {
                                winBean.setNickname(messageBean.getNickname());
                            }
                            winBean.setWin_money(messageBean.getWin_money());
                            // Loaded with the application context, so the request follows the
                            // application lifecycle rather than this screen. A failed load uses
                            // the default head image, so the danmaku is still shown.
                            Glide.with(MyApplication.getContext()).load(messageBean.getAvatar()).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                    winBean.setBitmap(resource);
                                    item.setTag(winBean);
                                    danmakuHelper.addDanmaku(item);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(GameLiveBaseActivity.this.getResources(), R.mipmap.anchor_default_head);
                                    winBean.setBitmap(bitmap);
                                    item.setTag(winBean);
                                    danmakuHelper.addDanmaku(item);
                                }
                            });
                        }
                    }

                });
            }


        });
    }

    /**
     * Under 20 coins, the smallest chip, every chip shows its default image and is disabled; a
     * balance of 19 disables all four. At 20 or more, all chips are enabled but their images are
     * left alone, so callers set them with selectBetChip.
     */
    private void updateBetButtons(int coins) {
        if (coins < 20) {
            bet20Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_20_image_default));
            bet100Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_100_image_default));
            bet1000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_1000_image_default));
            bet10000Img.setImageDrawable(getResources().getDrawable(R.mipmap.bet_10000_image_default));
            bet20Img.setEnabled(false);
            bet100Img.setEnabled(false);
            bet1000Img.setEnabled(false);
            bet10000Img.setEnabled(false);
        } else {
            bet20Img.setEnabled(true);
            bet100Img.setEnabled(true);
            bet1000Img.setEnabled(true);
            bet10000Img.setEnabled(true);
        }
    }

    /**
     * Emits seconds, seconds - 1, and so on down to 1, one value per second; startCountdown(3)
     * shows 3, 2, then 1. The first visible tick shows the timer, role and card layouts and hides
     * the default role view. Each call starts its own subscription, and none cancels an earlier
     * one.
     */
    private void startCountdown(final int seconds) {
        Observable.interval(1, TimeUnit.SECONDS).take(seconds).map(new Func1<Long, Long>() {
            @Override
            public Long call(Long aLong) {
                return remaining(aLong);
            }

            public Long remaining(Long passed) {
                return seconds - passed;
            }
        }).compose(this.<Long>bindUntilEvent(com.trello.rxlifecycle.ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<Long>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long along) {
                onCountdownTick(along);
            }

            public void onCountdownTick(Long aLong) {
                // At 1 the timer hides. The role and card layouts stay visible until second 1 of
                // the next round resets them.
                if (aLong == 1) {
                    timeLayout.setVisibility(View.GONE);
                } else {
                    if (timeLayout.getVisibility() == View.GONE) {
                        timeLayout.setVisibility(View.VISIBLE);
                        roleLayout.setVisibility(View.VISIBLE);
                        pokerContainLayout.setVisibility(View.VISIBLE);
                        roleDefaultLayout.setVisibility(View.GONE);
                    }
                    timeText.setText("" + aLong.intValue());
                }
            }
        });
    }

    /**
     * The danmaku helper uses one view type, DanmakuGameWinStyle, for every winner item.
     */
    private void initListeners() {
        danmakuHelper = new DanmakuHelper<DanmakuHelper.DanmakuItem<GameWinBean>>(danmakuViewGameWin, new DanmakuHelper.DanmakuCache() {
            @Override
            public master.flame.danmaku.danmaku.model.android.ViewCacheStuffer.ViewHolder onCreateViewHolder(int itemType) {
                return createViewHolder(itemType);
            }

            public DanmakuHelper.BaseDanmakuViewHolder createViewHolder(int itemType) {
                return new DanmakuGameWinStyle(getApplicationContext());
            }

            @Override
            public int getItemViewType(int position, master.flame.danmaku.danmaku.model.BaseDanmaku item) {
                return 0;
            }
        });

        pokerPress1Btn.setOnClickListener(this);
        pokerPress2Btn.setOnClickListener(this);
        pokerPress3Btn.setOnClickListener(this);
        bet10000Img.setOnClickListener(this);
        bet1000Img.setOnClickListener(this);
        bet100Img.setOnClickListener(this);
        bet20Img.setOnClickListener(this);
        pkGameHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameHistory();
            }
        });
        pkBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChargeDialog();
            }
        });
        // Also bound by @OnClick. setOnClickListener replaces any listener set on the view before
        // it, so a tap runs one toggle.
        btnGamePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGameBtnClick();
            }
        });
    }

    /**
     * Needs at least three entries; a null entry shows as empty text.
     */
    private void setMyCoins(String[] myTotalCoins) {
        myCoinText1.setText(myTotalCoins[0]);
        myCoinText2.setText(myTotalCoins[1]);
        myCoinText3.setText(myTotalCoins[2]);
    }

    /**
     * Same rules as setMyCoins, for the totals of all players in each area.
     */
    private void setPersonCoins(String[] personCoins) {
        personCoinText1.setText(personCoins[0]);
        personCoinText2.setText(personCoins[1]);
        personCoinText3.setText(personCoins[2]);
    }

    /**
     * Reads the stored history list. The dialog's list is replaced only when that list is
     * non-empty, so an empty or missing list shows whatever the dialog held before.
     */
    private void showGameHistory() {
        List historyList = ConfigManager.getInstance().getList("game_history_type");
        if (gameHistoryDialog == null) {
            gameHistoryDialog = new LiveGameHisDialog(this);
        }
        if (historyList != null && historyList.size() > 0) {
            gameHistoryDialog.setHisListChange(historyList);
        }
        gameHistoryDialog.show();
    }


    /**
     * Requests the first 20 online users of this room. On code 0, the response list replaces
     * onlineUsers entirely, dropping users added by addOnlineUser. Failures are ignored.
     */
    public void loadOnlineUsers() {
        HashMap<String, String> param = new HashMap<>();
        param.put("room_id", roomId);
        param.put("_request_id", "0");
        param.put("_rows", "20");
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseListBean<OnlinUserBean>>() {}.getType();
                BaseListBean<OnlinUserBean> bean = gson.fromJson((String) result, type);
                if ("0".equals(bean.getCode())) {
                    onlineUsers = bean.getData().getList();
                    onlineUserAdapter.setData(onlineUsers);
                }
            }

            @Override
            public void onFail(Object obj) {

            }
        }, "post", param, "game/Room/onlineLists");
    }

    /**
     * Stops the heartbeat as soon as the screen finishes, so none is sent between finish and
     * onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        if (heartbeatTask != null) {
            mainHandler.removeCallbacks(heartbeatTask);
        }
    }

    /**
     * Chip taps set betAmount and the highlight. Area taps send a gamePlay bet for area 1, 2 or 3
     * with the current amount; area 2 with the 100 chip sends "2" and "100". Before the socket
     * client exists, area taps send nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pk_bet_10000_image:
                betAmount = 10000;
                selectBetChip(3);
                break;
            case R.id.pk_bet_1000_image:
                betAmount = 1000;
                selectBetChip(2);
                break;
            case R.id.pk_bet_100_image:
                betAmount = 100;
                selectBetChip(1);
                break;
            case R.id.pk_bet_20_image:
                betAmount = 20;
                selectBetChip(0);
                break;
            case R.id.pk_poker_press_1:
                if (null != socketClient) {
                    socketClient.send(new GameWebSocketBet("gamePlay", roomId, userToken, anchorUid, nickName, gameType, "1", betAmount + "", ""));
                }
                break;
            case R.id.pk_poker_press_2:
                if (null != socketClient) {
                    socketClient.send(new GameWebSocketBet("gamePlay", roomId, userToken, anchorUid, nickName, gameType, "2", betAmount + "", ""));
                }
                break;
            case R.id.pk_poker_press_3:
                if (null != socketClient) {
                    socketClient.send(new GameWebSocketBet("gamePlay", roomId, userToken, anchorUid, nickName, gameType, "3", betAmount + "", ""));
                }
                break;
        }
    }

    /**
     * Posts the room id. When the reply code is 1011, LiveCloseActivity opens for this room and
     * this screen finishes. Other codes and failures change nothing.
     */
    private void sendHeartbeat() {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                String data = (String) result;
                BaseBean baseBean = gson.fromJson(data, BaseBean.class);
                if ("1011".equals(baseBean.getCode())) {
                    Intent intent = new Intent(GameLiveBaseActivity.this, LiveCloseActivity.class);
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFail(Object obj) {

            }
        }, "post", params, "game/Room/heart");
    }

    /**
     * Reposts itself after each run, so heartbeats continue every 5 seconds until its callbacks
     * are removed.
     */
    private class HeartbeatTask implements Runnable {

        @Override
        public void run() {
            sendHeartbeat();
            mainHandler.postDelayed(this, 5000);
        }
    }

    /**
     * Opens the anchor's profile, marked as started from a live room.
     */
    @OnClick(R.id.head_img)
    public void onHeadClick() {
        Intent intent = new Intent(this, PersonalCenterActivity.class);
        intent.putExtra("toUid", anchorUid);
        intent.putExtra("isStartByLiveRoom", true);
        startActivity(intent);
    }

    /**
     * Toggles the game panel. The chat list gets 190dp while the panel is hidden and 100dp while
     * it shows.
     */
    @OnClick(R.id.game_play_btn)
    public void onGameBtnClick() {
        if (gamePanel.getVisibility() == View.VISIBLE) {
            gamePanel.setVisibility(View.GONE);
            imMsgLv.setListViewHeight(DensityUtils.getInstance().dp2px(this, 190f));
        } else {
            imMsgLv.setListViewHeight(DensityUtils.getInstance().dp2px(this, 100f));
            gamePanel.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.game_play_rule_btn)
    public void onViewClicked() {
        if (ruleDialog == null) {
            ruleDialog = new RuleGameDialog(this);
        }
        ruleDialog.show();
    }

    @OnClick(R.id.gift_send_btn)
    public void sendGift() {
        prepareGift();
    }

    /**
     * Passes isGameRunning to the gift panel, then moves the chat list above it.
     */
    public void prepareGift() {
        giftManager.showGiftPanel(isGameRunning);
        adjustLayoutForGift();
    }

    /**
     * Hides the bottom buttons and the game panel and raises the chat list by the gift panel
     * height plus 5dp. With a 600px panel and a density of 3, the bottom margin becomes 615px.
     * restoreBottomLayout undoes this when the panel is dismissed.
     */
    private void adjustLayoutForGift() {
        giftPanelHeight = giftManager.getGiftPanelHeight();
        int gap = DensityUtils.getInstance().dp2px(this, 5);
        llBottomButtons.setVisibility(View.GONE);
        gamePanel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imMsgLv.getLayoutParams();
        lp.bottomMargin = gap + giftPanelHeight;
        imMsgLv.setLayoutParams(lp);
        imMsgLv.setListViewHeight(DensityUtils.getInstance().dp2px(this, 100f));
    }

    /**
     * Updates the user count, adds a join line unless the nickname matches this user's, and may
     * add the user to the avatar strip. Any exception is printed and the rest of the update is
     * skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserJoin(JoinRoomSocketBean message) {
        try {
            tvUserNum.setText(getString(R.string.user_num, message.getClient_count()));
            String uid = message.getUid();
            String isSvip = message.getIs_svip();
            String isVip = message.getIs_vip();
            // Appends a resize query to the avatar URL for a 150-pixel-high image.
            String avatar = message.getAvatar() + "?x-oss-process=image/resize,h_150";
            if (!nickName.equals(message.getNickname())) {
                LiveIMMsg liveIMMsg = new LiveIMMsg();
                liveIMMsg.setType("4");
                liveIMMsg.setName(message.getNickname());
                liveIMMsg.setMessage("进入直播间");
                liveIMMsg.setUser_type(message.getUser_type());
                liveIMMsg.setIs_svip(message.getIs_svip());
                liveIMMsg.setIs_vip(message.getIs_vip());
                liveIMMsg.setLevel(message.getLevel());
                imMsgList.add(liveIMMsg);
                refreshImList();
            }
            addOnlineUser(uid, isSvip, isVip, avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshImList() {
        imMsgAdapter.notifyDataSetChanged();
        imMsgLv.setSelection(imMsgList.size() - 1);
    }

    /**
     * Only VIP or SVIP users are added, at the front, and only when their uid is not listed yet.
     * With [A, B], a new C is inserted when the loop reaches the last index, giving [C, A, B]. If
     * B joins again, the loop breaks on the match at index 1 before the insert check.
     */
    private void addOnlineUser(String uid, String isSvip, String isVip, String avatar) {
        if ("1".equals(isSvip) || "1".equals(isVip)) {
            if (onlineUsers != null) {
                if (!onlineUsers.isEmpty()) {
                    for (int i = 0; i < onlineUsers.size(); i++) {
                        OnlinUserBean bean = onlineUsers.get(i);
                        if (uid.equals(bean.getUid())) {
                            break;
                        }
                        if (i == onlineUsers.size() - 1) {
                            OnlinUserBean newUser = new OnlinUserBean();
                            newUser.setAvatar(avatar);
                            newUser.setIs_svip(isSvip);
                            newUser.setIs_vip(isVip);
                            newUser.setUid(uid);
                            onlineUsers.add(0, newUser);
                            break;
                        }
                    }

                } else {
                    OnlinUserBean newUser = new OnlinUserBean();
                    newUser.setAvatar(avatar);
                    newUser.setIs_svip(isSvip);
                    newUser.setIs_vip(isVip);
                    newUser.setUid(uid);
                    onlineUsers.add(0, newUser);
                }
            } else {
                onlineUsers = new ArrayList<>();
                OnlinUserBean newUser = new OnlinUserBean();
                newUser.setAvatar(avatar);
                newUser.setIs_svip(isSvip);
                newUser.setIs_vip(isVip);
                newUser.setUid(uid);
                onlineUsers.add(0, newUser);
            }
            onlineUserAdapter.setData(onlineUsers);
            userLayoutManager.scrollToPosition(0);
        }
    }

    /**
     * Updates the count and removes the first entry with this uid. The loop breaks right after
     * remove, which keeps the for-each from throwing ConcurrentModificationException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(LeaveRoomSocketBean message) {
        String uid = message.getUid();
        tvUserNum.setText(getString(R.string.user_num, message.getClient_count()));
        if (onlineUsers != null && !onlineUsers.isEmpty()) {
            for (OnlinUserBean onlinUserBean : onlineUsers) {
                if (uid.equals(onlinUserBean.getUid())) {
                    onlineUsers.remove(onlinUserBean);
                    break;
                }
            }
            onlineUserAdapter.setData(onlineUsers);
        }
    }

    /**
     * Chat messages are type 1, while join lines use type 4 and winner and award lines type 5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIMMsg(GameMessageSocketBean imMsg) {
        LiveIMMsg liveIMMsg = new LiveIMMsg();
        liveIMMsg.setType("1");
        liveIMMsg.setName(imMsg.getNickname());
        liveIMMsg.setMessage(imMsg.getMsg());
        liveIMMsg.setUser_type(imMsg.getUser_type());
        liveIMMsg.setIs_svip(imMsg.getIs_svip());
        liveIMMsg.setIs_vip(imMsg.getIs_vip());
        liveIMMsg.setLevel(imMsg.getLevel());
        liveIMMsg.setUid(imMsg.getUid());
        imMsgList.add(liveIMMsg);
        refreshImList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void liveClose(LiveGameCloseSocketBean message) {
        onLiveClosed(message);
    }

    /**
     * Adds the same resize query as join avatars before passing the danmaku on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveDanmu(DanMuBean message) {
        String avatar = message.getAvatar() + "?x-oss-process=image/resize,h_150";
        String nickname = message.getNickname();
        String msg = message.getMsg();
        danmakuManager.addDanmaku(avatar, nickname, msg);
    }

    /**
     * Only status 1 notifies the subclass; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketStatusChange(SocketStatus status) {
        String socketStatus = status.getStatus();
        if ("1".equals(socketStatus)) {
            onSocketReady();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAddAttentionStatus(AddAttentionEvent event) {
        boolean hasAttention = event.isHasAttention();
        updateFollowState(hasAttention);
    }

    /**
     * Every gift is shown by the gift manager. For gift type 1 with a matching gift in the list,
     * its effect plays and the method returns, so no award line is added. Otherwise a count of 10
     * or more adds an award line: 12 adds one, 9 adds none. A non-numeric count throws and is
     * caught.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playGiftAnimation(GameGiftSocketBean gift) {
        try {
            giftManager.showGift(gift);
            if ("1".equals(gift.getGift_type())) {
                for (GiftBean giftBean : giftManager.getGiftList()) {
                    String giftId = String.valueOf(gift.getGift_id());
                    if (giftBean.getRequestId().equals(giftId)) {
                        giftManager.playGiftEffect(giftBean);
                        return;
                    }
                }
            }
            String giftTimes = gift.getGift_times();
            if (!TextUtils.isEmpty(giftTimes)) {
                int times = Integer.parseInt(giftTimes);
                if (times >= 10) {
                    LiveIMMsg liveIMMsg = new LiveIMMsg();
                    liveIMMsg.setMessage(getString(R.string.award_msg, gift.getNickname(), giftTimes));
                    liveIMMsg.setType("5");
                    imMsgList.add(liveIMMsg);
                    refreshImList();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local roomId shadows the field, hence the qualified access. Events for other rooms and a
     * popularity of 0 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveGamePopEvent(GameLivePopBean message) {
        String roomId = message.getRoom_id();
        String popularity = message.getPopularity();
        if (GameLiveBaseActivity.this.roomId.equals(roomId) && !"0".equals(popularity)) {
            tvPopularity.setText(getString(R.string.pop_num, popularity));
        }
    }

    /**
     * On code 0, stores the package, saves and refreshes the coin count, and resets the chips
     * through refreshCoinDisplay. The coin string is parsed as a double and truncated, so 150.5
     * becomes 150. The dialog opens here only when one was requested and none exists yet.
     */
    private void fetchChargePackage() {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<ChargePackageBean>>() {}.getType();
                BaseBean<ChargePackageBean> bean = gson.fromJson((String) result, type);
                if ("0".equals(bean.getCode())) {
                    chargePackage = bean.getData();
                    SpUtils.getInstance().putString("coinNum", chargePackage.getCoin());
                    giftManager.refreshBalance();
                    coinBalance = Double.valueOf(chargePackage.getCoin()).intValue();
                    refreshCoinDisplay();
                    if (chargeRequested && chargeDialog == null) {
                        chargeDialog = new ChargeDialog(GameLiveBaseActivity.this, chargePackage);
                        chargeDialog.show();
                    }
                }
            }

            @Override
            public void onFail(Object obj) {

            }
        }, "post", buildRequestParams(), "api/Wallet.Recharge/package");
    }

    /**
     * Paging parameters shared by the package request: the first 20 rows.
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> param = new HashMap<>();
        param.put("_request_id", "0");
        param.put("_rows", "20");
        return param;
    }

    /**
     * Resets the chip to 20, applies the balance threshold to the chips and shows the
     * balance.
     */
    public void refreshCoinDisplay() {
        // selectBetChip runs before updateBetButtons, so a balance below 20 ends with the default,
        // disabled chip images.
        betAmount = 20;
        selectBetChip(0);
        updateBetButtons(coinBalance);
        goldBalanceText.setText(coinBalance + getResources().getString(R.string.came_coin));
    }
}
