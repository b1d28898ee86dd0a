/*
 * Builds and shows a simple alert dialog with a title, message, icon and one OK button.
 */
package com.pritato.rainsounds.nature.relax.help.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	/**
	 * Shows title and message with an OK button; status picks the info icon, else the alert icon.
	 */
	public void showAlert(Context context, String title, String message, boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		// A null listener means pressing OK only dismisses the dialog.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		alertDialog.show();
	}
}
