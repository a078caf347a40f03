/*
 * Serializable bean for an amount held against an account for one transaction. It pairs the holder
 * and transaction ids with the held sum and currency, the same sum after exchange and its
 * currency, client and server lock times, and an Integer validity flag. It has no logic: every
 * field starts null, and the accessors read or replace it directly.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 锁定金额
 *
 */
public class LockedPaymentMoney implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * When this is null, JdbcCommonDaoSupport.saveOrUpdate inserts the record and writes the
	 * generated key back here, provided ORMUtil holds a mapping for this class.
	 */
	private Long id;
	/** 用户账号ID */
	private Long accountHolderId;
	/** 交易ID */
	private Long transactionId;
	/** 锁定金额 */
	private BigDecimal balance;
	/** 锁定金额币种 */
	private String currency;
	/** 按汇率换算后的金额 */
	private BigDecimal exchangedBalance;
	/** 换算后币种 */
	private String exchangedCurrency;
	/** 客户端锁定时间 */
	private Date lockDateOnClient;
	/** 服务器锁定时间 */
	private Date lockDateOnServer;
	/** 有效性 */
	private Integer enabled;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAccountHolderId() {
		return accountHolderId;
	}

	public void setAccountHolderId(Long accountHolderId) {
		this.accountHolderId = accountHolderId;
	}

	public Long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(Long transactionId) {
		this.transactionId = transactionId;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	/**
	 * Stored exactly as given, with no scale or rounding applied. BigDecimal.equals therefore
	 * treats 100 and 100.00 as different values, while compareTo treats them as equal.
	 */
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BigDecimal getExchangedBalance() {
		return exchangedBalance;
	}

	public void setExchangedBalance(BigDecimal exchangedBalance) {
		this.exchangedBalance = exchangedBalance;
	}

	public String getExchangedCurrency() {
		return exchangedCurrency;
	}

	public void setExchangedCurrency(String exchangedCurrency) {
		this.exchangedCurrency = exchangedCurrency;
	}

	public Date getLockDateOnClient() {
		return lockDateOnClient;
	}

	public void setLockDateOnClient(Date lockDateOnClient) {
		this.lockDateOnClient = lockDateOnClient;
	}

	public Date getLockDateOnServer() {
		return lockDateOnServer;
	}

	public void setLockDateOnServer(Date lockDateOnServer) {
		this.lockDateOnServer = lockDateOnServer;
	}

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}
}
