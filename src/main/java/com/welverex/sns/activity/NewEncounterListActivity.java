package com.welverex.sns.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.fragment.EncounterChinaFragment;
import com.welverex.sns.fragment.EncounterFreignFrgment;
import com.welverex.sns.utils.LogUtils;

/**
 * 邂逅列表页面
 */
public class NewEncounterListActivity extends BaseActivity {
    @BindView(R.id.rb_china)
    RadioButton rbChina;
    @BindView(R.id.rb_foreign)
    RadioButton rbForeign;
    @BindView(R.id.encounter_rg)
    RadioGroup encounterRg;
    @BindView(R.id.back_img)
    ImageView imgBack;
    @Override
    public int getLayoutId() {
        return R.layout.new_encounter_list_activity;
    }

    private int position;
    /**
     * 国内Fragment
     */
    private EncounterChinaFragment chinaFragment;
    /**
     * 国际Fragment
     */
    private EncounterFreignFrgment foreignFragment;

    @Override
    public void initViews() {
        super.initViews();
        // IDs other than the two tabs are ignored.
        encounterRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtils.log("onCheckedChanged checkedId=", "" + checkedId);
                switch (checkedId) {
                    case R.id.rb_china:
                        switchTab(0);
                        break;
                    case R.id.rb_foreign:
                        switchTab(1);
                        break;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("position", position);
    }

    /**
     * The saved tab is re-applied before super restores the view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        int tab = savedInstanceState.getInt("position");

        switchTab(tab);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        switchTab(position);
    }

    /**
     * Records the tab, hides both fragments, then shows the chosen one. Each fragment is created
     * and added with its tag on first use only (one the fragment manager restored after a
     * recreation is found by its tag); afterwards it is just shown or hidden, so its state is kept
     * across tab switches.
     */
    private void switchTab(int tab) {
        this.position = tab;
        if (chinaFragment == null) {
            chinaFragment = (EncounterChinaFragment) getSupportFragmentManager().findFragmentByTag("EncounterChinaFragment");
        }
        if (foreignFragment == null) {
            foreignFragment = (EncounterFreignFrgment) getSupportFragmentManager().findFragmentByTag("EncounterFreignFrgment");
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments(beginTransaction);
        beginTransaction = getSupportFragmentManager().beginTransaction();
        switch (tab) {
            case 0:
                // Checking a button that was not already checked fires the group listener, which
                // calls switchTab(tab) again before this returns. In that nested call the button is
                // already checked, so the recursion stops after one level.
                rbChina.setChecked(true);
                if (chinaFragment == null) {
                    chinaFragment = new EncounterChinaFragment();
                    beginTransaction.add(R.id.fl_encounter_contain, chinaFragment, "EncounterChinaFragment");
                } else {
                    beginTransaction.show(chinaFragment);
                }
                LogUtils.log("setTabSelection", "" + chinaFragment);
                break;
            case 1:
                rbForeign.setChecked(true);
                if (foreignFragment == null) {
                    foreignFragment = new EncounterFreignFrgment();
                    beginTransaction.add(R.id.fl_encounter_contain, foreignFragment, "EncounterFreignFrgment");
                } else {
                    beginTransaction.show(foreignFragment);
                }
                LogUtils.log("setTabSelection position ", tab + "+" + foreignFragment);
                break;
            default:
                break;
        }
        // This still commits after onSaveInstanceState, for example when called from
        // onRestoreInstanceState.
        beginTransaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction ft) {
        if (chinaFragment != null) {
            ft.hide(chinaFragment);
        }
        if (foreignFragment != null) {
            ft.hide(foreignFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

}
