/*
 * Base for SDK screens that show one BaseFragment at a time in a container, swap pages by tag and
 * pass back presses to the current page. Subclasses supply the layout and container names, the
 * fragment factory and the default tag.
 */
package com.belbevo.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.belbevo.sdk.fragment.BaseFragment;

/**
 * 承载一组 BaseFragment 的页面: 布局和容器按名字查找, 页面按 tag 切换.
 */
public abstract class BaseFragmentActivity extends Activity {

    protected abstract BaseFragment createFragment(String tag);

    protected abstract void onCreateState(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract String getLayoutResName();

    protected abstract String getContainerResName();

    protected abstract String getDefaultTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateState(savedInstanceState);
        // getIdentifier looks up the layout by name in the app's package. It runs after
        // onCreateState so that state is ready, and before initViews so that the views exist.
        setContentView(getResources().getIdentifier(getLayoutResName(), "layout", getPackageName()));
        initViews();
        initData();
        // 重建时 FragmentManager 自己恢复页面
        if (savedInstanceState == null) {
            switchFragment(getDefaultTag());
        }
    }

    public void switchFragment(String tag) {
        Fragment f = getFragmentManager().findFragmentByTag(tag);
        // Reuses a fragment already registered under the tag; otherwise it asks the subclass for a
        // new one.
        replace(f instanceof BaseFragment ? (BaseFragment) f : createFragment(tag), tag);
    }

    public void showFragment(BaseFragment fragment) {
        replace(fragment, fragment.getPageName());
    }

    private void replace(BaseFragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        // 网络回调可能晚于 onSaveInstanceState, 所以允许丢状态
        fm.beginTransaction().replace(getContainerId(), fragment, tag).commitAllowingStateLoss();
        // Runs the replace now, so the new page can be found by tag or container id as soon as
        // this returns.
        fm.executePendingTransactions();
    }

    private int getContainerId() {
        return getResources().getIdentifier(getContainerResName(), "id", getPackageName());
    }

    @Override
    public void onBackPressed() {
        Fragment f = getFragmentManager().findFragmentById(getContainerId());
        if (f instanceof BaseFragment) {
            ((BaseFragment) f).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
