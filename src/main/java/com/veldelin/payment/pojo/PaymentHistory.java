/*
 * Holds one ledger entry of an account's payment flow as a plain serializable bean. It records the
 * amount and coupon, the paying and receiving accounts, the rates and fees, the buyer and seller
 * currencies, the balances before and after, the status, the timestamps and a pointer to the typed
 * transaction record the entry belongs to. The class computes nothing, and every value stays
 * exactly as the caller sets it. The string constants are the codes callers put into actiontype,
 * status and transactiontype. Equality and hashing depend on id alone, so two entries with the
 * same id match whatever their other fields hold.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Action sub-codes extend their parent code as a prefix: "0101" under "01", "051" to "057" under
 * "05", "05301" under "053", "061" to "069" under "06", "091" to "094" under "09" and "1201" to
 * "1203" under "12". Codes are compared as whole strings, so "05" and "051" are distinct values,
 * and only a prefix test groups a sub-code with its parent.
 */
public class PaymentHistory implements Serializable {

	//交易项目类型
	/**充值*/
	public static final String ACTIONTYPE_ADDFUNDS = "01";
	/**充值：充值卡 */
	public static final String ACTIONTYPE_ADDFUNDS_BY_PAYMENTCARD = "0101";		
	/**提现*/
	public static final String ACTIONTYPE_CASHWITHDRAW = "02";
	/**转入配资账户*/
	public static final String ACTIONTYPE_CASHTRANSFERIN = "03";
	/**转出配资账户*/
	public static final String ACTIONTYPE_CASHTRANSFEROUT = "04";
	/**销售*/
	public static final String ACTIONTYPE_TRADE_BUY = "05";
	/**销售：直播课程*/
	public static final String ACTIONTYPE_TRADE_BUY_LIVESESSION = "051";
	/**销售：最受欢迎*/
	public static final String ACTIONTYPE_TRADE_BUY_MOSTWANTED = "052";
	/**销售：录播课程*/
	public static final String ACTIONTYPE_TRADE_BUY_COURSE = "053";
	/**销售：录播课程 拼团购买*/
	public static final String ACTIONTYPE_TRADE_BUY_COURSE_GROUPON = "05301";
	/**销售：项目*/
	public static final String ACTIONTYPE_TRADE_BUY_PROJECT = "054";
	/**销售：精品课程*/
	public static final String ACTIONTYPE_TRADE_BUY_SUPERIOR_COURSE = "055";
	/**销售：直播服务（专购课）*/
	public static final String ACTIONTYPE_TRADE_BUY_LIVE_SERVICE = "056";
	/**销售：试卷*/
	public static final String ACTIONTYPE_TRADE_BUY_EXAM_PAPER = "057";
	
	/**收入*/
	public static final String ACTIONTYPE_TRADE_SELL = "06";
	/**收入：直播课程*/
	public static final String ACTIONTYPE_TRADE_SELL_LIVESESSION = "061";
	/**收入：最受欢迎*/
	public static final String ACTIONTYPE_TRADE_SELL_MOSTWANTED = "062";
	/**收入：录播课程*/
	public static final String ACTIONTYPE_TRADE_SELL_COURSE = "063";
	/**收入：录播课程 拼团购买*/
	public static final String ACTIONTYPE_TRADE_SELL_COURSE_GROUPON = "06301";
	/**收入：项目*/
	public static final String ACTIONTYPE_TRADE_SELL_PROJECT = "064";
	/**收入：精品课程*/
	public static final String ACTIONTYPE_TRADE_SELL_SUPERIOR_COURSE = "065";
	/**收入：直播服务（专购课）*/
	public static final String ACTIONTYPE_TRADE_SELL_LIVE_SERVICE = "066";
	/**收入：试卷*/
	public static final String ACTIONTYPE_TRADE_SELL_EXAM_PAPER = "067";
	
	//agency pay out account action type
	/**机构代理收益提现**/
	public static final String ACTIONTYPE_COURSE_AGENCY_PAYOUT = "068";
	/**课程代理收入**/
	public static final String ACTIONTYPE_COURSE_AGENCY_INCOME = "069";
	
	/**提现*/
	public static final String ACTIONTYPE_ORDERWITHDRAW = "07";
	
	/**手机机构认证**/
	public static final String ACTIONTYPE_ORGAUTHORIZATION = "08";
	/**分享提成 */
	public static final String ACTIONTYPE_SHARE_COMMISION = "09";
	/**分享提成：代理*/
	public static final String ACTIONTYPE_SHARE_COMMISION_AGENCY = "092";
	/**分享提成：邀请*/
	public static final String ACTIONTYPE_SHARE_COMMISION_INVITE = "091";
	/**分享提成：客服*/
	public static final String ACTIONTYPE_SHARE_COMMISION_CUSTOMERSERVICE = "093"; 
	/**分享提成：销售*/
	public static final String ACTIONTYPE_SHARE_COMMISION_SALES = "094"; 
	
	/**退提现手续费*/
	public static final String ACTIONTYPE_REPAYHANDLINGCHARGE = "10";
	
	/**时间管家认证（直播按钮授权）*/
	public static final String ACTIONTYPE_ASCLICK_AUTHORIZATION ="11";
	
	/**充值卡扣除手续费**/
	public static final String ACTIONTYPE_PAYMENTCARD_HANDLINGCHARGE = "12";
	
	/**充值卡充值钱**/
	public static final String ACTIONTYPE_PAYMENTCARD_MONEY_HANDLINGCHARGE = "1201";
	/**充值卡支付课程**/
	public static final String ACTIONTYPE_PAYMENTCARD_COURSE_HANDLINGCHARGE = "1202";
	/**充值卡支付错过课**/
	public static final String ACTIONTYPE_PAYMENTCARD_MISSEDCOURSE_HANDLINGCHARGE = "1203";
	
	/**广告收入 */
	public static final String ACTIONTYPE_ADVERTISEMENT_INCOME = "13";
	
	/**广告主支付*/
	public static final String ACTIONTYPE_ADVERTISER_PAYOUT = "14";	
	
	/**退款*/
	public static final String ACTIONTYPE_REFUNDED = "15";
	
	/**配资账户转余额*/
	public static final String ACTIONTYPE_AS_TRANSFER_BALANCE = "16";
	
	/**直播服务授权（Live service account and withdraw）*/
	public static final String ACTIONTYPE_LIVE_SERVICE_AUTHORIZATION ="17";
	
	/**
	 * Top-level and sub-codes share one namespace of strings. An entry carries nothing but this
	 * string to tell its kind, so a new code must not reuse any string already listed here.
	 */
	public static final String ACTIONTYPE_ORGANNUAL = "18";
	
	/**充值卡充值听课券**/
	public static final String ACTIONTYPE_PAYMENTCARD_AUDITION = "19";
	
	/**其他*/
	public static final String ACTIONTYPE_OTHER = "99";
	
	/** 交易项目状态*/
	/**交易锁住*/
	public static String STATUS_LOCKED = "locked";
	/**交易完成*/
	public static String STATUS_COMPLETED = "completed";
	/**交易退款*/
	public static String STATUS_REFUNDED = "refunded";
	/**部分成功*/
	public static String STATUS_PART_COMPLETED = "partCompleted";
	/**部分退款*/
	public static String STATUS_PART_REFUNDED = "partRefunded";
	
	/** 交易关联的交易项目类型*/
	public static String TRANSACTIONTYPE_TRANSACTION = "transaction";
	/**
	 * The transactiontype field takes one of these names, and transactionid holds the id of a
	 * record of that kind, so together the pair locates the source of the entry. For example,
	 * transactiontype "paymentWithDrawTransaction" with transactionid 42 points at record 42 of
	 * that kind.
	 */
	public static String TRANSACTIONTYPE_DEPOSIT = "paymentDepositTransaction";
	public static String TRANSACTIONTYPE_WITHDRAW = "paymentWithDrawTransaction";
	public static String TRANSACTIONTYPE_INVITE_BONUS = "paymentInviteBonusTransaction";
	/**
	 * This value equals the class name PaymentShareCommisionTransaction with a lower-case first
	 * letter.
	 */
	public static String TRANSACTIONTYPE_SHARE_COMMISION = "paymentShareCommisionTransaction";
	public static String TRANSACTIONTYPE_ADVERTISEMENT_INCOME ="paymentAdvertisementIncomeTransaction";
	public static String TRANSACTIONTYPE_ADVERTISER_PAYOUT = "paymentAdvertiserPayoutTransaction";
		
	/**
	 * Kept at 1L, so adding or removing fields does not by itself stop older serialized entries
	 * from loading. Java serialization leaves fields missing from the stream null and skips stream
	 * fields the class no longer has.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This is the only field that equals and hashCode read, so every other field may change
	 * without altering an entry's identity.
	 */
	private Long id;
	/** 流水ID*/
	private String flowid;	
	/** 交易类型 */
	private String actiontype;
	/** 交易金额 */
	private BigDecimal amount;
	/** 优惠券			*/
	private BigDecimal coupon;
	/** 账户ID */
	private Long account;
	/** 交易发起方ID*/
	private Long fromaccount;
	/** 交易径接受方ID*/
	private Long toaccount;
	/** 基准汇率（暂时与实际交易时用的汇率相同） */
	private Float standexchangerate;
	/** 汇率（以u8提供的汇率为准，在转账时确定，不同交易用不同汇率） */
	private Float exchangerate;
	/** 手续费率（不同交易用不同的费率）=以u8提供的实际手续费率为准，在转账时确定  */
	private Float handlingchargerate;
	/**换汇费	*/
	private BigDecimal exchangefee;
	/** 手续费  = 手续费率* 交易金额*/
	private BigDecimal handlingcharge;
	/** 浮动手续费+amount   */
	private BigDecimal sellerActualAmount;
	/** 浮动手续费+amount   */
	private BigDecimal buyerActualAmount;
	/** 卖方原始币种 */
	private String sellercurrency;
	/** 买方原始币种 */
	private String buyercurrency;
	/** 交易货币（以交易发起方账户货币标准为准） */
	private String currency;
	/** 交易前余额 */
	private BigDecimal balance_before;
	/** 交易冻结金额前金额 */
	private BigDecimal lockMoneyBefore;
	/** 交易后余额 */
	private BigDecimal balance;
	/** 交易时间（发起时间） */
	private Date actiontime;
	/** 交易状态 */
	private String status;

	
	/**交易关联的交易项目类型 */
	private String transactiontype;
	/** 交易关联的交易项目ID */
	private Long transactionid;
	/** 备注 */
	private String remark;
	/** 有效性 */
	private Integer enabled;
	
	/** 
	 * 支付流水的付款方式，在线付款为1，余额为0，混合为2.如果付款方式为混合，则需要产生两条流水，一条为在线流水，一条为余额支付流水，否则需要要单条
	 */
	private String paymentSource;
	
	/** 
	 * 支持结束时间
	 */
	private Date finishTime;
	
	/**
	 * Set independently of amount and status. Nothing here keeps refund at or below amount, or
	 * ties a nonzero refund to STATUS_REFUNDED or STATUS_PART_REFUNDED.
	 */
	private BigDecimal refund;
	
	/**
	 * A third timestamp beside actiontime and finishTime. None of the three gets a default here,
	 * so each stays null until set.
	 */
	private Date createTime;

	public BigDecimal getRefund() {
		return refund;
	}

	public void setRefund(BigDecimal refund) {
		this.refund = refund;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Changing id changes hashCode, so an entry must not get a new id while it sits in a HashSet
	 * or serves as a HashMap key; lookups would then search the wrong bucket and miss it.
	 */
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

	/**
	 * Rates are Float while money fields are BigDecimal, so a rate such as 0.006f is only a binary
	 * approximation of 0.006, and any product with amount inherits that error.
	 */
	public Float getExchangerate() {
		return exchangerate;
	}

	public void setExchangerate(Float exchangerate) {
		this.exchangerate = exchangerate;
	}

	public Float getStandexchangerate() {
		return standexchangerate;
	}

	public void setStandexchangerate(Float standexchangerate) {
		this.standexchangerate = standexchangerate;
	}

	public Float getHandlingchargerate() {
		return handlingchargerate;
	}

	public void setHandlingchargerate(Float handlingchargerate) {
		this.handlingchargerate = handlingchargerate;
	}

	
	public String getSellercurrency() {
		return sellercurrency;
	}

	public void setSellercurrency(String sellercurrency) {
		this.sellercurrency = sellercurrency;
	}

	public String getBuyercurrency() {
		return buyercurrency;
	}

	public void setBuyercurrency(String buyercurrency) {
		this.buyercurrency = buyercurrency;
	}

	public Date getActiontime() {
		return actiontime;
	}

	public void setActiontime(Date actiontime) {
		this.actiontime = actiontime;
	}

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public Long getAccount() {
		return account;
	}

	public void setAccount(Long account) {
		this.account = account;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTransactiontype() {
		return transactiontype;
	}

	public void setTransactiontype(String transactiontype) {
		this.transactiontype = transactiontype;
	}

	public Long getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(Long transactionid) {
		this.transactionid = transactionid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public BigDecimal getExchangefee() {
		return exchangefee;
	}

	public void setExchangefee(BigDecimal exchangefee) {
		this.exchangefee = exchangefee;
	}

	public BigDecimal getHandlingcharge() {
		return handlingcharge;
	}

	/**
	 * Stores the fee as given; it is not recomputed from handlingchargerate and amount. For a rate
	 * of 0.006 and an amount of 100, the caller must set 0.6 itself and set it again if either
	 * input changes.
	 */
	public void setHandlingcharge(BigDecimal handlingcharge) {
		this.handlingcharge = handlingcharge;
	}

	public BigDecimal getSellerActualAmount() {
		return sellerActualAmount;
	}

	public void setSellerActualAmount(BigDecimal sellerActualAmount) {
		this.sellerActualAmount = sellerActualAmount;
	}

	public BigDecimal getBuyerActualAmount() {
		return buyerActualAmount;
	}

	public void setBuyerActualAmount(BigDecimal buyerActualAmount) {
		this.buyerActualAmount = buyerActualAmount;
	}

	public BigDecimal getBalance_before() {
		return balance_before;
	}

	public void setBalance_before(BigDecimal balance_before) {
		this.balance_before = balance_before;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	/**
	 * balance and balance_before are stored independently, and no check links them to amount. If a
	 * caller debits 30 from 100, it has to write 70 here itself.
	 */
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
	
	/**
	 * Follows the 31 * result pattern over id only. An id of 5 gives 31 * 1 + 5 = 36, and a null
	 * id gives 31, which agrees with equals treating two null ids as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a
		// PaymentHistory, even with the same id.
		if (getClass() != obj.getClass()) {
			return false;
		}
		PaymentHistory other = (PaymentHistory) obj;
		// Two entries that both have a null id compare equal, so entries not yet given an id
		// collapse into one inside a hash set.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public String getPaymentSource() {
		return paymentSource;
	}

	public void setPaymentSource(String paymentSource) {
		this.paymentSource = paymentSource;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public BigDecimal getLockMoneyBefore() {
		return lockMoneyBefore;
	}

	public void setLockMoneyBefore(BigDecimal lockMoneyBefore) {
		this.lockMoneyBefore = lockMoneyBefore;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	
	
}
