/*
 * Routes link taps in the about screen's WebView: URLs starting with "file" keep loading in the
 * view, and every other URL goes to whichever external app handles ACTION_VIEW.
 */
package com.talnelix.syrerex.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AboutWebViewClient extends WebViewClient
{
	final AboutActivity activity;
	
	AboutWebViewClient(AboutActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (url.startsWith("file"))
		{
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
		// Returning true tells the WebView this URL was handled here, so it does not load it
		// itself.
		return true;
	}
}
