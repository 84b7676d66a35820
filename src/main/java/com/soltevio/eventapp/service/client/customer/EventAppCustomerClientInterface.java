/*
 * Defines the customer-side backend calls: getting an auth token from a QR code or from a login,
 * reading the user, transactions, cards and balances, and operations that register users, link
 * cards and send mail. Callers get an implementation from EventAppCustomerClientStrategy, which
 * builds either the mock or the REST client once, based on the USE_MOCK_SERVICE boolean resource.
 * In mock mode many of these methods return null. Failures are reported as
 * EventAppRestClientException, except in getMerchantUser.
 */
package com.soltevio.eventapp.service.client.customer;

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
import com.soltevio.eventapp.service.fourgsdto.response.UpdateUserDetailsResponse;

import java.util.List;

import retrofit.client.Response;

public interface EventAppCustomerClientInterface {

    /**
     * The mock returns null for both token calls, so no token exists in mock mode.
     */
    AuthTokenResponse obtainToken(String QRCode) throws EventAppRestClientException;

    AuthTokenResponse obtainTokenFromLogin(String email, String password) throws EventAppRestClientException;

    User getMyUser() throws EventAppRestClientException;

    /**
     * Paged by page and size for the given id; all three parameters are long.
     */
    CustomerService.TransactionListResponse getTransactions(long id, long page, long size) throws EventAppRestClientException;

    /**
     * Declares no checked exception, so an implementation cannot report failure through
     * EventAppRestClientException here.
     */
    MerchantUserResponse getMerchantUser(long merchantId, long userId);

    GetCardResponse getCard(String id) throws EventAppRestClientException;

    List<GetBalanceResponse> getBalances(long userId) throws EventAppRestClientException;

    ResponseDTO sendMailActivation(SendActivationMailRequest sendActivationMailRequest) throws EventAppRestClientException;

    /**
     * Returns a retrofit Response instead of a DTO, so callers read the result from the raw
     * response; the mock returns null.
     */
    Response buyGift(BuyGiftRequest request) throws EventAppRestClientException;

    /**
     * In the mock, the first result is cached and returned by later calls.
     */
    GetUserFromScanResponse getUserFromScan(GetUserFromScanRequest request) throws EventAppRestClientException;

    RegisterMobileUserWithoutPasswordResponse registerMobileUserWithoutPassword(RegisterMobileUserWithoutPasswordRequest request) throws EventAppRestClientException;

    UpdateUserDetailsResponse updateUserDetails(UpdateUserDetailsRequest request) throws EventAppRestClientException;

    /**
     * The three card and ID operations return a ResponseDTO; in the mock each wraps
     * ServiceError4GS(0) whatever the request.
     */
    ResponseDTO linkNewCardToNewUser(LinkNewCardToNewUserRequest request) throws EventAppRestClientException;

    ResponseDTO updatePhysicalId(UpdatePhysicalIdRequest request) throws EventAppRestClientException;

    ResponseDTO linkCardToExistingUser(LinkCardToExistingUserRequest request) throws EventAppRestClientException;

    /**
     * Like buyGift, this returns a raw retrofit Response; the mock returns null.
     */
    Response forgotPassword(ForgotMobileUserPasswordRequest passwordRequest) throws EventAppRestClientException;
}
