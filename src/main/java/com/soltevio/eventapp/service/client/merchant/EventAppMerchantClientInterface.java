/*
 * Declares the merchant server calls: tokens, merchant lookups, offers, loyalty programs and
 * gifts, shops, points of sale, payments and points. Callers get an implementation from
 * EventAppMerchantClientStrategy, either EventAppMerchantMockClient or EventAppMerchantRestClient,
 * and the heartbeat REST client extends the latter. Types from the oldapi package sit beside newer
 * request and response types, and several method names are overloaded across the two. Every method
 * except getLoyaltyGift and getShops(GetShopsRequestParam) declares the checked
 * EventAppRestClientException.
 */
package com.soltevio.eventapp.service.client.merchant;

import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.Merchant;
import com.soltevio.eventapp.service.entity.PointsOfSaleActivations;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.BuyGiftRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.EmptyRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetLoyaltyProgramResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetParametersResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsRequestParam;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsResponse;
import com.soltevio.eventapp.service.fourgsdto.request.AddPointsRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PatchPaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PointOfSaleActivationsRequest;
import com.soltevio.eventapp.service.fourgsdto.request.RedeemOfferRequest;
import com.soltevio.eventapp.service.fourgsdto.request.SendInfoMailRequest;
import com.soltevio.eventapp.service.fourgsdto.response.BuyGiftResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyGiftsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetOffersResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OfferResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OffersForUserResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PaymentResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSaleActivationsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSalesResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;
import com.soltevio.eventapp.service.fourgsdto.response.SaleResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyServiceResponse;

import java.util.Map;

import retrofit.client.Response;

public interface EventAppMerchantClientInterface {
	
	/**
	 * The no-argument overload returns the newer Merchant entity, while
	 * getMyMerchant(EmptyRequest) returns the old API Merchant type.
	 */
	Merchant getMyMerchant() throws EventAppRestClientException;
	
	AuthTokenResponse getToken(String authorizationCode) throws EventAppRestClientException;

	/**
	 * Names the old API AddPointsRequest in full because the simple name AddPointsRequest is
	 * already imported for addPoints.
	 */
	AddPointsResponse addPointsOldAPI(com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsRequest addPointsRequest) throws EventAppRestClientException;

	/**
	 * Paged listing where the caller supplies the page number, as with getLoyaltyGift and the
	 * merchant-id getShops overload.
	 */
	GetOffersResponse getOffers(long page) throws EventAppRestClientException;
	
	/**
	 * Like getRedeemedUserOffers and getMyActivations, this takes loose string key/value
	 * parameters instead of a typed request, so key names are not checked at compile time.
	 */
	OfferResponse getOffersForUnitId(Map<String, String> parameters) throws EventAppRestClientException;
	
	OffersForUserResponse getRedeemedUserOffers(Map<String, String> parameters) throws EventAppRestClientException;
	
	GetLoyaltyProgramResponse getLoyaltyProgram(EmptyRequest emptyRequest) throws EventAppRestClientException;

	/**
	 * Overload by loyalty program id that returns the newer response type, unlike the EmptyRequest
	 * version, which returns the old API type.
	 */
	com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyProgramResponse getLoyaltyProgram(long programId) throws EventAppRestClientException;

	/**
	 * Declares no checked exception, so callers are not made to catch EventAppRestClientException
	 * here or for the getShops overload below.
	 */
	GetLoyaltyGiftsResponse getLoyaltyGift(long loyaltyProgramId, long page);

	/**
	 * Old API shop lookup; the overload taking a merchant id and page returns the newer
	 * GetShopsResponse.
	 */
	GetShopsResponse getShops(GetShopsRequestParam shopRequest);

	BuyGiftResponse buyGift(BuyGiftRequest buyGiftRequest) throws EventAppRestClientException;

	ResponseDTO sendInfoMail(SendInfoMailRequest request) throws EventAppRestClientException;

	GetParametersResponse getParameters(EmptyRequest emptyRequest) throws EventAppRestClientException;
	
	com.soltevio.eventapp.service.fourgsdto.oldapi.Merchant getMyMerchant(EmptyRequest emptyRequest) throws EventAppRestClientException;

	Merchant getMerchant(long merchantId) throws EventAppRestClientException;

	com.soltevio.eventapp.service.fourgsdto.response.GetShopsResponse getShops(long merchantId, long page) throws EventAppRestClientException;

	/**
	 * Returns the raw Retrofit Response instead of a parsed body, as do patchPaymentTransaction
	 * and addPoints, so callers read the status and body themselves.
	 */
	Response redeemOffer(RedeemOfferRequest redeemOfferRequest) throws EventAppRestClientException;
	
	PointsOfSaleActivations postPointOfSaleActivations(PointOfSaleActivationsRequest pointOfSaleActivationsRequest) throws EventAppRestClientException;
	
	PointOfSalesResponse getPointOfSales(boolean hasActivation, long shopId) throws EventAppRestClientException;
	
	SaleResponse getPointOfSale(long pointOfSaleId) throws EventAppRestClientException;

	PaymentResponse createPaymentTransaction(PaymentRequest paymentRequest) throws EventAppRestClientException;

	PaymentResponse getPaymentTransaction(long paymentTransactionId) throws EventAppRestClientException;

	/**
	 * Targets the payment by the point of sale's external location id, not by a transaction id.
	 */
	Response patchPaymentTransaction(String externalLocationId, PatchPaymentRequest patchPaymentRequest) throws EventAppRestClientException;

	PointOfSaleActivationsResponse getPointOfSaleActivations(long heartBeatDeviceId) throws EventAppRestClientException;

	Response addPoints(AddPointsRequest addPointsRequest) throws EventAppRestClientException;

	ThirdPartyServiceResponse getMyActivations(Map<String, String> parameters) throws EventAppRestClientException;

}
