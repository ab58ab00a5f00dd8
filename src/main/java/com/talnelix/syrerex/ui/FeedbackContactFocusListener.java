/*
 * Focus listener for the feedback contact field. It clears the hint while the field has focus and
 * puts the contact prompt back when focus leaves; the view must be an EditText.
 */
package com.talnelix.syrerex.ui;

import android.view.View;
import android.widget.EditText;

class FeedbackContactFocusListener implements View.OnFocusChangeListener {

	final FeedbackActivity owner;
	FeedbackContactFocusListener(FeedbackActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v;
		if (hasFocus) {
			editText.setHint("");
		} else {
			editText.setHint("您的联系方式，QQ/Email，谢谢！");
		}
	}

}
