/*
 * Holds app-wide objects: a static self-reference and the image loader, both set up in onCreate, a
 * Volley queue built on the first request whose HTTP stack can redirect feed URLs, and a cached
 * Analytics tracker per TrackerName.
 */
package com.garvalor.tvapp.config;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.garvalor.tvapp.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * The application: one Volley request queue, the Google Analytics trackers and the image loader.
 */
public class AppController extends Application {
	private static final String FEED_URL = "https://www.videofeed.example/feeds/mobileapp.json";
	private static AppController mInstance;
	private RequestQueue mRequestQueue;
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public enum TrackerName {
		APP_TRACKER
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		mInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		if (mRequestQueue == null) {
			// The system property feed.url, when set, replaces the feed's address, so runs and
			// tests can point the app at a stand-in feed.
			mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					String feedUrl = System.getProperty("feed.url");
					// Read on every request, so a property set later still applies. The replace
					// swaps just the feed address, so FEED_URL + ?query=appData goes to the
					// feed.url address with the same query, and other URLs pass unchanged.
					return feedUrl == null ? originalUrl : originalUrl.replace(FEED_URL, feedUrl);
				}
			}));
		}
		mRequestQueue.add(req);
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		// The method lock ensures a tracker is created only once per name; later calls return the
		// cached one.
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(getString(R.string.ga_trackingId)));
		}
		return mTrackers.get(trackerId);
	}
}
