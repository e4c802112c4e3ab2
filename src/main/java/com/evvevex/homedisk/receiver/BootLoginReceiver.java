/*
 * On a broadcast, starts a NewAutoLoginTask only when the app's LOGIN_STATE is 0 and both the
 * stored username and server cookie are non-empty; in every other case it returns without doing
 * anything.
 */
package com.evvevex.homedisk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.tasks.NewAutoLoginTask;

public class BootLoginReceiver extends BroadcastReceiver {

    private static final String TAG = "BootLoginReceiver";

    private SysApp app;

    public void onReceive(Context context, Intent intent) {
        app = (SysApp) context.getApplicationContext();

        Log.e(TAG, "onReceive()----------------boot completed");

        if (app.LOGIN_STATE != 0) {
            return;
        }
        if (app.LOGIN_USERNAME.equals("") || app.SERVER_COOKIE.equals("")) {
            return;
        } else {
            NewAutoLoginTask login = new NewAutoLoginTask(app);
            // Below Ice Cream Sandwich the task is started with plain execute(); from that level
            // on it runs on the app's LIMITED_TASK_EXECUTOR.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                login.execute();
            } else {
                login.executeOnExecutor(app.LIMITED_TASK_EXECUTOR);
            }
        }
    }

}
