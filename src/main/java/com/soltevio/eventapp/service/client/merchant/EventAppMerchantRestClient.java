/*
 * Implements the merchant client interface by sending each call through a Retrofit 1 service proxy
 * built on one of three lazily created RestAdapters. Two of them send a bearer token to different
 * base URLs, and the third sends basic credentials and is used only for token requests. The two
 * bearer adapters share one interceptor instance, which reads the stored access token, refreshes
 * it through the basic-auth adapter once its stored expiry has passed, and attaches it to the
 * request. All three adapters share one error handler that turns each RetrofitError into a network
 * exception or an HTTP-status-specific client exception, so callers catch those types instead.
 * Token state lives in the merchant shared preferences, which this class both reads and writes.
 */
package com.soltevio.eventapp.service.client.merchant;

import android.util.Base64;

import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.service.CommunityDealsService;
import com.soltevio.eventapp.service.LoginService;
import com.soltevio.eventapp.service.LoyaltyService;
import com.soltevio.eventapp.service.MerchantService;
import com.soltevio.eventapp.service.PaymentService;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.Merchant;
import com.soltevio.eventapp.service.entity.PointsOfSaleActivations;
import com.soltevio.eventapp.service.exception.EventAppNetworkException;
import com.soltevio.eventapp.service.exception.EventAppRestClientBadRequestException;
import com.soltevio.eventapp.service.exception.EventAppRestClientConflictException;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.exception.EventAppRestClientForbiddenException;
import com.soltevio.eventapp.service.exception.EventAppRestClientNotFoundException;
import com.soltevio.eventapp.service.exception.EventAppRestClientUnauthorizedException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.BuyGiftRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.EmptyRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetParametersResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsRequestParam;
import com.soltevio.eventapp.service.fourgsdto.request.AddPointsRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PatchPaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PointOfSaleActivationsRequest;
import com.soltevio.eventapp.service.fourgsdto.request.RedeemOfferRequest;
import com.soltevio.eventapp.service.fourgsdto.request.SendInfoMailRequest;
import com.soltevio.eventapp.service.fourgsdto.response.BuyGiftResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyGiftsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyProgramResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetOffersResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetShopsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OfferResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OffersForUserResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PaymentResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSaleActivationsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSalesResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;
import com.soltevio.eventapp.service.fourgsdto.response.SaleResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyServiceResponse;
import com.soltevio.eventapp.service.tasks.LogoutTask;
import com.soltevio.eventapp.service.tasks.MerchantRenewTokenTask;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.EventAppOkHttpClient;

import java.util.Date;
import java.util.Map;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Holds no per-request state beyond the three cached adapters and the two shared handlers, so one
 * instance can serve every call; each public method builds a fresh service proxy per call and
 * returns whatever Retrofit deserialized or throws whatever the error handler produced.
 */
public class EventAppMerchantRestClient implements EventAppMerchantClientInterface {
    /**
     * A single instance shared by both bearer adapters; because its intercept method synchronizes
     * on this object, token refreshes for both base URLs are serialized through the same lock.
     */
    private EventAppAuthRequestInterceptor eventAppRequestInterceptor = new EventAppAuthRequestInterceptor();
    /**
     * Shared by all three adapters, so failures from token requests are mapped to the same
     * exception types as failures from data requests.
     */
    private EventAppErrorHandler eventAppErrorHandler = new EventAppErrorHandler();
    /**
     * Cached after the first call to getGuerdonsAdapterInstance; until then it is null.
     */
    private RestAdapter guerdonsRestAdapter;
    /**
     * Cached after the first call to getHeartBeatAdapterInstance; most of the newer endpoints in
     * this class go through it.
     */
    private RestAdapter heartBeatAdapter;
    /**
     * Cached after the first call to getBasicAuthAdapterInstance; it is used only by getToken and
     * refreshToken.
     */
    private RestAdapter basicAuthRestAdapter;


    /**
     * Builds the adapter on the first call and returns the cached one afterwards, so the endpoint
     * string is read only once per client instance and later changes to that resource are not
     * seen.
     */
    public RestAdapter getGuerdonsAdapterInstance() {
        if (guerdonsRestAdapter == null) {
            RestAdapter.Builder guerdonsRestAdapterBuilder = new RestAdapter.Builder().setLog(
                    new RestAdapter.Log() {
                        @Override
                        public void log(String msg) {
                            // At FULL log level Retrofit logs each header on its own line, so
                            // masking the lines that start with the Authorization header keeps the
                            // bearer token out of the log.
                            EventAppLog.w("Retrofit [4GS] Log : " + maskAuthorization(msg));
                        }
                    });
            // Wraps the app-wide OkHttp client, so connection settings come from that shared
            // instance rather than from this adapter.
            OkClient okClient = new OkClient(EventAppOkHttpClient.getInstance());
            // The instrumentation helper sets the client on the builder and returns it, which lets
            // the rest of the configuration chain on; the endpoint is resolved from a string
            // resource through the application context.
            guerdonsRestAdapter = RetrofitInstrumentation.setClient(guerdonsRestAdapterBuilder, okClient)
            .setLogLevel(RestAdapter.LogLevel.FULL).setErrorHandler(eventAppErrorHandler).
                    setRequestInterceptor(eventAppRequestInterceptor)
                    .setEndpoint(
                            EventAppApplication.getContext().getString(
                                    R.string.NEW_REST_API_URL)).build();
        }
        // Returns the same adapter object on every call after the first.
        return guerdonsRestAdapter;
    }
    /**
     * Built exactly like the other bearer adapter, with the same log masking, error handler and
     * shared auth interceptor; only the endpoint resource differs.
     */
    public RestAdapter getHeartBeatAdapterInstance() {
        if (heartBeatAdapter == null) {
            RestAdapter.Builder guerdonsRestAdapterBuilder = new RestAdapter.Builder().setLog(
                    new RestAdapter.Log() {
                        @Override
                        public void log(String msg) {
                            EventAppLog.w("Retrofit [4GS] Log : " + maskAuthorization(msg));
                        }
                    });
            OkClient okClient = new OkClient(EventAppOkHttpClient.getInstance());
            // Uses the shared auth interceptor, so every request through this adapter can trigger
            // a token refresh before it is sent.
            heartBeatAdapter = RetrofitInstrumentation.setClient(guerdonsRestAdapterBuilder, okClient)
                    .setLogLevel(RestAdapter.LogLevel.FULL).setErrorHandler(eventAppErrorHandler).
                            setRequestInterceptor(eventAppRequestInterceptor)
                    .setEndpoint(
                            EventAppApplication.getContext().getString(
                                    R.string.HEARTBEAT_API_URL)).build();
        }
        return heartBeatAdapter;
    }

    /**
     * Private because only the two token methods need it; its interceptor sends the client id and
     * secret as basic credentials instead of the stored bearer token.
     */
    private RestAdapter getBasicAuthAdapterInstance() {
        if (basicAuthRestAdapter == null) {
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder().setLog(
                    new RestAdapter.Log() {
                        @Override
                        public void log(String msg) {
                            // The log output is not masked here; the adapter is set to BASIC
                            // level, at which Retrofit logs only the request line and the response
                            // status, not the headers.
                            EventAppLog.w("Retrofit [4GS] Log : " + msg);
                        }
                    });
            OkClient okClient = new OkClient(EventAppOkHttpClient.getInstance());
            // Uses its own basic-auth interceptor rather than the shared bearer one, so
            // refreshToken, which is called from inside the bearer interceptor, does not re-enter
            // that interceptor or its lock.
            basicAuthRestAdapter = RetrofitInstrumentation.setClient(restAdapterBuilder, okClient)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setRequestInterceptor(new EventAppBasicAuthRequestInterceptor())
                    .setErrorHandler(eventAppErrorHandler)
                    .setEndpoint(
                            EventAppApplication.getContext().getString(
                                    R.string.NEW_OAUTH_REST_API_URL)).build();
        }
        return basicAuthRestAdapter;
    }

    /**
     * Returns a fixed replacement for any log line that begins with the header name, compared
     * case-insensitively over its first 14 characters; for example "authorization: Bearer abc"
     * becomes "Authorization: ***", while a null or any other line is returned unchanged.
     */
    private static String maskAuthorization(String msg) {
        if (msg != null && msg.regionMatches(true, 0, "Authorization:", 0, 14)) {
            return "Authorization: ***";
        }
        return msg;
    }

    /**
     * Get a list of shops by requested page
     * @param page The requested page
     * @return The result
     */
    @Override
    public GetShopsResponse getShops(long merchantId, long page) throws EventAppRestClientException {
        // Goes through the heartbeat adapter, so the request carries the stored bearer token and
        // may first trigger a refresh.
        MerchantService merchantService = getHeartBeatAdapterInstance().create(MerchantService.class);
        return merchantService.getShops(merchantId, page);
    }

    @Override
    public GetLoyaltyProgramResponse getLoyaltyProgram(long programId) throws EventAppRestClientException {
        // Same adapter and interceptor path as getShops, with the program id passed straight to
        // the service.
        MerchantService merchantService = getHeartBeatAdapterInstance().create(MerchantService.class);
        return merchantService.getLoyaltyProgram(programId);
    }

    /**
     * Get an oauth token from the CityLife API using the merchant QR code as password
     */
    @Override
    public AuthTokenResponse getToken(String QRCode) throws EventAppRestClientException {
        // Goes through the basic-auth adapter, so no stored bearer token is needed; this is the
        // call that can create the first token.
        LoginService loginService = getBasicAuthAdapterInstance().create(LoginService.class);

        // Sends a password grant with the QR code as the password and the fixed scope string; the
        // client id and secret are sent both as parameters here and as the basic header added by
        // the interceptor.
        return loginService.getToken("password", QRCode, "NA", EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_ID),
                EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_SECRET),
                "user_basic merchant_basic");
    }

    /**
     * Renew the oauth token on the CityLife API using the refresh token received in the previous call
     */
    protected AuthTokenResponse refreshToken() throws EventAppRestClientException {
        // Called from the bearer interceptor while it holds its lock, so it must not go through a
        // bearer adapter.
        LoginService loginService = getBasicAuthAdapterInstance().create(LoginService.class);

        // Uses the refresh token read from shared preferences at call time; the caller is
        // responsible for storing the new token properties from the response.
        return loginService.refreshToken("refresh_token", EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_ID),
                            EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_SECRET),
                            EventAppMerchantSharedPreferences.getRefreshToken(), "user_basic merchant_basic");
    }

    /**
     * Get the merchant information
     */
    @Override
    public Merchant getMyMerchant() throws EventAppRestClientException {
        // No id is needed because the server identifies the merchant from the bearer token the
        // interceptor attaches.
        MerchantService merchantService = getHeartBeatAdapterInstance().create(MerchantService.class);
        return merchantService.getMyMerchant();
    }

    /**
     * Get the merchant information for merchantId
     */
    @Override
    public Merchant getMerchant(long merchantId) throws EventAppRestClientException {
        // Same heartbeat path as getMyMerchant, but for an explicit merchant id.
        MerchantService merchantService = getHeartBeatAdapterInstance().create(MerchantService.class);
        return merchantService.getMerchant(merchantId);
    }

    @Override
    public ResponseDTO sendInfoMail(SendInfoMailRequest sendInfoMailRequest)
            throws EventAppRestClientException {
        // Goes through the other bearer adapter, whose base URL comes from NEW_REST_API_URL.
        MerchantService merchantService = getGuerdonsAdapterInstance().create(MerchantService.class);
        return merchantService.sendInfoMail(sendInfoMailRequest);
    }

    @Override
    public Response addPoints(AddPointsRequest addPointsRequest) throws EventAppRestClientException {
        // Returns the raw Retrofit Response, so the caller reads the status or body itself;
        // failures still arrive as the mapped exceptions.
        LoyaltyService loyaltyService = getHeartBeatAdapterInstance().create(LoyaltyService.class);
        return loyaltyService.addPoints(addPointsRequest);
    }

    @Override
    public BuyGiftResponse buyGift(BuyGiftRequest buyGiftRequest) throws EventAppRestClientException {
        // The old-API gift purchase is sent to the NEW_REST_API_URL base, unlike the newer loyalty
        // calls in this class.
        LoyaltyService loyaltyService = getGuerdonsAdapterInstance().create(LoyaltyService.class);
        return loyaltyService.buyGiftOldAPI(buyGiftRequest);
    }

    @Override
    public GetLoyaltyGiftsResponse getLoyaltyGift(long loyaltyProgramId, long page) {
        // Declares no checked exception, but the error handler still turns failures into the
        // mapped exceptions thrown from the proxy call.
        LoyaltyService loyaltyService = getHeartBeatAdapterInstance().create(LoyaltyService.class);
        return loyaltyService.getLoyaltyGift(loyaltyProgramId, page);
    }

    @Override
    public GetOffersResponse getOffers(long page) throws EventAppRestClientException {
        // The spot id is not a parameter; it is read from shared preferences on each call, so the
        // result depends on the spot currently selected for the merchant.
        CommunityDealsService communityDealsService = getHeartBeatAdapterInstance().create(CommunityDealsService.class);
        return communityDealsService.getOffers(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId(), page);
    }

    @Override
    public Response redeemOffer(RedeemOfferRequest redeemOfferRequest) throws EventAppRestClientException {
        // Returns the raw Response, as addPoints does, so success is judged from the response by
        // the caller.
        CommunityDealsService communityDealsService = getHeartBeatAdapterInstance().create(CommunityDealsService.class);
        return communityDealsService.redeemOffer(redeemOfferRequest);
    }

    @Override
    public OffersForUserResponse getRedeemedUserOffers(Map<String,String> options)
            throws EventAppRestClientException {
        // The options map is handed to the service unchanged; its keys and values are whatever the
        // service method expects.
        CommunityDealsService communityDealsService = getHeartBeatAdapterInstance().create(CommunityDealsService.class);
        return communityDealsService.getRedeemedUserOffers(options);
    }

    @Override
    public OfferResponse getOffersForUnitId(Map<String, String> options)
            throws EventAppRestClientException {
        // Same map-based pattern as getRedeemedUserOffers, on the same adapter.
        CommunityDealsService communityDealsService = getHeartBeatAdapterInstance().create(CommunityDealsService.class);
        return communityDealsService.getOffersForUnitId(options);
    }


    /**
     * OLD API
     *
     * add points to a user
     */
    @Override
    public AddPointsResponse addPointsOldAPI(
            com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsRequest addPointsRequest)
            throws EventAppRestClientException {
        // Takes the old-API request type, written with its full name because the newer
        // AddPointsRequest is imported under the simple name.
        LoyaltyService loyaltyService = getGuerdonsAdapterInstance().create(LoyaltyService.class);
        return loyaltyService.addPointsOldAPI(addPointsRequest);
    }

    /**
     * get loyalty programs
     */
    @Override
    public com.soltevio.eventapp.service.fourgsdto.oldapi.GetLoyaltyProgramResponse getLoyaltyProgram(EmptyRequest empty) throws EventAppRestClientException {
        // Overloads the heartbeat getLoyaltyProgram; this one takes an EmptyRequest, goes to the
        // NEW_REST_API_URL base and returns the old-API response type.
        MerchantService merchantService = getGuerdonsAdapterInstance().create(MerchantService.class);
        return merchantService.getLoyaltyProgram(empty);
    }

    /**
     * get parameters
     */
    @Override
    public GetParametersResponse getParameters(EmptyRequest empty) throws EventAppRestClientException {
        // Also sent to the NEW_REST_API_URL base with an EmptyRequest, matching the other old-API
        // calls.
        MerchantService merchantService = getGuerdonsAdapterInstance().create(MerchantService.class);
        return merchantService.getParameters(empty);
    }

    @Override
    public ThirdPartyServiceResponse getMyActivations(Map<String, String> options)
            throws EventAppRestClientException {
        // The options map is passed unchanged to the heartbeat service.
        MerchantService merchantService = getHeartBeatAdapterInstance().create(MerchantService.class);
        return merchantService.getMyActivations(options);
    }

    /**
     * Get a list of shops by requested page
     * OLD API
     * @param getShopsRequestParam The GetShopsRequestParam object with the necessary parameters
     * @return The result
     */
    @Override
    public com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsResponse getShops(GetShopsRequestParam getShopsRequestParam) {
        // Overloads the paged getShops with the old-API parameter object and response type, and
        // sends it to the NEW_REST_API_URL base instead of the heartbeat one.
        MerchantService merchantService = getGuerdonsAdapterInstance().create(MerchantService.class);
        return merchantService.getShops(getShopsRequestParam);
    }

    /**
     * Get the merchant information
     * OLD API
     */
    @Override
    public com.soltevio.eventapp.service.fourgsdto.oldapi.Merchant getMyMerchant(EmptyRequest empty) throws EventAppRestClientException {
        // The old-API counterpart of getMyMerchant; it sends an EmptyRequest to the
        // NEW_REST_API_URL base and returns the old-API Merchant type.
        MerchantService merchantService = getGuerdonsAdapterInstance().create(MerchantService.class);
        return merchantService.getMyMerchant(empty);
    }

    @Override
    public PaymentResponse createPaymentTransaction(PaymentRequest paymentRequest) throws EventAppRestClientException {
        // Each payment method in this group creates a new PaymentService proxy on the heartbeat
        // adapter.
        PaymentService paymentService = getHeartBeatAdapterInstance().create(PaymentService.class);
        return paymentService.createPaymentTransaction(paymentRequest);
    }

    @Override
    public PaymentResponse getPaymentTransaction(long paymentId) throws EventAppRestClientException {
        PaymentService paymentService = getHeartBeatAdapterInstance().create(PaymentService.class);
        return paymentService.getPaymentTransaction(paymentId);
    }

    @Override
    public Response patchPaymentTransaction(String externalLocationId, PatchPaymentRequest patchPaymentRequest) throws EventAppRestClientException {
        // Returns the raw Response; the external location id and the patch body are passed through
        // unchanged.
        PaymentService paymentService = getHeartBeatAdapterInstance().create(PaymentService.class);
        return paymentService.patchPaymentTransaction(externalLocationId, patchPaymentRequest);
    }

    @Override
    public PointOfSaleActivationsResponse getPointOfSaleActivations(long heartBeatDeviceId) throws EventAppRestClientException {
        // Looks up activations by the heartbeat device id supplied by the caller.
        PaymentService paymentService = getHeartBeatAdapterInstance().create(PaymentService.class);
        return paymentService.getPointOfSaleActivations(heartBeatDeviceId);
    }

    @Override
    public PointOfSalesResponse getPointOfSales(boolean hasActivation, long shopId) throws EventAppRestClientException {
        // Both filters are passed straight to the service as given.
        PaymentService paymentService = getHeartBeatAdapterInstance().create(PaymentService.class);
        return paymentService.getPointOfSales(hasActivation, shopId);
    }

    @Override
    public SaleResponse getPointOfSale(long pointOfSalesId) throws EventAppRestClientException {
        // Returns a SaleResponse for one point of sale id.
        PaymentService paymentService = getHeartBeatAdapterInstance().create(PaymentService.class);
        return paymentService.getPointOfSale(pointOfSalesId);
    }

    @Override
    public PointsOfSaleActivations postPointOfSaleActivations(PointOfSaleActivationsRequest pointOfSaleActivationsRequest) throws EventAppRestClientException {
        // Returns the created activations entity deserialized from the response.
        PaymentService paymentService = getHeartBeatAdapterInstance().create(PaymentService.class);
        return paymentService.postPointOfSaleActivations(pointOfSaleActivationsRequest);
    }


    /**
     * An inner class rather than a static one because it calls refreshToken on the enclosing
     * client.
     */
    class EventAppAuthRequestInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            // Locking on the shared interceptor makes concurrent requests wait while one of them
            // refreshes, so a second request reads the updated token instead of sending another
            // refresh with a refresh token that may already be used.
            synchronized(this) {
            String token = EventAppMerchantSharedPreferences.getAccessToken();

            // With no stored access token, the request is sent without an Authorization header at
            // all.
            if (token != null && token.length() > 0) {
                // The stored value is compared as epoch milliseconds, and -1 marks an unknown
                // expiry; for example a stored 1000 is long past, so the refresh branch runs,
                // while -1 skips it and the current token is sent.
                long expireTime = EventAppMerchantSharedPreferences.getTokenExpiresIn();
                String oldRefreshToken = EventAppMerchantSharedPreferences.getRefreshToken();
                Date now = new Date();
                // A refresh is attempted only when both an expiry and a refresh token are stored;
                // otherwise the possibly expired token is sent as is.
                if (expireTime != -1 && oldRefreshToken != null) {
                    Date expire = new Date(expireTime);

                    // token expired!?
                    if (now.after(expire)) {
                        try {
                            // Runs inside the lock on the basic-auth adapter; its failures arrive
                            // as the exceptions mapped by the shared error handler.
                            AuthTokenResponse refreshTokenResponse = refreshToken();
                            token = refreshTokenResponse.access_token;
                            // Stores the new token properties so that later requests read the new
                            // expiry and refresh token.
                            EventAppMerchantSharedPreferences.setTokenProperties(refreshTokenResponse);

                        } catch (EventAppRestClientException e) {
                            // somebody else has refreshed token for this merchant?
                            String newToken = EventAppMerchantSharedPreferences.getAccessToken();
                            // Compares with the token read on entry; if preferences now hold a
                            // different one, another path has already replaced it and that value
                            // is used without logging in again.
                            if (!token.equals(newToken)) {
                                token = newToken;
                            } else if (e.getHttpStatus() == 403 || e.getHttpStatus() == 400) {
                                // if user does provide wrong credentials or access token has expired try to relogin the merchant with existing QR code
                                if (MerchantRenewTokenTask.renewToken()) {
                                    // Re-read because the renewal task stores its result in
                                    // preferences rather than returning a token.
                                    token = EventAppMerchantSharedPreferences.getAccessToken();
                                }
                                else
                                    new LogoutTask().execute(true);
                            }
                        } catch (Exception e) {
                            // Any other failure, such as a runtime error from the refresh call,
                            // falls back to whatever token is stored now.
                            token = EventAppMerchantSharedPreferences.getAccessToken();
                        }
                    }
                }

                // Whatever token the steps above settled on is attached, even if the refresh
                // failed.
                request.addHeader("Authorization", "Bearer " + token);
            }
            }
        }
    }

    /**
     * Static because it needs nothing from the client; it builds the credentials again from string
     * resources on every request.
     */
    static class EventAppBasicAuthRequestInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            String username = EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_ID);
            String password = EventAppApplication.getContext().getString(R.string.CITYLIFE_CLIENT_SECRET);
            // Joins id and secret with a colon, the format the HTTP basic scheme expects before
            // encoding.
            String credentials = username + ":" + password;

            // NO_WRAP keeps the Base64 output on one line; the default flags would insert line
            // breaks, which are not allowed inside a header value.
            String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            request.addHeader("Authorization", "Basic " + base64EncodedCredentials);
        }
    }

    /**
     * An inner class because it is created per client instance, although it uses no field of the
     * enclosing client.
     */
    class EventAppErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError cause) {
            // Every failure is logged before it is mapped, including network failures.
            EventAppLog.wtf(cause);
            // Network failures have no HTTP response, so they get a fixed localized message and
            // skip body parsing.
            if (cause.getKind() == RetrofitError.Kind.NETWORK) {
                return new EventAppNetworkException(EventAppApplication.getContext().getString(R.string.network_error));
            } else {
                String message = null;
                try {
                    // Tries to read the error body as a ResponseDTO; a body that cannot be parsed
                    // throws and is handled by the catch below.
                    ResponseDTO response = (ResponseDTO)cause.getBodyAs(ResponseDTO.class);
                    // Uses only the first server message; an empty message list makes get(0)
                    // throw, which drops into the catch and yields the generic message.
                    if(response != null && response.getError() != null && response.getError().getMessages() != null){
                        message = response.getError().getMessages().get(0);
                    }else{
                        // The generic form is "Message : ..." and, when a response exists, " /
                        // Status : 500 / Reason : ..." for a 500 reply, for example.
                        message = "Message : " + cause.getMessage();
                        if (cause.getResponse() != null) {
                            message += " / Status : " + cause.getResponse().getStatus() + " / Reason : " + cause.getResponse().getReason();
                        }
                    }
                } catch (Exception exc) {
                    // Builds the same generic message as the else branch so that parse failures
                    // still give a readable text.
                    message = "Message : " + cause.getMessage();
                    if (cause.getResponse() != null) {
                        message += " / Status : " + cause.getResponse().getStatus() + " / Reason : " + cause.getResponse().getReason();
                    }
                }

                // Without a response, such as a conversion failure on the client side, no status
                // is known and the base exception type is returned.
                if (cause.getResponse() != null) {
                    // Callers catch these subclasses by type; the bearer interceptor, for
                    // instance, checks the reported status for 400 and 403 after a refresh fails.
                    switch (cause.getResponse().getStatus()) {
                        case 400 :
                            return new EventAppRestClientBadRequestException(message, cause);
                        case 401 :
                            // Starts a fresh login with the stored QR code before returning; its
                            // result is ignored here, and the current call still fails with the
                            // unauthorized exception.
                            MerchantRenewTokenTask.renewToken();
                            return new EventAppRestClientUnauthorizedException(message, cause);
                        case 403 :
                            return new EventAppRestClientForbiddenException(message, cause);
                        case 404 :
                            return new EventAppRestClientNotFoundException(message, cause);
                        case 409 :
                            return new EventAppRestClientConflictException(message, cause);
                        // Any other status, such as 500 or 503, maps to the base client exception
                        // with the message built above.
                        default :
                            return new EventAppRestClientException(message, cause);
                    }
                } else {
                    // Reached for non-network failures that carry no HTTP response, so the message
                    // holds only the Retrofit error text.
                    return new EventAppRestClientException(message, cause);
                }
            }
        }
    }
}
