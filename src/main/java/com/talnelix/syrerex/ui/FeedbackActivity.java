/*
 * Feedback screen. A tap on the commit button checks the text length, submitFeedback checks the
 * contact and the network, and sendFeedbackAsync runs FeedbackSendTask on a new thread. That task
 * calls handleResponse off the UI thread, which turns the server reply into a message code. The
 * Handler, built with this activity as its callback, then shows the matching toast on the main
 * thread. feedbackMessage is the field shared with the worker thread, so it is set before the
 * thread starts.
 */
package com.talnelix.syrerex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelix.syrerex.R;
import com.syrerex.util.ProtocolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener
{
	/** 反馈内容 */
	String feedbackMessage;
	/** 处理句柄 */
	private Handler handler;
	/** 反馈输入框 */
	EditText feedbackEdit;
	/** 联系方式输入框 */
	private EditText contactEdit;
	/** 反馈字数统计 */
	TextView charCountView;
	/** 联系方式 */
	private String contact;
	/** 反馈提交按钮 */
	private Button commitButton;
	int requestCount = 0;
	/** 字数上限后缀 */
	String charLimitSuffix = "/120";

	/** 提交反馈 */
	private void submitFeedback()
	{
		// An empty contact becomes a fixed anonymous label and skips validation; a non-empty
		// contact must pass isValidContact or submission stops here.
		contact = contactEdit.getText().toString().trim();
		if (contact.trim().equals(""))
		{
			contact = "匿名";
		} else if (!isValidContact(contact))
		{
			Toast.makeText(this, "联系方式qq或者邮箱格式不正确！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The payload puts @ and the contact before a label and the trimmed text, so contact 12345
		// gives a string starting with @12345#.
		feedbackMessage = "@" + contact + "#反馈内容:"
				+ feedbackEdit.getText().toString().trim();
		Log.i("feedback", feedbackMessage);
		if (feedbackMessage == null || "".equals(feedbackMessage.trim()))
		{
			Toast.makeText(this, "反馈内容不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (ProtocolUtil.isNetworkAvailable(this))
		{
			sendFeedbackAsync();
		} else
		{
			Toast.makeText(this, "反馈失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
		}
	}

	/** 处理返回反馈信息 */
	void handleResponse(InputStream is)
	{
		try
		{
			// Only a first value of 0 counts as success (code 0); null or any other value is
			// failure (1), and an IOException maps to 3, the network-trouble toast.
			String response = ProtocolUtil.parseFirstValue(is);
			if (response == null)
			{
				handler.sendEmptyMessage(1);
			} else if ("0".equals(response))
			{
				handler.sendEmptyMessage(0);
			} else
			{
				handler.sendEmptyMessage(1);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}

	/** 异步发送反馈 */
	private void sendFeedbackAsync()
	{
		// Code 2 is queued before the thread starts, so the in-progress toast comes ahead of the
		// worker's result message.
		handler.sendEmptyMessage(2);
		new Thread(new FeedbackSendTask(this)).start();
	}

	/** 判断联系方式格式是否合法 */
	private boolean isValidContact(String contact)
	{
		// A contact passes as an email-shaped string or as 5 to 10 digits; matches() needs the
		// whole string to fit, so 12345 passes and 1234 fails.
		Pattern emailPattern = Pattern
				.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Pattern qqPattern = Pattern.compile("\\d{5,10}");
		return emailPattern.matcher(contact).matches()
				|| qqPattern.matcher(contact).matches();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// Success clears both input fields; the other codes only show a toast.
		case 0:
			Toast.makeText(this, "您的反馈信息已经提交成功了！阿明会尽快给您做出回复哦 ~~",
					Toast.LENGTH_SHORT).show();
			feedbackEdit.setText("");
			contactEdit.setText("");
			break;
		case 1:
			Toast.makeText(this, "很抱歉！您的反馈信息提交失败了！请耐心再发送一次哦~~",
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, "正在提交反馈...", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(this, "网络状态不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.feedback_commit:
			// The bounds use the raw, untrimmed length: 3 to 120 characters pass, so 2 or 121
			// characters are rejected before any contact or network check.
			if (feedbackEdit.getText().toString().length() > 120)
			{
				Toast.makeText(this, "很抱歉！您太热情了，所输入的字数超过120个哦~~",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (feedbackEdit.getText().toString().length() < 3)
			{
				Toast.makeText(this, "很抱歉！您太冷淡了，所输入的字数少于3个哦~~",
						Toast.LENGTH_LONG).show();
				return;
			}
			submitFeedback();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setChildTitle("意见反馈");
		// Created on the main thread, so messages posted from the send thread are handled on the
		// UI thread; handleResponse and sendFeedbackAsync need this field set.
		handler = new Handler(this);
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit_box);
		contactEdit = (EditText) findViewById(R.id.contact_edit_box);
		charCountView = (TextView) findViewById(R.id.ad_detail_cheak_char);
		feedbackEdit.setOnFocusChangeListener(new FeedbackFocusListener(this));
		contactEdit.setOnFocusChangeListener(new FeedbackContactFocusListener(
				this));

		feedbackEdit.addTextChangedListener(new FeedbackTextWatcher(this));
		commitButton = (Button) findViewById(R.id.feedback_commit);
		commitButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 显示软键盘 */
	@Override
	protected void onResume()
	{
		super.onResume();
		feedbackEdit.setFocusable(true);
		// The keyboard task runs 200 ms after each resume, posted to the same handler.
		handler.postDelayed(new FeedbackKeyboardTask(this), 200);
	}
}
