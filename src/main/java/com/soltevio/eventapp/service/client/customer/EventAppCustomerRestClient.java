/*
 * Sends the customer API calls as blocking Retrofit requests through three RestAdapters, each
 * built on first use and then reused. One adapter targets the OAuth URL and authenticates with
 * HTTP Basic client credentials. The other two target NEW_REST_API_URL and HEARTBEAT_API_URL and
 * share one interceptor that adds a Bearer access token. Token state lives in
 * EventAppCustomerSharedPreferences: before each Bearer request the interceptor reads it and, once
 * the stored expiry has passed, calls refreshToken over the Basic adapter and stores the result.
 * All three adapters share one error handler, which turns each RetrofitError into an app exception
 * chosen by HTTP status.
 */
package com.soltevio.eventapp.service.client.customer;

import android.util.Base64;

import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.service.CustomerService;
import com.soltevio.eventapp.service.LoginService;
import com.soltevio.eventapp.service.LoyaltyService;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.MerchantUserResponse;
import com.soltevio.eventapp.service.entity.User;
import com.soltevio.eventapp.service.exception.EventAppNetworkException;
import com.soltevio.eventapp.service.exception.EventAppRestClientBadRequestException;
import com.soltevio.eventapp.service.exception.EventAppRestClientConflictException;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.exception.EventAppRestClientForbiddenException;
import com.soltevio.eventapp.service.exception.EventAppRestClientNotFoundException;
import com.soltevio.eventapp.service.exception.EventAppRestClientUnauthorizedException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetUserFromScanRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetUserFromScanResponse;
import com.soltevio.eventapp.service.fourgsdto.request.BuyGiftRequest;
import com.soltevio.eventapp.service.fourgsdto.request.ForgotMobileUserPasswordRequest;
import com.soltevio.eventapp.service.fourgsdto.request.LinkCardToExistingUserRequest;
import com.soltevio.eventapp.service.fourgsdto.request.LinkNewCardToNewUserRequest;
import com.soltevio.eventapp.service.fourgsdto.request.RegisterMobileUserWithoutPasswordRequest;
import com.soltevio.eventapp.service.fourgsdto.request.SendActivationMailRequest;
import com.soltevio.eventapp.service.fourgsdto.request.UpdatePhysicalIdRequest;
import com.soltevio.eventapp.service.fourgsdto.request.UpdateUserDetailsRequest;
import com.soltevio.eventapp.service.fourgsdto.response.GetBalanceResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetCardResponse;
import com.soltevio.eventapp.service.fourgsdto.response.RegisterMobileUserWithoutPasswordResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;
import com.soltevio.eventapp.service.fourgsdto.response.UpdateUserDetailsResponse;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppOkHttpClient;

import java.util.Date;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Holds only the three cached adapters and two handlers. Tokens are read from and written to
 * shared preferences through static calls, so separate instances of this client see the same login
 * state.
 */
public class EventAppCustomerRestClient implements EventAppCustomerClientInterface {

    /*  Attributes  */

    private EventAppAuthRequestInterceptor eventAppRequestInterceptor = new EventAppAuthRequestInterceptor();
    /**
     * Given to all three adapters, so every endpoint maps failures to the same exception types.
     */
    private EventAppErrorHandler eventAppErrorHandler = new EventAppErrorHandler();

    /**
     * Null until getBasicAuthAdapterInstance first runs. It serves the token and refresh requests
     * and carries the Basic interceptor, not the Bearer one, so a refresh started from the Bearer
     * interceptor does not pass through that interceptor again.
     */
    private RestAdapter cityIdBasicAuthRestAdapter;
    /**
     * Built by get4GSAdapterInstance on first use; it shares eventAppRequestInterceptor, and so
     * its lock, with heartBeatAdapter.
     */
    private RestAdapter fourGSAuthRestAdapter;
    /**
     * Built by getHeartBeatAdapterInstance on first use; it serves the user, transaction,
     * merchant-user, card, balance and gift calls below.
     */
    private RestAdapter heartBeatAdapter;

    /*  Internal Methods    */

    private RestAdapter getBasicAuthAdapterInstance() {

        // Created once and cached, so the endpoint string and interceptor are read from resources
        // only on the first call.
        if (cityIdBasicAuthRestAdapter == null) {

            RestAdapter.Builder adapterBuilder = new RestAdapter.Builder()
                    .setLog(new RestAdapter.Log() {
                        @Override
                        public void log(String message) {
                            // Retrofit log lines go out at warning level with a [Basic] tag,
                            // separating them from the other adapters' output.
                            EventAppLog.w("Retrofit [Basic] Log : " + message);
                        }
                    });

            // Wraps the OkHttp client returned by EventAppOkHttpClient.getInstance() for Retrofit
            // 1.
            OkClient client = new OkClient(EventAppOkHttpClient.getInstance());
            // Both branches apply the same settings; the first hands the client to
            // RetrofitInstrumentation.setClient instead of calling setClient on the builder
            // directly.
            if (adapterBuilder instanceof RestAdapter.Builder) {
                // LogLevel.BASIC logs only the request line and the response status and time, not
                // headers or bodies, so the Authorization header is not written to the log.
                cityIdBasicAuthRestAdapter = RetrofitInstrumentation.setClient(adapterBuilder, client)
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setRequestInterceptor(new EventAppBasicAuthRequestInterceptor())
                        .setErrorHandler(eventAppErrorHandler)
                        .setEndpoint(EventAppApplication.getContext().getString(R.string.NEW_OAUTH_REST_API_URL))
                        .build();
            } else {
                cityIdBasicAuthRestAdapter = adapterBuilder.setClient(client)
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setRequestInterceptor(new EventAppBasicAuthRequestInterceptor())
                        .setErrorHandler(eventAppErrorHandler)
                        .setEndpoint(EventAppApplication.getContext().getString(R.string.NEW_OAUTH_REST_API_URL))
                        .build();
            }

        }

        return cityIdBasicAuthRestAdapter;

    }

    /**
     * Built the same lazy way as getBasicAuthAdapterInstance, but it targets NEW_REST_API_URL and
     * adds a Bearer token through eventAppRequestInterceptor instead of client credentials.
     */
    private RestAdapter get4GSAdapterInstance() {

        if (fourGSAuthRestAdapter == null) {

            RestAdapter.Builder adapterBuilder = new RestAdapter.Builder()
                    .setLog(new RestAdapter.Log() {
                        @Override
                        public void log(String message) {
                            EventAppLog.w("Retrofit [4GS] Log : " + message);
                        }
                    });

            OkClient client = new OkClient(EventAppOkHttpClient.getInstance());
            if (adapterBuilder instanceof RestAdapter.Builder) {
                fourGSAuthRestAdapter = RetrofitInstrumentation.setClient(adapterBuilder, client)
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setErrorHandler(eventAppErrorHandler)
                        .setRequestInterceptor(eventAppRequestInterceptor)
                        .setEndpoint(EventAppApplication.getContext().getString(R.string.NEW_REST_API_URL))
                        .build();
            } else {
                fourGSAuthRestAdapter = adapterBuilder.setClient(client)
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setErrorHandler(eventAppErrorHandler)
                        .setRequestInterceptor(eventAppRequestInterceptor)
                        .setEndpoint(EventAppApplication.getContext().getString(R.string.NEW_REST_API_URL))
                        .build();
            }

        }

        return fourGSAuthRestAdapter;

    }

    /**
     * Builds the adapter for HEARTBEAT_API_URL with the same Bearer interceptor and error handler
     * as the 4GS adapter.
     */
    public RestAdapter getHeartBeatAdapterInstance() {

        if (heartBeatAdapter == null) {

            RestAdapter.Builder adapterBuilder = new RestAdapter.Builder()
                    .setLog(new RestAdapter.Log() {
                        @Override
                        public void log(String message) {
                            // Uses the same [4GS] tag as get4GSAdapterInstance, so heartbeat
                            // traffic is not told apart in the log.
                            EventAppLog.w("Retrofit [4GS] Log : " + message);
                        }
                    });

            OkClient client = new OkClient(EventAppOkHttpClient.getInstance());
            if (adapterBuilder instanceof RestAdapter.Builder) {
                heartBeatAdapter = RetrofitInstrumentation.setClient(adapterBuilder, client)
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setErrorHandler(eventAppErrorHandler)
                        .setRequestInterceptor(eventAppRequestInterceptor)
                        .setEndpoint(EventAppApplication.getContext().getString(R.string.HEARTBEAT_API_URL))
                        .build();
            } else {
                heartBeatAdapter = adapterBuilder.setClient(client)
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setErrorHandler(eventAppErrorHandler)
                        .setRequestInterceptor(eventAppRequestInterceptor)
                        .setEndpoint(EventAppApplication.getContext().getString(R.string.HEARTBEAT_API_URL))
                        .build();
            }

        }

        return heartBeatAdapter;

    }

    /*  Service Methods */

    @Override
    public AuthTokenResponse obtainToken(String QRCode) throws EventAppRestClientException {

        // A new LoginService proxy is created on every call, while the adapter behind it is
        // cached.
        LoginService loginService = getBasicAuthAdapterInstance().create(LoginService.class);
        // Sends the scanned QR code in the user-name position and the fixed string "NA" as
        // password, with the client id, secret and scopes read from resources. The returned tokens
        // are not stored here.
        return loginService.getToken(
                "password",
                QRCode,
                "NA",
                EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_ID),
                EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_SECRET),
                "user_basic merchant_basic");

    }

    /**
     * Same token request as obtainToken, but with the user's mail and password as credentials. The
     * Bearer interceptor only uses the result once a caller stores it in
     * EventAppCustomerSharedPreferences.
     */
    @Override
    public AuthTokenResponse obtainTokenFromLogin(String mail, String password) throws EventAppRestClientException {

        LoginService loginService = getBasicAuthAdapterInstance().create(LoginService.class);
        return loginService.getToken(
                "password",
                mail,
                password,
                EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_ID),
                EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_SECRET),
                "user_basic merchant_basic");

    }

    /**
     * Called by EventAppAuthRequestInterceptor while it holds its lock. Because this runs on the
     * Basic adapter, it never re-enters that interceptor.
     */
    public AuthTokenResponse refreshToken() throws EventAppRestClientException {

        LoginService loginService = getBasicAuthAdapterInstance().create(LoginService.class);
        // Sends the refresh token currently in shared preferences; the interceptor calls this only
        // after checking that one is stored.
        return loginService.refreshToken(
                "refresh_token",
                EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_ID),
                EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_SECRET),
                EventAppCustomerSharedPreferences.getRefreshToken(),
                "user_basic merchant_basic");

    }

    @Override
    public User getMyUser() throws EventAppRestClientException {

        // Goes through the heartbeat adapter, so the request carries the Bearer token whenever one
        // is stored.
        CustomerService customerService = getHeartBeatAdapterInstance().create(CustomerService.class);
        return customerService.getMyUser();

    }

    @Override
    public CustomerService.TransactionListResponse getTransactions(long unitId, long page, long pageSize) throws EventAppRestClientException {

        // unitId, page and pageSize are passed through unchanged.
        CustomerService customerService = getHeartBeatAdapterInstance().create(CustomerService.class);
        return customerService.getTransactions(unitId, page, pageSize);

    }

    @Override
    public MerchantUserResponse getMerchantUser(long merchant_id, long user_id) {

        CustomerService customerService = getHeartBeatAdapterInstance().create(CustomerService.class);
        return customerService.getMerchantUser(merchant_id, user_id);

    }

    @Override
    public GetCardResponse getCard(String qrCode) throws EventAppRestClientException {

        CustomerService customerService = getHeartBeatAdapterInstance().create(CustomerService.class);
        return customerService.getCard(qrCode);

    }

    @Override
    public List<GetBalanceResponse> getBalances(long id) throws EventAppRestClientException {

        CustomerService customerService = getHeartBeatAdapterInstance().create(CustomerService.class);
        return customerService.getBalances(id);

    }

    /***
     * @param sendActivationMailRequest - request body
     * @return {@link ResponseDTO}
     * @throws EventAppRestClientException - request failure
     */
    @Override
    public ResponseDTO sendMailActivation(SendActivationMailRequest sendActivationMailRequest) throws EventAppRestClientException {

        // A Bearer header is added only if an access token is already stored; otherwise the
        // request is sent without an Authorization header.
        CustomerService customerService = get4GSAdapterInstance().create(CustomerService.class);
        return customerService.sendMailActivation(sendActivationMailRequest);

    }

    @Override
    public RegisterMobileUserWithoutPasswordResponse registerMobileUserWithoutPassword(RegisterMobileUserWithoutPasswordRequest request) throws EventAppRestClientException {

        // Registration also goes through the Bearer adapter, so before any login it is sent
        // without an Authorization header.
        CustomerService customerService = get4GSAdapterInstance().create(CustomerService.class);
        return customerService.registerMobileUserWithoutPassword(request);

    }

    @Override
    public UpdateUserDetailsResponse updateUserDetails(UpdateUserDetailsRequest request) throws EventAppRestClientException {

        CustomerService customerService = get4GSAdapterInstance().create(CustomerService.class);
        return customerService.updateUserDetails(request);

    }

    @Override
    public ResponseDTO linkNewCardToNewUser(LinkNewCardToNewUserRequest request) throws EventAppRestClientException {

        CustomerService customerService = get4GSAdapterInstance().create(CustomerService.class);
        return customerService.linkNewCardToNewUser(request);

    }

    @Override
    public ResponseDTO updatePhysicalId(UpdatePhysicalIdRequest request) throws EventAppRestClientException {

        CustomerService customerService = get4GSAdapterInstance().create(CustomerService.class);
        return customerService.updatePhysicalId(request);

    }

    @Override
    public ResponseDTO linkCardToExistingUser(LinkCardToExistingUserRequest request) throws EventAppRestClientException {

        CustomerService customerService = get4GSAdapterInstance().create(CustomerService.class);
        return customerService.linkCardToExistingUser(request);

    }

    @Override
    public Response forgotPassword(ForgotMobileUserPasswordRequest passwordRequest) throws EventAppRestClientException {

        // Returns the raw Retrofit Response rather than a parsed DTO, so callers read the status
        // and body themselves.
        CustomerService customerService = get4GSAdapterInstance().create(CustomerService.class);
        return customerService.forgotPassword(passwordRequest);

    }

    @Override
    public Response buyGift(BuyGiftRequest request) throws EventAppRestClientException {

        // The gift purchase goes to the heartbeat endpoint through LoyaltyService, not to the 4GS
        // endpoint.
        LoyaltyService loyaltyService = getHeartBeatAdapterInstance().create(LoyaltyService.class);
        return loyaltyService.buyGift(request);

    }

    @Override
    public GetUserFromScanResponse getUserFromScan(GetUserFromScanRequest request) throws EventAppRestClientException {

        // Request and response types come from the oldapi package, but the call goes through the
        // 4GS adapter.
        CustomerService customerService = get4GSAdapterInstance().create(CustomerService.class);
        return customerService.getUserFromScan(request);

    }

    /*  Internal Classes    */

    class EventAppErrorHandler implements ErrorHandler {

        /**
         * Retrofit calls this for every failed request on the three adapters and throws the
         * returned Throwable to the caller in place of the RetrofitError.
         */
        @Override
        public Throwable handleError(RetrofitError retrofitError) {

            // Every failure is logged before mapping, network errors included.
            EventAppLog.wtf(retrofitError);

            Exception exception;

            // A network error has no HTTP response, so it becomes EventAppNetworkException with a
            // localized message and no status mapping.
            if (retrofitError.isNetworkError()) {

                exception = new EventAppNetworkException(EventAppApplication.getContext().getString(R.string.network_error));

            } else {

                String errorMessage;

                try {

                    // Tries to read the error body as a ResponseDTO. A body that cannot be
                    // converted makes this throw, and the catch below handles it.
                    ResponseDTO errorResponse = (ResponseDTO) retrofitError.getBodyAs(ResponseDTO.class);

                    if (errorResponse != null && errorResponse.getError() != null && errorResponse.getError().getMessages() != null) {
                        // Only the first server message is used. An empty messages list throws
                        // here and falls into the catch, which gives it the generic text. For
                        // example, messages ["Card not found"] with status 404 yield
                        // EventAppRestClientNotFoundException("Card not found").
                        errorMessage = errorResponse.getError().getMessages().get(0);
                    } else {

                        // The fallback text is the Retrofit message, plus the status and reason
                        // when a response exists, e.g. "Message : … / Status : 500 / Reason : …".
                        errorMessage = "Message : " + retrofitError.getMessage();

                        if (retrofitError.getResponse() != null) {
                            errorMessage += " / Status : " + retrofitError.getResponse().getStatus() + " / Reason : " + retrofitError.getResponse().getReason();
                        }

                    }

                } catch (Exception e) {

                    // Builds the same fallback text as above, for a body that could not be read as
                    // ResponseDTO.
                    errorMessage = "Message : " + retrofitError.getMessage();

                    if (retrofitError.getResponse() != null) {

                        errorMessage += " / Status : " + retrofitError.getResponse().getStatus() + " / Reason : " + retrofitError.getResponse().getReason();
                    }

                }

                // A non-network error can still arrive without a response; then only the base
                // exception type is possible.
                if (retrofitError.getResponse() != null) {

                    // The status picks the subtype: 400, 401, 403, 404 and 409 each have their
                    // own, so a caller can catch them separately. Any other status, such as 500,
                    // falls to the base EventAppRestClientException.
                    switch (retrofitError.getResponse().getStatus()) {

                        case 400:

                            exception = new EventAppRestClientBadRequestException(errorMessage, retrofitError);
                            break;

                        case 401:

                            exception = new EventAppRestClientUnauthorizedException(errorMessage, retrofitError);
                            break;

                        case 403:

                            exception = new EventAppRestClientForbiddenException(errorMessage, retrofitError);
                            break;

                        case 404:

                            exception = new EventAppRestClientNotFoundException(errorMessage, retrofitError);
                            break;

                        case 409:

                            exception = new EventAppRestClientConflictException(errorMessage, retrofitError);
                            break;

                        default:

                            exception = new EventAppRestClientException(errorMessage, retrofitError);
                            break;

                    }

                } else {
                    exception = new EventAppRestClientException(errorMessage, retrofitError);
                }

            }

            // Never null, because every branch above assigns exception.
            return exception;

        }

    }

    /*  Internal Classes    */

    class EventAppAuthRequestInterceptor implements RequestInterceptor {

        /**
         * Runs before every request on the 4GS and heartbeat adapters.
         */
        @Override
        public void intercept(RequestFacade requestFacade) {

            /*
            Adds the bearer access token; once the stored expiry time has passed,
            the token is first renewed with the refresh token.
             */

            // One interceptor instance is shared by the 4GS and heartbeat adapters, so locking on
            // it lets only one request at a time check the expiry and run a refresh. The token is
            // read inside the lock, so a request that waited sees the token refreshed meanwhile.
            synchronized (this) {

                String accessToken = EventAppCustomerSharedPreferences.getAccessToken();

                // A missing or empty token means no Authorization header is added at all.
                if (accessToken != null && accessToken.length() > 0) {

                    // The expiry is an absolute time in epoch milliseconds, since it is passed to
                    // new Date(long). The value -1 marks an unknown expiry, and no refresh is
                    // attempted for it.
                    long tokenExpiresAt = EventAppCustomerSharedPreferences.getTokenExpiresIn();
                    String refreshToken = EventAppCustomerSharedPreferences.getRefreshToken();

                    Date now = new Date();

                    // A refresh also needs a stored refresh token; without one, the current access
                    // token is sent as it is, even if expired.
                    if (tokenExpiresAt != -1 && refreshToken != null) {

                        Date expire = new Date(tokenExpiresAt);

                        // after() is strict. With tokenExpiresAt = 5000 and the clock at 5001 ms
                        // the token is refreshed; at exactly 5000 the old token is still sent.
                        if (now.after(expire)) {

                            try {

                                // Runs on the Basic adapter, whose
                                // EventAppBasicAuthRequestInterceptor sets the header, so this
                                // request does not come back into this method while the lock is
                                // held.
                                AuthTokenResponse eventAppLoginResponse = refreshToken();
                                accessToken = eventAppLoginResponse.access_token;

                                // Stores the new token and expiry before the lock is released, so
                                // the next waiting request sees a future expiry and skips the
                                // refresh.
                                EventAppCustomerSharedPreferences.setTokenProperties(eventAppLoginResponse);

                            } catch (EventAppRestClientException e) {

                                // When the refresh fails, another caller may have stored a newer
                                // token meanwhile. If the stored token differs from the one read
                                // above, that newer token is sent instead.
                                String tempAccessToken = EventAppCustomerSharedPreferences.getAccessToken();

                                if (!accessToken.equals(tempAccessToken)) {
                                    accessToken = tempAccessToken;
                                } else if (e.getHttpStatus() != 403 && e.getHttpStatus() == 400) {
                                    //ToDo deal with this
                                }

                            } catch (Exception e) {
                                // Any other failure during the refresh falls back to whatever
                                // token is stored at that moment.
                                accessToken = EventAppCustomerSharedPreferences.getAccessToken();
                            }

                        }

                    }

                    // The token chosen above may still be the expired one, if the refresh failed
                    // and nothing newer had been stored.
                    requestFacade.addHeader("Authorization", "Bearer " + accessToken);

                }

            }

        }

    }

    /**
     * Static and without fields: the header is rebuilt on every request from the client id and
     * secret in resources.
     */
    static class EventAppBasicAuthRequestInterceptor implements RequestInterceptor {

        @Override
        public void intercept(RequestFacade requestFacade) {

            // Joins the client id and secret with a colon and Base64-encodes them. NO_WRAP keeps
            // the result on one line, because a line break would split the header value. getBytes
            // uses the platform default charset.
            String basicAuthHeader = Base64.encodeToString(
                    (EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_ID) + ":" + EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_SECRET)).getBytes(), Base64.NO_WRAP);

            // Added to every call through the Basic adapter, which means every token and refresh
            // request.
            requestFacade.addHeader("Authorization", "Basic " + basicAuthHeader);

        }

    }

}
