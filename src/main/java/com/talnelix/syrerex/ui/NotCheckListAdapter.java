/*
 * Feeds a ListView with rows built from AppInfo items: each row shows the icon, the name,
 * platformNum with a fixed text suffix, and a check mark. Rows are recycled through a
 * NotCheckViewHolder stored as the view's tag, so inflating and findViewById happen once per row
 * view.
 */
package com.talnelix.syrerex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelix.syrerex.R;
import com.talnelix.syrerex.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class NotCheckListAdapter extends BaseAdapter {

	private List list = new ArrayList();

	private LayoutInflater inflater;

	private Context context;

	public NotCheckListAdapter(Context context, List list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps the backing list without notifying the view; callers must call notifyDataSetChanged
	 * for the list to redraw.
	 */
	public void setList(List list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not stay with an item when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		NotCheckViewHolder holder = null;
		if (convertView == null) {
			holder = new NotCheckViewHolder(this);
			convertView = inflater.inflate(R.layout.notcheck_list_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.notcheck_item_icon);
			holder.appName = (TextView) convertView
					.findViewById(R.id.notcheck_app_name);
			holder.platformCount = (TextView) convertView
					.findViewById(R.id.notcheck_insert_platform);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.notcheck_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (NotCheckViewHolder) convertView.getTag();
		}

		holder.icon.setBackgroundDrawable(((AppInfo) list.get(position)).appIcon);
		holder.appName.setText(((AppInfo) list.get(position)).appName);
		holder.platformCount.setText(((AppInfo) list.get(position)).platformNum
				+ "个内嵌广告平台");

		// checkFlag 0 hides the check mark and any other value shows it. The VISIBLE branch is
		// needed because a recycled row may have been hidden before.
		if (((AppInfo) list.get(position)).checkFlag == 0) {
			holder.checkBox.setVisibility(View.GONE);

		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
