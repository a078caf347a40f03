/*
 * Serializable bean tying an account to a PayPal payment through two identifiers: the invoice
 * number and PayPal's own transaction number. Each field stays null until set.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;

/**
 * PayPal交易
 *
 */
public class PaymentPaypalTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** 用户账号ID */
	private Long accountId;
	/** 发票号 */
	private String invoiceid;
	/** PayPal交易号 */
	private String txn_id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getInvoiceid() {
		return invoiceid;
	}

	public void setInvoiceid(String invoiceid) {
		this.invoiceid = invoiceid;
	}

	public String getTxn_id() {
		return txn_id;
	}

	public void setTxn_id(String txn_id) {
		this.txn_id = txn_id;
	}
}
