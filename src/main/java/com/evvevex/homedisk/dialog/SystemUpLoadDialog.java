/*
 * Shows the tv_floatview_newload_check layout as the content of an AlertDialog with a
 * caller-chosen theme, set when the dialog is created.
 */
package com.evvevex.homedisk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.evvevex.homedisk.R;

/**
 * 开始上传的提示框 (layout tv_floatview_newload_check), shown by StartUpLoadMessageReceiver.
 */
public class SystemUpLoadDialog extends AlertDialog {

	public SystemUpLoadDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_floatview_newload_check);
	}
}
