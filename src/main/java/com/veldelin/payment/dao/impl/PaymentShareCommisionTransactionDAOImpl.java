/*
 * Saves commission-sharing transaction rows in payment_share_commision_transaction and reads them
 * by id or by account_id, which is the column the inviter ids are matched against. The batch
 * method fetches the newest row for many accounts at once. It splits the id list into chunks of
 * 1000, queries each chunk separately, and joins the results into one list. All SQL runs through
 * getResultList from JdbcCommonDaoSupport on the Connection the caller passes in.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentShareCommisionTransactionDAO;
import com.veldelin.payment.pojo.PaymentShareCommisionTransaction;
import com.veldelin.payment.util.JdbcCommonDaoSupport;
import com.veldelin.payment.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PaymentShareCommisionTransactionDAOImpl extends JdbcCommonDaoSupport implements IPaymentShareCommisionTransactionDAO {
    private static Logger logger = Logger.getLogger("ableskypayment");
    
    @Override
    public void saveOrUpdatePaymentShareCommisionTransaction(PaymentShareCommisionTransaction paymentShareCommisionTransaction, Connection conn) {
        this.saveOrUpdate(paymentShareCommisionTransaction, conn);
    }

    @Override
    public void deletePaymentShareCommisionTransaction(PaymentShareCommisionTransaction paymentShareCommisionTransaction, Connection conn) {
        this.delete(paymentShareCommisionTransaction, conn);
    }

    @Override
    public PaymentShareCommisionTransaction getPaymentShareCommisionTransaction(long id, Connection conn) {
        return getPaymentShareCommisionTransaction(id, conn, false);
    }

    @Override
    public PaymentShareCommisionTransaction getPaymentShareCommisionTransaction(long id, Connection conn, boolean isLock){
    	// With isLock set, the row stays locked until the caller's transaction on conn ends.
    	String sql = "select * from payment_share_commision_transaction where id=" + id;
        if(isLock){
            sql += " for update";
        }
        List<PaymentShareCommisionTransaction> list = this.getResultList(sql, "payment_share_commision_transaction", conn);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }
    
    @Override
    public List<PaymentShareCommisionTransaction> getLastPaymentShareCommisionTransactionByInviterId(List<Long> inviterIdList,Connection conn){
    	// The result starts empty and is returned as is for an empty inviterIdList, so this method
    	// gives an empty list rather than null, unlike
    	// getPaymentShareCommisionTransactionByInviterId.
    	List<PaymentShareCommisionTransaction> result = new ArrayList<PaymentShareCommisionTransaction>();
    	// Caps how many ids go into a single IN list.
    	int limit = 1000;
    	String startSql = "select * from payment_share_commision_transaction where id in (select max(id) from payment_share_commision_transaction where account_id in ";
    	// The subquery takes the highest id of each account_id, so each account gives its newest row.
    	String endSql = " group by account_id)";
    	StringBuffer sb = null;
    	// query the ids in batches of 1000
    	for(int i=0;i<inviterIdList.size();i+=limit){
    		// A fresh buffer per chunk keeps one chunk's id list from leaking into the next query.
    		sb = new StringBuffer(startSql);
    		sb.append("(");
    		// Math.min clamps the last chunk: for 2,500 ids the chunks are positions 0–999,
    		// 1000–1999 and 2000–2499.
    		sb.append(StringUtil.fromLongListToStringWithComma(inviterIdList.subList(i, Math.min(i+limit, inviterIdList.size()))));
    		sb.append(")");
    		sb.append(endSql);
    		List<PaymentShareCommisionTransaction> list = this.getResultList(sb.toString(), "payment_share_commision_transaction", conn);
    		if (list != null && list.size() != 0) {
    			// An account id that appears in two chunks yields its newest row twice, because
    			// each chunk is queried on its own and nothing removes duplicates.
    			result.addAll(list);
    		}
    	}
        return result;
    }
    
    @Override
    public List<PaymentShareCommisionTransaction> getPaymentShareCommisionTransactionByInviterId(Long inviterId,Connection conn){
        // A null inviterId renders as account_id=null and matches nothing.
        String sql = "select * from payment_share_commision_transaction where account_id=" + inviterId;
        List<PaymentShareCommisionTransaction> list = this.getResultList(sql, "payment_share_commision_transaction", conn);
        if (list != null && list.size() != 0) {
            // The method returns null rather than an empty list when the account has no rows, so
            // callers must check for null.
            return list;
        }
        return null;
    }
}
