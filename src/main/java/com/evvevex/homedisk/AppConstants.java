/*
 * Defines string constants: the name of a preferences file and four keys for waiting and finished
 * upload and download task entries.
 */
package com.evvevex.homedisk;

public class AppConstants {
	public static final String SP_FILE = "sp_panbox";
	public static final String SP_KEY_WAIT_UP_TASK = "sp_key_wait_up_task";
	public static final String SP_KEY_UP_OVER_TASK = "sp_key_up_over_task";
	public static final String SP_KEY_WAIT_DOWN_TASK = "sp_key_wait_down_task";
	public static final String SP_KEY_DOWN_OVER_TASK = "sp_key_down_over_task";
}
