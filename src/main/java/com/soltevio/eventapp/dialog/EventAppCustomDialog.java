/*
 * Dialog fragment with an optional message, optional progress bar and up to two buttons. Callers
 * fill its fields through the setters before it is shown, because onCreateView and onViewCreated
 * read them then. A button appears only if its listener was set, and its label is replaced only if
 * text was given. The dialog cannot be cancelled by back or outside touches, so closing relies on
 * those listeners. Its window has no title, starts not focusable while it takes the activity's
 * system UI flags, and becomes focusable once shown.
 */
package com.soltevio.eventapp.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltevio.eventapp.R;

public class EventAppCustomDialog extends DialogFragment {
	private Button okButton, cancelButton;
	private TextView textView;
	private ProgressBar progressBar;
	private CharSequence okText, cancelText, text;
	private View.OnClickListener okOnClickListener, cancelOnClickListener;
	private boolean progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_dialog, container);

		if (view == null) {
			return null;
		}
		setCancelable(false);

		okButton = (Button) view.findViewById(R.id.custom_dialog_ok_button);
		cancelButton = (Button) view.findViewById(R.id.custom_dialog_cancel_button);
		textView = (TextView) view.findViewById(R.id.custom_dialog_textview);
		progressBar = (ProgressBar) view.findViewById(R.id.custom_dialog_progress_bar);
		// A null message hides the text view entirely.
		if (getText() != null) {
			textView.setText(getText());
		} else {
			textView.setVisibility(View.GONE);
		}
		// The progress bar is only ever made visible here; when false it keeps the layout's own
		// visibility.
		if (progress) {
			progressBar.setVisibility(View.VISIBLE);
		}

        // The window stays not focusable while the decor view takes the activity's system UI
        // visibility; onShow below clears the flag and pushes the updated attributes to the window
        // manager.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            	// The listener runs after onCreateView has returned, so the dialog and its window
            	// are checked again, and the focus flag is left as is if either is null.
            	if (getDialog() == null) {
					Log.d("Dialog", "getDialog null");
				} else if (getDialog().getWindow() == null) {
					Log.d("Dialog", "getDialog().getWindow() null");
				} else {
					getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
					wm.updateViewLayout(getDialog().getWindow().getDecorView(), getDialog().getWindow().getAttributes());
				}
            }
        });

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without a listener the OK button is hidden; with a listener but no okText it keeps the
		// layout's label.
		if (okOnClickListener == null) {
			okButton.setVisibility(View.GONE);
		} else {
			okButton.setOnClickListener(okOnClickListener);
			if (okText != null) {
				okButton.setText(okText);
			}
		}

		if (cancelOnClickListener == null) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setOnClickListener(cancelOnClickListener);
			if (cancelText != null) {
				cancelButton.setText(cancelText);
			}
		}

		// With neither listener, the button row and the view above it are hidden, leaving only the
		// message and progress bar.
		if (okOnClickListener == null && cancelOnClickListener == null) {
			view.findViewById(R.id.custom_dialog_view_above_layout_buttons).setVisibility(View.GONE);
			view.findViewById(R.id.custom_dialog_layout_buttons).setVisibility(View.GONE);
			// Recreated by the system, the dialog has lost what it was given and could not be
			// closed, so it closes itself.
			if (savedInstanceState != null) {
				dismiss();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// request a window without the title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	public void setOkOnClickListener(View.OnClickListener okOnClickListener) {
		this.okOnClickListener = okOnClickListener;
	}

	public void setCancelOnClickListener(View.OnClickListener cancelOnClickListener) {
		this.cancelOnClickListener = cancelOnClickListener;
	}

	/**
	 * Wraps the primitive field in a Boolean, never null.
	 */
	public Boolean getProgress() {
		return progress;
	}

	public void setProgress(boolean progress) {
		this.progress = progress;
	}

	public CharSequence getOkText() {
		return okText;
	}

	public void setOkText(CharSequence mOkText) {
		this.okText = mOkText;
	}

	public CharSequence getCancelText() {
		return cancelText;
	}

	public void setCancelText(CharSequence mCancelText) {
		this.cancelText = mCancelText;
	}

	/**
	 * Null until onCreateView has run.
	 */
	public Button getOkButton() {
		return okButton;
	}
}
