package com.evvevex.homedisk.onlineplayer.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Hands the player's events to every registered Handler. Each one gets a Message whose data
 * Bundle holds the event id as an int under "event".
 */
public class EventHandler {

	public static final int MediaPlayerOpening = 0x102;
	public static final int MediaPlayerBuffering = 0x103;
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerForward = 0x107;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerEncounteredError = 0x10a;
	public static final int MediaPlayerTimeChanged = 0x10b;
	public static final int MediaPlayerPositionChanged = 0x10c;
	public static final int MediaPlayerVout = 0x112;

	private static EventHandler mInstance;

	private ArrayList<Handler> mEventHandler = new ArrayList<Handler>();

	public static synchronized EventHandler getInstance() {
		if (mInstance == null) {
			mInstance = new EventHandler();
		}
		return mInstance;
	}

	/**
	 * Duplicates are ignored, so a handler registered twice still gets each event once.
	 */
	public synchronized void addHandler(Handler handler) {
		if (!mEventHandler.contains(handler))
			mEventHandler.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		// Removing a handler that was never added does nothing.
		mEventHandler.remove(handler);
	}

	/** Called by the player to send an event to every handler. */
	public synchronized void callback(int event) {
		// A fresh Bundle and Message for each handler, because a Message can be sent only once and
		// cannot be shared.
		for (Handler h : mEventHandler) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			Message msg = Message.obtain();
			msg.setData(b);
			// sendMessage only queues the message; the handler runs it later on its own looper,
			// after this lock is released.
			h.sendMessage(msg);
		}
	}
}
