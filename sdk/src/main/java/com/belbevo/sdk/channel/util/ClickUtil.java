/*
 * Uses one static timestamp shared by every caller to detect a second call within 500 ms of the
 * last recorded one.
 */
package com.belbevo.sdk.channel.util;

/**
 * 防止按钮快速多次点击工具类
 */
public class ClickUtil {
    private static long lastClickTime;

    /**
     * 判断点击事件是不是快速双击事件（500毫秒内）
     *
     * @return 是否是快速双击事件
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A true result leaves lastClickTime unchanged, so only a call outside the window restarts
        // it.
        if (0 < timeD && timeD < 500) {// 500毫秒内的快速双击事件
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
