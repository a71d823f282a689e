package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.telvolio.kisxmyb.R;
import com.telvolio.kisxmyb.wxapi.WXEntryActivity;
import com.telvolio.kisxmyb.wxapi.WXPayEntryActivity;
import com.telvolio.webapp.AppLauncher;
import com.telvolio.webapp.TestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manage.AccessTokenKeeper;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static com.telvolio.webapp.TestSupport.waitFor;
import static com.telvolio.webapp.TestSupport.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share results, login, pay and push (bridge, http://local/login, answers of the platforms). */
@RunWith(RobolectricTestRunner.class)
public class OverrideUrlUtilsTest {
    private MainActivity main;
    private LocalBrowser web;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        // These static singletons outlive a test. Resetting them keeps receivers, EventBus
        // subscribers and SSO handlers from an earlier test's activity from catching this test's
        // answers.
        clear(LocalBroadcastManager.class, "mInstance");
        clear(EventBus.class, "defaultInstance");
        clear(LoginManage.class, "mInstance", "mSsoHandler");
        clear(ShareManage.class, "mInstance", "mIWeiboShareAPI");
        // The static callback names are cleared so that a callback name left by an earlier test
        // cannot receive this test's results.
        OverrideUrlUtils.qqShareCB = null;
        MainActivity.jsCallbackMethod = null;
        main = AppLauncher.launch();
        idle();
        web = ((WebFragment) main.getCurrentFragment()).getLocalBrowser();
        // The page reaches the Bridge under this name. The tests call its methods directly instead
        // of going through JavaScript.
        bridge = (Bridge) shadowOf(web).getJavascriptInterface("local_telvolio_obj");
    }

    @After
    public void tearDown() {
        PayTask.setResultStatusForTest(null);
    }

    @Test
    public void shareResultsReachThePageCallbackAndAToast() throws Exception {
        // "shareCb" from the share JSON is the function that each later result is passed to, '1'
        // for success and '0' otherwise.
        bridge.share("{\"title\":\"T\",\"content\":\"C\",\"callbackMethod\":\"shareCb\"}");
        idle();
        fromWeChat(WXEntryActivity.class, shareResp(BaseResp.ErrCode.ERR_OK));
        assertResult("分享成功", "shareCb('1')");
        // Request code 10104 with RESULT_CANCELED counts as a cancel. With RESULT_OK and ret 0 in
        // "key_response" it counts as a success.
        main.onActivityResult(10104, Activity.RESULT_CANCELED, null);
        assertResult("取消分享", "shareCb('0')");
        main.onActivityResult(10104, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
        assertResult("分享成功", "shareCb('1')");
        // Weibo error code 2 is reported as a failure and code 0 as a success.
        fromWeibo(2);
        assertResult("失败", "shareCb('0')");
        fromWeibo(0);
        assertResult("成功", "shareCb('1')");
    }

    @Test
    public void shareResultsOtherThanSuccessCancelOrFailureOnlyShowAToast() throws Exception {
        bridge.share("{\"title\":\"T\",\"content\":\"C\",\"callbackMethod\":\"shareCb\"}");
        idle();
        // Sets the last evaluated script to "" so the final check can prove that none of the
        // following answers called the page.
        web.evaluateJavascript("", null);
        int toasts = ShadowToast.shownToastCount();
        // ret 1 and Weibo code 5 add no toast at all, because the count is unchanged. The WeChat
        // sent-failed answer below only shows "返回".
        main.onActivityResult(10104, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":1}"));
        fromWeibo(5);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        fromWeChat(WXEntryActivity.class, shareResp(BaseResp.ErrCode.ERR_SENT_FAILED));
        idle();
        assertEquals("返回", toast());
        assertEquals("", js());
    }

    @Test
    public void loginAsksThePlatformAndItsAnswerReachesTheScreen() throws Exception {
        bridge.login("{\"platform\":\"qq\",\"callbackMethod\":\"loginCb\"}");
        idle();
        assertEquals("QQ not installed", toast());
        bridge.login("{\"platform\":\"WEIXIN\",\"forwardurl\":\"http://127.0.0.1:8090/tab1.html\"}");
        idle();
        assertEquals("请先安装微信客户端", toast());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://local/login?platform=sina&callbackMethod=loginCb"));
        assertEquals("Weibo app not installed (app key 2000000000)", toast());
        // The forward URL may name "platform" in its own query.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://local/login?platform=qq&forwardurl=http://127.0.0.1:8090/tab1.html?from=platform"));
        assertEquals("QQ not installed", toast());

        // Weibo hands its token back through MainActivity; the login's callback gets its fields.
        Intent token = new Intent().putExtra("uid", "42").putExtra("access_token", "tok").putExtra("expires_in", "3600");
        // The Weibo token extras are stored through AccessTokenKeeper. The pending login callback
        // loginCb, named by an earlier request, gets uid as "openid" and platform "SINA".
        main.onActivityResult(SsoHandler.REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK, token);
        idle();
        assertEquals("tok", AccessTokenKeeper.readAccessToken(main).getToken());
        assertTrue(js(), js().contains("window.loginCb(") && js().contains("\"openid\":\"42\"") && js().contains("\"platform\":\"SINA\""));

        // The WeChat auth code arrives through WXEntryActivity.
        Codes codes = new Codes();
        // Codes receives the WeChat auth code as a String event on the default EventBus.
        EventBus.getDefault().register(codes);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code";
        fromWeChat(WXEntryActivity.class, auth);
        assertEquals("授权成功", toast());
        auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied answer with a null code still posts an event, as "", which is why the list ends
        // with "".
        auth.code = null;
        fromWeChat(WXEntryActivity.class, auth);
        assertEquals("授权被拒绝", toast());
        assertEquals(Arrays.asList("wx-code", ""), codes.got);
    }

    @Test
    public void loginSaysWhatIsMissing() throws Exception {
        // Each row is login JSON and the toast it must produce. "[" cannot be parsed as JSON.
        String[][] cases = {{"{\"callbackMethod\":\"cb\"}", "登录平台不能为空！"},
                {"{\"platform\":\"QQ\",\"forwardurl\":\"\"}", "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！"},
                {"[", "登录数据格式错误！"}};
        for (String[] c : cases) {
            bridge.login(c[0]);
            assertEquals(c[0], c[1], toast());
        }
        // Each row overrides one resource, passes the platform name to OverrideUrlUtils.login
        // directly, and expects the toast for that missing setting. Mixed-case names such as
        // "weibo" are accepted.
        Object[][] settings = {{R.bool.is_login, false, "QQ", "你没有开通联合登陆功能哦!"},
                {R.string.QQ_AppSecret, "", "QQ", "请检查QQ_APP_ID或者QQ_AppSecret是否配置正确"},
                {R.string.WX_APP_ID, "", "WEIXIN", "请检查WX_APP_ID或者WX_AppSecret是否配置正确"},
                {R.string.SINA_APP_KEY, "", "weibo", "请检查SINA_APP_KEY是否配置正确"}};
        for (Object[] s : settings) {
            OverrideUrlUtils.login(settings(s[0], s[1]), web, new LoginItem((String) s[2], "", "cb"));
            assertEquals(s[3], toast());
        }
    }

    @Test
    public void payResultsReachThePageCallbackOnce() throws Exception {
        bridge.pay("{\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"sign\":\"s\"}", "WEIXIN", "payCb");
        // A new PayResp has error code 0, which reaches the page as payCb('0').
        PayResp paid = new PayResp();
        fromWeChat(WXPayEntryActivity.class, paid);
        idle();
        assertEquals("javascript:payCb('0')", js());
        paid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A second answer, a cancel, leaves the last evaluated script as it was, so the callback
        // is not called again with another value.
        fromWeChat(WXPayEntryActivity.class, paid);
        idle();
        assertEquals("javascript:payCb('0')", js());

        // The Alipay stand-in answers unpaid (cancelled).
        bridge.pay("app_id=1&biz_content=x", "ALIPAY", "aliCb");
        waitFor(() -> "javascript:aliCb('-2')".equals(js()));
    }

    @Test
    public void paySaysWhatIsMissing() throws Exception {
        // Each row is order, pay type, callback and the expected toast. A null callback is checked
        // for ALIPAY.
        String[][] cases = {{"", "WEIXIN", "cb", "订单数据不能为空!"}, {"o", "", "cb", "请输入支付类型!"},
                {"o", "UNIONPAY", "cb", "未识别的支付类型!"}, {"o", "ALIPAY", null, "支付完成之后回调方法不能为空！"}};
        for (String[] c : cases) {
            bridge.pay(c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // The model goes straight to OverrideUrlUtils.pay, with a context in which one setting is
        // switched off or empty.
        PayModel model = new PayModel("WEIXIN", "{}", "cb");
        OverrideUrlUtils.pay(settings(R.bool.is_pay, false), web, model);
        assertEquals("你没有开通支付功能哦!", toast());
        OverrideUrlUtils.pay(settings(R.string.wx_app_id, ""), web, model);
        assertEquals("你没有填写微信APP_ID!", toast());
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the ALIPAY request stops at the connect prompt.
        shadowOf(net).setActiveNetworkInfo(null);
        bridge.pay("o", "ALIPAY", "cb");
        assertEquals("请链接网络！", toast());
    }

    @Test
    public void pushSetsAliasAndTagsAndHandsResultsToThePage() throws Exception {
        bridge.registerPush("user-7");
        bridge.registerPushTag("vip,beta", "tagCb");
        idle();
        SharedPreferences jpush = main.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
        assertEquals("user-7", jpush.getString("alias", null));
        assertEquals(new HashSet<>(Arrays.asList("vip", "beta")), jpush.getStringSet("tags", null));
        // The tag result is delivered through loadUrl, not evaluateJavascript, so it is read from
        // the last loaded URL. Code 0 becomes '0'.
        assertEquals("javascript:tagCb('0')", shadowOf(web).getLastLoadedUrl());

        // A custom message from the push service, as the JPush SDK broadcasts it.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(main.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"callback\":\"pushCb\",\"code\":3}");
        main.sendBroadcast(push);
        idle();
        assertEquals("javascript:pushCb('3')", js());
    }

    @Test
    public void pushTagsNeedATagACallbackAndTagPushOn() throws Exception {
        // "," yields no tag at all, so the request stops at the "add at least one tag" toast.
        bridge.registerPushTag(",", "tagCb");
        assertEquals("至少添加一个Tag", toast());
        bridge.registerPushTag("vip", "");
        assertEquals("请添加回调方法", toast());
        AppConfig config = AppConfig.getInstance(main);
        // With pushType "2", or with tag push switched off, the request does nothing. The last
        // loaded URL is then still mainUrl, and no javascript: URL follows it.
        config.pushType = "2";
        bridge.registerPushTag("vip", "tagCb");
        config.pushType = "1";
        config.isPushTag = false;
        bridge.registerPushTag("vip", "tagCb");
        idle();
        assertEquals(main.getString(R.string.mainUrl), shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The class and onEvent are public because greenrobot EventBus 2 finds subscriber methods
     * named onEvent that are public.
     */
    public static class Codes {
        final List<String> got = new ArrayList<>();

        public void onEvent(String code) {
            got.add(code);
        }
    }

    private void assertResult(String toast, String call) {
        idle();
        assertEquals(toast, toast());
        assertTrue(js().contains(call));
        // Clears the last evaluated script so the next assertResult cannot pass on this call.
        web.evaluateJavascript("", null);
    }

    private static SendMessageToWX.Resp shareResp(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    /** Weibo's answer to a share, delivered to MainActivity as a new intent. */
    private void fromWeibo(int errCode) throws Exception {
        Intent intent = new Intent().putExtra("_weibo_resp_errcode", errCode);
        // onNewIntent is invoked by name through TestSupport.call, with the Weibo error code as
        // the only extra.
        TestSupport.call(main, "onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    /** WeChat's answer, sent to an entry activity the way the SDK sends messages between apps. */
    private void fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = extras;
        // send starts the entry activity, and Robolectric records that start instead of running
        // it. The recorded intent is taken next.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The token extra marks the intent as a WeChat SDK message before the entry activity
        // handles it.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Each entry activity must finish itself after handing on the answer.
        assertTrue(Robolectric.buildActivity(entry, intent).create().get().isFinishing());
    }

    private Context settings(Object id, Object value) {
        Map<Integer, Object> values = new HashMap<>();
        // A one-entry map of resource id to value, which TestSupport.withSettings applies to a
        // context for main.
        values.put((Integer) id, value);
        return TestSupport.withSettings(main, values);
    }


    private String js() {
        // Only scripts given to evaluateJavascript show here. Results delivered by loadUrl are
        // read with getLastLoadedUrl.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
