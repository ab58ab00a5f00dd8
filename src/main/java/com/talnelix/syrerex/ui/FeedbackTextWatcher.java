/*
 * Watcher that rewrites its FeedbackActivity's counter after every edit; the other two callbacks
 * do nothing.
 */
package com.talnelix.syrerex.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the character count under the feedback box, as "typed/120".
 */
class FeedbackTextWatcher implements TextWatcher {
	final FeedbackActivity owner;

	FeedbackTextWatcher(FeedbackActivity owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The int is joined to the suffix as text. For example, 7 characters give "7/120".
		owner.charCountView.setText(s.length() + owner.charLimitSuffix);
	}
}
