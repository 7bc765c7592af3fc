package com.garvalor.tvapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class CommonUtils {

	/**
	 * Returns the app's own versionCode, or 0 when the package manager does not know it.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Shares the app's link that the launch kept in the APP_SETTINGS preferences.
	 */
	public static Intent getShareIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).getString("share_url", ""));
		return intent;
	}
}
