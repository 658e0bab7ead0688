/*
 * Runs the account-conversion screens end to end against the local SDK server. setUp restarts the
 * server, clears the shared code-sent time, inits and logs in through BelbeVo, then opens
 * ConvertActivity, whose current page is the fragment in belbevo_container. Tests find views by
 * resource name, tap them, and read outcomes from toasts, alert dialogs and AccountCache, while
 * post() changes server state directly, for example converting the account or logging in another
 * user. Server answers arrive on the main looper, so every wait goes through TestSupport.await.
 * notices counts onNoticeGameToSwitchAccount calls; flows ending in logout or an account switch
 * expect exactly one.
 */
package com.belbevo.sdk.convert;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.TestSupport;
import com.belbevo.sdk.activity.CommonWebActivity;
import com.belbevo.sdk.api.ServerApi;
import com.belbevo.sdk.channel.ChannelLoginListener;
import com.belbevo.sdk.channel.ChannelUserData;
import com.belbevo.sdk.core.UserManager;
import com.belbevo.sdk.open.Callback;
import com.belbevo.sdk.open.ExError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConvertFlowTest {
    /**
     * Each row holds an account name, a password and the toast rules() expects; every row breaks
     * one input rule, such as "abc" failing on name length.
     */
    private static final String[][] RULES = {{"", "abc123", "用户名不能为空"}, {"abc", "abc123", "用户名长度为6~20位"},
            {"123456", "abc123", "账号不能为纯数字"}, {"abc123", "", "密码不能为空"}, {"abc123", "abc", "密码长度为6~20位"},
            {"abc123", "abc#123", "不能含有特殊字符"}, {"abc123", "abc12中", "密码格式错误"}};
    private Activity game;
    private ConvertActivity act;
    private ChannelUserData user;
    /**
     * Counts how often the game is told to switch accounts.
     */
    private int notices;

    @Before
    public void setUp() throws Exception {
        // Stopping first makes each test begin with a new SdkServer instance.
        TestSupport.stopServer();
        TestSupport.startServer();
        // codeSentAt is static, so a code sent in an earlier test would otherwise carry into this
        // one.
        sent(-1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("ok", TestSupport.init(game, "YOUR_APP_ID", "YOUR_APP_KEY"));
        BelbeVo.getInstance().login(game, new ChannelLoginListener() {
            public void onSuccess(ChannelUserData u) {
                user = u;
            }

            public void onFail(String msg) {
                fail(msg);
            }

            public void onNoticeGameToSwitchAccount() {
                notices++;
            }
        });
        TestSupport.await("login", () -> user != null);
        // Opens the conversion screen, which starts on the notice page.
        flow();
    }

    /** Notice: the server's text; the gate lets a new user on, refuses a converted one (2001); switch link -> game told, flow closed. */
    @Test
    public void notice() {
        assertTrue(text("belbevo_notice_tv").startsWith("游戏即将迁移到新平台"));
        // A user not yet converted passes the notice gate to the choose page.
        choose(null);
        // Converting on the server after the gate opened, then reopening, makes the next submit
        // refused while the notice page stays.
        convert("player01");
        flow();
        tap("belbevo_submit_btn");
        assertEquals("无法转换", title(dialog("该账号已转换为player01")));
        assertTrue(page() instanceof ConvertNoticeFragment);
        tap("belbevo_switch_account_btn");
        assertEquals(1, notices);
        assertTrue(act.isFinishing());
    }

    /** Phone: get-code needs 11 digits from 1; send -> masked toast, 60 s countdown; wrong code -> server error; right -> set-password page. */
    @Test
    public void phone() {
        choose("belbevo_submit_btn");
        View get = v("belbevo_get_code_btn");
        assertTrue(greyed("belbevo_get_code_btn"));
        // A number starting with 2 keeps the button greyed, even at 11 digits.
        type("belbevo_phone_et", "23800000001");
        assertTrue(greyed("belbevo_get_code_btn"));
        String code = send("13800000001");
        // The toast masks the middle: "13800000001" keeps its first four and last four digits
        // around ***.
        assertEquals("验证码已发送到手机号: 1380***0001, 请留意您的手机短信", ShadowToast.getTextOfLatestToast());
        assertFalse(get.isClickable());
        assertEquals("60s", text("belbevo_get_code_btn"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", text("belbevo_get_code_btn"));
        assertTrue(get.isClickable());
        // Builds a wrong code by changing only the first digit: a leading '1' becomes '2',
        // anything else becomes '1', so "523456" gives "123456".
        type("belbevo_code_et", (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        tap("belbevo_submit_btn");
        assertEquals("转换失败", title(dialog("验证码错误")));
        type("belbevo_code_et", code);
        tap("belbevo_submit_btn");
        TestSupport.await("set psw", () -> page() instanceof ConvertSetPswFragment);
        // The set-password page starts filled with the logged-in user's name.
        assertEquals(user.getUsername(), text("belbevo_account_et"));
    }

    /** Set password: rules, eye toggle, the server's name submits -> cached, dialog, game refreshed; the phone then counts as converted, history keeps the password. */
    @Test
    public void setPassword() {
        choose("belbevo_submit_btn");
        type("belbevo_code_et", send("13800000002"));
        tap("belbevo_submit_btn");
        TestSupport.await("set psw", () -> page() instanceof ConvertSetPswFragment);
        rules();
        EditText psw = (EditText) v("belbevo_psw_et");
        tap("belbevo_show_psw_cb");
        // Tapping the eye box twice returns the input type to 129, the hidden state.
        assertEquals(144, psw.getInputType());
        tap("belbevo_show_psw_cb");
        assertEquals(129, psw.getInputType());
        String name = user.getUsername();
        type("belbevo_account_et", name);
        type("belbevo_psw_et", "abc123");
        tap("belbevo_submit_btn");
        AlertDialog d = dialog("用户名和密码设置成功，进入下载新平台包流程");
        assertEquals("abc123", cache().get(name).getPsw());
        ok(d);
        assertTrue(act.isFinishing());
        assertEquals(user.getUserId(), UserManager.getInstance().getUserId());
        flow();
        // Jumps straight to the phone page by fragment name; the phone bound earlier now reports
        // the converted account.
        act.switchFragment("ConvertPhoneRegisterFragment");
        type("belbevo_code_et", send("13800000002"));
        tap("belbevo_submit_btn");
        d = dialog("您原平台账号已经转换过了, 对应的账号为" + name);
        assertEquals("进入游戏", d.getButton(BUTTON_POSITIVE).getText());
        assertEquals("abc123", cache().get(name).getPsw());
    }

    /** Account name: rules, agreement box/text/link; converted meanwhile -> dialog, 确定 (no new-platform app) -> logout, closed. */
    @Test
    public void accountName() {
        choose("belbevo_other_btn");
        rules();
        type("belbevo_psw_et", "abc123");
        // The agreement box starts checked, so this tap unchecks it; the greyed submit still
        // answers with a toast.
        tap("belbevo_user_agreement_cb");
        assertTrue(greyed("belbevo_submit_btn"));
        tap("belbevo_submit_btn");
        assertEquals("同意用户协议才能注册噢", ShadowToast.getTextOfLatestToast());
        // Tapping the agreement text checks the box again.
        tap("belbevo_user_agreement_tv");
        assertFalse(greyed("belbevo_submit_btn"));
        tap("belbevo_user_agreement_btn");
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The agreement link comes from the test server on port 18230.
        assertEquals("http://localhost:18230/agreement", web.getStringExtra("url"));
        convert("other01");
        tap("belbevo_submit_btn");
        AlertDialog d = dialog("您原平台账号已经转换过了, 对应的账号为other01");
        // This path's positive button differs from the one set-password shows for an already
        // converted account.
        assertEquals("确定", d.getButton(BUTTON_POSITIVE).getText());
        ok(d);
        assertEquals(1, notices);
        assertNull(UserManager.getInstance().getCurrentUser());
        assertTrue(act.isFinishing());
    }

    /** Bind phone: account submit -> cached, screenshot saved to the album (toast), bind page; skip -> dialog; bind -> phone on the cached account, dialog, confirm -> logout, closed. */
    @Test
    public void bindPhone() {
        choose("belbevo_other_btn");
        type("belbevo_account_et", "player01");
        type("belbevo_psw_et", "abc123");
        tap("belbevo_submit_btn");
        TestSupport.await("bind page", () -> page() instanceof ConvertBindPhoneFragment);
        assertEquals("abc123", cache().get("player01").getPsw());
        assertEquals("用户名和密码已截屏保存至相册", ShadowToast.getTextOfLatestToast());
        tap("belbevo_skip_btn");
        // Skipping only shows a dialog; the bind page stays, so binding can follow.
        dialog("账号转换成功，进入下载平台包流程");
        type("belbevo_code_et", send("13800000003"));
        tap("belbevo_submit_btn");
        ok(dialog("账号绑定成功，进入下载新平台包流程"));
        assertEquals("13800000003", cache().get("player01").getPhone());
        assertEquals(1, notices);
        assertTrue(act.isFinishing());
    }

    /** Errors: greyed buttons answer taps with the reason (empty phone, empty code); an expired code keeps submit greyed; a taken name -> the server's message. */
    @Test
    public void errors() throws Exception {
        convert("taken01");
        // Logs in a second channel user on the server and makes it current, so "taken01" belongs
        // to another user.
        JSONObject o = post("login", "token", "ucsid-other-ab12");
        UserManager.getInstance().setCurrentUser(game, new ChannelUserData(o.optString("user_id"),
                o.optString("channel_uid"), o.optString("user_name"), o.optString("token")));
        choose("belbevo_submit_btn");
        assertTrue(greyed("belbevo_submit_btn"));
        tap("belbevo_submit_btn");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap("belbevo_get_code_btn");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type("belbevo_phone_et", "13800000004");
        tap("belbevo_submit_btn");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Marks a code as sent just now, which lets a typed code ungrey submit.
        sent(SystemClock.elapsedRealtime());
        type("belbevo_code_et", "123456");
        assertFalse(greyed("belbevo_submit_btn"));
        // Moves the clock past the code's valid window; the next edit re-checks it and greys
        // submit again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(BaseConvertFragment.CODE_VALID_MILLIS + 1000));
        type("belbevo_code_et", "123457");
        assertTrue(greyed("belbevo_submit_btn"));
        // Back returns to the choose page for the account-name path.
        tap("belbevo_back_btn");
        tap("belbevo_other_btn");
        type("belbevo_account_et", "taken01");
        type("belbevo_psw_et", "abc123");
        tap("belbevo_submit_btn");
        assertEquals("转换失败", title(dialog("用户名已存在")));
    }

    /**
     * ConvertActivity.start records its intent on `game`'s shadow; building from that intent
     * replaces `act`.
     */
    private void flow() {
        ConvertActivity.start(game);
        act = Robolectric.buildActivity(ConvertActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * The notice page's submit leads to the choose page; null stops there.
     */
    private void choose(String button) {
        tap("belbevo_submit_btn");
        TestSupport.await("choose", () -> page() instanceof ConvertChooseFragment);
        if (button != null) {
            tap(button);
        }
    }

    private void rules() {
        for (String[] r : RULES) {
            type("belbevo_account_et", r[0]);
            type("belbevo_psw_et", r[1]);
            tap("belbevo_submit_btn");
            assertEquals(r[0] + "/" + r[1], r[2], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Waits for any new toast after the tap, then reads the code TestSupport captured from the
     * server's printed line; it is null if none was printed for that phone.
     */
    private String send(String phone) {
        type("belbevo_phone_et", phone);
        int n = ShadowToast.shownToastCount();
        tap("belbevo_get_code_btn");
        TestSupport.await("code", () -> ShadowToast.shownToastCount() > n);
        return TestSupport.smsCode(phone);
    }

    /**
     * Converts the logged-in user on the server under `name`, using the current token.
     */
    private void convert(String name) {
        post("convert/account", "user_id", user.getUserId(), "token", UserManager.getInstance().getToken(),
                "username", name, "password", "abc123");
    }

    /**
     * kv alternates key and value and must have even length; a server error fails the test at
     * once.
     */
    private JSONObject post(String path, String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        JSONObject[] r = new JSONObject[1];
        ServerApi.post(path, p, new Callback<JSONObject>() {
            public void onSuccess(JSONObject d) {
                r[0] = d;
            }

            public void onError(ExError e) {
                fail(e.getMsg());
            }
        });
        TestSupport.await(path, () -> r[0] != null);
        return r[0];
    }

    /**
     * Writes the static codeSentAt by reflection; setUp passes -1, errors() passes the current
     * elapsed time.
     */
    private static void sent(long time) throws Exception {
        Field f = BaseConvertFragment.class.getDeclaredField("codeSentAt");
        f.setAccessible(true);
        f.setLong(null, time);
    }

    /**
     * A new cache on the same per-app key reads what the SDK stored.
     */
    private static AccountCache cache() {
        return new AccountCache("belbevo_accounts_YOUR_APP_ID");
    }

    /**
     * Matches on a substring of the latest dialog's message, so longer text containing msg also
     * passes.
     */
    private AlertDialog dialog(String msg) {
        TestSupport.await(msg, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && String.valueOf(shadowOf(d).getMessage()).contains(msg);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        // Idles after the click so the button's follow-up work, such as finishing or logout, has
        // run before assertions.
        d.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    private Fragment page() {
        return act.getFragmentManager().findFragmentById(id("belbevo_container"));
    }

    /**
     * Ids are resolved by name at run time from the activity's package.
     */
    private int id(String name) {
        return act.getResources().getIdentifier(name, "id", act.getPackageName());
    }

    private View v(String name) {
        return act.findViewById(id(name));
    }

    /**
     * Greyed state is read from alpha below 1; greyed buttons still get taps and answer with a
     * reason.
     */
    private boolean greyed(String name) {
        return v(name).getAlpha() < 1f;
    }

    private String text(String name) {
        return ((TextView) v(name)).getText().toString();
    }

    private void type(String name, String text) {
        ((EditText) v(name)).setText(text);
    }

    /**
     * Goes through TestSupport.click so taps in quick succession are not dropped by the
     * double-click guard.
     */
    private void tap(String name) {
        TestSupport.click(v(name));
    }
}
