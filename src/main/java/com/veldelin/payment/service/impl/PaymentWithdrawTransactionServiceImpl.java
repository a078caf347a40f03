/*
 * Implements IPaymentWithdrawTransactionService while declaring no members of its own.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.service.IPaymentWithdrawTransactionService;

public class PaymentWithdrawTransactionServiceImpl implements
		IPaymentWithdrawTransactionService {
}
