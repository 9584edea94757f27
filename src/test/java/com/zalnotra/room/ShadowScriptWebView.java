package com.zalnotra.room;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The test host's WebView with a script engine (Robolectric's runs no script): a page of the app's assets
 * (file:///android_asset/...) or of the classroom server (RoomClient.webServer) runs its scripts with the objects the
 * app added as JavaScript interfaces and an XMLHttpRequest to the server; what the app evaluates afterwards
 * (evaluateJavascript, a javascript: URL) runs in that page, and the WebViewClient hears the page finished. All run on
 * the main looper after the call returns, as in a WebView. Set for every test in robolectric.properties; other pages
 * load as before.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    /** The page's XMLHttpRequest: send() asks the server at once (request below), then calls onload. */
    private static final String XHR = "function XMLHttpRequest() { this.headers = {}; }"
            + "XMLHttpRequest.prototype.open = function (method, url) { this.method = method; this.url = url; };"
            + "XMLHttpRequest.prototype.setRequestHeader = function (name, value) { this.headers[name] = value; };"
            + "XMLHttpRequest.prototype.send = function (body) {"
            + "  var reply = __host.request(this.method, this.url, JSON.stringify(this.headers), body == null ? null : String(body));"
            + "  this.status = Number(reply[0]); this.responseText = String(reply[1]); this.readyState = 4;"
            + "  if (this.onload) this.onload(); };";
    @RealObject
    private WebView realWebView;
    private String url;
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
        if (url.startsWith("javascript:")) {
            main.post(() -> run(url.substring("javascript:".length()), "javascript"));
        } else {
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
        page = null;
        String html = url.startsWith(ASSETS) ? asset(url) : served(url);
        if (html == null) {
            return;
        }
        this.url = url;
        Context cx = enter();
        try {
            page = cx.initStandardObjects();
            page.put("window", page, page);
            page.put("__host", page, Context.javaToJS(this, page));
            interfaces.forEach((name, object) -> page.put(name, page, Context.javaToJS(object, page)));
        } finally {
            Context.exit();
        }
        run(XHR, "XMLHttpRequest");
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(html);
        while (script.find()) {
            run(script.group(1), url);
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(realWebView, url);
        }
    }

    private static String asset(String url) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSETS.length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A page of the classroom server, or null for another site's or one the server doesn't have or serve. */
    private static String served(String url) {
        if (!url.startsWith("https://" + RoomClient.webServer + "/") && !url.startsWith("http://" + RoomClient.webServer + "/")) {
            return null;
        }
        try {
            String[] reply = fetch("GET", url, null, null);
            return reply[0].equals("200") ? reply[1] : null;
        } catch (IOException e) {
            return null;  // no server there: a WebView shows its error page
        }
    }

    /** The page's request to the server (its URL taken from the page's): {status, reply}. */
    public String[] request(String method, String address, String headers, String body) throws Exception {
        return fetch(method, new URL(new URL(url), address).toString(), new JSONObject(headers).optString("Content-Type", null), body);
    }

    private static String[] fetch(String method, String address, String type, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            if (type != null) {
                connection.setRequestProperty("Content-Type", type);
            }
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String[]{String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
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
