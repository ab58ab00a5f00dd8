/*
 * Handles the start and stop buttons of AdsCheckView. Start clears adList, sets the scanning flag
 * and runs a fresh ScanTask. Stop clears the flag, cancels a running task and restores the idle
 * screen.
 */
package com.talnelix.syrerex.ui;

import android.os.AsyncTask;
import android.view.View;

import com.talnelix.syrerex.R;

/**
 * 关于扫描事件的监听器
 * 
 * 
 */
class CheckClickListener implements View.OnClickListener
{
	final AdsCheckView owner; // 父

	CheckClickListener(AdsCheckView owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_startcheck: // 当点击扫描按钮时，要进入扫描环节了
			owner.startButton.setVisibility(View.GONE);
			owner.stopButton.setVisibility(View.GONE);
			owner.appLayout.setVisibility(View.GONE);
			owner.stopCheckButton.setVisibility(View.VISIBLE);
			owner.statusText.setText("正在加载，请稍后...");

			AdsManageView.adList.clear(); // 清空可能存在的各种广告app信息

			owner.scanning = true;
			if (owner.scanTask != null){
				owner.scanTask = null;

			}

			// 启动后台的扫描线程
			owner.scanTask = new ScanTask(owner, owner.activity);
			// A new task is made each time because an AsyncTask can be executed only once.
			owner.scanTask.execute();

			break;

		case R.id.btn_stopcheck: // 当点击结束扫描时或在扫描过程中想要停止扫描时
		case R.id.btn_stop:
			owner.stopCheckButton.setVisibility(View.GONE);
			owner.stopButton.setVisibility(View.GONE);
			owner.appLayout.setVisibility(View.GONE);
			owner.startButton.setVisibility(View.VISIBLE);
			// Clearing scanning also ends the loop in scanPackages and makes finishScan skip its
			// finished-state updates.
			owner.scanning = false;

			if (owner.scanTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				// cancel(true) may interrupt the background thread, and AsyncTask then calls
				// onCancelled instead of onPostExecute.
				owner.scanTask.cancel(true);
			}
			if (owner.scanTask != null){
				owner.scanTask = null;
			}
			owner.progressBar.setProgress(0);
			owner.statusText.setText("扫描已停止");
			break;
		}
	}
}
