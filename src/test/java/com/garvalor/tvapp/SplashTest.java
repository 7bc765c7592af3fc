/*
 * Checks the launch screen against a local HTTP feed. It covers what the launch stores in
 * APP_SETTINGS, which screen it opens next for a given appData version and importance, the forced
 * update, a feed that is down or a screen left early, and the dialog shown when an older package
 * is installed. Each test starts its own feed, and @After stops it.
 */
package com.garvalor.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	/**
	 * Assigned in each test because the data folder differs between tests.
	 */
	private HttpServer feed;

	@After
	public void stopFeed() {
		feed.stop(0);
	}

	private Intent launch() throws Exception {
		final ShadowActivity splash = shadowOf(Robolectric.buildActivity(Splash.class).setup().get());
		TestFeed.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Peeking leaves the intent recorded, so getNextStartedActivity can still take it.
				return splash.peekNextStartedActivity() != null;
			}
		});
		return splash.getNextStartedActivity();
	}

	private Intent launchWithAppData(String versionCode, String importancy) throws Exception {
		// Only versionCode and Importancy vary; the packageName differs from the app's own, so the
		// test can tell whose store page opens.
		Files.write(data.getRoot().toPath().resolve("appData.properties"), ("versionCode=" + versionCode
				+ "\nversionName=2.0\nImportancy=" + importancy + "\npackageName=com.garvalor.tvapp2\nshareUrl=s\n").getBytes());
		feed = TestFeed.start(data.getRoot().toPath());
		return launch();
	}

	private static AlertDialog dialogOf(FragmentActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first runs the pending fragment transaction, so the fragment tagged dialog
		// exists.
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	@Test
	public void launchKeepsAppDataAndOpensMainScreen() throws Exception {
		feed = TestFeed.start();
		Intent next = launch();

		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
		// Empty preferences make this the first launch, giving a count of 1 and a positive
		// first-launch time.
		assertEquals(1, settings.getInt("rate_launch_count", 0));
		assertTrue(settings.getLong("rate_date_firstlaunch", 0) > 0);
		assertEquals("com.garvalor.tvapp", settings.getString("package_name", null));
		assertEquals("https://play.google.com/store/apps/details?id=com.garvalor.tvapp", settings.getString("share_url", null));
		assertEquals(MainActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
	}

	@Test
	public void urgentNewerVersionForcesUpdate() throws Exception {
		// versionCode 99 with importance urgent must route to ForceUpdate and pass the versionName
		// along.
		Intent next = launchWithAppData("99", "urgent");
		assertEquals(ForceUpdate.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertEquals("2.0", next.getStringExtra("versionName"));

		ForceUpdate screen = Robolectric.buildActivity(ForceUpdate.class, next).setup().get();
		dialogOf(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The store link uses appData's packageName, not the installed app's.
		assertEquals("market://details?id=com.garvalor.tvapp2", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void newerVersionThatIsNotUrgentOpensMainScreen() throws Exception {
		// A newer but normal update goes on to the main screen through its action string.
		assertEquals("com.garvalor.tvapp.MAINACTIVITY", launchWithAppData("99", "normal").getAction());
	}

	@Test
	public void launchIsCountedWithFeedDownAndLeavingEarlyOpensNothing() throws Exception {
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
		// Preset as one earlier launch, so the count is expected to become 2.
		settings.edit().putInt("rate_launch_count", 1).putLong("rate_date_firstlaunch", 1).commit();
		// The empty folder gives the feed no appData file, so the app gets no usable answer.
		feed = TestFeed.start(data.getRoot().toPath());
		// Pausing right after setup acts as leaving before any answer arrives.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().pause().get();
		// Gives background work four seconds before the looper runs what it posted.
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, settings.getInt("rate_launch_count", 0));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void oldVersionDialogUninstallsOrExits() throws Exception {
		feed = TestFeed.start();
		PackageInfo old = new PackageInfo();
		old.packageName = "com.garvalor.col3negtv";
		// A package under the older app's name makes the launch show the old-version dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog dialog = dialogOf(splash);

		assertEquals("Uninstall", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent uninstall = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The negative button starts ACTION_DELETE for the old package's package: URI.
		assertEquals("package:com.garvalor.col3negtv", uninstall.getDataString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button finishes the splash screen.
		assertTrue(splash.isFinishing());
	}
}
