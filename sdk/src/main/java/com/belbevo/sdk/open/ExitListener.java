/*
 * Game-side exit callbacks: either quit, or show the game's own exit dialog.
 */
package com.belbevo.sdk.open;

public interface ExitListener {
    /**
     * 游戏退出
     */
    void onGameExit();

    /**
     * 由游戏显示自己的退出框
     */
    void onShowGameExitDialog();
}
