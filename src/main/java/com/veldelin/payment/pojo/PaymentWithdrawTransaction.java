/*
 * Serializable bean for a withdrawal holding only its own id and the holder's account id, both
 * null until set.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;

/**
 * 提现交易
 *
 */
public class PaymentWithdrawTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** 用户账号ID */
	private Long accountId;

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
}
