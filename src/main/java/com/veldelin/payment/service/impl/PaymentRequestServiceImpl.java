/*
 * Fetches a payment request by payment id and type. It passes the caller's connection and lock
 * flag straight to the DAO, so the caller owns that connection and any transaction on it.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.IPaymentRequestDAO;
import com.veldelin.payment.pojo.PaymentRequest;
import com.veldelin.payment.service.IPaymentRequestService;

import java.sql.Connection;

public class PaymentRequestServiceImpl implements IPaymentRequestService {
	
	private IPaymentRequestDAO paymentRequestDao;
	
	public void setPaymentRequestDao(IPaymentRequestDAO paymentRequestDao) {
		this.paymentRequestDao = paymentRequestDao;
	}

	@Override
	public PaymentRequest getPaymentRequestByPaymentIdAndPaymentType(String paymentId, String paymentType, Connection conn, boolean isLock) {
		return paymentRequestDao.getPaymentRequestByPaymentIdAndPaymentType(paymentId, paymentType, conn, isLock);
	}
}
