/*
 * Hosts a full-screen WebView page and bridges its JavaScript to native plugin objects. onCreate
 * shows a loading dialog, builds five plugins, stores the activity in a static field and starts a
 * Prelauncher. When initWV is called with a URL, it configures the WebView on the UI thread, loads
 * the page and dismisses the dialog. Page script calls the "Android" interface's execute, which
 * routes by plugin name to a plugin with a CallbackContext; replies return through injectJs, which
 * runs script in the same WebView. The background service starts on pause and stops on resume and
 * destroy.
 */
package com.cymelix.fugs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymelix.fugs.plugins.CallbackContext;
import com.cymelix.fugs.plugins.bg.BackgroundMode;
import com.cymelix.fugs.plugins.files.FSPlugin;
import com.cymelix.fugs.plugins.inapp.InApp;
import com.cymelix.fugs.plugins.prelaunch.Prelauncher;
import com.cymelix.fugs.plugins.purchases.inappbilling.InAppBillingPlugin;
import com.cymelix.fugs.plugins.sqlite.SQLitePlugin;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate after the plugins are built. getActivity returns it, and execute hands it to
     * every CallbackContext, so it holds the most recently created activity.
     */
    private static MainActivity instance;

    private static String LOG_TAG = "testos_tag";

    /**
     * Opened by showLoading in onCreate and dismissed by hideLoading at the end of initWV's
     * runnable; calling hideLoading before showLoading would dereference a null field.
     */
    ProgressDialog progressDialog;

    private FSPlugin fsp;
    private InAppBillingPlugin iabp;
    private BackgroundMode bm;
    private InApp inapp;
    private SQLitePlugin sqlite;

    /**
     * Assigned only inside initWV's UI-thread runnable, and injectDeferredObject uses it directly,
     * so script injection requires initWV to have run first.
     */
    private WebView inAppWebView;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The dialog opens before the layout is set, so it covers all setup until initWV hides it.
        showLoading();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide(); // hide the action bar
        View v = findViewById(R.id.rellay);
        v.setBackgroundColor(getResources().getColor(R.color.windowBackground));

        // Each plugin gets this activity; they must exist before initWV, because the URL override
        // and the JavaScript handler call into them.
        fsp = new FSPlugin(this);
        iabp = new InAppBillingPlugin(this);
        bm = new BackgroundMode(this);
        inapp = new InApp(this);
        sqlite = new SQLitePlugin(this);

        // Lets desktop developer tools inspect the page on API 19 and later, where this static
        // setter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Assigned before the Prelauncher starts, so anything it triggers can reach the activity
        // through getActivity.
        instance = this;

        Prelauncher p = new Prelauncher(this);
        p.init();
    }

    public void showLoading() {
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);
    }

    public void hideLoading() {
        progressDialog.dismiss();
    }

    /**
     * Can be called from any thread, because all work, including findViewById and loadUrl, is
     * posted to the UI thread.
     */
    public void initWV(final String url) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inAppWebView = findViewById(R.id.webView);
                inAppWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.i("WebView", "Attempting to load URL: " + url);

                        // Web links open externally; anything else stays in the WebView
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            );
                        } else {
                            // Before loading a non-web URL in place, the file and SQLite plugins
                            // are told to disable their callbacks.
                            fsp.disableCallback();
                            sqlite.disableCallback();
                            view.loadUrl(url);
                        }
                        // Returning true in both branches tells the WebView the navigation was
                        // handled here, so it never loads the URL itself; the in-place case is
                        // loaded explicitly above.
                        return true;
                    }
                });

                // Exposes a JavaScriptHandler to page script as window.Android; only its
                // @JavascriptInterface methods can be called from the page.
                inAppWebView.addJavascriptInterface(new JavaScriptHandler(MainActivity.instance), "Android");
                WebSettings webSettings = inAppWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Script in a file: page may not read other files or cross-origin content.
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);

                // The per-WebView third-party cookie setting exists only from API 21; older
                // versions only have the global accept switch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(inAppWebView, true);
                } else {
                    CookieManager.getInstance().setAcceptCookie(true);
                }

                inAppWebView.setBackgroundColor(Color.TRANSPARENT);
                inAppWebView.setBackgroundResource(R.color.windowBackground);

                inAppWebView.loadUrl(url);

                // Runs as soon as loadUrl returns, which is when loading starts, not when the page
                // has finished.
                hideLoading();
            }
        });
    }

    /**
     * Appends a style element to the page body whose text is source, after injectDeferredObject
     * turns it into a quoted JavaScript string.
     */
    public void injectCss(String source) {
        String jsWrapper = "(function(d) { var c = d.createElement('style'); c.innerHTML = %s; d.body.appendChild(c);})(document)";
        injectDeferredObject(source, jsWrapper);
    }

    /**
     * Evaluates source in the page inside JSON.stringify([...]); for example injectJs("1+1") runs
     * JSON.stringify([eval("1+1")]). The result is discarded, because evaluateJavascript gets a
     * null callback.
     */
    public void injectJs(String source) {
        String jsWrapper = "JSON.stringify([eval(%s)])";
        injectDeferredObject(source, jsWrapper);
    }

    /**
     * With a wrapper, source is quoted and substituted for the wrapper's %s; with a null wrapper,
     * source is injected unchanged.
     */
    private void injectDeferredObject(String source, String jsWrapper) {
        String scriptToInject;
        if (jsWrapper != null) {
            // Escape the source as a JSON string literal by stripping the surrounding array brackets
            org.json.JSONArray jsonEsc = new org.json.JSONArray();
            jsonEsc.put(source);
            String jsonRepr = jsonEsc.toString();
            // Worked example: source a"b gives ["a\"b"] from JSONArray.toString; dropping the
            // first and last characters leaves "a\"b", a valid JavaScript string literal.
            String jsonSourceString = jsonRepr.substring(1, jsonRepr.length()-1);
            scriptToInject = String.format(jsWrapper, jsonSourceString);
        } else {
            scriptToInject = source;
        }
        Log.d("INJEECT_GO", scriptToInject);
        // Posts through the static instance's UI thread, because WebView calls must run there and
        // callers such as execute run on a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // evaluateJavascript exists only from API 19, so older versions run the script as
                // a javascript: URL.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    inAppWebView.loadUrl("javascript:" + scriptToInject);
                } else {
                    inAppWebView.evaluateJavascript(scriptToInject, null);
                }
            }
        });
    }

    public static MainActivity getActivity() {
        return instance;
    }

    public class JavaScriptHandler {
        Context mContext;

        public JavaScriptHandler(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void checkCallback(String message) {
            Log.d(LOG_TAG, "callback from js : " + message);
        }


        /**
         * Plugin names must match exactly; an unknown name is ignored and the page gets no reply.
         * cid becomes the CallbackContext id, which later goes unquoted into script, so the page
         * must pass a JavaScript literal such as a number.
         */
        @JavascriptInterface
        public void execute(String plugin, String cid, String actionAsString, String jsonString) {
            Log.d(LOG_TAG, actionAsString);
            Log.d(LOG_TAG, jsonString);

            // If jsonString is not a valid JSON array, the exception is swallowed and the plugin
            // receives null arguments.
            org.json.JSONArray c = null;
            try {
                c = new org.json.JSONArray(jsonString);
            } catch (JSONException e) {
            }

            if (plugin.equals("SQLitePlugin")) {
                sqlite.execute(actionAsString, c, new CallbackContext(cid, MainActivity.getActivity()));
            } else if (plugin.equals("FSPlugin")) {
                fsp.execute(actionAsString, c, new CallbackContext(cid, MainActivity.getActivity()));
            } else if (plugin.equals("InAppBillingPlugin")) {
                iabp.execute(actionAsString, c, new CallbackContext(cid, MainActivity.getActivity()));
            } else if (plugin.equals("BackgroundMode")) {
                bm.execute(actionAsString, c, new CallbackContext(cid, MainActivity.getActivity()));
            } else if (plugin.equals("InAppBrowser")) {
                inapp.execute(actionAsString, c, new CallbackContext(cid, MainActivity.getActivity()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks guard against onCreate having failed before the plugins were built.
        if (iabp != null) {
            iabp.dispose();
        }
        if (bm != null) {
            bm.stopService();
        }
    }

    @Override
    public void onPause() {
        // The background service runs only while the activity is paused; onResume and onDestroy
        // stop it again.
        super.onPause();
        if (bm != null) {
            bm.startService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bm != null) {
            bm.stopService();
        }
    }

    /**
     * The empty body makes the back button do nothing, so the activity is not finished by it.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The billing plugin sees every result first and only unclaimed results reach super; when
        // iabp is null, nothing handles the result.
        if (iabp != null) {
            if (!iabp.catchedResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("dasd", "onActivityResult handled by IABUtil.");
            }
        }
    }
}
