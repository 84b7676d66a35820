/*
 * Offline implementation of the customer client, chosen when the USE_MOCK_SERVICE resource is
 * true. Most methods ignore their arguments and return null or a fixed object. getUserFromScan
 * holds the only real logic: it picks a JSON asset by QR code, parses it with Gson and caches the
 * user in a static field shared by all instances. Later scans return that same user until
 * resetCurrentUser clears it, and setCurrentUser lets other code put in a different user.
 */
package com.soltevio.eventapp.service.client.customer;

import com.google.gson.Gson;
import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.CustomerService;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.MerchantUserResponse;
import com.soltevio.eventapp.service.entity.User;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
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
import com.soltevio.eventapp.service.fourgsdto.response.ServiceError4GS;
import com.soltevio.eventapp.service.fourgsdto.response.UpdateUserDetailsResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import retrofit.client.Response;

public class EventAppCustomerMockClient implements EventAppCustomerClientInterface{

    /**
     * Cached scan result; null means the next getUserFromScan reads the user from assets again.
     */
    private static GetUserFromScanResponse currentUser;

    public static GetUserFromScanResponse getCurrentUser () { return currentUser;};

    public static void resetCurrentUser() { currentUser = null; }

    public static void setCurrentUser(GetUserFromScanResponse user) { currentUser = user; };

    @Override
    public AuthTokenResponse obtainToken(String QRCode) throws EventAppRestClientException {
        return null;
    }

    @Override
    public AuthTokenResponse obtainTokenFromLogin(String email, String password) throws EventAppRestClientException {
        return null;
    }

    @Override
    public User getMyUser() {
        return null;
    }

    @Override
    public CustomerService.TransactionListResponse getTransactions(long id, long page, long size) throws EventAppRestClientException {
        return null;
    }

    @Override
    public MerchantUserResponse getMerchantUser(long merchantId, long userId) {
        return null;
    }

    @Override
    public GetCardResponse getCard(String id) throws EventAppRestClientException {
        return null;
    }

    @Override
    public List<GetBalanceResponse> getBalances(long userId) throws EventAppRestClientException {
        return null;
    }

    @Override
    public ResponseDTO sendMailActivation(SendActivationMailRequest sendActivationMailRequest) throws EventAppRestClientException {
        // A default-constructed ResponseDTO; unlike most stubs here, the result is not null.
        return new ResponseDTO();
    }

    @Override
    public Response buyGift(BuyGiftRequest request) throws EventAppRestClientException {
        return null;
    }


    @Override
    public GetUserFromScanResponse getUserFromScan(GetUserFromScanRequest request) throws EventAppRestClientException {
        // A cached user is returned whatever code is scanned, so scanning a different QR code
        // gives the same user until resetCurrentUser is called.
        GetUserFromScanResponse user = getCurrentUser();
        if (user == null) {
            try {
                // This default file is used unless the code equals one of the two mock QR
                // constants; for example, MOCK_STUDENT_DEALS_QR selects the student file.
                String mockedFile = "mock/user_getUserFromScan.json";
                // Reached only on a cache miss; it calls equals on the code, so the request and
                // its code must be non-null here.
                if (request.getCode().equals(Constants.MOCK_VIKING_DEALS_QR)) {
                    mockedFile = "mock/viking_user_getUserFromScan.json";
                } else if (request.getCode().equals(Constants.MOCK_STUDENT_DEALS_QR)) {
                    mockedFile = "mock/student_user_getUserFromScan.json";
                }
                // The path is relative to the app's assets folder.
                InputStream json = EventAppApplication.getContext().getAssets().open(mockedFile);

                Gson gson = new Gson();
                InputStreamReader reader = new InputStreamReader(json);
                // Gson maps the JSON fields straight onto GetUserFromScanResponse.
                user = gson.fromJson(reader, GetUserFromScanResponse.class);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Caches the user, whether just parsed or already cached, so later calls skip the asset
        // read.
        setCurrentUser(user);
        return user;
    }

    @Override
    public RegisterMobileUserWithoutPasswordResponse registerMobileUserWithoutPassword(RegisterMobileUserWithoutPasswordRequest request) throws EventAppRestClientException {
        // Fixed response built from a constant string; the request is ignored.
        return new RegisterMobileUserWithoutPasswordResponse("aaa");
    }

    @Override
    public UpdateUserDetailsResponse updateUserDetails(UpdateUserDetailsRequest request) throws EventAppRestClientException {
        // Fixed response with 0 and false, whatever the request.
        return new UpdateUserDetailsResponse(0,false);
    }

    @Override
    public ResponseDTO linkNewCardToNewUser(LinkNewCardToNewUserRequest request) throws EventAppRestClientException {
        // Same fixed result as updatePhysicalId and linkCardToExistingUser.
        return new ResponseDTO(new ServiceError4GS(0));
    }

    @Override
    public ResponseDTO updatePhysicalId(UpdatePhysicalIdRequest request) throws EventAppRestClientException {
        return new ResponseDTO(new ServiceError4GS(0));
    }

    @Override
    public ResponseDTO linkCardToExistingUser(LinkCardToExistingUserRequest request) throws EventAppRestClientException {
        return new ResponseDTO(new ServiceError4GS(0));
    }

    @Override
    public Response forgotPassword(ForgotMobileUserPasswordRequest passwordRequest) throws EventAppRestClientException {
        // Returns null, so callers get no Response in mock mode.
        return null;
    }
}
