/*
 * STAND-IN for the original app's LibVLC, a native media engine (libvlc through JNI) that cannot be
 * had here. It decodes and shows nothing (attachSurface keeps no surface). It only keeps the
 * engine's timing and events honest:
 * - playMyMRL(mrl) opens the URL (http://, file://) on a worker thread and takes its length in bytes
 *   from the connection (the server stand-in sends Content-Length, a file:// URL the file's size).
 *   The length becomes a duration at a fixed nominal bitrate of 128 kbit/s
 *   (NOMINAL_BYTES_PER_SECOND = 16000 bytes/s).
 *   A URL that cannot be opened posts MediaPlayerEncounteredError; otherwise MediaPlayerPlaying is
 *   posted and the clock starts.
 * - play/pause/stop/setTime/getTime/isPlaying run a clock on SystemClock.uptimeMillis() while
 *   playing. MediaPlayerTimeChanged is posted every 500 ms while playing, MediaPlayerEndReached
 *   when the clock reaches the length.
 * - Events go through lib.EventHandler, always from the main looper.
 */
package com.evvevex.homedisk.onlineplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.evvevex.homedisk.onlineplayer.lib.EventHandler;
import com.evvevex.homedisk.onlineplayer.lib.IVideoPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LibVLC {

	/** Nominal bitrate that turns a media length in bytes into a duration: 128 kbit/s. */
	private static final long NOMINAL_BYTES_PER_SECOND = 16000;
	private static final long TIME_CHANGED_INTERVAL = 500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private int mMediaId = 0; // counts playMyMRL calls, so a late open result of an older media is dropped
	private boolean mOpened = false;
	private boolean mWantPlay = false; // play requested; starts the clock once the media is open
	private boolean mPlaying = false;
	private long mLength = 0;
	private long mTime = 0; // position when the clock was last started, paused or set
	private long mStartUptime = 0;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mPlaying)
				return;
			long time = getTime();
			if (time >= mLength) {
				mTime = mLength;
				mPlaying = false;
				post(EventHandler.MediaPlayerEndReached);
				return;
			}
			post(EventHandler.MediaPlayerTimeChanged);
			mHandler.postDelayed(this, Math.min(TIME_CHANGED_INTERVAL, mLength - time));
		}
	};

	/** A plain file path becomes a file:// URI; anything that already has a scheme is kept. */
	public static String PathToURI(String path) {
		if (path.contains("://"))
			return path;
		return "file://" + path;
	}

	public void attachSurface(Surface surface, IVideoPlayer player, int width, int height) {
	}

	/** Opens the media and plays it from the start once it is open. */
	public void playMyMRL(final String mrl) {
		mHandler.removeCallbacks(mTick);
		final int mediaId = ++mMediaId;
		mOpened = false;
		mPlaying = false;
		mWantPlay = true;
		mLength = 0;
		mTime = 0;
		post(EventHandler.MediaPlayerOpening);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long bytes = readLength(mrl);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onOpened(mediaId, bytes);
					}
				});
			}
		}).start();
	}

	private void onOpened(int mediaId, long bytes) {
		if (mediaId != mMediaId)
			return;
		if (bytes < 0) {
			post(EventHandler.MediaPlayerEncounteredError);
			return;
		}
		// The real engine reads the duration from the media itself. Here it comes from the byte
		// count: 400000 bytes * 1000 / 16000 = 25000 ms.
		mLength = bytes * 1000 / NOMINAL_BYTES_PER_SECOND;
		mOpened = true;
		if (mWantPlay)
			startClock();
	}

	/** Length in bytes of what the URL serves, or -1 when it cannot be opened. */
	private static long readLength(String mrl) {
		try {
			URLConnection conn = new URL(mrl).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return conn.getContentLengthLong();
			}
		} catch (IOException e) {
			return -1;
		}
	}

	private void startClock() {
		mStartUptime = SystemClock.uptimeMillis();
		mPlaying = true;
		post(EventHandler.MediaPlayerPlaying);
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	private void post(int event) {
		EventHandler.getInstance().callback(event);
	}

	public void play() {
		mWantPlay = true;
		if (mOpened && !mPlaying)
			startClock();
	}

	public void pause() {
		if (!mPlaying)
			return;
		mTime = getTime();
		mPlaying = false;
		mHandler.removeCallbacks(mTick);
		post(EventHandler.MediaPlayerPaused);
	}

	public void stop() {
		mWantPlay = false;
		mPlaying = false;
		mTime = 0;
		mHandler.removeCallbacks(mTick);
		post(EventHandler.MediaPlayerStopped);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	/** Position in ms. */
	public long getTime() {
		if (mPlaying)
			return Math.min(mTime + SystemClock.uptimeMillis() - mStartUptime, mLength);
		return mTime;
	}

	/** Duration in ms; 0 until the media is open. */
	public long getLength() {
		return mLength;
	}

	public void setTime(long time) {
		mTime = time;
		mStartUptime = SystemClock.uptimeMillis();
	}
}
