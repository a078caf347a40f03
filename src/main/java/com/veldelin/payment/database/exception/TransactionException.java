/*
 * Carries a transaction failure together with the ServiceResult to report; the wrapped exception
 * and result sit in plain fields and are not passed to Exception, so getCause and getMessage stay
 * null and callers read both through the getters.
 */
package com.veldelin.payment.database.exception;

import com.veldelin.payment.service.impl.ServiceResult;

import java.io.Serializable;

public class TransactionException extends Exception implements Serializable{
	
	private Exception exception;//异常
	private ServiceResult serviceResult;//结果
	
	private static final long serialVersionUID = 1L;

	public TransactionException(){}
	
	public TransactionException(Exception exception){
		this.exception = exception;
	}
	
	public TransactionException(Exception exception,ServiceResult serviceResult){
		this.exception = exception;
		this.serviceResult = serviceResult;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public ServiceResult getServiceResult() {
		return serviceResult;
	}

	public void setServiceResult(ServiceResult serviceResult) {
		this.serviceResult = serviceResult;
	}

	@Override
	public void printStackTrace() {
		// Prints only the wrapped exception's trace, and nothing when none was set; this
		// exception's own stack trace is never printed.
		if(exception != null){
			exception.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
	}

}
