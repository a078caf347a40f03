/*
 * Records one distribution commission entry as a serializable bean: the account that earned it,
 * the trade transaction it came from, the commission kind, the share rate, the handling-charge
 * rate and the action time. Nothing is computed. equals and hashCode are not overridden, so two
 * instances are equal only when they are the same object.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户分销提成流水
 *
 */
public class PaymentShareCommisionTransaction implements Serializable {

	/**
	 * Fixed at 1L, so older serialized entries still load after fields are added, with the new
	 * fields left null.
	 */
	private static final long serialVersionUID = 1L;
	
	private Long id;
	/** 账户ID*/
	private Long accountId;
	/** 分销交易流水ID**/
	private Long tradeTransactionId;
	/** 分享提成类型*/
	private String toType;
	/** 分销提成率**/
	private Float shareRate;
	/**实际手续费率**/
	private Float veldelinHandlingChargeRate;
	/**交易时间**/
	private Date actiontime;
	
	/**
	 * Leaves every field null, so values arrive only through the setters.
	 */
	public PaymentShareCommisionTransaction(){}
	
	/**
	 * Leaves toType and actiontime null, unlike the seven-argument constructor below, so callers
	 * using this form must set those two afterwards if they need them.
	 */
	public PaymentShareCommisionTransaction(Long id, Long accountId,
			Long tradeTransactionId, Float shareRate,
			Float veldelinHandlingChargeRate) {
		this.id = id;
		this.accountId = accountId;
		this.tradeTransactionId = tradeTransactionId;
		this.shareRate = shareRate;
		this.veldelinHandlingChargeRate = veldelinHandlingChargeRate;
	}

	/**
	 * Sets all seven fields, taking the arguments in the same order as the field declarations.
	 */
	public PaymentShareCommisionTransaction(Long id, Long accountId,
			Long tradeTransactionId, String toType, Float shareRate,Float veldelinHandlingChargeRate,Date actiontime) {
		this.id = id;
		this.accountId = accountId;
		this.tradeTransactionId = tradeTransactionId;
		this.toType = toType;
		this.shareRate = shareRate;
		this.actiontime = actiontime;
		this.veldelinHandlingChargeRate = veldelinHandlingChargeRate;
	}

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
	public Long getTradeTransactionId() {
		return tradeTransactionId;
	}
	public void setTradeTransactionId(Long tradeTransactionId) {
		this.tradeTransactionId = tradeTransactionId;
	}
	public String getToType() {
		return toType;
	}
	public void setToType(String toType) {
		this.toType = toType;
	}
	public Float getShareRate() {
		return shareRate;
	}
	public void setShareRate(Float shareRate) {
		this.shareRate = shareRate;
	}

	public Float getVeldelinHandlingChargeRate() {
		return veldelinHandlingChargeRate;
	}

	public void setVeldelinHandlingChargeRate(Float veldelinHandlingChargeRate) {
		this.veldelinHandlingChargeRate = veldelinHandlingChargeRate;
	}

	public Date getActiontime() {
		return actiontime;
	}

	public void setActiontime(Date actiontime) {
		this.actiontime = actiontime;
	}
	
}
