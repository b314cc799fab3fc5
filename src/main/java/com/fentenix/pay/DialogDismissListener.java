/*
 * A dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.fentenix.pay;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		paramDialogInterface.dismiss();
	}
}
