/*
 * Routes each posted job by msg.what to one AndroidControl call, so views, dialogs and toasts are
 * touched only on the main thread. Senders pair each code with the object type its case casts
 * msg.obj to; codes 6, 7, 10, 11, 13, 15 and 18 read no object.
 */
package com.qualelio.amole;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the main thread the jobs that AndroidControl and DownloadManager send from the game's thread or
 * their own, each msg.what to its AndroidControl method.
 */
class ACHandler extends Handler {
	private final AndroidControl control;

	ACHandler(AndroidControl control) {
		// Bound to the main looper rather than to the creating thread's looper, so an instance
		// built on any thread still delivers its messages here.
		super(Looper.getMainLooper());
		this.control = control;
	}

	@Override
	public void handleMessage(Message msg) {
		// A mismatched msg.obj, such as a String under code 1, throws ClassCastException; a code
		// outside 1 to 20 matches no case and is dropped without effect.
		switch (msg.what) {
		case 1:
			control.createEditText((EditTextMessage) msg.obj);
			break;
		case 2:
			control.removeEditText((String) msg.obj);
			break;
		case 3:
			control.clearEditText((String) msg.obj);
			break;
		case 4:
			control.showEditText((ShowEditTextMessage) msg.obj);
			break;
		case 5:
			control.hideEditText((String) msg.obj);
			break;
		case 6:
			control.showProgressDialog();
			break;
		case 7:
			control.hideProgressDialog();
			break;
		case 8:
			control.onSetNotification((NotificationMessage) msg.obj);
			break;
		case 9:
			control.showActionDialog((ActionDialogMessage) msg.obj);
			break;
		case 10:
			control.onHideAllEditText();
			break;
		case 11:
			control.onTakeScreenshot();
			break;
		case 12:
			control.onOpenBrowser((String) msg.obj);
			break;
		case 13:
			control.onCloseApp();
			break;
		case 14:
			control.onSetEditText((SetEditTextMessage) msg.obj);
			break;
		case 15:
			control.onSaveOpenglPixelToFile();
			break;
		case 16:
			control.onShowToast((String) msg.obj);
			break;
		case 17:
			control.onShowHelpView((String) msg.obj);
			break;
		case 18:
			control.showDownloadProgressDialog();
			break;
		case 19:
			control.onShowUpdateError((String) msg.obj);
			break;
		case 20:
			control.setDownloadProgress((Integer) msg.obj);
			break;
		}
	}
}
