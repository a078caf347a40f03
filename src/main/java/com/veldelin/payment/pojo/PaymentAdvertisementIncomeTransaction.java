/*
 * Serializable bean for advertising income credited to an account: the receiving account id,
 * amount, currency, the id of the daily income record it comes from, the action time and an
 * Integer validity flag. It holds data only, and no field has a default, so enabled and actionTime
 * stay null unless a caller sets them.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 广告收入交易
 *
 */
public class PaymentAdvertisementIncomeTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** 收款资金账户ID */
	private Long toAccount;
	/** 金额 */
	private BigDecimal amount;
	/** 币种 */
	private String currency;
	/** 每日广告收入ID */
	private Long adAccountDailyAdIncomeId;
	/** 交易时间 */
	private Date actionTime;
	/** 有效性 */
	private Integer enabled;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getToAccount() {
		return toAccount;
	}

	public void setToAccount(Long toAccount) {
		this.toAccount = toAccount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * The daily income record is linked by id only; no object reference is held.
	 */
	public Long getAdAccountDailyAdIncomeId() {
		return adAccountDailyAdIncomeId;
	}

	public void setAdAccountDailyAdIncomeId(Long adAccountDailyAdIncomeId) {
		this.adAccountDailyAdIncomeId = adAccountDailyAdIncomeId;
	}

	public Date getActionTime() {
		return actionTime;
	}

	public void setActionTime(Date actionTime) {
		this.actionTime = actionTime;
	}

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}
}
