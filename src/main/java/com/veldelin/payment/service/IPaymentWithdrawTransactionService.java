package com.veldelin.payment.service;

/**
 * <p>Title :提现记录</p>
 */
public interface IPaymentWithdrawTransactionService {
}
