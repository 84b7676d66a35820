/*
 * Collects an email address for either first registration or an email change, chosen by a boolean
 * argument, and hands it to EventAppService through an Intent. The start button checks the text
 * locally, shows the host activity's full-screen progress dialog and starts the service with call
 * type register_email or update_email. Results come back as Otto bus events, which reach this
 * fragment only between onStart and onStop. Each subscriber hides the progress dialog and shows an
 * error or a choice dialog, some of which lead on to the password confirmation screen. The host
 * activity must be a RegistrationActivity, since every handler casts getActivity() to it.
 */
package com.soltevio.eventapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.RegistrationActivity;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppUtils;

public class RegisterEmailFragment extends BaseFragment {

    /**
     * Argument key, written by newInstance and read in onCreateView with false as the default.
     */
    public static final String REGISTER_MAIL_FRAGMENT_UPDATE = "REGISTER_MAIL_FRAGMENT_UPDATE";

    private Button cancelButton;
    private Button startButton;
    private EditText mailEditText;

    /**
     * Update mode sets three things: the start button label, what cancel does and which service
     * call is made.
     */
    private boolean isUpdate;

    /**
     * Keeping the flag in the arguments bundle lets it survive the framework recreating the
     * fragment, which a constructor parameter would not.
     */
    public static RegisterEmailFragment newInstance(boolean update) {
        RegisterEmailFragment f = new RegisterEmailFragment();

        Bundle args = new Bundle();
        args.putBoolean(REGISTER_MAIL_FRAGMENT_UPDATE, update);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootview = inflater.inflate(R.layout.fragment_register_mail, container, false);
        EventAppLog.d("RegisterEmail created");
        assert rootview != null;

        cancelButton = (Button) rootview.findViewById(R.id.fragment_register_email_cancel);
        startButton = (Button) rootview.findViewById(R.id.fragment_register_email_start);

        mailEditText = (EditText) rootview.findViewById(R.id.fragment_register_email_edittext);
        mailEditText.requestFocus();

        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        isUpdate = getArguments().getBoolean(REGISTER_MAIL_FRAGMENT_UPDATE, false);
        if(isUpdate)
            startButton.setText(getString(R.string.change));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In update mode cancel leaves the register screen through onLeaveRegister(true);
                // during first registration it logs the user out instead.
                if(isUpdate)
                    ((RegistrationActivity)getActivity()).onLeaveRegister(true);
                else
                   ((RegistrationActivity)getActivity()).logout();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a leading space goes to the validator as typed. An
                // empty field skips the validator and goes to the error dialog, and no service
                // call is made.
                if(!TextUtils.isEmpty(mailEditText.getText().toString()) && EventAppUtils.isValidEmail(mailEditText.getText().toString())) {
                    ((RegistrationActivity)getActivity()).showFullProgressDialog();

                    // The progress dialog shown just above stays up until some handler hides it;
                    // each error subscriber below does so first.
                    if(isUpdate) {
                        // The two branches differ only in call_type: the enum name is sent as a
                        // string, together with the raw "email" text.
                        Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                        intent.putExtra("call_type", CallType.update_email.toString());
                        intent.putExtra("email", mailEditText.getText().toString());
                        EventAppApplication.getContext().startService(intent);
                    }
                    else {
                        Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                        intent.putExtra("call_type", CallType.register_email.toString());
                        intent.putExtra("email", mailEditText.getText().toString());
                        EventAppApplication.getContext().startService(intent);
                    }

                }
                else {
                    // Failing validation only shows an error dialog, so the user stays on this
                    // screen and can edit the field.
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.mail_not_valid));
                    errorDialogFragment.show(getFragmentManager(), "error");
                }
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
        // Registering in onStart and unregistering in onStop means results posted while the
        // fragment is stopped are not delivered to these subscribers.
        EventAppApplication.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventAppApplication.getEventBus().unregister(this);
    }

    /**
     * Static helpers that change the window's soft input mode; a null activity is ignored rather
     * than dereferenced.
     */
    public static void showKeyboard(Activity activity){
        if(activity != null)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void hideKeyboard(Activity activity){
        if(activity != null)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Subscribe
    public void onRegisterMailError(BusEvents.RegisterMailError event) {
        EventAppLog.d("OnRegisterMailError");
        ((RegistrationActivity)getActivity()).hideFullProgressDialog();

        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(event.message);
        errorDialogFragment.show(getFragmentManager(), "error");
    }

    @Subscribe
    public void onUpdateMailConflict(final BusEvents.UpdateMailConflictAskPassword event) {
        EventAppLog.d("onUpdateMailConflict");
        ((RegistrationActivity)getActivity()).hideFullProgressDialog();

        final EventAppCustomDialog dialog = new EventAppCustomDialog();
        dialog.setText(event.message);
        dialog.setOkText("OK");
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                ((RegistrationActivity)getActivity()).showConfirmPasswordFragment(event.mail, true);
            }
        });

        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "error");
    }

    @Subscribe
    public void onUpdateMailErrorUserNeedActivated(final BusEvents.UpdateMailErrorUserNeedActivated event) {
        EventAppLog.d("onUpdateMailErrorUserNeedActivated");
        ((RegistrationActivity)getActivity()).hideFullProgressDialog();

        final EventAppCustomDialog dialog = new EventAppCustomDialog();
        dialog.setText(event.message);
        dialog.setOkText(getString(R.string.activate_account));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                ((RegistrationActivity)getActivity()).showFullProgressDialog();

                Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                intent.putExtra("FROM_REGISTER", true);
                intent.putExtra("email", event.email);
                intent.putExtra("call_type", CallType.send_mail_verification.toString());
                EventAppApplication.getContext().startService(intent);
            }
        });

        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "error");
    }

    @Subscribe
    public void onRegisterMailConflict(final BusEvents.RegisterMailConflictAskPasswordError event) {
        EventAppLog.d("onRegisterMailConflict");
        ((RegistrationActivity)getActivity()).hideFullProgressDialog();

        final EventAppCustomDialog dialog = new EventAppCustomDialog();
        dialog.setText(event.message);
        dialog.setOkText("OK");
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                ((RegistrationActivity)getActivity()).showConfirmPasswordFragment(event.mail, false);
            }
        });

        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "error");
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard using the edit text's window token, so it is not left open over
        // whatever replaces this screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mailEditText.getWindowToken(), 0);
        getActivity().onWindowFocusChanged(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested first because showSoftInput acts on the focused view; SHOW_IMPLICIT
        // is only a hint that the system may ignore.
        mailEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mailEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
