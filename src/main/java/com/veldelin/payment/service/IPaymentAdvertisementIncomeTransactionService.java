/*
 * Looks up one advertisement income transaction by the id of a daily ad-income record.
 */
package com.veldelin.payment.service;

import com.veldelin.payment.pojo.PaymentAdvertisementIncomeTransaction;

public interface IPaymentAdvertisementIncomeTransactionService {

	public PaymentAdvertisementIncomeTransaction getPaymentAdvertisementIncomeTransactionByAdAccountDailyAdIncomeId(long adAccountDailyAdIncomeId);
}
