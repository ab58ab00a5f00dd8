/*
 * Update prompt built from the update_dialog layout with a yes button and a later button. The
 * later button always dismisses the dialog; the yes button runs the listener set through
 * setOnYesClickListener, or dismisses when none has been set.
 */
package com.talnelix.syrerex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talnelix.syrerex.R;

public class UpdateDialog extends AlertDialog {
	private Button yesButton;
	private Button laterButton;
	protected UpdateDialog(Context context) {
		super(context);
	}
	private View.OnClickListener clickListener;
	private void bindButtons() {
		UpdateDismissListener dismissListener = new UpdateDismissListener(this);
		yesButton = (Button) findViewById(R.id.update_yes);
		if(clickListener!=null) {
			yesButton.setOnClickListener(clickListener);
		} else {
			yesButton.setOnClickListener(dismissListener);
		}
		
		laterButton = (Button) findViewById(R.id.update_latter);
		laterButton.setOnClickListener(dismissListener);
	}
	
	/**
	 * Works before or after showing: a listener stored before creation is attached by bindButtons,
	 * and one set while showing takes effect at once; null while showing is ignored.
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
		setContentView(R.layout.update_dialog);
		bindButtons();
	}

}
