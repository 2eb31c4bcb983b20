package com.fenlaren.mastergolf;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;

import com.salama.android.webcore.BaseViewController;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.BaseWebViewController;
import com.salama.android.webviewutil.EasyTabBarController;

/**
 * Starts the app as its host does (not a test; run it with
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}): the backend replacement
 * on a loopback port, ws.server pointed at it, the manifest's launcher activity under MyApplication,
 * the main looper running with the clock advanced, and each screen it reaches printed. The first
 * launch shows the help slides, where it taps the last one as a user would, then the login page,
 * where it taps the visitor login (the page's calls through nativeBridge; Robolectric's WebView runs
 * no script) and reaches the home screen. A second launch logs in by the kept ticket and takes the
 * splash-ad path to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer backend = BackendServer.start(0);
		System.setProperty("ws.server", "http://127.0.0.1:" + backend.getPort());
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("application " + app.getClass().getName() + ", backend " + System.getProperty("ws.server"));
			for (int launch = 1; launch <= 2; launch++) {
				System.out.println("launch " + launch + ":");
				run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			}
		} finally {
			backend.stop();
		}
	}

	/** Starts the activity of intent and each one it starts in turn, printing every new screen. */
	private static void run(Application app, Intent intent) throws Exception {
		Activity current = null;
		String shown = "";
		long quietSince = System.currentTimeMillis();
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			if (intent != null) {
				current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			String screen = describe(current);
			if (!screen.equals(shown)) {
				System.out.println("  " + screen);
				shown = screen;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 2000 && !(current instanceof LaunchActivity)) {
				quietSince = System.currentTimeMillis();
				if (current instanceof HSlideShowViewController) {
					tapLastHelpSlide(current);
				} else if (screen.contains("page userLogin.html")) {
					tapVisitorLogin((BaseWebViewController) ((BaseViewControllerActivity) current).getBaseViewController());
				} else {
					return;
				}
			}
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	/** Activity, and for a controller activity its top controller, view service, page and title. */
	private static String describe(Activity activity) {
		String s = "activity " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "");
		if (activity instanceof LaunchActivity) {
			ViewGroup splash = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			s += splash.getChildCount() > 0 ? ", ad shown" : ", splash";
		}
		if (activity instanceof EasyTabBarController) {
			s += ", tab " + ((EasyTabBarController) activity).getSelectedTabIndex();
		}
		if (activity instanceof BaseViewControllerActivity && ((BaseViewControllerActivity) activity).getBaseViewController() != null) {
			BaseViewController root = ((BaseViewControllerActivity) activity).getBaseViewController();
			Fragment top = ((BaseViewControllerActivity) activity).getSupportFragmentManager().findFragmentById(root.getViewContainerId());
			s += ", controller " + (top == null ? root : top).getClass().getSimpleName();
			if (top instanceof BaseWebViewController) {
				BaseWebViewController vc = (BaseWebViewController) top;
				Object service = vc.getThisViewService();
				String url = vc.getWebView() == null ? null : shadowOf(vc.getWebView()).getLastLoadedUrl();
				s += ", service " + (service == null ? "-" : service.getClass().getSimpleName())
						+ ", page " + (url == null ? "-" : url.substring(url.lastIndexOf('/') + 1))
						+ ", title " + vc.getTitle();
			}
		}
		return s;
	}

	/** The user taps 游客登录; on the answer "0" the page goes on to the home screen. */
	private static void tapVisitorLogin(BaseWebViewController page) throws Exception {
		System.out.println("  (tap on 游客登录)");
		invoke(page, "loginByVistor", "[\"userLogin.login\"]");
		for (int i = 0; i < 200 && !String.valueOf(shadowOf(page.getWebView()).getLastEvaluatedJavascript())
				.startsWith("onNotification(\"userLogin.login\",\"0\")"); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		invoke(page, "gotoUserCenterView", "[]");
	}

	/** nativeBridge.invoke("thisView", ...) off the UI thread, as the WebView calls it. */
	private static void invoke(BaseWebViewController page, final String method, final String argsJson) throws Exception {
		final BaseWebViewController.NativeBridge bridge =
				(BaseWebViewController.NativeBridge) shadowOf(page.getWebView()).getJavascriptInterface("nativeBridge");
		Thread t = new Thread(new Runnable() {
			public void run() {
				bridge.invoke("thisView", method, argsJson);
			}
		});
		t.start();
		t.join();
	}

	/** The user swipes to the last help slide and taps it. */
	private static void tapLastHelpSlide(Activity activity) {
		ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		ShadowLooper.idleMainLooper();
		View page = pager.getChildAt(pager.getChildCount() - 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				page = pager.getChildAt(i);
			}
		}
		System.out.println("  (tap on the last help slide)");
		((ViewGroup) page).getChildAt(0).performClick();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
