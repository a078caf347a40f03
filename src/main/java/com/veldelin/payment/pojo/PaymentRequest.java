/*
 * Serializable bean for a queued payment request: a string payment id and type, a status, and
 * creation and finish times. The status is a free string; nothing here limits it to the listed
 * values or sets dateFinish when the status changes.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * 付款请求
 *
 */
public class PaymentRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** 付款ID */
	private String paymentId;
	/** 付款类型 */
	private String paymentType;
	/** 状态：todo、done */
	private String status;
	/** 创建时间 */
	private Date dateCreate;
	/** 完成时间 */
	private Date dateFinish;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getDateCreate() {
		return dateCreate;
	}

	public void setDateCreate(Date dateCreate) {
		this.dateCreate = dateCreate;
	}

	public Date getDateFinish() {
		return dateFinish;
	}

	public void setDateFinish(Date dateFinish) {
		this.dateFinish = dateFinish;
	}
}
