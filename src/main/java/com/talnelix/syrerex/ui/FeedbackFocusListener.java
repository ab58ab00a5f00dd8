/*
 * Focus listener for the main feedback text field. It empties the hint while the field has focus
 * and puts the longer feedback prompt back on blur; any view that is not an EditText makes the
 * cast throw.
 */
package com.talnelix.syrerex.ui;

import android.view.View;
import android.widget.EditText;

class FeedbackFocusListener implements View.OnFocusChangeListener {

	final FeedbackActivity owner;
	FeedbackFocusListener(FeedbackActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v;
		if (hasFocus) {
			editText.setHint("");
		} else {
			editText.setHint("给阿林指点迷津，以方便功能进行改进，亦可留下您的联系方式方便我们及时告知您处理结果。");
		}
	}

}
