/*
 * Keeps its four texts in fragment arguments, so the framework can rebuild the same dialog after
 * recreation, and passes each button click to the hosting activity through
 * OnDialogFragmentClickListener.
 */
package com.garvalor.tvapp.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A dialog with a title, a message and two buttons, whose clicks go to the hosting activity.
 */
public class GeneralDialogFragment extends DialogFragment {

	public interface OnDialogFragmentClickListener {
		void onPositiveClicked(GeneralDialogFragment dialog);

		void onNegativeClicked(GeneralDialogFragment dialog);
	}

	/**
	 * Create it through this factory, not the constructor, since only arguments survive
	 * recreation; the negative label comes before the positive one.
	 */
	public static GeneralDialogFragment newInstance(String title, String message, String negative, String positive) {
		GeneralDialogFragment fragment = new GeneralDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("negative", negative);
		args.putString("positive", positive);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host activity must implement the listener, or this cast throws ClassCastException.
		// It is looked up whenever the dialog is built, so a recreated activity receives the
		// clicks.
		final OnDialogFragmentClickListener listener = (OnDialogFragmentClickListener) getActivity();
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setNegativeButton(getArguments().getString("negative"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeClicked(GeneralDialogFragment.this);
					}
				})
				.setPositiveButton(getArguments().getString("positive"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveClicked(GeneralDialogFragment.this);
					}
				})
				.create();
	}
}
