/*
 * Sends plugin results and events back into the page by building calls to cordova.response and
 * cordova.event and running them through MainActivity.injectJs. A response carries the request id
 * given at construction, while an event is addressed by plugin and action name. After disable, all
 * later replies and events are dropped.
 */
package com.cymelix.fugs.plugins;

import android.util.Log;

import com.cymelix.fugs.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {

	/**
	 * The type code tells page script how to read the message: 1 has no payload, 2 is plain text,
	 * 3 is JSON array text and 4 is JSON object text.
	 */
	private static int SIMPLE_RESPONSE = 1;
	private static int STRING_RESPONSE = 2;
	private static int JSON_ARR_RESPONSE = 3;
	private static int JSON_OBJ_RESPONSE = 4;

	private String id;
	private boolean active = true;
	private MainActivity activity;

    /**
     * The id goes unquoted into the generated script, so it must be a JavaScript literal such as a
     * number.
     */
    public CallbackContext(String _id, MainActivity mainActivity) {
        id = _id;
        activity = mainActivity;
        active = true;
    }

    public void success() {
        response(SIMPLE_RESPONSE, "ok", "");
    }

    public void success(String text) {
        response(STRING_RESPONSE, "ok", text);
    }

    public void success(JSONArray arr) {
        String text = arr.toString();
        response(JSON_ARR_RESPONSE, "ok", text);
    }

    /**
     * Sends the same reply as success(JSONArray) and also logs the text.
     */
    public void success(JSONArray arr, boolean disableReplacing) {
        String text = arr.toString();
        Log.d("CallbackContext", text);
        response(JSON_ARR_RESPONSE, "ok", text);
    }

    public void success(JSONObject obj) {
        String text = obj.toString();
        response(JSON_OBJ_RESPONSE, "ok", text);
    }

    public void error(String text) {
        response(STRING_RESPONSE, "err", text);
    }

    /**
     * Example: id 7 and success("hi") build cordova.response(7, 2, "ok", "hi"), which injectJs
     * then quotes again and evaluates.
     */
    private void response(int response_type, String status, String message) {
        if(active) {
            activity.injectJs("cordova.response(" + id +", " + response_type + ", " + JSONObject.quote(status) + ", " + JSONObject.quote(message) + ")");
        }
    }

    public void callback(String plugin, String action) {
        event(plugin, action, SIMPLE_RESPONSE, "");
    }
    public void callback(String plugin, String action, String text) {
        event(plugin, action, STRING_RESPONSE, text);
    }

    public void callback(String plugin, String action, JSONArray arr) {
        String text = arr.toString();
        event(plugin, action, JSON_ARR_RESPONSE, text);
    }

    public void callback(String plugin, String action, JSONObject obj) {
        String text = obj.toString();
        event(plugin, action, JSON_OBJ_RESPONSE, text);
    }

    /**
     * Quotes plugin, action and message, and carries no id, so the page routes the event by name
     * rather than by request.
     */
    private void event(String plugin, String action, int response_type, String message) {
        if(active) {
            activity.injectJs("cordova.event(" + JSONObject.quote(plugin) + ", " + JSONObject.quote(action) + ", " + response_type + ", " + JSONObject.quote(message) + ")");
        }
    }

    public String getId() {
        return id;
    }

    public String setId(String _id) {
        return (id = _id);
    }

    /**
     * There is no way to turn a context back on once it is disabled.
     */
    public void disable() {
        active = false;
    }

}
