/*
 * Serializable bean for an invitation bonus credited to an account: the base amount, a Float rate,
 * the resulting bonus, the currency and the execution time. The bonus is stored as given and not
 * computed here, so nothing keeps it equal to amount times bonusRate. Every field is null until
 * set.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 邀请红包交易
 *
 */
public class PaymentInviteBonusTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** 用户账号ID */
	private Long accountId;
	/** 交易金额 */
	private BigDecimal amount;
	/** 红包比例 */
	private Float bonusRate;
	/** 红包金额 */
	private BigDecimal bonus;
	/** 币种 */
	private String currency;
	/** 执行时间 */
	private Date excuteTime;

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

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Float getBonusRate() {
		return bonusRate;
	}

	public void setBonusRate(Float bonusRate) {
		this.bonusRate = bonusRate;
	}

	public BigDecimal getBonus() {
		return bonus;
	}

	public void setBonus(BigDecimal bonus) {
		this.bonus = bonus;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Date getExcuteTime() {
		return excuteTime;
	}

	public void setExcuteTime(Date excuteTime) {
		this.excuteTime = excuteTime;
	}
}
