/*
 * Shows a fixed about page: the layout's web view loads a bundled HTML asset, setChildTitle from
 * the base class sets the title and the back-button listener, and the back key finishes the
 * screen.
 */
package com.talnelix.syrerex.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.talnelix.syrerex.R;

public class AboutActivity extends BaseActivity {
	private WebView licenseWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setChildTitle("关于");
		licenseWebView=(WebView) findViewById(R.id.license_contents);
		licenseWebView.loadUrl("file:///android_asset/html/about/about.html");
		licenseWebView.setWebViewClient(new AboutWebViewClient(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     boolean ret = true;
	     switch (keyCode) {
	      // The menu key is swallowed here: ret stays true and the superclass never sees the
	      // event.
	      case KeyEvent.KEYCODE_MENU:
	         break;
	        case KeyEvent.KEYCODE_BACK:
	         finish();
	         ret = super.onKeyDown(keyCode, event);
	         break;
	      default:
	         ret = super.onKeyDown(keyCode, event);
	         break;
	     }
	     return ret;
	}
}
