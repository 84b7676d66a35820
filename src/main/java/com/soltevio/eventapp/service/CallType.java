/*
 * Names the kinds of remote call as lowercase constants with underscores, so name() returns those
 * exact strings.
 */
package com.soltevio.eventapp.service;

public enum CallType {

    loyalty_gift_list_update,
    user_login,
    send_mail_verification,
    add_points,
    merchant_login,
    buy_gift,
    verify_merchant_card,
    register_email,
    update_email,
    verify_password,
    redeem_offers,
    my_third_party_services,
    order_cards,
    redeemed_offers,
    redeem_offers_for_unit,
    gcm_offers_update,
    forgot_password,
    gcm_merchant_update,
    spot_selected,
    start_payment_transaction,
    cancel_payment_transaction,
    pooling_status_transaction
}
