/*
 * Shows a red warning banner asking the customer to activate the account, with the stored email in
 * bold, and wires up its three buttons. The close-button flag travels through the arguments into
 * onCreate, which runs before onCreateView uses it to show or hide that button. onViewCreated
 * builds the styled text and the listeners. Close and change-email call back into the hosting
 * MainActivity, while resend shows a full progress dialog and asks EventAppService for a
 * send_mail_verification call. The casts mean the fragment has to be hosted by MainActivity.
 */
package com.soltevio.eventapp.fragment.notifications;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppSpannableString;

/**
 * Fragment that displays the account activation notification
 * and responsible for handling clicks on the buttons.
 *
 */
public class AccountActivationNotificationFragment extends BaseFragment {

    // Views
    private TextView        activationTextView;
    private Button          resendEmailButton;
    private Button          changeEmailButton;
    private Button          closeButton;
    /**
     * Kept so onViewCreated can recolor the whole banner after inflation.
     */
    private View            rootView;

    private static final String DISPLAY_CLOSE_BUTTON = "DISPLAY_CLOSE_BUTTON";
    /**
     * False until onCreate copies it from the arguments; read in onCreateView to decide the close
     * button's visibility.
     */
    private boolean displayCloseButton;

    public AccountActivationNotificationFragment() {
        super();
    }

    public static AccountActivationNotificationFragment newInstance(boolean displayCloseButton) {
        Bundle args = new Bundle();
        AccountActivationNotificationFragment fragment = new AccountActivationNotificationFragment();
        // Kept in the arguments, so a fragment recreated by the system keeps its close button.
        args.putBoolean(DISPLAY_CLOSE_BUTTON, displayCloseButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments Bundle that newInstance sets; a missing key yields false, hiding
        // the close button.
        displayCloseButton = getArguments().getBoolean(DISPLAY_CLOSE_BUTTON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the rootview
        this.rootView = inflater.inflate(R.layout.fragment_account_activation, null, false);

        //Find views
        this.activationTextView = (TextView) rootView.findViewById(R.id.fragment_account_activation_main_textview);
        this.resendEmailButton  = (Button) rootView.findViewById(R.id.fragment_account_activation_resend_email_button);
        // The null check comes first so contains is never called on a null email; when the stored
        // address contains that substring, the resend button is removed from the layout.
        if(EventAppCustomerSharedPreferences.getEmail() != null && EventAppCustomerSharedPreferences.getEmail().contains("+dummy@mailhost.example")) {
            this.resendEmailButton.setVisibility(View.GONE);
        }
        this.changeEmailButton  = (Button) rootView.findViewById(R.id.fragment_account_activation_change_email_button);
        this.closeButton        = (Button) rootView.findViewById(R.id.fragment_account_activation_close_notif_button);

        // GONE rather than INVISIBLE, so a hidden close button takes no space in the layout.
        if(this.displayCloseButton){
            this.closeButton.setVisibility(View.VISIBLE);
        }else{
            this.closeButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty or null email is replaced by "NO_EMAIL", so the formatted text and the bold
        // span below always have a non-empty address to work with.
        final String email = TextUtils.isEmpty(EventAppCustomerSharedPreferences.getEmail()) ? "NO_EMAIL" : EventAppCustomerSharedPreferences.getEmail();

        // The email is inserted into the resource's format string here, so notifText already
        // contains it when the bold spans are added.
        final String notifText = getString(R.string.activation_text_no_more, email);


        // The red background and button text colors are set in code, on top of the layout's own
        // styling.
        this.rootView.setBackgroundColor(getResources().getColor(R.color.eventApp_red_warning));
        this.resendEmailButton.setTextColor(getResources().getColorStateList(R.color.red_text_then_pure_white_for_button));

        final String boldText = getString(R.string.activation_text_no_more_bold1);

        // Bold styling is applied to two pieces of notifText: the emphasized phrase from its own
        // string resource and the email inserted above.
        EventAppSpannableString changedText = new EventAppSpannableString(notifText);
        changedText.addReplaceString(boldText, Typeface.BOLD, true);
        changedText.addReplaceString(email, Typeface.BOLD);

        activationTextView.setText(changedText);

        // Closing only asks MainActivity to hide the notification; no service call is made.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).hideAccountActivationNotification();
            }
        });

        // The progress dialog is shown before the service is started, so it is already visible
        // while the request runs.
        this.resendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showFullProgressDialog();


                //Service call to resend verification Email
                Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                // The service picks the request from the call_type extra, passed as the enum
                // constant's name.
                intent.putExtra("call_type", CallType.send_mail_verification.toString());

                // The application context starts the service, so the request does not depend on
                // this fragment's activity staying alive.
                EventAppApplication.getContext().startService(intent);
            }
        });

        // The notification is hidden first, then MainActivity opens the register-email screen with
        // true.
        this.changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).hideAccountActivationNotification();
                ((MainActivity) getActivity()).showRegisterEmailFragment(true);
            }
        });
    }


}
