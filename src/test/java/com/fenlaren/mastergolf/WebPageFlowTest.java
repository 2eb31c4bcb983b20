package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenlaren.mastergolf.ViewService.RetrievePwdViewService;
import com.fenlaren.mastergolf.ViewService.UserLoginViewService;
import com.fenlaren.mastergolf.service.BackendTestCase;
import com.fenlaren.mastergolf.service.MyAppService;
import com.salama.android.support.UserDefaults;
import com.salama.android.webcore.WebManager;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.BaseWebViewController;
import com.salama.android.webviewutil.CommonWebViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The web pages as the app opens them: the login page, the page bridge, notifications, the back stack and tab bars. */
@RunWith(RobolectricTestRunner.class)
public class WebPageFlowTest extends BackendTestCase {

    /** Nothing started: the launch starts the app. */
    @Override
    protected void startApp() {
    }

    @Test
    public void launchEndsOnTheLoginPageFromTheWebRoot() throws Exception {
        BaseViewControllerActivity activity = openLoginScreen();
        CommonWebViewController page = (CommonWebViewController) activity.getBaseViewController();

        UserLoginViewService service = (UserLoginViewService) page.getThisViewService();
        assertSame(page, service.getThisView());
        assertEquals(pageUrl("userLogin.html"), shadowOf(page.getWebView()).getLastLoadedUrl());
        assertTrue(new java.io.File(WebManager.getWebController().getWebRootDirPath(), "userLogin.html").isFile());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void bridgedCallReachesTheServiceAndItsNotificationReachesThePage() throws Exception {
        final CommonWebViewController page = (CommonWebViewController) openLoginScreen().getBaseViewController();

        // login(String, String, long, String): the number comes from the page as a JSON number.
        invokeFromPage(page, "login", "[\"golfer@sample-host.example\",\"e10adc3949ba59abbe56e057f20f883e\",1700000000000,\"userLogin.loginDone\"]");

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "onNotification(\"userLogin.loginDone\",\"0\")".equals(
                        shadowOf(page.getWebView()).getLastEvaluatedJavascript()) ? true : null;
            }
        });
    }

    @Test
    public void pushedPageAndPopSelfKeepTheBackStackCounts() throws Exception {
        BaseViewControllerActivity activity = openLoginScreen();
        final FragmentManager fm = activity.getSupportFragmentManager();
        final CommonWebViewController login = (CommonWebViewController) activity.getBaseViewController();

        invokeFromPage(login, "gotoRetrievePwdView", "[]");
        final CommonWebViewController pushed = waitFor(new Callable<CommonWebViewController>() {
            public CommonWebViewController call() {
                return fm.getBackStackEntryCount() == 2
                        ? (CommonWebViewController) fm.findFragmentById(login.getViewContainerId()) : null;
            }
        });
        assertTrue(pushed.getThisViewService() instanceof RetrievePwdViewService);
        assertEquals(pageUrl("retrievePwd.html"), shadowOf(pushed.getWebView()).getLastLoadedUrl());
        assertTrue(login.isHidden());

        // The page below stays live: it hears the pushed page's notification too.
        invokeFromPage(pushed, "retrievePwd", "[\"nobody@mail.example\",\"retrievePwd.done\"]");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "onNotification(\"retrievePwd.done\",\"1\")".equals(
                        shadowOf(login.getWebView()).getLastEvaluatedJavascript()) ? true : null;
            }
        });

        invokeFromPage(pushed, "popSelfView", "[]");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fm.getBackStackEntryCount() == 1 ? true : null;
            }
        });
        assertFalse(login.isHidden());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tabBarShowsTheSelectedTabPage() throws Exception {
        MyAppService.singleton().initApp();
        CollectTabBarViewController tabBar = Robolectric.buildActivity(CollectTabBarViewController.class).setup().get();

        tabBar.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, tabBar.getSelectedTabIndex());
        WebView shown = shownWebView(tabBar.getWindow().getDecorView());
        assertEquals(pageUrl("myCollect.html"), shadowOf(shown).getLastLoadedUrl());
        BaseWebViewController.NativeBridge bridge =
                (BaseWebViewController.NativeBridge) shadowOf(shown).getJavascriptInterface("nativeBridge");
        assertEquals("2", bridge.getTransitionParam("collectType"));
    }

    private static WebView shownWebView(View view) {
        if (view instanceof WebView) {
            return view.isShown() ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = shownWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the app as on a later launch with nobody logged in; returns the screen it presents. */
    private static BaseViewControllerActivity openLoginScreen() throws Exception {
        UserDefaults.standardUserDefaults().setBool(true, LaunchActivity.USER_DEFAULTS_KEY_FIRST_LAUNCH);
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(launch).peekNextStartedActivity();
            }
        });
        assertTrue(launch.isFinishing());
        BaseViewControllerActivity activity = Robolectric.buildActivity(BaseViewControllerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Calls nativeBridge.invoke("thisView", ...) of the page off the UI thread, as the WebView does. */
    private static void invokeFromPage(CommonWebViewController page, final String method, final String argsJson)
            throws InterruptedException {
        final BaseWebViewController.NativeBridge bridge =
                (BaseWebViewController.NativeBridge) shadowOf(page.getWebView()).getJavascriptInterface("nativeBridge");
        Thread bridgeThread = new Thread(new Runnable() {
            public void run() {
                bridge.invoke("thisView", method, argsJson);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
    }

    private static String pageUrl(String page) {
        return "file://" + WebManager.getWebController().getWebRootDirPath() + "/" + page;
    }

    /** Runs the UI thread's queue (its clock 100 ms a round) until the condition gives a value (background work included). */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
