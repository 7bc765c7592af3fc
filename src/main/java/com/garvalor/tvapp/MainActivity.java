/*
 * Fills a list from three parallel string-array resources. A tap starts the sub-category screen
 * with that row's title, type and id as extras and a slide transition.
 */
package com.garvalor.tvapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the main categories; a tap opens that category's videos.
 */
public class MainActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_videos);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// The tapped position indexes all three arrays, so they must share order and hold at least
		// as many entries as titles, or a tap throws ArrayIndexOutOfBoundsException.
		final String[] titles = getResources().getStringArray(R.array.main_cat_titles);
		final String[] types = getResources().getStringArray(R.array.main_cat_types);
		final String[] ids = getResources().getStringArray(R.array.main_cat_ids);

		ListView listView = (ListView) findViewById(R.id.video_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, SubCatList.class);
				intent.putExtra("pageTitle", titles[position]);
				intent.putExtra("catType", types[position]);
				intent.putExtra("catId", ids[position]);
				startActivity(intent);
				// Called right after startActivity so it applies to that activity change.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	}
}
