/*
 * Lists the videos of one category or main category, loading further pages as the user scrolls.
 * The launching intent supplies the title, the category kind and its id. customLoadMoreDataFromApi
 * puts the kind and id into the request URL and parses each page into movieList, the list the
 * adapter shares. The options menu adds sharing, a search box that opens SearchResults with the
 * submitted query, and a settings entry. List setup, spinners and paging follow the same steps as
 * SearchResults; only the row types differ by category kind.
 */
package com.garvalor.tvapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.garvalor.tvapp.util.CommonUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatList extends ActionBarActivity {
	private ShareActionProvider mShareActionProvider;
	private static final String TAG = SubCatList.class.getSimpleName();
	private String pageTitle, catType, catId;
	private ProgressBar spinner;
	private ProgressBar endlessSpinner;
	private Toolbar mToolbar;
	private ListView listView;
	private SubCatListAdapter adapter;
	/**
	 * The adapter holds this list by reference; responses change it in place and then call
	 * notifyDataSetChanged.
	 */
	private List<Movie> movieList = new ArrayList<Movie>();


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();    
		if (intent != null) {
			pageTitle = intent.getStringExtra("pageTitle");        
			catType = intent.getStringExtra("catType");   
			// All three extras are read as strings. catType chooses both the URL's query parameter
			// and how each parsed video's row type is set.
			catId = intent.getStringExtra("catId");            
		}


		setContentView(R.layout.list_videos);

		listView = (ListView) findViewById(R.id.video_list);
		LayoutInflater inflater = getLayoutInflater();
		View footer = inflater.inflate(R.layout.list_row_footer_loader, listView, false);
		// The footer is added before setAdapter, as older platform versions require; false keeps
		// the loader row from being clickable.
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
				// Page 1 uses the centered spinner for the initial load; later pages use the
				// footer spinner beneath existing rows.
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
		t.setScreenName(pageTitle);

		// Enable Advertising Features.
		t.enableAdvertisingIdCollection(true);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		setSupportActionBar(mToolbar);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(pageTitle);


	}


	protected void customLoadMoreDataFromApi(int page) {
		// For example, catType "category" and catId "12" on page 3 give
		// query=category&value=12&page=3&v=2.
		String paged_url = "https://www.videofeed.example/feeds/mobileapp.json?query=" + catType + "&value=" + catId + "&page="+page+"&v=2";
		JsonObjectRequest movieReq = new JsonObjectRequest(Request.Method.GET,
				paged_url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						endlessSpinner.setVisibility(View.GONE);
						// The spinner field is nulled after the first hide, so only the first
						// response affects it.
						hideSpinner();
						// Only page 1 clears movieList, so a reloaded first page replaces the rows
						// while later pages append.
						if (page == 1)  movieList.clear();
						
						try {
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

								// For "main_cat" each video also needs a "subCat" id and gets row
								// type 2. For "category" no subCat is read and the row type is 3.
								// Any other kind sets no row type here. A missing "subCat" throws
								// JSONException and stops parsing at that video.
								if (catType.equals("main_cat")){ video.setSubCat(obj.getInt("subCat")); video.setRowType(2); }
								if (catType.equals("category")){ video.setRowType(3); }


								movieList.add(video);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// This runs after both success and a parse failure, so the rows added
						// before an error are still shown.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						endlessSpinner.setVisibility(View.GONE);
						// On a network error only the spinners are hidden; existing rows stay.
						hideSpinner();
					}
				});

		AppController.getInstance().addToRequestQueue(movieReq);

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.action_share);

		// Fetch and store ShareActionProvider 
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		// A named history file lets the provider keep its ranking of recently used share targets
		// between sessions.
		mShareActionProvider.setShareHistoryFileName("share_history.xml");
		// The share intent is set once when the menu is built and does not change with the listed
		// category.
		mShareActionProvider.setShareIntent(CommonUtils.getShareIntent(getApplicationContext()));

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Clearing focus closes the soft keyboard before the results screen opens.
				searchView.clearFocus();
				Intent intent = new Intent(getApplicationContext(), SearchResults.class);
				intent.putExtra("query", query);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
				// Returning true marks the submit as handled by this listener.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// Text changes are consumed without any live filtering; only a submit starts a
				// search.
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home leaves isReturn true after navigating back. Search and share also return true,
		// since their action view and provider do the work. Only unknown items defer to super.
		boolean isReturn=true;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_search:
			isReturn=true;
			break;
		case R.id.action_share:
			isReturn=true;
			break;
		case R.id.action_settings:
			isReturn=true;
			openSettings();
			break;
		default:
			isReturn=super.onOptionsItemSelected(item);
			break;

		}
		return isReturn;
	}

	private void openSettings(){
		Intent intent = new Intent(this, PreferenceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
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
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed so this slide replaces the default
		// closing animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
		finish();
	}

}
