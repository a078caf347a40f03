/*
 * Serializable bean for a money account: holder id, currency, available balance and locked amount,
 * each null until set. PaymentExample sets all but id before saving, and afterwards reads the id
 * back for the transaction calls.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 资金账户
 *
 */
public class PaymentAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** 用户账号ID */
	private Long accountHolder;
	/** 币种 */
	private String currency;
	/** 可用余额 */
	private BigDecimal balance;
	/** 锁定金额 */
	private BigDecimal lockMoney;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAccountHolder() {
		return accountHolder;
	}

	public void setAccountHolder(Long accountHolder) {
		this.accountHolder = accountHolder;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public BigDecimal getLockMoney() {
		return lockMoney;
	}

	public void setLockMoney(BigDecimal lockMoney) {
		this.lockMoney = lockMoney;
	}
}
