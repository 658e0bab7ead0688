/*
 * The countdown state is one static send timestamp shared by every page. Each page instance owns
 * its own main-thread Handler, ticker and loading dialog, and onDestroyView releases them. A page
 * calls startCountDown after a code is sent and initCountDown when it opens; each run calls
 * onPrepare once, then onTick with the seconds left about once a second, then onFinish. Page
 * switching casts the host to BaseFragmentActivity, so these pages must live inside one.
 */
package com.belbevo.sdk.convert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belbevo.sdk.activity.BaseFragmentActivity;
import com.belbevo.sdk.fragment.BaseFragment;

/**
 * 转换流程各页面共用的方法: 按名字找资源, 提示和对话框, 页面切换, 验证码倒计时.
 */
public abstract class BaseConvertFragment extends BaseFragment {
    /** 验证码有效期 */
    public static final long CODE_VALID_MILLIS = 5 * 60 * 1000L;
    /** 两次发送验证码的间隔 (秒) */
    public static final int COUNT_DOWN_SECONDS = 60;

    // 最近一次发送验证码的时间 (SystemClock.elapsedRealtime), -1 为未发送; 静态的, 换页面后还在
    private static long codeSentAt = -1;

    /**
     * Cached in onAttach; every helper below needs the fragment to be attached first, since the
     * field is null before that.
     */
    protected Activity activity;
    /**
     * Bound to the main looper, so countdown steps run on the UI thread and may update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending countdown step, or null when no countdown runs on this page; cancelCountDown
     * needs this reference to remove the posted callback.
     */
    private Runnable ticker;
    /**
     * Created on the first showLoading and reused after that.
     */
    private ProgressDialog loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDestroyView() {
        // Stopping the ticker keeps it from calling onTick on views that no longer exist, and the
        // loading dialog is dismissed so it does not stay on screen after the page is gone.
        cancelCountDown();
        hideLoading();
        super.onDestroyView();
    }

    private int getResId(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type; no error is raised
        // here, so a misspelt name shows up later as a null view or a resource-not-found error.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    protected View findViewByName(View root, String name) {
        return root.findViewById(getResId(name, "id"));
    }

    protected int getDrawableId(String name) {
        return getResId(name, "drawable");
    }

    /**
     * args fill the string resource's format placeholders, as in String.format.
     */
    protected String getFormattedString(String name, Object[] args) {
        return activity.getString(getResId(name, "string"), args);
    }

    protected void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showConfirmDialog(String message, String negText, DialogInterface.OnClickListener negListener,
                                     String posText, DialogInterface.OnClickListener posListener) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setNegativeButton(negText, negListener).setPositiveButton(posText, posListener).show();
    }

    protected void showAlertDialog(String message, String buttonText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(buttonText, listener).show();
    }

    /**
     * Throws ClassCastException if the host activity is not a BaseFragmentActivity.
     */
    protected void showFragment(BaseFragment fragment) {
        ((BaseFragmentActivity) activity).showFragment(fragment);
    }

    protected void switchFragment(String tag) {
        ((BaseFragmentActivity) activity).switchFragment(tag);
    }

    protected void closeWindow() {
        activity.finish();
    }

    // 只改变按钮的样子: 灰色按钮仍可点击, 点击时由页面的校验提示原因; 能否点击由页面用 setClickable 另行控制
    protected void setButtonEnabled(View button, boolean enabled) {
        button.setAlpha(enabled ? 1f : 0.5f);
    }

    protected void restoreButton(View button) {
        setButtonEnabled(button, true);
    }

    protected void showLoading() {
        // Built on first use and not cancelable, so the back key cannot dismiss it while a request
        // is running.
        if (loading == null) {
            loading = new ProgressDialog(activity);
            loading.setCancelable(false);
        }
        loading.show();
    }

    protected void hideLoading() {
        // Calling this before any showLoading, or twice in a row, does nothing.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- 验证码倒计时 ----

    // 距上次发送的毫秒数; 没发过 (或时钟被重置) 时为 Long.MAX_VALUE
    private static long codeAge() {
        long age = SystemClock.elapsedRealtime() - codeSentAt;
        // Example: sent at 10_000 ms and now 12_500 ms gives an age of 2_500; never sent gives
        // Long.MAX_VALUE.
        return codeSentAt < 0 || age < 0 ? Long.MAX_VALUE : age;
    }

    private static int secondsLeft() {
        // Whole seconds left, with the elapsed time rounded down: an age of 2_500 ms gives 60 - 2
        // = 58, and 0 to 999 ms still shows 60. An age of Long.MAX_VALUE gives a large negative
        // number, which is clamped to 0.
        return (int) Math.max(0, COUNT_DOWN_SECONDS - codeAge() / 1000);
    }

    protected boolean isCodeExpired() {
        // The comparison is strict, so a code sent exactly 300_000 ms ago still counts as valid; a
        // code never sent counts as expired.
        return codeAge() > CODE_VALID_MILLIS;
    }

    /** 验证码发送成功后调用 */
    protected void startCountDown() {
        // Recorded before running, so the first tick already reads 60.
        codeSentAt = SystemClock.elapsedRealtime();
        runCountDown();
    }

    /** 页面打开时调用: 上一页没走完的倒计时接着走 */
    protected void initCountDown() {
        // If nothing was sent, or 60 s have already passed, nothing runs, and neither onPrepare
        // nor onFinish is called.
        if (secondsLeft() > 0) {
            runCountDown();
        }
    }

    protected void cancelCountDown() {
        if (ticker != null) {
            handler.removeCallbacks(ticker);
            ticker = null;
        }
    }

    private void runCountDown() {
        // Any earlier loop on this page is removed first, so two loops never tick at the same
        // time.
        cancelCountDown();
        onPrepare();
        ticker = new Runnable() {
            @Override
            public void run() {
                // Recomputed from the shared timestamp on each step rather than decremented, so a
                // late callback still shows the right number.
                int sec = secondsLeft();
                if (sec > 0) {
                    onTick(sec);
                    // 对齐到发送后的整秒, 误差不累积
                    handler.postDelayed(this, 1000 - codeAge() % 1000);
                } else {
                    // Cleared before onFinish, so a subclass that starts a new countdown inside
                    // onFinish does not have its new ticker wiped out afterwards.
                    ticker = null;
                    onFinish();
                }
            }
        };
        // The first step runs at once, so onTick (or onFinish) fires before this method returns.
        ticker.run();
    }

    /**
     * Hook called once at the start of each countdown run, before the first tick; empty by
     * default.
     */
    public void onPrepare() {
    }

    /**
     * Called with the seconds left, never below 1, on the main thread.
     */
    public void onTick(int sec) {
    }

    /**
     * Called once when the count reaches 0; not called when the countdown is cancelled.
     */
    public void onFinish() {
    }
}
