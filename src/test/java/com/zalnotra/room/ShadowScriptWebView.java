package com.zalnotra.room;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The test host's WebView with a script engine (Robolectric's runs no script): a page of the app's assets
 * (file:///android_asset/...) runs its scripts with the objects the app added as JavaScript interfaces, and what the
 * app evaluates afterwards runs in that page. Both run on the main looper after the call returns, as in a WebView.
 * Set for every test in robolectric.properties; other pages load as before.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    private final Map<String, Object> interfaces = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ScriptableObject page;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith(ASSETS)) {
            main.post(() -> load(url));
        }
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        main.post(() -> run(script, "evaluated"));
    }

    @Implementation
    protected void destroy() {
        super.destroy();
        page = null;
    }

    private void load(String url) {
        String html;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSETS.length()))) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Context cx = enter();
        try {
            page = cx.initStandardObjects();
            page.put("window", page, page);
            interfaces.forEach((name, object) -> page.put(name, page, Context.javaToJS(object, page)));
        } finally {
            Context.exit();
        }
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(html);
        while (script.find()) {
            run(script.group(1), url);
        }
    }

    private void run(String script, String source) {
        if (page == null) {
            return;
        }
        Context cx = enter();
        try {
            cx.evaluateString(page, script, source, 1, null);
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }
}
