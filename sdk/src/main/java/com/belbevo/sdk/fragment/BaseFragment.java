/*
 * Splits page creation into hooks: onCreateState from onCreate, onInitViews right after the layout
 * is inflated, and onViewReady once the view has been created. The layout is found by its resource
 * name in the host's package, and each page also names itself and handles back presses.
 */
package com.belbevo.sdk.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面基类: 布局按名字查找, 子类在各个阶段的钩子里工作.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getLayoutResName();

    protected abstract void onCreateState(Bundle savedInstanceState);

    protected abstract void onInitViews(View view, Bundle savedInstanceState);

    protected abstract void onViewReady(Bundle savedInstanceState);

    public abstract String getPageName();

    public abstract void onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An unknown layout name gives id 0, and inflate then fails with a resource error.
        int layoutId = getResources().getIdentifier(getLayoutResName(), "layout", getActivity().getPackageName());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(layoutId, container, false);
        // Runs before the view is returned, so views are bound before onViewReady.
        onInitViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(savedInstanceState);
    }
}
