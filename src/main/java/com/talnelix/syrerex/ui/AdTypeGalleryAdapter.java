/*
 * Adapter over a raw list of drawable resource ids. Each position becomes an ImageView showing
 * that drawable, and a recycled view is reused when it is already an ImageView.
 */
package com.talnelix.syrerex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows one picture per ad display style of the detail screen's app.
 */
public class AdTypeGalleryAdapter extends BaseAdapter {

	private final Context context;
	final AdManageDetailActivity activity;
	/**
	 * Raw List: every element must be an Integer resource id, or the cast in getView fails.
	 */
	private final List drawableIds;

	public AdTypeGalleryAdapter(Context context, AdManageDetailActivity activity, List drawableIds) {
		this.context = context;
		this.activity = activity;
		this.drawableIds = drawableIds;
	}

	public int getCount() {
		return drawableIds.size();
	}

	public Object getItem(int position) {
		return drawableIds.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they stay stable only while the list does not change.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView of any other type is ignored, and a new ImageView is made instead.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		imageView.setImageResource((Integer) drawableIds.get(position));
		return imageView;
	}
}
