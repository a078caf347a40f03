/*
 * Serializable bean for a transfer that carries only its id, null until set.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;

/**
 * 转账交易
 *
 */
public class PaymentTransferAccountTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
