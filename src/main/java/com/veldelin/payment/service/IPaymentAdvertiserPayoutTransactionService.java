/*
 * Looks up a single advertiser payout transaction by the id of an advertiser daily statistic
 * record.
 */
package com.veldelin.payment.service;

import com.veldelin.payment.pojo.PaymentAdvertiserPayoutTransaction;

/**
 * <p>Title :结算金额</p>
 */
public interface IPaymentAdvertiserPayoutTransactionService {

	public PaymentAdvertiserPayoutTransaction getPaymentAdvertiserPayoutTransactionByAdvertiserDailyStatisticId(long advertiserDailyStatisticId);
}
