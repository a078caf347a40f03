/*
 * Serializable bean for one buyer-to-seller payment. It records both accounts, the price, coupon,
 * exchange rate and fee, handling-charge rates and amount, each side's currency and actual amount,
 * any refund, start and finish times, a status and a payment source. The four int constants are
 * the status codes for the Integer enabled field, which the bean never checks. Rates are Float
 * while money is BigDecimal, so code combining them has to convert, as BigDecimalUtil.multiply
 * does.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 支付交易
 *
 */
public class PaymentTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 交易状态：有效、无效、已退款、部分退款 */
	public static final int TRANSACTION_ENABLED = 1;
	/**
	 * Codes are compared by equality: 0 is disabled, 1 valid, 2 and 3 the refund states, and their
	 * numeric order is not a lifecycle order.
	 */
	public static final int TRANSACTION_DISABLED = 0;
	public static final int TRANSACTION_REFUNDED = 2;
	public static final int TRANSACTION_PART_REFUNDED = 3;

	private Long id;
	/** 交易类型 */
	private String actiontype;
	/** 买方资金账户ID */
	private Long fromaccount;
	/** 卖方资金账户ID */
	private Long toaccount;
	/** 交易金额 */
	private BigDecimal amount;
	/** 优惠券 */
	private BigDecimal coupon;
	/** 汇率 */
	private Float exchangerate;
	/** 换汇费 */
	private BigDecimal exchangefee;
	/** 手续费率 */
	private Float handlingchargerate;
	/** 退手续费率 */
	private Float repayhandlingchargerate;
	/** 手续费 */
	private BigDecimal handlingcharge;
	/** 买方币种 */
	private String buyercurrency;
	/** 卖方币种 */
	private String sellercurrency;
	/** 买方实付金额 */
	private BigDecimal buyerActualAmount;
	/** 卖方实收金额 */
	private BigDecimal sellerActualAmount;
	/** 退款金额 */
	private BigDecimal refund;
	/** 交易时间 */
	private Date actiontime;
	/** 交易结束时间 */
	private Date finishTime;
	/** 交易状态 */
	private Integer enabled;
	/** 付款方式 */
	private String paymentSource;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getActiontype() {
		return actiontype;
	}

	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}

	public Long getFromaccount() {
		return fromaccount;
	}

	public void setFromaccount(Long fromaccount) {
		this.fromaccount = fromaccount;
	}

	public Long getToaccount() {
		return toaccount;
	}

	public void setToaccount(Long toaccount) {
		this.toaccount = toaccount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getCoupon() {
		return coupon;
	}

	public void setCoupon(BigDecimal coupon) {
		this.coupon = coupon;
	}

	public Float getExchangerate() {
		return exchangerate;
	}

	public void setExchangerate(Float exchangerate) {
		this.exchangerate = exchangerate;
	}

	public BigDecimal getExchangefee() {
		return exchangefee;
	}

	public void setExchangefee(BigDecimal exchangefee) {
		this.exchangefee = exchangefee;
	}

	public Float getHandlingchargerate() {
		return handlingchargerate;
	}

	public void setHandlingchargerate(Float handlingchargerate) {
		this.handlingchargerate = handlingchargerate;
	}

	public Float getRepayhandlingchargerate() {
		return repayhandlingchargerate;
	}

	public void setRepayhandlingchargerate(Float repayhandlingchargerate) {
		this.repayhandlingchargerate = repayhandlingchargerate;
	}

	public BigDecimal getHandlingcharge() {
		return handlingcharge;
	}

	public void setHandlingcharge(BigDecimal handlingcharge) {
		this.handlingcharge = handlingcharge;
	}

	public String getBuyercurrency() {
		return buyercurrency;
	}

	public void setBuyercurrency(String buyercurrency) {
		this.buyercurrency = buyercurrency;
	}

	public String getSellercurrency() {
		return sellercurrency;
	}

	public void setSellercurrency(String sellercurrency) {
		this.sellercurrency = sellercurrency;
	}

	/**
	 * Stored separately. Nothing here derives buyerActualAmount or sellerActualAmount from amount,
	 * coupon, exchangerate or handlingcharge, so callers must set all of them consistently.
	 */
	public BigDecimal getBuyerActualAmount() {
		return buyerActualAmount;
	}

	public void setBuyerActualAmount(BigDecimal buyerActualAmount) {
		this.buyerActualAmount = buyerActualAmount;
	}

	public BigDecimal getSellerActualAmount() {
		return sellerActualAmount;
	}

	public void setSellerActualAmount(BigDecimal sellerActualAmount) {
		this.sellerActualAmount = sellerActualAmount;
	}

	/**
	 * Null until set. The bean does not tie this value to the refunded and part-refunded status
	 * codes.
	 */
	public BigDecimal getRefund() {
		return refund;
	}

	public void setRefund(BigDecimal refund) {
		this.refund = refund;
	}

	public Date getActiontime() {
		return actiontime;
	}

	public void setActiontime(Date actiontime) {
		this.actiontime = actiontime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * Returns the stored Integer, which may be null. Comparing it with an int constant through ==
	 * unboxes it and throws NullPointerException when unset.
	 */
	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public String getPaymentSource() {
		return paymentSource;
	}

	public void setPaymentSource(String paymentSource) {
		this.paymentSource = paymentSource;
	}
}
