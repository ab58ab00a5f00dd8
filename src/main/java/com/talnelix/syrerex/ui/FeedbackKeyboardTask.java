/*
 * Posted by FeedbackActivity after it resumes: toggles the soft keyboard through the input method
 * service, then sets the window's soft-input mode to hidden with resize adjustment.
 */
package com.talnelix.syrerex.ui;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

class FeedbackKeyboardTask  implements Runnable
{
	final FeedbackActivity feedbackActivity;
	
	FeedbackKeyboardTask(FeedbackActivity feedbackActivity)
	{
		this.feedbackActivity = feedbackActivity;
	}

	@Override
	public void run()
	{
		InputMethodManager imm = (InputMethodManager) (feedbackActivity.feedbackEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		feedbackActivity.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
