// Stand-in for com.salama.android.webviewutil.BaseWebViewController of the Salama hybrid web-view
// framework (not served by any registry): a controller showing one page in a WebView under a
// TitleBar, bound to a view service found by its simple name in the app's ViewService package.
// The page reaches Java through one JavaScript interface, "nativeBridge": invoke(target, method,
// argsJson) calls a public method of the view service ("thisView") or of a service registered with
// the NativeService, and getTransitionParam(name) reads a transition parameter. Each live controller
// listens to the data service's notifications and hands them to the page's onNotification(name,
// payload). Beans and lists go to the page as FenriRo XML.
package com.salama.android.webviewutil;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.salama.android.dataservice.NotificationListener;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.webcore.BaseViewController;
import com.salama.android.webcore.WebManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import FenriRo.XmlDeserializer;
import FenriRo.XmlSerializer;

public class BaseWebViewController extends BaseViewController implements NotificationListener {

    private static final String LOG_TAG = "BaseWebViewController";
    public static final String JS_INTERFACE_NAME = "nativeBridge";
    public static final String THIS_VIEW_TARGET = "thisView";

    private static int _defaultFragmentPushAnimSlideIn;
    private static int _defaultFragmentPushAnimSlideOut;

    private Object _thisViewService;
    private String _localPage;
    private boolean _pageLoaded;
    private String _title;

    private RelativeLayout _contentLayout;
    private TitleBar _titleBar;
    private WebView _webView;

    public BaseWebViewController() {
    }

    public BaseWebViewController(String viewServiceClassName) {
        setThisViewServiceClassName(viewServiceClassName);
    }

    public static void setDefaultFragmentPushAnimSlideIn(int animResId) {
        _defaultFragmentPushAnimSlideIn = animResId;
    }

    public static void setDefaultFragmentPushAnimSlideOut(int animResId) {
        _defaultFragmentPushAnimSlideOut = animResId;
    }

    protected static int getDefaultFragmentPushAnimSlideIn() {
        return _defaultFragmentPushAnimSlideIn;
    }

    protected static int getDefaultFragmentPushAnimSlideOut() {
        return _defaultFragmentPushAnimSlideOut;
    }

    /**
     * Creates the view service named by its simple class name in the app's ViewService package and
     * links its thisView back to this controller. A name that is no view service leaves none.
     */
    public void setThisViewServiceClassName(String viewServiceClassName) {
        _thisViewService = null;
        try {
            String pkg = ServiceSupportApplication.singleton().getPackageName() + ".ViewService.";
            Object service = Class.forName(pkg + viewServiceClassName).newInstance();
            for (Method m : service.getClass().getMethods()) {
                if (m.getName().equals("setThisView") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(this)) {
                    m.invoke(service, this);
                    _thisViewService = service;
                    break;
                }
            }
        } catch (Throwable e) {
            SSLog.i(LOG_TAG, "no view service " + viewServiceClassName + ": " + e);
        }
    }

    public Object getThisViewService() {
        return _thisViewService;
    }

    public void setLocalPage(String localPage) {
        _localPage = localPage;
        _pageLoaded = false;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
        if (_titleBar != null) {
            _titleBar.setTitle(title);
        }
    }

    public WebView getWebView() {
        return _webView;
    }

    public RelativeLayout getContentLayout() {
        return _contentLayout;
    }

    public TitleBar getTitleBarLayout() {
        return _titleBar;
    }

    /** Calls the page function fn (global or dotted) with the string arguments, on the UI thread. */
    public void callJavaScript(String functionName, List<String> args) {
        StringBuilder script = new StringBuilder(functionName).append('(');
        if (args != null) {
            for (int i = 0; i < args.size(); i++) {
                script.append(i == 0 ? "" : ",").append(jsString(args.get(i)));
            }
        }
        evaluateJavaScript(script.append(')').toString());
    }

    /** A notification from the data service, handed to the page's onNotification(name, payload). */
    @Override
    public void onNotification(String name, Object payload) {
        evaluateJavaScript("onNotification(" + jsString(name) + "," + jsString(toPageValue(payload)) + ")");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            setViewContainerId(container.getId());
        }
        Context ctx = getActivity();
        _contentLayout = new RelativeLayout(ctx);
        _contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _contentLayout.setBackgroundColor(Color.WHITE);

        _titleBar = new TitleBar(ctx);
        _titleBar.setId(ServiceSupportApplication.singleton().newViewId());
        _titleBar.setBackgroundColor(Color.DKGRAY);
        _titleBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics())));
        _titleBar.setTitle(_title);
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            Button backButton = new Button(ctx);
            backButton.setId(ServiceSupportApplication.singleton().newViewId());
            backButton.setText("返回");
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popSelf();
                }
            });
            _titleBar.setLeftButton(backButton);
        }
        _contentLayout.addView(_titleBar);

        _webView = new PageWebView(ctx);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.BELOW, _titleBar.getId());
        _webView.setLayoutParams(webParams);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDomStorageEnabled(true);
        _webView.setWebViewClient(new WebViewClient());
        _webView.addJavascriptInterface(new NativeBridge(), JS_INTERFACE_NAME);
        _contentLayout.addView(_webView);

        SalamaAppService.singleton().getDataService().addNotificationListener(this);
        callServiceHook("viewDidLoad");
        return _contentLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (_localPage != null && !_pageLoaded && _webView != null) {
            _pageLoaded = true;
            _webView.loadUrl(pageUrl(_localPage));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            callServiceHook("viewDidAppear");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        callServiceHook(hidden ? "viewDidDisappear" : "viewDidAppear");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            callServiceHook("viewDidDisappear");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SalamaAppService.singleton().getDataService().removeNotificationListener(this);
        callServiceHook("viewDidUnload");
        _pageLoaded = false;
    }

    private void callServiceHook(String hookName) {
        if (_thisViewService == null) {
            return;
        }
        try {
            _thisViewService.getClass().getMethod(hookName).invoke(_thisViewService);
        } catch (Throwable e) {
            SSLog.e(LOG_TAG, hookName + "()", e);
        }
    }

    private void evaluateJavaScript(final String script) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) {
                    _webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    private static String pageUrl(String page) {
        if (page.startsWith("http://") || page.startsWith("https://") || page.startsWith("file://")) {
            return page;
        }
        return "file://" + WebManager.getWebController().getWebRootDirPath() + "/" + page;
    }

    private static String jsString(String value) {
        if (value == null) {
            return "null";
        }
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /** A value as the page gets it: a string as is, a number or boolean as its text, else XML. */
    static String toPageValue(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        try {
            return XmlSerializer.objectToString(value, value.getClass());
        } catch (Exception e) {
            SSLog.e(LOG_TAG, "toPageValue()", e);
            return null;
        }
    }

    /** Converts the JSON arguments to the method's parameter types, or returns null when they don't fit. */
    private static Object[] toArguments(Method method, JSONArray args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                if (args.isNull(i)) {
                    if (types[i].isPrimitive()) {
                        return null;
                    }
                } else {
                    values[i] = XmlDeserializer.toSimpleValue(String.valueOf(args.get(i)), types[i], method.getName());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return values;
    }

    /** The page's way into Java; its calls arrive on the WebView's bridge thread. */
    public class NativeBridge {

        @JavascriptInterface
        public String invoke(String target, String method, String argsJson) {
            Object service = THIS_VIEW_TARGET.equals(target) ? _thisViewService
                    : WebManager.getWebController().getNativeService().getService(target);
            if (service == null) {
                SSLog.e(LOG_TAG, "invoke(): no service " + target);
                return null;
            }
            try {
                JSONArray args = (argsJson == null || argsJson.length() == 0) ? new JSONArray() : new JSONArray(argsJson);
                for (Method m : service.getClass().getMethods()) {
                    if (!m.getName().equals(method) || m.getParameterTypes().length != args.length()) {
                        continue;
                    }
                    Object[] values = toArguments(m, args);
                    if (values != null) {
                        return toPageValue(m.invoke(service, values));
                    }
                }
                SSLog.e(LOG_TAG, "invoke(): no method " + target + "." + method + argsJson);
            } catch (InvocationTargetException e) {
                SSLog.e(LOG_TAG, "invoke() " + target + "." + method, e.getCause());
            } catch (Exception e) {
                SSLog.e(LOG_TAG, "invoke() " + target + "." + method, e);
            }
            return null;
        }

        @JavascriptInterface
        public String getTransitionParam(String name) {
            return getTransitionParamByName(name);
        }
    }

    /** The WebView of a page: http(s) URLs it loads go to the configured backend origin. */
    private static class PageWebView extends WebView {
        private String _appUrl;

        PageWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            _appUrl = url;
            super.loadUrl(HttpClientUtil.resolveUrl(url));
        }

        /** The app sees the address it loaded, not the origin ws.server sent it to. */
        @Override
        public String getUrl() {
            String url = super.getUrl();
            return url != null && url.equals(HttpClientUtil.resolveUrl(_appUrl)) ? _appUrl : url;
        }
    }
}
