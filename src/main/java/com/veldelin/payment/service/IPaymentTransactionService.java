package com.veldelin.payment.service;

import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.pojo.PaymentInviteBonusTransaction;
import com.veldelin.payment.pojo.PaymentShareCommisionTransaction;
import com.veldelin.payment.service.impl.ServiceResult;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * <p>Title :支付交易服务</p>
 */
public interface IPaymentTransactionService
{

  /**
   * <p>Description :根据转账类型、付款人、收款人账号发起转账交易</p>
   * <p>@param transactionType
   * <p>@param buyerUserAccount
   * <p>@param sellerUserAccount
   * <p>@param amount
   * <p>@param buyerAmount
   * <p>@param sellerAmount
   * <p>@param buyerRate
   * <p>@param sellerRate
   * <p>@param platformRate
   * <p>@param paymentTransactionRemark
   * <p>@return</p>
   * <p>@throws TransactionException</p>
   */
  public ServiceResult beginPaymentTransaction(String transactionType, long buyerUserAccount, long sellerUserAccount, BigDecimal amount,
          BigDecimal buyerAmount, BigDecimal sellerAmount, float buyerRate, float sellerRate, float platformRate, String paymentTransactionRemark)
          throws TransactionException;


  /**
   * Same as the overload above, but runs inside the given CoreTransaction. The rates are float
   * while the amounts are BigDecimal. A float rate is not exact: new BigDecimal(0.1f) is
   * 0.100000001490116119384765625. Take this into account whenever a rate is applied to an amount.
   */
  public ServiceResult beginPaymentTransaction(String transactionType, long buyerUserAccount, long sellerUserAccount, BigDecimal amount,
          BigDecimal buyerAmount, BigDecimal sellerAmount, float buyerRate, float sellerRate, float platformRate, String paymentTransactionRemark,
          CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :根据账号锁定金额</p>
   * <p>@param userAccount
   * <p>@param amount
   * <p>@return</p>
   */
  public ServiceResult lockMoney(long userAccount, BigDecimal amount) throws TransactionException;


  /**
   * Passing the transaction lets the lock be committed or rolled back together with the caller's
   * other steps. unLockMoney has no such overload and declares plain Exception.
   */
  public ServiceResult lockMoney(long userAccount, BigDecimal amount, CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :根据账号解锁金额</p>
   * <p>@param userAccount
   * <p>@return</p>
   */
  public ServiceResult unLockMoney(long userAccount) throws Exception;

  /**
   * <p>Description :获得帐号被锁定的金额</p>
   * <p>@param userAccount
   * <p>@return</p>
   */
  public ServiceResult getLockedMoney(long userAccount);

  /**
   * <p>Description :根据交易记录ID确认改交易</p>
   * <p>@param transactionId
   * <p>@return</p>
   */
  public ServiceResult confirmPaymentTransaction(long transactionId) throws TransactionException;


  /**
   * Confirms inside the caller's transaction instead of committing separately.
   */
  public ServiceResult confirmPaymentTransaction(long transactionId, CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :保存充值记录</p>
   * <p>@param paymentDepositTransaction
   * <p>@return</p>
   */
  public ServiceResult savePaymentDepositTransaction(PaymentDepositTransaction paymentDepositTransaction) throws Exception;

  /**
   * <p>Description :事务性的保存充值记录消息和资金账号</p>
   * <p>@param paymentDepositTransaction
   * <p>@param paymentAccount
   * <p>@return</p>
   */
  public ServiceResult savePaymentDepositTransactionAndPaymentaccount(PaymentDepositTransaction paymentDepositTransaction, PaymentAccount paymentAccount)
          throws TransactionException;


  /**
   * Saves the deposit record and the account in the caller's transaction, so both writes share its
   * commit or rollback.
   */
  public ServiceResult savePaymentDepositTransactionAndPaymentaccount(PaymentDepositTransaction paymentDepositTransaction, PaymentAccount paymentAccount,
          CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :充值金额到用户刷卡支付账号</p>
   * <p>@param currentPaymentAccount
   * <p>@param paymentCardPaymentAccount
   * <p>@param amount
   * <p>@param totalHandlingCharge
   * <p>@param percent
   * <p>@param pui</p>
   * <p>@return</p>
   */
  public ServiceResult addFundsByPaymentCard(PaymentAccount currentPaymentAccount, PaymentAccount paymentCardPaymentAccount, BigDecimal amount,
          BigDecimal totalHandlingCharge, Float percent, Long pui);

  /**
   * <p>Description :从用户刷卡支付帐号扣除充值时用户支付的手续费</p>
   * <p>@param paymentAccount
   * <p>@param chargeHandlingCharge
   * <p>@param proportion
   * <p>@param deductedReason </p>
   */
  public ServiceResult deductedHandlingChargeByPaymentCard(PaymentAccount paymentAccount, BigDecimal chargeHandlingCharge, Float proportion,
          String deductedReason) throws TransactionException;

  /**
   * <p>Description :根据发票ID获得充值交易记录</p>
   * <p>@param invoiceId
   * <p>@return</p>
   */
  public ServiceResult getPaymentDepositTransactionByInvoiceId(String invoiceId) throws TransactionException;

  /**
   * Runs the lookup in the same transaction as the caller's own writes.
   */
  public ServiceResult getPaymentDepositTransactionByInvoiceId(String invoiceId, CoreTransaction transaction) throws TransactionException;


  //查询充值记录	


  public ServiceResult getPaymentDepositTransactionByAccountId(int pageNo, int pageSize, Long userAccount);

  /**
   * Has no account or currency filter. Unlike the other list queries here, it declares plain
   * Exception.
   */
  public ServiceResult getPaymentDepositTransactions(int pageNo, int pageSize) throws Exception;


  /**
   * This save has no CoreTransaction overload.
   */
  public ServiceResult savePaymentShareCommisionTransaction(PaymentShareCommisionTransaction paymentShareCommisionTransaction) throws TransactionException;

  /**
   * <p>Description :获得交易历史</p>
   * <p>@param transactionType
   * <p>@param currency
   * <p>@param userAccount
   * <p>@param buyerAccount
   * <p>@param sellerAccount
   * <p>@param beginDate
   * <p>@param endDate
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@return</p>
   */
  public ServiceResult getPaymentHistory(String transactionType, String currency, Long userAccount, Long buyerAccount, Long sellerAccount, Date beginDate,
          Date endDate, int pageno, int pagesize);

  /**
   * <p>Description :获得交易记录 </p>
   * <p>@param transactionId
   * <p>@return</p>
   */
  public ServiceResult getPaymentTransactionById(long transactionId);

  /**
   * <p>Description :获得交易历史对于用户来看</p>
   * <p>@param userAccount
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@return</p>
   */
  public ServiceResult getPaymentHistoryByUserAccount(long userAccount, int pageno, int pagesize);

  /**
   * <p>Description :向数据库中读取充值记录</p>
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@param userAccount
   * <p>@param currency
   * <p>@return</p>
   */
  public ServiceResult getPaymentDepositTransactionByAccountIdAndCurrency(int pageno, int pagesize, Long userAccount, String currency);

  /**
   * <p>Description :获得历史交易信息用于跟现在做比较增加了币种审查</p>
   * <p>@param userAccount
   * <p>@param currency
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@return</p>
   */
  public ServiceResult getPaymentHistoryByUserAccountAndCurrency(Long userAccount, String currency, int pageno, int pagesize);

  /**
   * <p>Description :更新历史交易的方法</p>
   * <p>@return</p>
   */
  public ServiceResult updateAllPaymentHistory();

  /**
   * <p>Description :保存邀请用户的平卡拿红包的记录</p>
   * <p>@param paymentInviteBonusTransaction
   * <p>@param description
   * <p>@return</p>
   */
  @Deprecated
  public ServiceResult savePaymentInviteBonusTransaction(PaymentInviteBonusTransaction paymentInviteBonusTransaction, String description)
          throws TransactionException;


  /**
   * Deprecated like the overload above it. Keep both marked so that neither looks like the
   * supported path.
   */
  @Deprecated
  public ServiceResult savePaymentInviteBonusTransaction(PaymentInviteBonusTransaction paymentInviteBonusTransaction, String description,
          CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :获得平头获红包最后一条交易记录</p>
   * <p>@param accountId
   * <p>@return</p>
   */
  @Deprecated
  public ServiceResult getLatestPaymentInviteBonusTransactionByAccountId(Long accountId);

  /**
   * <p>Description :获得需要审核的交易记录</p>
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@param startDate
   * <p>@param endDate
   * <p>@return</p>
   */
  public ServiceResult getPaymentTransactionNeedToBeChecked(int pageno, int pagesize, Date startDate, Date endDate);

  /**
   * <p>Description :获得银行流水查账用得方法</p>
   * <p>@param userAccount
   * <p>@param currency
   * <p>@param beginDate
   * <p>@param endDate
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@return</p>
   */
  public ServiceResult getPaymentHistoryBetweenBeginDateAndEndDateByUserAccountAndCurrency(Long userAccount, String currency, Date beginDate, Date endDate,
          int pageno, int pagesize);

  /**
   * <p>Description :广告投放代金券用</p>
   * <p>@param amount
   * <p>@param currency
   * <p>@param advertiserAccount
   * <p>@param advertisementAccountId</p>
   * <p>@return</p>
   */
  public ServiceResult savePaymentAdvertisementIncomeTransaction(BigDecimal amount, String currency, Long advertiserAccount, Long advertisementAccountId)
          throws TransactionException;


  /**
   * Same as the overload above, but runs inside the given CoreTransaction.
   */
  public ServiceResult savePaymentAdvertisementIncomeTransaction(BigDecimal amount, String currency, Long advertiserAccount, Long advertisementAccountId,
          CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :结算用支付方法</p>
   * <p>@param amount
   * <p>@param currency
   * <p>@param userAccount
   * <p>@param advertiserAccount
   * <p>@return</p>
   * @throws TransactionException 
   */
  public ServiceResult savePaymentAdvertiserPayoutTransaction(BigDecimal amount, String currency, Long userAccount, Long advertiserAccount)
          throws TransactionException;


  /**
   * userAccount and advertiserAccount are both Long, so swapping them still compiles. Keep the
   * argument order in sync with the implementation.
   */
  public ServiceResult savePaymentAdvertiserPayoutTransaction(BigDecimal amount, String currency, Long userAccount, Long advertiserAccount,
          CoreTransaction transaction) throws TransactionException;

  /**
   * Payer comes before payee, and both are Long, so a swap compiles silently. Currency is last
   * here but second in the advertiser payout methods.
   */
  public ServiceResult savePaymentTransferAccountTransaction(BigDecimal amount, Long payerAccount, Long payeeAccount, String currency) throws TransactionException;


  /**
   * Same as the overload above, but runs inside the given CoreTransaction.
   */
  public ServiceResult savePaymentTransferAccountTransaction(BigDecimal amount, Long payerAccount, Long payeeAccount, String currency,
          CoreTransaction transaction) throws TransactionException;


  /**
   * userAccount is a primitive long, so null cannot be passed. The dates and paging bound the
   * result.
   */
  public ServiceResult getAdPaymentHistoryBetweenBeginDateAndEndDateByUserAccount(long userAccount, Date beginDate, Date endDate, int pageno, int pagesize);

  /**
   * Keyed by adAccountId, a primitive long.
   */
  public ServiceResult getASPaymentHistoryByUserAccount(long adAccountId, int pageno, int pagesize);

  /**
   * <p>Description :获得个人收入记录</p>
   * <p>@param personAccountId
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@return</p>
   */
  public ServiceResult getIndividualIncomeByUserAccount(long personAccountId, int pageno, int pagesize);

  /**
   * <p>Description :获得个人消费记录</p>
   * <p>@param personAccountId
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@return</p>
   */
  public ServiceResult getIndividualConsumeByUserAccount(long personAccountId, int pageno, int pagesize);
  
  /**
   * Adds a startTime/endTime bound. The overload above takes no dates.
   */
  public ServiceResult getIndividualConsumeByUserAccount(long personAccountId, int pageno, int pagesize, Date startTime, Date endTime);

  /**
   * <p>Description :获取机构的收益记录</p>
   * <p>@param userAccount
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@param currency
   * <p>@param beginDate
   * <p>@param endDate
   * <p>@return</p>
   */
  public ServiceResult getOrganizationIncomeByUserAccount(long userAccount, int pageno, int pagesize, String currency, Date beginDate, Date endDate);

  /**
   * <p>Description :获得机构的消费记录</p>
   * <p>@param userAccount
   * <p>@param pageno
   * <p>@param pagesize
   * <p>@param currency
   * <p>@param beginDate
   * <p>@param endDate
   * <p>@return</p>
   */
  public ServiceResult getOrganizationConsumeByUserAccount(long userAccount, int pageno, int pagesize, String currency, Date beginDate, Date endDate);

  /**
   * <p>Description :获得代理充值记录</p>
   * <p>@param pageNo
   * <p>@param pageSize
   * <p>@param accountId
   * <p>@return</p>
   */
  public ServiceResult getASPaymentDepositTransactionByAccountId(int pageNo, int pageSize, Long accountId);


  /**
   * Adds a beginDate/endDate bound to the overload above.
   */
  public ServiceResult getASPaymentDepositTransactionByAccountId(int pageNo, int pageSize, Long accountId, Date beginDate, Date endDate);

  /**
   * <p>Description :获得广告投放充值记录</p>
   * <p>@param pageNo
   * <p>@param pageSize
   * <p>@param accountId
   * <p>@return</p>
   */
  public ServiceResult getAdPaymentDepositTransactionByAccountIdAndCurrency(int pageNo, int pageSize, Long accountId);

  /**
   * <p>Description : 部分交易付款API</p>
   * <p>@param transactionId
   * <p>@param buyerActualAmount
   * <p>@throws TransactionException</p>
   */
  public ServiceResult partPaymentTransaction(long transactionId, BigDecimal buyerActualAmount) throws TransactionException;


  /**
   * Same as the overload above, but runs inside the given CoreTransaction.
   */
  public ServiceResult partPaymentTransaction(long transactionId, BigDecimal buyerActualAmount, CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :部分交易付款，指定付款方和收款方币种</p>
   * <p>@param transactionId
   * <p>@param payerCurrency
   * <p>@param payeeCurrency
   * <p>@param amount
   * <p>@return
   * <p>@throws TransactionException</p>
   */
  public ServiceResult partPaymentTransaction(long transactionId, String payerCurrency, String payeeCurrency, BigDecimal amount) throws TransactionException;


  /**
   * Payer and payee currencies are passed separately as Strings. This variant runs inside the
   * given CoreTransaction.
   */
  public ServiceResult partPaymentTransaction(long transactionId, String payerCurrency, String payeeCurrency, BigDecimal amount, CoreTransaction transaction)
          throws TransactionException;

  /**
   * <p>Description : 判断是否有足够锁定金额用于分次付款</p>
   * <p>@param transactionId
   * <p>@param buyerActualAmount
   * <p>@return</p>
   * @throws TransactionException
   */
  public boolean hasEnoughLockMoneyForPayment(long transactionId, BigDecimal buyerActualAmount) throws TransactionException;


  /**
   * If this check and the following partPaymentTransaction run in separate transactions, the
   * locked amount can change between them. Passing the same CoreTransaction to both keeps them
   * together.
   */
  public boolean hasEnoughLockMoneyForPayment(long transactionId, BigDecimal buyerActualAmount, CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :获得交易已经分次支付的部分  </p>
   * <p>@param transactionId
   * <p>@return
   * <p>@throws TransactionException</p>
   */
  public BigDecimal getHadPaidAmountForATransaction(long transactionId) throws TransactionException;


  /**
   * Reads within the caller's transaction, so it sees that transaction's own earlier writes.
   */
  public BigDecimal getHadPaidAmountForATransaction(long transactionId, CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description :获得交易锁定的金额</p>
   * <p>@param transactionId
   * <p>@return
   * <p>@throws TransactionException</p>
   */
  public BigDecimal getLockAmountForATransaction(long transactionId) throws TransactionException;


  /**
   * Reads within the caller's transaction, so it sees that transaction's own earlier writes.
   */
  public BigDecimal getLockAmountForATransaction(long transactionId, CoreTransaction transaction) throws TransactionException;

  /**
   * <p>Description : 获得付款信息</p>
   * <p>@param transactionId
   * <p>@return</p>
   */
  public BigDecimal getBuyerActualAmountForATransaction(long transactionId);

  /**
   * <p>Description :获得结算信息 </p>
   * <p>@param transactionId
   * <p>@return</p>
   */
  public BigDecimal getSellerActualAmountForATransaction(long transactionId);

  /**
   * Has no date bound. The overload below adds beginDate and endDate.
   */
  public ServiceResult getTransferPaymentHistoryByUserAccount(long userAccount, int pageno, int pagesize);


  /**
   * Restricts the transfer history to the given date range.
   */
  public ServiceResult getTransferPaymentHistoryByUserAccount(long userAccount, int pageno, int pagesize, Date beginDate, Date endDate);

  /**
   * <p>Description :爱TA平台账号给机构转账用这个交易记录标记</p>
   * <p>@param transferAmount
   * <p>@param userAccount
   * <p>@param currency
   * <p>@return</p>
   */
  public ServiceResult saveASTransferBalanceTransaction(BigDecimal transferAmount, Long userAccount, String currency) throws TransactionException;


  /**
   * Same as the overload above, but runs inside the given CoreTransaction.
   */
  public ServiceResult saveASTransferBalanceTransaction(BigDecimal transferAmount, Long userAccount, String currency, CoreTransaction transaction)
          throws TransactionException;

  /**
   * <p>Description : 更改退款相关数据</p>
   * <p>@param transactionId
   * <p>@param refundAmount
   * <p>@param refundedAmount
   * <p>@return</p>
   */
  public ServiceResult updateRefundOfPaymentTransaction(Long transactionId, BigDecimal refundAmount, BigDecimal refundedAmount);

  /**
   * Batch lookup for many inviter ids in one call. Like the single-id lookup below, it returns
   * entities directly rather than a ServiceResult.
   */
  public List<PaymentShareCommisionTransaction> getLastPaymentShareCommisionTransactionByInviterId(List<Long> inviterIds);

  /**
   * inviterId is a boxed Long, unlike the primitive ids used by most lookups here.
   */
  public List<PaymentShareCommisionTransaction> getPaymentShareCommisionTransactionByInviterId(Long inviterId);
}
