package com.fenlaren.mastergolf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlaren.mastergolf.service.BackendTestCase;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.BaseWebViewController;
import com.salama.android.webviewutil.CommonWebViewController;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import FenriRo.XmlSerializer;

import java.util.concurrent.Callable;

/** A job reached from a screen: the screen's activity started, and the view service of its top page. */
public abstract class JobTestCase extends BackendTestCase {

	/** Beans and lists as the page gets them: FenriRo XML. */
	@Override
	public void onNotification(String name, Object payload) {
		try {
			super.onNotification(name, payload == null || payload instanceof String ? payload : XmlSerializer.objectToString(payload, payload.getClass()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static <A extends Activity> A open(Class<A> screen) {
		A activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A screen presenting the page of a view service, as BaseViewControllerActivity.presentViewController does. */
	protected static BaseViewControllerActivity present(CommonWebViewController page) {
		ActivityController<BaseViewControllerActivity> screen = Robolectric.buildActivity(BaseViewControllerActivity.class);
		screen.get().setBaseViewController(page);
		return screen.setup().get();
	}

	/** The page's call nativeBridge.invoke("thisView", method, argsJson) on the top page, off the UI thread as the WebView makes it. */
	protected static String bridge(BaseViewControllerActivity screen, final String method, final String argsJson) throws Exception {
		return bridge(screen, BaseWebViewController.THIS_VIEW_TARGET, method, argsJson);
	}

	/** The page's call nativeBridge.invoke(target, method, argsJson) on the top page (target a registered native service). */
	protected static String bridge(BaseViewControllerActivity screen, final String target, final String method, final String argsJson) throws Exception {
		final BaseWebViewController.NativeBridge bridge = (BaseWebViewController.NativeBridge)
				shadowOf(top(screen).getWebView()).getJavascriptInterface(BaseWebViewController.JS_INTERFACE_NAME);
		final String[] result = new String[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				result[0] = bridge.invoke(target, method, argsJson);
			}
		});
		t.start();
		t.join();
		return result[0];
	}

	/** The page on top of the screen. */
	protected static BaseWebViewController top(BaseViewControllerActivity screen) {
		Fragment top = screen.getSupportFragmentManager().findFragmentById(screen.getBaseViewController().getViewContainerId());
		return top instanceof BaseWebViewController ? (BaseWebViewController) top : null;
	}

	/** Runs the UI thread until the condition holds (background work included). */
	protected static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.call());
	}

	/** The view service of the page on top of the screen, once it is one of type (waiting for a push). */
	protected static <T> T page(BaseViewControllerActivity screen, Class<T> type) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object service = top(screen) == null ? null : top(screen).getThisViewService();
			if (type.isInstance(service)) {
				return type.cast(service);
			}
			Thread.sleep(25);
		}
		assertNotNull("no page of " + type.getSimpleName(), null);
		return null;
	}

	/** The view showing text, in view and its children, or null. */
	protected static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
