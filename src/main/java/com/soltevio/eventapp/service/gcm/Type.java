/*
 * Kinds of change a NotificationContent can report: merchant data, gifts, offers.
 */
package com.soltevio.eventapp.service.gcm;

public enum Type {
	MerchantDataChanged,
	LoyaltyGiftChanged,
	OfferChanged;
}
