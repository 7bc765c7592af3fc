/*
 * Runs the list screens under Robolectric against a local HTTP feed that is started before each
 * test and stopped after it. Helpers open a category as a tap would, pump the main looper until a
 * list holds an exact number of data rows, and read the last Analytics screen name. The tests
 * cover paging, row taps, search, a feed that is down, toolbar actions and Up.
 */
package com.garvalor.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.garvalor.tvapp.config.AppController;
import com.garvalor.tvapp.model.Movie;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
	private HttpServer feed;

	@Before
	public void startFeed() throws Exception {
		// TestFeed.start also sets the feed.url property that AppController's URL rewriter reads,
		// sending the app's feed requests to this server.
		feed = TestFeed.start();
	}

	@After
	public void stopFeed() {
		feed.stop(0);
	}

	/** Opens a category of the main screen as a tap on it does. */
	private SubCatList openCategory(int position) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) main.findViewById(R.id.video_list)).performItemClick(position);
		// Robolectric records the started intent instead of launching it, so the intent is taken
		// here and built into a SubCatList carrying the tapped row's extras.
		return Robolectric.buildActivity(SubCatList.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static ListView waitForRows(Activity screen, final int rows) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.video_list);
		TestFeed.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footers are counted by the wrapping adapter, so they are subtracted; an exact
				// match also fails on surplus rows.
				return list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
			}
		});
		return list;
	}

	private static String screenName() {
		// &cd is the screen-name field of an Analytics tracker.
		return AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER).get("&cd");
	}

	@Test
	@Config(qualifiers = "h320dp") // page 1 more than fills the screen
	public void mainCategoryListsPageOneThenPageTwoOnScroll() throws Exception {
		SubCatList screen = openCategory(0);
		assertEquals("Movies", screen.getSupportActionBar().getTitle());
		assertEquals("Movies", screenName());

		// Five rows is one page of the local feed.
		ListView list = waitForRows(screen, 5);
		Movie first = (Movie) list.getItemAtPosition(0);
		assertEquals("Night Train", first.getTitle());
		// Main-category rows are expected to carry rowType 2 and the feed's sub-category, 11.
		assertEquals(2, first.getRowType());
		assertEquals(11, first.getSubCat());
		list.getChildAt(0).performClick();
		assertEquals("https://www.youtube.com/watch?v=yt00000001", shadowOf(screen).getNextStartedActivity().getDataString());

		// Selecting the last data row brings the list near its end, which asks for page 2; seven
		// rows means that page added two.
		list.setSelection(4);
		waitForRows(screen, 7);
		assertEquals("Paper Moon Rising", ((Movie) list.getItemAtPosition(6)).getTitle());
	}

	@Test
	public void subCategoryRowsKeepTheirRowType() throws Exception {
		// Category 3 opens a sub-category listing whose rows keep rowType 3, unlike the 2 of
		// main-category rows.
		ListView list = waitForRows(openCategory(3), 2);
		assertEquals(3, ((Movie) list.getItemAtPosition(1)).getRowType());
	}

	@Test
	public void searchListsMatchingVideos() throws Exception {
		SearchResults screen = Robolectric.buildActivity(SearchResults.class,
				new Intent().putExtra("query", "paper moon")).setup().get();
		ListView list = waitForRows(screen, 1);
		assertEquals("Paper Moon Rising", ((Movie) list.getItemAtPosition(0)).getTitle());
		assertEquals("Search - paper moon", screenName());
	}

	@Test
	public void feedDownHidesSpinnersAndLeavesListEmpty() throws Exception {
		// Stopping the server before the screen opens makes its first page request fail.
		feed.stop(0);
		final SubCatList screen = openCategory(0);
		TestFeed.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.progressSpinner).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, screen.findViewById(R.id.endlessSpinner).getVisibility());
		// Subtracting the footer row leaves no data rows.
		assertEquals(0, ((ListView) screen.findViewById(R.id.video_list)).getAdapter().getCount() - 1);
	}

	@Test
	public void toolbarSearchesSharesAndOpensSettings() throws Exception {
		// Committed before the screen exists, so its share action reads this link.
		RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).edit()
				.putString("share_url", "https://share.example/tvapp").commit();
		SubCatList screen = openCategory(0);
		// Runs pending main-looper work before the toolbar menu is read.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();

		((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery("paper moon", true);
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchResults.class.getName(), search.getComponent().getClassName());
		assertEquals("paper moon", search.getStringExtra("query"));

		// The share provider keeps its intent in the chooser model of its history file.
		Method model = Class.forName("android.support.v7.widget.ActivityChooserModel").getDeclaredMethod("get", Context.class, String.class);
		// The model class is not public, so its static get is reached by reflection with access
		// forced.
		model.setAccessible(true);
		Object chooser = model.invoke(null, screen, "share_history.xml");
		Method intent = chooser.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		assertEquals("https://share.example/tvapp", ((Intent) intent.invoke(chooser)).getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(screen).clickMenuItem(R.id.action_settings);
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());
		// Building the settings screen checks that its preference XML inflates.
		Robolectric.buildActivity(PreferenceActivity.class, settings).setup();
	}

	@Test
	public void upClosesListScreensWithSlide() throws Exception {
		Activity[] screens = { openCategory(0),
				Robolectric.buildActivity(SearchResults.class, new Intent().putExtra("query", "moon")).setup().get() };
		for (Activity screen : screens) {
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(screen.isFinishing());
			// Up must finish each screen and slide it out to the left.
			assertEquals(R.anim.slide_out_left, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
		}
	}
}
