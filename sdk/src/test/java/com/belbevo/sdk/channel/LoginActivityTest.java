/*
 * Drives LoginActivity the way a caller does: the plain activity `game` calls startLogin or
 * startSwitchAccount, the for-result intent it records is fed to a newly built LoginActivity, and
 * helpers tap that screen and read back its result code and intent. setUp clears the "belbevo_sdk"
 * preferences before each test, so every test's first screen shows Account000. A choice made on
 * one screen shows up on the next only after a success result; cancel and fail leave it unchanged.
 * finish() must be the last step on a screen, because it asserts the activity is finishing.
 */
package com.belbevo.sdk.channel;

import static com.belbevo.sdk.R.id.*;
import static com.belbevo.sdk.channel.LoginActivity.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevo.sdk.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Adds ClickUtil's package to Robolectric's instrumented set; the double tap in areaId() is timed
 * by idleFor on the main looper, not by real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belbevo.sdk.channel.util")
public class LoginActivityTest {
    /**
     * Launches the login screens, so its shadow holds their intents for open() and recreate() to
     * pick up.
     */
    private Activity game;

    @Before
    public void setUp() {
        // commit() writes synchronously, so the cleared state is in place before the first screen
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("belbevo_sdk", Context.MODE_PRIVATE)
                .edit().clear().commit();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Any code other than REQUEST_CODE_LOGIN opens the switch screen; the request code is checked,
     * and the activity is built from the very intent that was started, so its extras arrive as in
     * a real start.
     */
    private LoginActivity open(int code) {
        if (code == REQUEST_CODE_LOGIN) {
            startLogin(game, "uc");
        } else {
            startSwitchAccount(game, "uc");
        }
        IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return Robolectric.buildActivity(LoginActivity.class, r.intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The chooser always lists 100 accounts, and index i selects the zero-padded entry: i = 7
     * gives "Account007", "Psw007" and, on success, uid "uc-007".
     */
    private static void pick(Activity a, int i) {
        TestSupport.click(a.findViewById(belbevo_cp_switch_btn));
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(100, lv.getCount());
        // No item view is needed; position and id are both i.
        lv.performItemClick(null, i, i);
    }

    /**
     * The AreaId dialog opens only on a double tap: reset() clears the last dialog so assertNull
     * checks just the first tap, then after 100 ms a second performClick opens the input dialog.
     */
    private static void areaId(Activity a, String id) {
        ShadowAlertDialog.reset();
        TestSupport.click(a.findViewById(belbevo_cp_title_tv));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        a.findViewById(belbevo_cp_title_tv).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(id);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the positive button's queued work before the caller reads the AreaId text.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Taps a result button through the double-click guard, asserts the screen is finishing with
     * the expected code, and returns the result intent for extra checks.
     */
    private static Intent finish(Activity a, int button, int code) {
        TestSupport.click(a.findViewById(button));
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /** startLogin: first-run account, pick the eighth, AreaId by double tap, success result, choice kept. */
    @Test
    public void login() {
        LoginActivity a = open(REQUEST_CODE_LOGIN);
        assertEquals(String.format("版本ID: %d(subVer: %s)", ChannelUtil.getSdkVersionCode(),
                ChannelUtil.getSdkSubVersion()), text(a, belbevo_cp_version_tv));
        assertEquals("Account000", text(a, belbevo_cp_account_et));
        assertEquals("Psw000", text(a, belbevo_cp_psw_et));
        assertEquals("登录成功取消登录登录失败", text(a, belbevo_cp_login_success_btn)
                + text(a, belbevo_cp_login_cancel_btn) + text(a, belbevo_cp_login_fail_btn));
        pick(a, 7);
        assertEquals("Account007", text(a, belbevo_cp_account_et));
        assertEquals("Psw007", text(a, belbevo_cp_psw_et));
        areaId(a, "42");
        assertEquals("AreaId = 42", text(a, belbevo_cp_area_id_tv));
        Intent r = finish(a, belbevo_cp_login_success_btn, RESULT_CODE_SUCCESS);
        assertEquals("uc-007", ((AccountInfo) r.getSerializableExtra(KEY_ACCOUNT_INFO)).getUid());
        assertEquals("42", r.getStringExtra(KEY_AREA_ID));
        // Reopening after a success shows the picked account, so the choice is kept.
        assertEquals("Account007", text(open(REQUEST_CODE_LOGIN), belbevo_cp_account_et));
    }

    /** Switch words and code; back ignored; cancel keeps the old choice; fail; empty AreaId hidden and "". */
    @Test
    public void branches() {
        LoginActivity a = open(REQUEST_CODE_SWITCH_ACCOUNT);
        assertEquals("切换成功取消切换切换失败", text(a, belbevo_cp_login_success_btn)
                + text(a, belbevo_cp_login_cancel_btn) + text(a, belbevo_cp_login_fail_btn));
        pick(a, 3);
        // Back is ignored; only the three result buttons close the screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        finish(a, belbevo_cp_login_cancel_btn, RESULT_CODE_CANCEL);
        a = open(REQUEST_CODE_LOGIN);
        // Cancel discarded pick(a, 3): the next screen is back on Account000.
        assertEquals("Account000", text(a, belbevo_cp_account_et));
        finish(a, belbevo_cp_login_fail_btn, RESULT_CODE_FAIL);
        a = open(REQUEST_CODE_LOGIN);
        areaId(a, "42");
        // Setting an empty AreaId after "42" hides the AreaId text and makes the result extra an
        // empty string.
        areaId(a, "");
        assertEquals(android.view.View.GONE, a.findViewById(belbevo_cp_area_id_tv).getVisibility());
        assertEquals("", finish(a, belbevo_cp_login_success_btn, RESULT_CODE_SUCCESS).getStringExtra(KEY_AREA_ID));
    }

    /** Re-created (rotation, process restore): the switch screen keeps its channel and its words. */
    @Test
    public void recreate() {
        startSwitchAccount(game, "uc");
        // recreate() rebuilds the activity as a rotation does; the switch labels and the "uc" uid
        // prefix must survive it, and with no pick the uid ends in 000.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().recreate().get();
        assertEquals("切换成功", text(a, belbevo_cp_login_success_btn));
        Intent r = finish(a, belbevo_cp_login_success_btn, RESULT_CODE_SUCCESS);
        assertEquals("uc-000", ((AccountInfo) r.getSerializableExtra(KEY_ACCOUNT_INFO)).getUid());
    }
}
