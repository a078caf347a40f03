/*
 * Serializable bean for a settlement charged to an advertiser: the paying account id, amount,
 * currency, the id of the advertiser's daily statistic it settles, the action time and an Integer
 * validity flag. It holds data only, and every field, enabled included, is null until a caller
 * sets it.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 广告主结算交易
 *
 */
public class PaymentAdvertiserPayoutTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** 付款资金账户ID */
	private Long fromAccount;
	/** 金额 */
	private BigDecimal amount;
	/** 币种 */
	private String currency;
	/** 广告主每日统计ID */
	private Long adAdvertiserDailyStatisticId;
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

	public Long getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(Long fromAccount) {
		this.fromAccount = fromAccount;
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
	 * The statistic is linked by id only, so the bean does not check that the record exists.
	 */
	public Long getAdAdvertiserDailyStatisticId() {
		return adAdvertiserDailyStatisticId;
	}

	public void setAdAdvertiserDailyStatisticId(Long adAdvertiserDailyStatisticId) {
		this.adAdvertiserDailyStatisticId = adAdvertiserDailyStatisticId;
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
