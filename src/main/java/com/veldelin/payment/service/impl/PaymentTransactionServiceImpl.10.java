package com.veldelin.payment.service.impl;

import com.veldelin.payment.dao.IPaymentAccountDAO;
import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.IPaymentShareCommisionTransactionDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.database.exception.TransactionException;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentShareCommisionTransaction;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PaymentTransactionServiceImpl implements IPaymentTransactionService{

	private static Logger logger = Logger.getLogger("ableskypayment");
	private IPaymentAccountDAO paymentAccountDao;
	private IPaymentTransactionDAO paymentTransactionDao;
	private IPaymentShareCommisionTransactionDAO paymentShareCommisionTransactionDao;
	private IPaymentHistoryDAO paymentHistoryDao;
	
	

    @Override
    public ServiceResult getTransferPaymentHistoryByUserAccount(long accountId,int start,int limit, Date startDate, Date endDate) {
        
        ServiceResult serviceResult = new ServiceResult();
        Map<String,Object> rmap = new HashMap();
        // Reads on a plain connection outside any transaction, without a lock.
        rmap= paymentHistoryDao.getTransferPaymentHistoryByUserAccount(accountId,start,limit, startDate, endDate, CommonDatabaseConnectionManager.getConnection());
        
        List<PaymentHistory> paymentHistoryList = (List<PaymentHistory>)rmap.get("list");
        // The cast unboxes the "totalCount" value and throws if it is missing or not an Integer.
        int totalSize = (int)rmap.get("totalCount");      
        serviceResult.setResult(true);
        serviceResult.setTotal(String.valueOf(totalSize));
        serviceResult.setPaymentHistory(paymentHistoryList.toArray(new PaymentHistory[paymentHistoryList.size()]));
        return serviceResult;
    }

    @Override
	public ServiceResult saveASTransferBalanceTransaction(BigDecimal amount, Long toAccountId, String paymentSource) throws TransactionException {
		// Passing null makes the call run in its own local transaction.
		return saveASTransferBalanceTransaction(amount, toAccountId, paymentSource, null);
	}
    
    @Override
	public ServiceResult saveASTransferBalanceTransaction(BigDecimal amount, Long toAccountId, String paymentSource, CoreTransaction coreTransaction) throws TransactionException {
		ServiceResult serviceResult = new ServiceResult();
		boolean isLocalTransaction = true;
		try{
		    if(coreTransaction!=null)
		        isLocalTransaction = false;
		    else
		        isLocalTransaction = true;
		    
		    if(isLocalTransaction)
		    {
	    		coreTransaction = new CoreTransaction(true);
	    		coreTransaction.start();
		    }
		    
		    PaymentAccount toAccount = paymentAccountDao.getPaymentAccount(toAccountId, coreTransaction.getConnection(), coreTransaction.isLock());
			if(toAccount == null){
				serviceResult.setMessage("Not found toAccount!");
				serviceResult.setResult(false);
				logger.info("Not found toAccount! toAccountId=" + toAccountId);
				// This return skips commit. The finally block still ends a local transaction, and
				// nothing has been written yet.
				return serviceResult;
			}
			
			//生成一份新的交易记录
			PaymentTransaction paymentTransaction = new PaymentTransaction();
								paymentTransaction.setAmount(amount);
								// Only the receiving account's balance changes below. This method
								// debits no account.
								paymentTransaction.setFromaccount(0l);
								paymentTransaction.setToaccount(toAccountId);
								paymentTransaction.setActiontime(new java.util.Date());
								paymentTransaction.setEnabled(PaymentTransaction.TRANSACTION_DISABLED);//默认不可用
								paymentTransaction.setActiontype("asTransferBalance");
								
								paymentTransaction.setPaymentSource(paymentSource);
								// The buyer side pays nothing, and the seller receives the full
								// amount with a zero handling charge.
								paymentTransaction.setBuyerActualAmount(BigDecimalUtil.newBigDecimal("0"));
                                paymentTransaction.setSellerActualAmount(amount);
								paymentTransaction.setBuyercurrency(toAccount.getCurrency());
								paymentTransaction.setSellercurrency(toAccount.getCurrency());
								paymentTransaction.setHandlingchargerate(0.0f);
								paymentTransaction.setHandlingcharge(BigDecimalUtil.newBigDecimal("0"));
								paymentTransaction.setFinishTime(new java.util.Date());
								paymentTransaction.setRefund(BigDecimalUtil.newBigDecimal("0.00"));
								// The transaction row is written before the balance change and
								// history, all on one connection, so one rollback undoes all of
								// them.
								paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());// 生成一份新的交易记录
	           
								// 向给予余额的账户投入余额
			    toAccount.setBalance(BigDecimalUtil.add(toAccount.getBalance(),amount));
				paymentAccountDao.updatePaymentAccount(toAccount,coreTransaction.getConnection());
				
				//处理独立收入账户
				if("AD_INCOME_RMB".equals(toAccount.getCurrency()) || "AD_INCOME_USD".equals(toAccount.getCurrency())){
				    updateUserMoneyStaticAccount(paymentTransaction, toAccount, "sell", coreTransaction.getConnection(),coreTransaction.isLock());
				}
				generateASTransferBalancePaymentHistory(paymentTransaction, toAccount, coreTransaction.getConnection());
										
				// The id is read only after the save above.
				serviceResult.setTransactionId(paymentTransaction.getId());
				serviceResult.setMessage("Save AS transfer balance transaction operation successfully!");
				serviceResult.setResult(true);
				
				// A joined transaction is left open here for its owner to commit.
				if(isLocalTransaction)
				    coreTransaction.commit();
		}catch(Exception e){
	        // Rollback runs for a joined transaction too, so a failure here undoes the caller's
	        // earlier work on the same connection.
	        coreTransaction.rollback();
			serviceResult.setMessage("Save AS transfer balance transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save AS transfer balance transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();
			
			// With a joined transaction the failure is rethrown, carrying serviceResult, so the
			// caller's flow stops. A local transaction only reports it through the result.
			if(!isLocalTransaction)
			    throw new TransactionException(e, serviceResult);
			else
			    return serviceResult;
		}finally{
		    // The null check covers a local transaction whose creation failed.
		    if(isLocalTransaction && coreTransaction!= null)
		        coreTransaction.end();
		}
		return serviceResult;
	}
    
    
    @Override
	public ServiceResult updateRefundOfPaymentTransaction(Long transactionId, BigDecimal refund, BigDecimal handlingcharge) {
		ServiceResult serviceResult = new ServiceResult();
		CoreTransaction coreTransaction = new CoreTransaction(true);
    	coreTransaction.start();
		try{
		    // The row is read with the transaction's lock flag, so a concurrent update cannot slip
		    // between the read and the save.
		    PaymentTransaction paymentTransaction = paymentTransactionDao.getPaymentTransaction(transactionId, coreTransaction.getConnection(), coreTransaction.isLock());
            if(paymentTransaction==null){
                serviceResult.setTransactionId(transactionId);
                serviceResult.setResult(false);
                serviceResult.setMessage("Not found the transaction.");
                return serviceResult;
            }
            // Refund and handling charge are overwritten, not added to.
            paymentTransaction.setRefund(refund);
            paymentTransaction.setHandlingcharge(handlingcharge);
            paymentTransactionDao.saveOrUpdatePaymentTransaction(paymentTransaction, coreTransaction.getConnection());// 保存修改记录
            // Commit happens before the result is filled in. A failure in the commit leaves the
            // result marked as failed.
            coreTransaction.commit();
            
            serviceResult.setTransactionId(paymentTransaction.getId());
            serviceResult.setMessage("Update transaction operation successfully!");
            serviceResult.setResult(true);
		}catch(Exception e){
	        coreTransaction.rollback();
			serviceResult.setTransactionId(transactionId);
			serviceResult.setMessage("Update transaction operation unsuccessfully!");
			serviceResult.setResult(false);
			logger.error("Save AS transfer balance transaction operation unsuccessfully! message" + e.getMessage());
			e.printStackTrace();
			return serviceResult;
		}finally{
		    if(coreTransaction!= null)
		        coreTransaction.end();
		}
		return serviceResult;
	}
    
    
    @Override
    public List<PaymentShareCommisionTransaction> getLastPaymentShareCommisionTransactionByInviterId(List<Long> inviterIdList) {
        return paymentShareCommisionTransactionDao.getLastPaymentShareCommisionTransactionByInviterId(inviterIdList, CommonDatabaseConnectionManager.getConnection());
    }
    
    @Override
    public List<PaymentShareCommisionTransaction> getPaymentShareCommisionTransactionByInviterId(Long inviterId) {
        return paymentShareCommisionTransactionDao.getPaymentShareCommisionTransactionByInviterId(inviterId, CommonDatabaseConnectionManager.getConnection());
    }
}
