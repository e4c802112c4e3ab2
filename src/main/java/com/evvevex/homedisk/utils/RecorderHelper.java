/*
 * Tracks a single state value (idle, recording or playing) and notifies at most one registered
 * listener when setState changes it. Setting the current state again fires nothing.
 */
package com.evvevex.homedisk.utils;

public class RecorderHelper {
	
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	int mState =  IDLE_STATE;
	
	
	public interface OnStateChangedListener {
		public void onStateChanged(int state);		
	}
	
	OnStateChangedListener mOnStateChangedListener = null;
	/**
	 * A new listener replaces the previous one; passing null stops notifications.
	 */
	public void setOnStateChangedListener(OnStateChangedListener listener){
		mOnStateChangedListener = listener;
		
	} 
	
	public void setState(int state){
		if(state!=mState){
			mState = state;
			singalStateChanged(state);
		}
	}
	
	/**
	 * This is public, so it can notify the listener without changing mState.
	 */
	public void singalStateChanged(int state){
		if(mOnStateChangedListener!= null){
			mOnStateChangedListener.onStateChanged(state);
		}
		
	}

}
