/*
 * Serializable bean for one deposit: holder, invoice number, payer transaction number, currency,
 * amount, a payment type code, a status string and the creation and arrival dates. DepositJobsTest
 * fills accountId with the holder number and uses statuses such as Completed and Pending. It
 * expects type codes such as 01, 03, 03R, 08 and 10 to lead to different charges and history
 * action types.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 充值交易
 *
 */
public class PaymentDepositTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** 用户账号ID */
	private Long accountId;
	/** 发票号 */
	private String invoiceid;
	/** 支付方交易号 */
	private String txn_id;
	/** 充值币种 */
	private String paymentcurrency;
	/** 充值金额 */
	private BigDecimal paymentamount;
	/** 充值方式 */
	private String payment_type;
	/** 充值状态 */
	private String payment_status;
	/** 创建时间 */
	private Date creationdate;
	/** 到账时间 */
	private Date payment_date;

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

	/**
	 * The accessors keep the underscored field names, so the bean properties are literally txn_id,
	 * payment_type, payment_status and payment_date.
	 */
	public String getTxn_id() {
		return txn_id;
	}

	public void setTxn_id(String txn_id) {
		this.txn_id = txn_id;
	}

	public String getPaymentcurrency() {
		return paymentcurrency;
	}

	public void setPaymentcurrency(String paymentcurrency) {
		this.paymentcurrency = paymentcurrency;
	}

	public BigDecimal getPaymentamount() {
		return paymentamount;
	}

	public void setPaymentamount(BigDecimal paymentamount) {
		this.paymentamount = paymentamount;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}

	public String getPayment_status() {
		return payment_status;
	}

	public void setPayment_status(String payment_status) {
		this.payment_status = payment_status;
	}

	public Date getCreationdate() {
		return creationdate;
	}

	public void setCreationdate(Date creationdate) {
		this.creationdate = creationdate;
	}

	public Date getPayment_date() {
		return payment_date;
	}

	public void setPayment_date(Date payment_date) {
		this.payment_date = payment_date;
	}
}
