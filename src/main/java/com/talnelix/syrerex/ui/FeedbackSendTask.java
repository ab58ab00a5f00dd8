/*
 * Runs on a worker thread: builds the request from the activity's feedbackMessage, posts it
 * through the shared HttpHelper with the feedback tag, and passes the reply stream to
 * handleResponse.
 */
package com.talnelix.syrerex.ui;

import android.util.Log;

import com.syrerex.util.HttpHelper;
import com.syrerex.util.ProtocolUtil;

import java.io.InputStream;

class FeedbackSendTask  implements Runnable
{
	final FeedbackActivity feedbackActivity;
	
	FeedbackSendTask(FeedbackActivity feedbackActivity)
	{
		this.feedbackActivity = feedbackActivity;
	}

	@Override
	public void run()
	{
		String requestStream = ProtocolUtil.sendFeedback(null, feedbackActivity.feedbackMessage);
		Log.i("feedbackx", "" + requestStream);
		InputStream is = HttpHelper.getInstance()
				.post(requestStream, "feedback;");
		feedbackActivity.handleResponse(is);
	}
}
