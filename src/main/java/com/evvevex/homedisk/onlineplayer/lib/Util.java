package com.evvevex.homedisk.onlineplayer.lib;

import android.os.Build;

import com.evvevex.homedisk.onlineplayer.LibVLC;
import com.evvevex.homedisk.onlineplayer.LibVlcException;

public class Util {

	private static LibVLC sLibVLC;

	/**
	 * True from API level 14 on.
	 */
	public static boolean isICSOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** The one player instance shared by every screen; created on first use. */
	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		// synchronized so two first calls at once cannot create two players.
		if (sLibVLC == null) {
			sLibVLC = new LibVLC();
		}
		return sLibVLC;
	}
}
