/*
 * Binds a list of Movie objects to list rows. The list is kept by reference, so items the caller
 * adds appear once the adapter is notified.
 */
package com.garvalor.tvapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalor.tvapp.R;
import com.garvalor.tvapp.model.Movie;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows the screen's videos, a thumbnail, title and view count each; a tap plays the video.
 */
public class SubCatListAdapter extends BaseAdapter {
	private Activity activity;
	private List<Movie> movieItems;

	public SubCatListAdapter(Activity activity, List<Movie> movieItems) {
		this.activity = activity;
		this.movieItems = movieItems;
	}

	@Override
	public int getCount() {
		return movieItems.size();
	}

	@Override
	public Object getItem(int location) {
		return movieItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id does not follow its item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView inflates a new row; recycled rows are rebound below, so each
		// view and the listener are set on every call.
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);

		final Movie m = movieItems.get(position);
		// Needs the image loader initialised beforehand, which AppController.onCreate does.
		ImageLoader.getInstance().displayImage(m.getThumbnailUrl(), (ImageView) convertView.findViewById(R.id.thumbnail));
		((TextView) convertView.findViewById(R.id.title)).setText(m.getTitle());
		((TextView) convertView.findViewById(R.id.viewCount)).setText(activity.getString(R.string.view_count, m.getViewCount()));

		// A new listener on each bind captures this position's Movie and replaces the one a
		// recycled row still carries.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.youtube.com/watch?v=" + m.getYouTubeId())));
			}
		});
		return convertView;
	}
}
