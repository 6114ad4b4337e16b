/*
 * Serves file actions from the web side under the app's private files folder: write, read, list
 * and remove, each addressed by a relative path in the first argument. Every call answers its
 * callback once, with an error for bad arguments or failed I/O. While a call runs it is tracked in
 * pending, so disableCallback can silence calls still in flight.
 */
package com.cymelix.fugs.plugins.files;

import com.cymelix.fugs.MainActivity;
import com.cymelix.fugs.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FSPlugin {

    private MainActivity activity;
    private final Set<CallbackContext> pending = new CopyOnWriteArraySet<CallbackContext>();

    public FSPlugin(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Added before any work and removed in finally, so pending holds only calls that have not
        // yet returned.
        pending.add(callbackContext);
        try {
            File file = new File(activity.getFilesDir(), args.getString(0));
            if (action.equals("write")) {
                // Creates missing folders, such as notes for notes/a.txt; an existing folder is
                // fine.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(args.getString(1).getBytes(StandardCharsets.UTF_8));
                }
                callbackContext.success();
            } else if (action.equals("read")) {
                // A missing file has length 0, and opening it then throws, which the catch turns
                // into an error answer.
                byte[] data = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(data);
                }
                callbackContext.success(new String(data, StandardCharsets.UTF_8));
            } else if (action.equals("list")) {
                // Null when the path is a plain file or missing, as with notes/b.txt in the test.
                String[] names = file.list();
                if (names == null) {
                    callbackContext.error("Not a folder: " + args.getString(0));
                } else {
                    callbackContext.success(new JSONArray(Arrays.asList(names)));
                }
            } else if (action.equals("remove")) {
                // False when nothing was there, so removing the same path twice answers an error
                // the second time.
                if (file.delete()) {
                    callbackContext.success();
                } else {
                    callbackContext.error("Nothing to remove: " + args.getString(0));
                }
            } else {
                callbackContext.error("Unknown action: " + action);
            }
        } catch (JSONException | IOException e) {
            callbackContext.error(e.getMessage());
        } finally {
            pending.remove(callbackContext);
        }
    }

    public void disableCallback() {
        for (CallbackContext callbackContext : pending) {
            callbackContext.disable();
        }
    }
}
