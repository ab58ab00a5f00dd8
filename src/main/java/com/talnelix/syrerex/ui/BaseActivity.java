/*
 * Shared title-bar helpers. Call them after setContentView: each finds its view by id and does
 * nothing when the view or the title is null.
 */
package com.talnelix.syrerex.ui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnelix.syrerex.R;

public class BaseActivity extends Activity{	

	public void setCommonTitle(String title){
		TextView textView = (TextView) findViewById(R.id.common_title);
        if(textView != null && title != null){
        	textView.setText(title);
        }
	}
	public void setChildTitle(String title){
		TextView textView = (TextView) findViewById(R.id.child_title);
        if(textView != null && title != null){
        	textView.setText(title);
        }
        
        //为返回按钮设置listener
        LinearLayout backButton = (LinearLayout) findViewById(R.id.back_button);
        // Only setChildTitle wires the back button; setCommonTitle never does.
        if(backButton != null){
        	backButton.setOnClickListener(new CloseBaseListener(this));
        }
	}
}
