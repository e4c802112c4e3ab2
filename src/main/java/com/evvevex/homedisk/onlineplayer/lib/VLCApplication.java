/*
 * Application subclass that adds no members or behavior of its own.
 */
package com.evvevex.homedisk.onlineplayer.lib;

import android.app.Application;

public class VLCApplication extends Application {
}
