/*
 * Hosts a MessageListFragment in the container of message_activity, added in initViews and told it
 * is not shown inside the main tab.
 */
package com.welverex.sns.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.fragment.MessageListFragment;

/**
 *消息Activity类
 */
public class MessageActivity extends BaseActivity{
    @Override
    public int getLayoutId() {
        return R.layout.message_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MessageListFragment messageFragment = new MessageListFragment();
        messageFragment.setInMainTab(false);
        transaction.add(R.id.container, messageFragment);
        // commitAllowingStateLoss lets the add go through even if the activity's state has already
        // been saved.
        transaction.commitAllowingStateLoss();
    }
}
