/*
 * Holds the application context for code that has none of its own, and wraps starting activities,
 * exiting and relaunching the game. init must run before getContext is used, since the field is
 * null until then.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.belbevo.sdk.BelbeVo;

public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        // The application context is stored, not ctx, so this static field does not keep an
        // activity alive.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void startActivity(Context ctx, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an activity; an activity context starts it in its own task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 关闭游戏并结束进程(不用 System.exit)
     */
    public static void exitApp(Context ctx) {
        // The game activity is finished first, then the calling activity, and only then is the
        // process killed.
        Activity game = BelbeVo.getInstance().getGameActivity();
        if (game != null) {
            game.finish();
        }
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * 在新的任务栈里重新打开游戏的启动页
     */
    public static void refreshGame(Context ctx) {
        // null when the package has no launcher activity; then nothing is started, but ctx is
        // still finished.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK removes the task's existing activities before the
            // launch page opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
        }
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }
}
