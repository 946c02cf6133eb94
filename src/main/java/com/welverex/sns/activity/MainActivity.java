/*
 * Hosts the main tabs: each radio button id maps to a lazily created fragment, and all fragments
 * share one container, where showTab hides and shows them instead of replacing them. initData
 * connects the socket and honours an intent extra that asks for the game tab; onNewIntent does the
 * same for later intents. Main-thread EventBus handlers switch to the game tab, refresh the
 * match-tab badge and the message red dot from the conversation list, and open the call screens or
 * the recommended-video invite.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseListBean;
import com.welverex.sns.bean.LiveCallBean;
import com.welverex.sns.bean.UnReadMsgUpdateEvent;
import com.welverex.sns.bean.socket_bean.RecommendBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.fragment.CityVideoFragment;
import com.welverex.sns.fragment.EntertainmentFragment;
import com.welverex.sns.fragment.FindFragment;
import com.welverex.sns.fragment.GameFragment;
import com.welverex.sns.fragment.MatchFragment;
import com.welverex.sns.fragment.MessageListFragment;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.refoctbean.TalkPeopleBean;
import com.welverex.sns.socket.SocketManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.view.XRadioGroup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

/**
 * 主页面: 底部标签切换各个 Fragment, 连接长连接
 */
public class MainActivity extends BaseActivity {

    /**
     * The same string is the intent extra key, the value that extra must carry, and a String
     * EventBus event.
     */
    private static final String SHOW_GAME_FRAGMENT_TAG = "show_game_fragment_tag";

    @BindView(R.id.content)
    FrameLayout content;
    @BindView(R.id.bottom_rg)
    XRadioGroup radioGroup;
    @BindView(R.id.match_rb)
    RadioButton rbMatch;
    @BindView(R.id.default_match_rb)
    RadioButton rbDefaultMatch;
    @BindView(R.id.tongcheng_rb)
    RadioButton rbTongcheng;
    @BindView(R.id.video_rb)
    RadioButton rbVideo;
    @BindView(R.id.game_rb)
    RadioButton rbGame;
    @BindView(R.id.find_rb)
    RadioButton rbFind;
    @BindView(R.id.message_rb)
    RadioButton rbMessage;
    @BindView(R.id.entertainment_rb)
    RadioButton rbEntertainment;
    @BindView(R.id.red_dot)
    View redDot;
    @BindView(R.id.guide_page_03)
    ViewStub guidePageVs03;
    @BindView(R.id.guide_page_game)
    ViewStub guidePageGame;

    /**
     * Each fragment is created once by fragmentOf and kept; currentFragment is the visible one,
     * and showTab compares against it.
     */
    private MatchFragment matchFragment;
    private CityVideoFragment cityVideoFragment;
    private GameFragment gameFragment;
    private FindFragment findFragment;
    private MessageListFragment messageListFragment;
    private EntertainmentFragment entertainmentFragment;
    private Fragment currentFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        radioGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // Shows the tab checked in the layout at start, as the change listener only reacts to
        // later changes.
        showTab(radioGroup.getCheckedRadioButtonId());
    }

    @Override
    public void initData() {
        super.initData();
        // The socket connects here, and the call and recommendation events handled below arrive
        // over it.
        SocketManager.getInstance().connect(this);
        showGameTabIfAsked(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles an intent delivered to an existing instance, so a game-tab request still
        // switches tabs.
        showGameTabIfAsked(intent);
    }

    private void showGameTabIfAsked(Intent intent) {
        // The extra must equal the tag itself; any other value or a missing extra leaves the
        // current tab.
        if (SHOW_GAME_FRAGMENT_TAG.equals(intent.getStringExtra(SHOW_GAME_FRAGMENT_TAG))) {
            // Checking the button relies on the group's change listener to call showTab.
            radioGroup.check(R.id.game_rb);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(String event) {
        if (SHOW_GAME_FRAGMENT_TAG.equals(event)) {
            radioGroup.check(R.id.game_rb);
        } else if ("system_message_all_read".equals(event) && matchFragment != null) {
            matchFragment.setBadgeCount(0);
        }
    }

    /**
     * 未读数有变化时取会话列表: 匹配页的消息角标显示未读系统消息数, 有未读的会话才在消息标签显示红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnReadMsgUpdate(UnReadMsgUpdateEvent event) {
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseListBean<TalkPeopleBean> result = new Gson().fromJson((String) data,
                        new TypeToken<BaseListBean<TalkPeopleBean>>() {
                        }.getType());
                // A non-"0" code leaves the badge and the red dot as they are.
                if (!"0".equals(result.getCode())) {
                    return;
                }
                if (matchFragment != null) {
                    // The badge updates even while the message tab is visible.
                    matchFragment.setBadgeCount(result.getData().getSys_msg_count());
                }
                // No red dot while the message list is showing, since showTab clears the dot when
                // that tab opens.
                if (currentFragment == messageListFragment) {
                    return;
                }
                for (TalkPeopleBean person : result.getData().getList()) {
                    // msg_count is a string, so empty and "0" both mean no unread messages. This
                    // only ever shows the dot, and showTab is the one place that hides it.
                    if (!TextUtils.isEmpty(person.msg_count) && !"0".equals(person.msg_count)) {
                        redDot.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(Object data) {
            }
        }, "post", new HashMap<String, String>(), "api/User.Message/lists");
    }

    private void showTab(int checkedId) {
        Fragment target = fragmentOf(checkedId);
        // Reselecting the visible fragment does nothing, which avoids an empty transaction.
        if (target == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            // Hiding keeps the fragment and its state alive, so switching back later only needs
            // show().
            transaction.hide(currentFragment);
        }
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.content, target);
        }
        // commitAllowingStateLoss lets the switch run after onSaveInstanceState, at the cost of
        // that transaction not being saved in the instance state.
        transaction.commitAllowingStateLoss();
        currentFragment = target;
        if (target == messageListFragment) {
            redDot.setVisibility(View.GONE);
        }
    }

    private Fragment fragmentOf(int checkedId) {
        switch (checkedId) {
            // The two match ids share one fragment, as do the city and video ids below.
            case R.id.match_rb:
            case R.id.default_match_rb:
                if (matchFragment == null) {
                    matchFragment = new MatchFragment();
                    // Attached once at creation, this listener sends the user to the game tab when
                    // the match page confirms a game charge.
                    matchFragment.setGameChargeListener(new MatchFragment.GameChargeListener() {
                        @Override
                        public void onConfirm() {
                            radioGroup.check(R.id.game_rb);
                        }
                    });
                }
                return matchFragment;
            case R.id.tongcheng_rb:
            case R.id.video_rb:
                if (cityVideoFragment == null) {
                    cityVideoFragment = new CityVideoFragment();
                }
                return cityVideoFragment;
            case R.id.game_rb:
                if (gameFragment == null) {
                    gameFragment = new GameFragment();
                }
                return gameFragment;
            case R.id.find_rb:
                if (findFragment == null) {
                    findFragment = new FindFragment();
                }
                return findFragment;
            case R.id.message_rb:
                if (messageListFragment == null) {
                    messageListFragment = new MessageListFragment();
                    messageListFragment.setInMainTab(true);
                }
                return messageListFragment;
            // Any id not listed above, including the entertainment button, yields the
            // entertainment fragment.
            default:
                if (entertainmentFragment == null) {
                    entertainmentFragment = new EntertainmentFragment();
                }
                return entertainmentFragment;
        }
    }

    /**
     * 呼叫 (live.call) 双方都会收到: 主叫打开呼叫等待页, 被叫打开来电页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveCall(LiveCallBean callBean) {
        // Both parties get the call event: if the stored uid matches the caller's uid, the waiting
        // screen opens, otherwise the incoming-call screen. The whole bean is passed on.
        boolean isCaller = SpUtils.getInstance().getString("user_uid", "").equals(callBean.getFromUser().getUid());
        Intent intent = new Intent(this, isCaller ? InviteCallActivity.class : LiveCallAnswerActivity.class);
        intent.putExtra("liveCallBean", callBean);
        startActivity(intent);
    }

    /**
     * 推荐视频邀请 (recommend.video)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendVideo(RecommendBean recommend) {
        // Only the sender's name, avatar and uid and the video and image urls are copied into
        // extras; the bean itself is not passed.
        Intent intent = new Intent(this, FakeInviteActivity.class);
        intent.putExtra("fromuser_nickname", recommend.getFromUser().getNickname());
        intent.putExtra("fromuser_avatar", recommend.getFromUser().getAvatar());
        intent.putExtra("fromuser_video_url", recommend.getData().getVideo_url());
        intent.putExtra("fromuser_image_url", recommend.getData().getImage_url());
        intent.putExtra("fromuser_invite_form_touid", recommend.getFromUser().getUid());
        startActivity(intent);
    }
}
