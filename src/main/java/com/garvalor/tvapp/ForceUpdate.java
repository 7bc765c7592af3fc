package com.garvalor.tvapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvalor.tvapp.util.GeneralDialogFragment;

/**
 * Tells that a newer version must be installed; "Update" opens its store page, "Exit" closes the app.
 */
public class ForceUpdate extends FragmentActivity implements
GeneralDialogFragment.OnDialogFragmentClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the tagged dialog itself, so showing it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			GeneralDialogFragment.newInstance(getString(R.string.update_title),
					getString(R.string.update_message, getIntent().getStringExtra("versionName")),
					getString(R.string.update_exit), getString(R.string.update_install))
					.show(getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	public void onPositiveClicked(GeneralDialogFragment dialog) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getIntent().getStringExtra("packageName"))));
	}

	@Override
	public void onNegativeClicked(GeneralDialogFragment dialog) {
		finish();
	}
}
