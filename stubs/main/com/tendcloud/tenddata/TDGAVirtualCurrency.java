package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's game-analytics charge events (not the real one): takes the charge request and
 * success the SDK reports and sends nothing.
 */
public class TDGAVirtualCurrency {

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
    }

    public static void onChargeSuccess(String orderId) {
    }
}
