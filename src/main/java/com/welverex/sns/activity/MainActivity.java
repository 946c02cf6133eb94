package com.welverex.sns.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import butterknife.BindView;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.view.XRadioGroup;

/**
 * 主页面: 底部标签切换各个 Fragment
 */
public class MainActivity extends BaseActivity {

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

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
}
