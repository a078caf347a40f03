/*
 * Declares data access for PaymentRequest records: delete, save-or-update, a read by numeric
 * request id, and a read by a payment id string plus payment type, all on the caller's
 * java.sql.Connection.
 */
package com.veldelin.payment.dao;

import com.veldelin.payment.pojo.PaymentRequest;

import java.sql.Connection;

public interface IPaymentRequestDAO {
	public void deletePaymentRequest(PaymentRequest request,Connection connection);

	public void saveOrUpdatePaymentRequest(PaymentRequest request,Connection connection);
	
	public PaymentRequest getPaymentRequestById(long requestId, Connection connection);
	
	public PaymentRequest getPaymentRequestById(long requestId, Connection connection, boolean updateAware);
	/**
	 * Only the form taking updateAware exists for this composite lookup, and both of its keys are
	 * Strings.
	 */
	public PaymentRequest getPaymentRequestByPaymentIdAndPaymentType(String paymentId,String paymentType ,  Connection connection, boolean updateAware);

}
