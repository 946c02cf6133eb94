/*
 * Base fragment that splits setup into hooks: initArgs during onCreate, then in onCreateView
 * createContentView, ButterKnife binding and initViews, and initData once the host activity is
 * created; onResume and onPause report page start and end to MobclickAgent.
 */
package com.welverex.sns.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    public String tag = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs(savedInstanceState);
    }

    public void initArgs(Bundle savedInstanceState) {
    }
    // contentview
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subclass builds the view itself; the inflater and container passed in are not used.
        // Binding against root makes the annotated fields usable inside initViews.
        View root = createContentView();
        ButterKnife.bind(this, root);
        initViews();
        return root;
    }
    //view 初始化
    public void initViews() {
    }

    protected abstract void initData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so bound views already exist when subclasses load data.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        onExtraStart();
    }

    public void onExtraStart() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    // umeng 统计
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
    //创建内容view
    protected abstract View createContentView();

}
