/*
 * A registration step in which the user re-enters the password for a known email address. Start
 * sends a verify_password call to the background service. The underlined link offers a reset email
 * through a forgot_password call. The service's replies arrive as Otto bus events, which this
 * fragment receives only between onStart and onStop, and each handler hides the progress dialog
 * that was shown before the call. Every call carries the isUpdate flag, and the host must be a
 * RegistrationActivity because each listener and handler casts getActivity() to it.
 */
package com.soltevio.eventapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.RegistrationActivity;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;

public class ConfirmPasswordFragment extends BaseFragment {

	public static final String CONFIRM_PASSWORD_FRAGMENT_IS_UPDATE = "CONFIRM_PASSWORD_FRAGMENT_IS_UPDATE";
	public static final String CONFIRM_PASSWORD_FRAGMENT_MAIL = "CONFIRM_PASSWORD_FRAGMENT_MAIL";

	private Button cancelButton;
	private Button startButton;

	private EditText passwordEditText;

	/**
	 * Read from the arguments in onCreateView; isUpdate chooses what Cancel does and is forwarded
	 * with every service call.
	 */
	private boolean isUpdate;
	private String mail;

	public static ConfirmPasswordFragment newInstance(String mail, boolean isUpdate) {
		ConfirmPasswordFragment fragment = new ConfirmPasswordFragment();
		Bundle args = new Bundle();
		args.putString(CONFIRM_PASSWORD_FRAGMENT_MAIL, mail);
		args.putBoolean(CONFIRM_PASSWORD_FRAGMENT_IS_UPDATE, isUpdate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_confirm_password, container, false);

		EventAppLog.d("ConfirmPasswordFragment created");
		assert rootview != null;

		cancelButton = (Button) rootview.findViewById(R.id.fragment_confirm_password_cancel);
		startButton = (Button) rootview.findViewById(R.id.fragment_confirm_password_start);
		passwordEditText = (EditText) rootview.findViewById(R.id.fragment_confirm_password_edittext);
		passwordEditText.requestFocus();

		// getArguments() is not null-checked here, so the fragment must be created through
		// newInstance.
		isUpdate = getArguments().getBoolean(CONFIRM_PASSWORD_FRAGMENT_IS_UPDATE, false);
		mail = getArguments().getString(CONFIRM_PASSWORD_FRAGMENT_MAIL, "");

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While updating, Cancel leaves registration with false; otherwise it logs the
				// user out.
				if (isUpdate) {
					((RegistrationActivity) getActivity()).onLeaveRegister(false);
				} else {
					((RegistrationActivity) getActivity()).logout();
				}
			}
		});

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only emptiness is checked, so any non-empty text, including a string of spaces,
				// is sent for verification.
				if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
					ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.password_not_valid));
					errorDialogFragment.show(getFragmentManager(), "error");
				} else {
					((RegistrationActivity) getActivity()).showFullProgressDialog();
					Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
					intent.putExtra("call_type", CallType.verify_password.toString());
					intent.putExtra("password", passwordEditText.getText().toString());
					intent.putExtra("IS_UPDATE", isUpdate);
					// Reads the email from the arguments again with a null fallback, whereas the
					// mail field falls back to "". If the key is missing, this call sends null
					// while the reset calls send "".
					intent.putExtra("email", getArguments().getString(CONFIRM_PASSWORD_FRAGMENT_MAIL, null));
					EventAppApplication.getContext().startService(intent);
				}
			}
		});

		TextView forgotPassword = (TextView) rootview.findViewById(R.id.fragment_confirm_password_forgot_password);
		String forgotString = EventAppApplication.getContext().getString(R.string.forgot_password);
		SpannableString forgotSpannable = new SpannableString(forgotString);
		// The underline spans the whole string, from 0 to its length, with no span flags.
		forgotSpannable.setSpan(new UnderlineSpan(), 0, forgotString.length(), 0);
		forgotPassword.setText(forgotSpannable);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final EventAppCustomDialog dialog = new EventAppCustomDialog();
				// The confirmation text is the reset_password_question resource formatted with the
				// stored mail address.
				dialog.setText(getString(R.string.reset_password_question, mail));
				dialog.setOkText("OK");
				dialog.setCancelText(getString(R.string.cancel));
				dialog.setOkOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The question dialog is closed first, then the progress dialog is shown
						// while the forgot_password call runs.
						dialog.dismiss();
						((RegistrationActivity) getActivity()).showFullProgressDialog();
						Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
						intent.putExtra("call_type", CallType.forgot_password.toString());
						intent.putExtra("email", mail);
						intent.putExtra("IS_UPDATE", isUpdate);
						EventAppApplication.getContext().startService(intent);
					}
				});
				dialog.setCancelOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show(getFragmentManager(), "confirm");
			}
		});

		return rootview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop means the handlers below, which use
		// getActivity() and getFragmentManager(), only run while the fragment is started.
		EventAppApplication.getEventBus().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventAppApplication.getEventBus().unregister(this);
	}

	/**
	 * On a failed verification, shows the service's message with two choices: one simply closes,
	 * and the other requests a password reset email.
	 */
	@Subscribe
	public void onConfirmPasswordError(BusEvents.ConfirmPasswordError event) {
		EventAppLog.d("onConfirmPasswordError");
		((RegistrationActivity) getActivity()).hideFullProgressDialog();

		final EventAppCustomDialog dialog = new EventAppCustomDialog();
		dialog.setText(event.message);
		// The labels are swapped compared with the rest of the file: the cancel button reads "OK"
		// and only dismisses, while the OK button is labelled as a reset.
		dialog.setCancelText("OK");
		dialog.setOkText(getString(R.string.reset_password));
		dialog.setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				((RegistrationActivity) getActivity()).showFullProgressDialog();
				Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
				intent.putExtra("call_type", CallType.forgot_password.toString());
				intent.putExtra("email", mail);
				// RESET_PASSWORD true is the only extra that sets this request apart from the one
				// sent by the forgot-password link.
				intent.putExtra("RESET_PASSWORD", true);
				intent.putExtra("IS_UPDATE", isUpdate);
				EventAppApplication.getContext().startService(intent);
			}
		});
		dialog.show(getFragmentManager(), "confirm");
	}

	/**
	 * Shows the service's message in an ErrorDialogFragment, which throws at attach unless the
	 * host implements its listener interface.
	 */
	@Subscribe
	public void onForgotPasswordError(BusEvents.ForgotPasswordError event) {
		EventAppLog.d("OnRegisterMailError");
		((RegistrationActivity) getActivity()).hideFullProgressDialog();
		ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(event.message);
		errorDialogFragment.show(getFragmentManager(), "error");
	}

	/**
	 * After the user acknowledges the reset notice, marks the user as just registered and leaves
	 * registration with true.
	 */
	@Subscribe
	public void onResetPasswordSuccess(BusEvents.ResetPasswordSuccess event) {
		((RegistrationActivity) getActivity()).hideFullProgressDialog();

		final EventAppCustomDialog dialog = new EventAppCustomDialog();
		dialog.setText(getString(R.string.reset_password_done, mail));
		dialog.setOkText("OK");
		dialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				EventAppCustomerSharedPreferences.setIsJustRegistered(true);
				((RegistrationActivity) getActivity()).onLeaveRegister(true);
			}
		});
		dialog.show(getFragmentManager(), "confirm");
	}

	/**
	 * Same exit as after a reset, but it happens immediately, without a confirmation dialog.
	 */
	@Subscribe
	public void onForgotPasswordSuccess(BusEvents.ForgotPasswordSuccess event) {
		((RegistrationActivity) getActivity()).hideFullProgressDialog();
		EventAppCustomerSharedPreferences.setIsJustRegistered(true);
		((RegistrationActivity) getActivity()).onLeaveRegister(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus and the soft keyboard are requested on every resume, not only on the first view
		// creation; SHOW_IMPLICIT asks for the keyboard without forcing it.
		passwordEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
	}

}
