package com.veldelin.payment.service;

import com.veldelin.payment.pojo.PaymentRequest;

import java.sql.Connection;

/**
 * Unlike the CoreTransaction-based services, this method takes a JDBC Connection and an autoCommit
 * flag supplied by the caller.
 */
public interface IPaymentRequestService {

	/**
	 * <p>Description : 根据paymentId和paymentType获取paymentRequest</p>
	 * <p>@param paymentId
	 * <p>@param paymentType
	 * <p>@param connection
	 * <p>@param autoCommit
	 * <p>@return</p>
	 */
	public PaymentRequest getPaymentRequestByPaymentIdAndPaymentType(String paymentId, String paymentType, Connection connection, boolean autoCommit);

}
