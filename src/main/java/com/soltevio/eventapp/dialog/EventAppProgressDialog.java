package com.soltevio.eventapp.dialog;

/**
 * The custom dialog in its progress mode: text and progress bar, no buttons.
 */
public class EventAppProgressDialog extends EventAppCustomDialog {

	public EventAppProgressDialog() {
		// Set in the constructor, before the dialog is ever shown.
		setProgress(true);
	}
}
