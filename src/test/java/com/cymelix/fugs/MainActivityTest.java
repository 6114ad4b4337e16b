/*
 * Drives MainActivity under Robolectric through its JavaScript bridge, calling each plugin as the
 * page would and reading back the JavaScript the activity evaluates in the WebView. The helpers
 * unwrap that script into a status and message, so each test can assert answers such as "ok " or
 * an "err " prefix. Billing tests flip the static paid flag of InAppBillingService, and the After
 * hook resets it so that one test's purchase state does not reach the next.
 */
package com.cymelix.fugs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.InAppBillingService;
import com.cymelix.fugs.plugins.bg.BackgroundService;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String START_PAGE = "file:///android_asset/www/index.html";

    /**
     * JUnit makes a new instance per test, so each test gets a freshly set-up activity and
     * WebView.
     */
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private MainActivity activity = controller.get();
    private WebView webView = activity.findViewById(R.id.webView);

    @After
    public void unpay() throws Exception {
        setPaid(false);
    }

    /**
     * paid is a private static field, so it is reached by reflection and set with a null target.
     */
    private static void setPaid(boolean paid) throws Exception {
        Field field = InAppBillingService.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    /**
     * The object the activity registered with the WebView under the name Android.
     */
    private MainActivity.JavaScriptHandler android() {
        return (MainActivity.JavaScriptHandler) shadowOf(webView).getJavascriptInterface("Android");
    }

    /** The script that the last injectJs gave the WebView, unwrapped. */
    private String script() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Strips the JSON.stringify([eval( prefix and the last three characters, then parses what
        // is left as a JSON string literal; for JSON.stringify([eval("a")]) it yields a.
        return new JSONArray("[" + js.substring("JSON.stringify([eval(".length(), js.length() - 3) + "]").getString(0);
    }

    /** The status and message of the last cordova.response(id, type, status, message). */
    private String answer() throws Exception {
        // Turns the response call's argument list into a JSON array by swapping the call prefix
        // for [ and the closing parenthesis for ], then joins the third and fourth arguments; an
        // empty message gives "ok ".
        JSONArray args = new JSONArray("[" + script().substring("cordova.response(".length()).replaceAll("\\)$", "]"));
        return args.getString(2) + " " + args.getString(3);
    }

    private String call(String plugin, String action, Object... args) throws Exception {
        // Sends the varargs as the JSON argument array under callback id 7 and returns the answer
        // that call produced.
        android().execute(plugin, "7", action, new JSONArray((Object) args).toString());
        return answer();
    }

    @Test
    public void startLoadsTheStartPageWithTheBridge() throws Exception {
        // The start page is loaded from the assets, the bridge is registered, no progress dialog
        // remains, and file URLs get no cross-file or universal access.
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.getAssets().open("www/index.html"));
        assertNotNull(android());
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void webLinksOpenOutsideAndOtherLinksInTheWebView() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A web link is handed to another app as ACTION_VIEW, and the WebView keeps its page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://web.example/a"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://web.example/a", intent.getDataString());
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());

        // An asset link is loaded in the WebView itself and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/www/b.html"));
        assertEquals("file:///android_asset/www/b.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sqliteStoresAndSelectsRows() throws Exception {
        String insert = "INSERT INTO t (name, score) VALUES (?, ?)";
        assertEquals("ok ", call("SQLitePlugin", "open", "db"));
        call("SQLitePlugin", "executeSql", "db", "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT, score REAL)");
        // The first insert answers the row of changes() and last_insert_rowid().
        assertEquals("ok {\"rowsAffected\":1,\"insertId\":1}", call("SQLitePlugin", "executeSql", "db", insert, new JSONArray("[\"ann\", 1.5]")));
        call("SQLitePlugin", "executeSql", "db", insert, new JSONArray("[\"bob\", null]"));
        // The null score comes back as JSON null and the REAL score as 1.5.
        assertEquals("ok [{\"id\":1,\"name\":\"ann\",\"score\":1.5},{\"id\":2,\"name\":\"bob\",\"score\":null}]",
                call("SQLitePlugin", "executeSql", "db", "SELECT * FROM t WHERE id >= ? ORDER BY id", new JSONArray("[1]")));

        assertTrue(call("SQLitePlugin", "executeSql", "db", "SELEC 1").startsWith("err "));
        call("SQLitePlugin", "close", "db");
        // After close the name is no longer in the map, so executeSql answers an error.
        assertTrue(call("SQLitePlugin", "executeSql", "db", "SELECT 1").startsWith("err "));
    }

    @Test
    public void filesAreWrittenListedReadAndRemoved() throws Exception {
        // The accented text checks that write and read round-trip UTF-8.
        call("FSPlugin", "write", "notes/a.txt", "héllo");
        call("FSPlugin", "write", "notes/b.txt", "two");
        // substring(3) drops the "ok " prefix so that the rest parses as the array of names.
        assertEquals(2, new JSONArray(call("FSPlugin", "list", "notes").substring(3)).length());
        assertEquals("ok héllo", call("FSPlugin", "read", "notes/a.txt"));
        assertEquals("ok ", call("FSPlugin", "remove", "notes/a.txt"));
        assertTrue(call("FSPlugin", "read", "notes/a.txt").startsWith("err "));
        assertTrue(call("FSPlugin", "remove", "notes/a.txt").startsWith("err "));
        // Listing a plain file fails because File.list gives null.
        assertTrue(call("FSPlugin", "list", "notes/b.txt").startsWith("err "));
    }

    @Test
    public void unpaidBillingOwnsNothingAndOffersNoPurchase() throws Exception {
        assertEquals("ok []", call("InAppBillingPlugin", "getPurchases"));
        assertTrue(call("InAppBillingPlugin", "buy", "gold").startsWith("err "));
        // No purchase Intent was offered, so no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void paidPurchaseIsStartedAndItsResultAnswered() throws Exception {
        setPaid(true);
        android().execute("InAppBillingPlugin", "8", "buy", "[\"gold\"]");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("gold", started.intent.getStringExtra("productId"));
        Intent data = new Intent().putExtra(InAppBillingService.PURCHASE_DATA, "{\"productId\":\"gold\"}");

        // A different request code is not this plugin's, so nothing is answered.
        activity.onActivityResult(started.requestCode + 1, Activity.RESULT_OK, data);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        // Delivers the result to the request code the purchase was started with.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals("ok {\"productId\":\"gold\"}", answer());

        android().execute("InAppBillingPlugin", "8", "buy", "[\"gold\"]");
        // The second buy reuses the first intent for delivery; a cancelled result without data
        // answers an error.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(answer().startsWith("err "));
        // After the activity is destroyed, billing calls are expected to fail.
        controller.pause().stop().destroy();
        assertTrue(call("InAppBillingPlugin", "getPurchases").startsWith("err "));
    }

    @Test
    public void backgroundModeStartsTheServiceOnPauseOnlyWhenEnabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the mode never enabled, pausing starts no service.
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());

        call("BackgroundMode", "enable");
        controller.pause();
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The activate event reaches the page through the callback saved by enable.
        assertEquals("cordova.event(\"BackgroundMode\", \"activate\", 1, \"\")", script());
        controller.resume();
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void inAppBrowserOpensUrlsAndInjectsStyle() throws Exception {
        assertEquals("ok ", call("InAppBrowser", "open", "file:///android_asset/www/page.html"));
        assertEquals("file:///android_asset/www/page.html", shadowOf(webView).getLastLoadedUrl());

        // The bridge calls in on a thread of its own, so the injection waits on the main looper.
        Thread bridge = new Thread(() -> android().execute("InAppBrowser", "9", "injectStyleCode", "[\"p { color: red; }\"]"));
        bridge.start();
        bridge.join();
        // join makes sure the posted injection is queued before the single main-looper task runs
        // it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("c.innerHTML = \"p { color: red; }\""));
    }
}
