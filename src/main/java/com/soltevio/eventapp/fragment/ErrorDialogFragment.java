/*
 * A generic error dialog that shows a message with one OK button. Tapping OK reports to the host
 * activity and then dismisses the dialog. The host must implement ErrorDialogFragmentListener, or
 * onAttach throws an Error. The shouldPopScreen flag is passed through unchanged, so the host
 * decides whether to leave the current screen.
 */
package com.soltevio.eventapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;

public class ErrorDialogFragment extends EventAppCustomDialog {

	public static final String ERROR_DIALOG_FRAGMENT_MESSAGE = "ERROR_DIALOG_FRAGMENT_MESSAGE";
	public static final String ERROR_DIALOG_FRAGMENT_SHOULD_POP_SCREEN = "ERROR_DIALOG_FRAGMENT_SHOULD_POP_SCREEN";

	public interface ErrorDialogFragmentListener {
		void onOKClicked(boolean shouldPopScreen);
	}

	private ErrorDialogFragmentListener listener;
	private boolean shouldPopScreen;

	/**
	 * Shorthand for the two-argument version, with shouldPopScreen set to false.
	 */
	public static ErrorDialogFragment newInstance(String message) {
		return newInstance(message, false);
	}

	public static ErrorDialogFragment newInstance(String message, boolean shouldPopScreen) {
		ErrorDialogFragment frag = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString(ERROR_DIALOG_FRAGMENT_MESSAGE, message);
		args.putBoolean(ERROR_DIALOG_FRAGMENT_SHOULD_POP_SCREEN, shouldPopScreen);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The resource is resolved through the application context when the dialog is created, so the
	 * Bundle holds the message text rather than the resource id.
	 */
	public static ErrorDialogFragment newInstance(int messageRes) {
		return newInstance(EventAppApplication.getContext().getString(messageRes));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ErrorDialogFragmentListener) {
			listener = (ErrorDialogFragmentListener) activity;
		} else {
			throw new Error("Activity " + activity.getClass().getCanonicalName() + " doesn't implement " + ErrorDialogFragmentListener.class.getCanonicalName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String message = getArguments() != null ? getArguments().getString(ERROR_DIALOG_FRAGMENT_MESSAGE, "") : "";
		// The && short-circuits, so a missing argument Bundle gives false instead of a null
		// dereference.
		shouldPopScreen = getArguments() != null && getArguments().getBoolean(ERROR_DIALOG_FRAGMENT_SHOULD_POP_SCREEN, false);

		setText(message);
		setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told before the dismissal, with the flag that was read from the
				// arguments.
				listener.onOKClicked(shouldPopScreen);
				dismiss();
			}
		});

		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
