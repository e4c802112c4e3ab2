/*
 * Builds an AlertDialog, shows it at once and returns it so the caller can dismiss it; the int
 * overload resolves string resources and delegates.
 */
package com.evvevex.homedisk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows a confirm dialog with up to two buttons; a null title or button text leaves
 * that part out.
 */
public class DialogHelper {

	public static AlertDialog Confirm(Context context, CharSequence title, CharSequence message,
			CharSequence okText, DialogInterface.OnClickListener okListener, CharSequence cancelText,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		if (okText != null) {
			builder.setPositiveButton(okText, okListener);
		}
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		AlertDialog dialog = builder.create();
		// The dialog is shown before it is returned, so the context must be able to host a window
		// when this is called.
		dialog.show();
		return dialog;
	}

	public static AlertDialog Confirm(Context context, int titleId, int messageId, int okId,
			DialogInterface.OnClickListener okListener, int cancelId,
			DialogInterface.OnClickListener cancelListener) {
		// Every id goes through getText, so this overload cannot leave out the title or the cancel
		// button; pass null text to the other overload for that.
		return Confirm(context, context.getText(titleId), context.getText(messageId), context.getText(okId),
				okListener, context.getText(cancelId), cancelListener);
	}
}
