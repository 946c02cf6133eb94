/*
 * Hosts two child tabs, a game list and a city video list, switched by a radio group, and keeps
 * the shared AppConfig.chatRoomId matched to the visible tab. Each child fragment is added once
 * and afterwards only hidden or shown, and children already held by the child manager are reused.
 * Hiding or showing this fragment posts a pause or resume string on EventBus, and the leaderboard
 * button starts EarnCoinLauncher.
 */
package com.welverex.sns.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseFragment;
import com.welverex.sns.config.AppConfig;
import com.welverex.sns.utils.EarnCoinLauncher;

import org.greenrobot.eventbus.EventBus;

public class EntertainmentFragment extends BaseFragment {

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;

    @BindView(R.id.btn_leaderboard)
    Button btnLeaderboard;

    private View rootView;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private GameFragment gameFragment;
    private CityVideoFragment cityVideoFragment;
    private Fragment currentFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager keeps the tabs inside this fragment's view, and the chat room id
        // starts on the game tag because the game tab is the default.
        fragmentManager = getChildFragmentManager();
        //切换至游戏标签
        AppConfig.chatRoomId= AppConfig.gameTag;
    }

    @Override
    protected View createContentView() {
        rootView = View.inflate(getActivity(), R.layout.entertainment_fragment, null);
        return rootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initViews() {
        super.initViews();

        /**
         * 设置默认Fragment（游戏列表）; 子 FragmentManager 恢复或保留的游戏、视频 Fragment 继续使用
         */
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof GameFragment) {
                gameFragment = (GameFragment) fragment;
            } else if (fragment instanceof CityVideoFragment) {
                cityVideoFragment = (CityVideoFragment) fragment;
            }
        }
        if (gameFragment == null) {
            gameFragment = new GameFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content_layout, gameFragment).show(gameFragment);
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // at the cost that this transaction may not be restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
        // This must be set before any tab change, because switchFragment returns early when
        // currentFragment is null.
        currentFragment = gameFragment;

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Each branch sets chatRoomId before switching, so the global id always follows
                // the selected tab.
                switch (id) {
                    case R.id.rb_game:
                        if (gameFragment == null) {
                            gameFragment = new GameFragment();
                        }
                        AppConfig.chatRoomId=AppConfig.gameTag;
                        switchFragment(gameFragment);
                        break;
                    case R.id.rb_video:
                        if (cityVideoFragment == null) {
                            cityVideoFragment = new CityVideoFragment();
                        }
                        AppConfig.chatRoomId=AppConfig.videoTag;
                        switchFragment(cityVideoFragment);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void switchFragment(Fragment targetFragment) {
        // Choosing the tab that is already shown does nothing.
        if (currentFragment == null || targetFragment == null || currentFragment == targetFragment) {
            return;
        }

        fragmentTransaction = fragmentManager.beginTransaction();

        if (fragmentTransaction != null) {
            // The first visit adds the target to the container, and later visits only toggle
            // visibility; for example, game to video to game adds the video fragment once, then
            // shows the game fragment again.
            if (!targetFragment.isAdded()) {
                fragmentTransaction.hide(currentFragment).add(R.id.content_layout, targetFragment).show(targetFragment).commitAllowingStateLoss();
            } else {
                fragmentTransaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
            }

            currentFragment = targetFragment;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // These plain strings are the EventBus signals for the hidden and shown states.
            EventBus.getDefault().post("hidden_pause");
        } else {
            EventBus.getDefault().post("hidden_onresume");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the chat room id to the game tag, so it does not stay on the video tag after this
        // view is gone.
        AppConfig.chatRoomId=AppConfig.gameTag;
    }

    @OnClick(R.id.btn_leaderboard)
    public void onViewClicked() {
        EarnCoinLauncher earnCoinLauncher=new EarnCoinLauncher(getActivity());
        earnCoinLauncher.launch();
    }
}
