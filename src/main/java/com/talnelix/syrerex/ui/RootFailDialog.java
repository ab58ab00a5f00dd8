/*
 * Dialog built from the rootfail_dialog layout with one yes button. That button runs a listener
 * given by the caller, or else dismisses the dialog. Pressing Back dismisses the dialog and also
 * finishes the activity that created it, so the context passed in must be an Activity or the
 * constructor's cast throws.
 */
package com.talnelix.syrerex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.talnelix.syrerex.R;

public class RootFailDialog extends AlertDialog {
	private Button yesButton;
	private RootFailDialog dialog;
	private Activity activity;
	public RootFailDialog(Context context) {
		super(context);
		this.activity = (Activity) context;
		dialog = this;
		
	}
	private View.OnClickListener clickListener;
	private void bindButtons() {
		RootFailDismissListener dismissListener = new RootFailDismissListener(this);
		yesButton = (Button) findViewById(R.id.update_yes);
		if(clickListener!=null) {
			yesButton.setOnClickListener(clickListener);
		} else {
			yesButton.setOnClickListener(dismissListener);
		}
		
	}
	
	/**
	 * Before the dialog is created, the listener is only stored and bindButtons attaches it in
	 * onCreate. While the dialog is showing it replaces the yes handler at once, and a null
	 * listener leaves the current handler in place.
	 */
	public void setOnYesClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		if(isShowing()) {
			if(yesButton!=null&&this.clickListener!=null) {
				yesButton.setOnClickListener(this.clickListener);
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rootfail_dialog);
		bindButtons();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(null != dialog && dialog.isShowing()){
				dialog.dismiss();
			}
			activity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
