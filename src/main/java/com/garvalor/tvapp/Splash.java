/*
 * Shows a splash screen, records launch statistics in the "APP_SETTINGS" preferences, and fetches
 * app metadata from the feed: latest version, its importance, a package name and a share URL. A
 * background thread waits 3.5 seconds, then uses whatever metadata has arrived to open either a
 * forced-update screen or the main activity. If a package with a fixed older id is installed, a
 * dialog is shown instead and the timer never starts. The fields written by the Volley callback
 * and read by the timer thread are volatile, so the thread sees the callback's values.
 */
package com.garvalor.tvapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garvalor.tvapp.config.AppController;
import com.garvalor.tvapp.util.CommonUtils;
import com.garvalor.tvapp.util.GeneralDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends FragmentActivity implements
GeneralDialogFragment.OnDialogFragmentClickListener{
	private static final String TAG = Splash.class.getSimpleName();
	/**
	 * vCode stays 0 and vImportancy stays null until a response arrives. With no response the
	 * update check is false and the main screen opens.
	 */
	private volatile int vCode;
	private volatile String vName, vImportancy, packageName, shareUrl;
	
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.splash);
			
			PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
			
			   
			final SharedPreferences settings = getApplicationContext().getSharedPreferences("APP_SETTINGS", MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			
			// Increment launch counter
			int launch_count = settings.getInt("rate_launch_count", 0) + 1;
			// The count starts at 1 on first launch (stored default 0 plus one) and grows by one
			// each time this activity is created.
			editor.putInt("rate_launch_count", launch_count);
			editor.commit();
			
	        // Get date of first launch
	        long date_firstLaunch = settings.getLong("rate_date_firstlaunch", 0);
	        // A stored 0 means "never recorded", so the first-launch time is written once and kept
	        // on all later launches.
	        if (date_firstLaunch == 0) {
	            editor.putLong("rate_date_firstlaunch", System.currentTimeMillis());
	            editor.commit();
	        }
			
	        
	          String url = "https://www.videofeed.example/feeds/mobileapp.json?query=appData";
			  JsonObjectRequest appData = new JsonObjectRequest(Request.Method.GET,
					          url, null, new Response.Listener<JSONObject>() {
	
			                  @Override
			                  public void onResponse(JSONObject response) {
			      
			                          try {
			                        	  // Only the first element of "apiGroup21" is read. If a
			                        	  // key is missing, fields assigned before it keep their
			                        	  // new values, later ones stay unset, and nothing is
			                        	  // saved.
			                        	  JSONObject obj = response.getJSONArray("apiGroup21").getJSONObject(0);
			                        	  vCode = obj.getInt("versionCode");
			                        	  vName = obj.getString("versionName");
			                        	  vImportancy = obj.getString("Importancy");
			                        	  packageName = obj.getString("packageName");
			                        	  shareUrl = obj.getString("shareUrl");
			                        	  // The package name and share URL are saved to the
			                        	  // preferences file so they outlive this activity.
			                        	  editor.putString("package_name", packageName);
			                        	  editor.putString("share_url", shareUrl);
			                        	  editor.commit();
			                          } catch (JSONException e) {
			                                  e.printStackTrace();
			                          }
			      
			                  }
							  }, new Response.ErrorListener() {
										    
							  @Override
							  public void onErrorResponse(VolleyError error) {
							                  VolleyLog.d(TAG, "Error: " + error.getMessage());
			                }
	        			});
	        
	        AppController.getInstance().addToRequestQueue(appData);
	        
	        
			Thread timer = new Thread() 
			{
					public void run() 
					{
						try
						{
							// The delay is fixed, and the metadata request races it. A response
							// arriving after this sleep has no effect on the choice below.
							sleep(3500);
								
						}
						catch (InterruptedException e)
						{
								e.printStackTrace();
						}
						finally 
						{
							// A forced update happens only when the server version is newer and
							// marked "urgent"; otherwise the main screen opens. If the user left
							// the splash (it finishes on pause), nothing opens.
							if (isFinishing()) {
							} else if(vCode > CommonUtils.getVersionCode(getApplicationContext()) && "urgent".equals(vImportancy)) {
								// The target is launched through an implicit action string, so it
								// must declare this action in its intent filter.
								Intent forceUpdate = new Intent("com.garvalor.tvapp.FORCEUPDATE");
								forceUpdate.putExtra("versionName", vName);
								forceUpdate.putExtra("packageName", packageName);
								startActivity(forceUpdate);
							} else {
								Intent mainActivity = new Intent("com.garvalor.tvapp.MAINACTIVITY");
								startActivity(mainActivity);
								overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
							}
						}
					}
	        };
	        
	        // If this package id is installed, the flow stops at the dialog and the timer is never
	        // started.
	        boolean foundOldPackages = appExist("com.garvalor.col3negtv");
			 if (foundOldPackages)
			    {
			        // package exist on the device
			    	GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(
	                        "Previous Version Detected", "You should uninstall the previous version in order to continue", "Uninstall", "Exit");
		            generalDialogFragment.show(getSupportFragmentManager(), "dialog");
			    }else{
			    	timer.start();
			    }

		}
		
		public boolean appExist(String uri) {
		    PackageManager packageManager = getPackageManager();
		    boolean app_installed;
		    try {
		        // getPackageInfo throws NameNotFoundException when the package is absent, and that
		        // exception is the only signal used.
		        packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		        app_installed = true;
		    } catch (PackageManager.NameNotFoundException e) {
		        app_installed = false;
		    }
		    return app_installed;
		}

		@Override
		public void onPositiveClicked(GeneralDialogFragment dialog) {
			finish();
		}

		@Override
		public void onNegativeClicked(GeneralDialogFragment dialog) {
			// Opens the system uninstall screen for the old package; leaving pauses this activity,
			// and onPause then finishes it.
			Uri packageURI = Uri.parse("package:com.garvalor.col3negtv");
	        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	        startActivity(uninstallIntent);
			 
		}
		
		@Override
	    protected void onPause() {
	        super.onPause();
	        // Finishing on pause makes the splash one-shot: once the user leaves, the timer's
	        // isFinishing check skips opening anything.
	        finish();
	    }
	
}
