/*
 * Shows paged search results for the query passed in the launching intent. onCreate adds a loader
 * footer to the list and attaches an endless-scroll listener to it. Each page request built by
 * customLoadMoreDataFromApi goes on the shared Volley queue. Its callback appends the parsed Movie
 * rows to movieList, the same list the adapter reads, and then notifies the adapter. The first
 * page shows the full-screen spinner and replaces any old rows; later pages show the footer
 * spinner and append.
 */
package com.garvalor.tvapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garvalor.tvapp.adapter.SubCatListAdapter;
import com.garvalor.tvapp.config.AppController;
import com.garvalor.tvapp.model.Movie;
import com.garvalor.tvapp.trigger.EndlessScrollListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends ActionBarActivity {
	private static final String TAG = SearchResults.class.getSimpleName();
	private String searchQuery;
	private ProgressBar spinner;
	private ProgressBar endlessSpinner;
	private Toolbar mToolbar;
	private ListView listView;
	private SubCatListAdapter adapter;
	/**
	 * The adapter holds this list by reference, so responses change it in place and then call
	 * notifyDataSetChanged to redraw.
	 */
	private List<Movie> movieList = new ArrayList<Movie>();


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {           
			// No default is applied: searchQuery keeps whatever the extra holds and is used in the
			// URL, the screen name and the title.
			searchQuery = intent.getStringExtra("query");
		}


		setContentView(R.layout.list_videos);

		listView = (ListView) findViewById(R.id.video_list);
		LayoutInflater inflater = getLayoutInflater();
		View footer = inflater.inflate(R.layout.list_row_footer_loader, listView, false);
		// The footer is added before setAdapter, which older platform versions require. Passing
		// false for selectable keeps taps on the loader row from acting as item clicks.
		listView.addFooterView(footer, null, false);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		endlessSpinner = (ProgressBar) footer.findViewById(R.id.endlessSpinner);
		spinner = (ProgressBar) findViewById(R.id.progressSpinner);

		spinner.setVisibility(View.GONE);


		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		listView.setOnScrollListener(listener);
		listView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Page 1 is the initial load, so the centered spinner shows; any later page shows
				// the footer spinner below the rows already loaded.
				if (page == 1) spinner.setVisibility(View.VISIBLE);
				else endlessSpinner.setVisibility(View.VISIBLE);
				customLoadMoreDataFromApi(page);  
			}
		});

		adapter = new SubCatListAdapter(this, movieList);
		listView.setAdapter(adapter);

		// Get tracker.
		Tracker t = ((AppController) getApplication()).getTracker(
				AppController.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Search - " + searchQuery);

		// Enable Advertising Features.
		t.enableAdvertisingIdCollection(true);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		setSupportActionBar(mToolbar);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(searchQuery);


	}


	protected void customLoadMoreDataFromApi(int page) {
		// The query is URI-encoded so spaces and symbols stay one parameter value, e.g. "news
		// today" on page 2 gives value=news%20today&page=2.
		String paged_url = "https://www.videofeed.example/feeds/mobileapp.json?query=search&value=" + Uri.encode(searchQuery) + "&page="+page+"&v=2";
		JsonObjectRequest movieReq = new JsonObjectRequest(Request.Method.GET,
				paged_url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						endlessSpinner.setVisibility(View.GONE);
						// hideSpinner nulls the field after hiding it, so later calls find nothing
						// to hide.
						hideSpinner();
						// Clearing only on page 1 lets later pages append, while a reloaded first
						// page replaces the rows instead of duplicating them.
						if (page == 1)  movieList.clear();
						
						try {
							// A missing "videos" key or a missing field in any entry throws
							// JSONException. Rows parsed before the failing entry stay in
							// movieList.
							JSONArray videoArray = response.getJSONArray("videos");

							for (int i = 0; i < videoArray.length(); i++) {
								JSONObject obj = videoArray.getJSONObject(i);
								Movie video = new Movie();
								video.setRecordId(obj.getInt("id"));
								video.setTitle(obj.getString("title"));
								video.setVideoType(obj.getInt("vType"));
								video.setYouTubeId(obj.getString("youtubeId"));
								video.setThumbnailUrl(obj.getString("image"));
								video.setViewCount(obj.getInt("viewCount"));
								// Every search result gets row type 3, the same value SubCatList
								// assigns for the "category" kind.
								video.setRowType(3);

								movieList.add(video);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// This runs after both a full parse and a parse failure, so the list shows
						// whatever rows were added.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						endlessSpinner.setVisibility(View.GONE);
						// On a network error only the spinners are hidden; movieList keeps its
						// current rows.
						hideSpinner();
					}
				});
		AppController.getInstance().addToRequestQueue(movieReq);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the initial spinner in case a request was still pending when the activity was
		// destroyed.
		hideSpinner();
	}

	private void hideSpinner() {
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
			spinner = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed so this slide animation replaces the
		// default closing one.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
		finish();
	}

}
