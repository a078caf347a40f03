/*
 * Persists withdrawal transactions, stored in table paymentwithdrawmoneytransaction, and looks
 * them up by id or by account. The id lookup returns one mapped object or null. The account lookup
 * returns the map built by getResult for all of the account's rows. Each lookup has a form without
 * isLock that passes false.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentWithdrawTransactionDAO;
import com.veldelin.payment.pojo.PaymentWithdrawTransaction;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PaymentWithdrawTransactionDAOImpl extends JdbcCommonDaoSupport implements
        IPaymentWithdrawTransactionDAO {
    private static Logger logger = Logger.getLogger("ableskypayment");    

    @Override
    public void saveOrUpdatePaymentWithdrawTransaction(PaymentWithdrawTransaction paymentWithdrawTransaction, Connection conn) {
        this.saveOrUpdate(paymentWithdrawTransaction, conn);
    }

    @Override
    public void deletePaymentWithdrawTransaction(PaymentWithdrawTransaction paymentWithdrawTransaction, Connection conn) {
        this.delete(paymentWithdrawTransaction, conn);
    }

    @Override
    public void updatePaymentWithdrawTransaction(PaymentWithdrawTransaction paymentWithdrawTransaction, Connection conn) {
        this.update(paymentWithdrawTransaction, conn);
    }

    @Override
    public PaymentWithdrawTransaction getPaymentWithdrawTransactionById(Long id, Connection conn) {
        return getPaymentWithdrawTransactionById(id, conn, false);
    }
    
    @Override
    public PaymentWithdrawTransaction getPaymentWithdrawTransactionById(Long id, Connection conn, boolean isLock) {
        // A null id renders as id=null and matches no row, so the method returns null.
        String sql = "select * from paymentwithdrawmoneytransaction where id=" + id;
        if(isLock){
            sql += " for update";
        }
        List<PaymentWithdrawTransaction> list = this.getResultList(sql,
                "paymentwithdrawmoneytransaction", conn);
        // A null list and an empty list both mean not found; only the first row is used.
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }
    
    @Override
    public Map getPaymentWithdrawTransactionByUserAccountId(long accountId, Connection conn) {
        return getPaymentWithdrawTransactionByUserAccountId(accountId, conn, false);
    }
    
    @Override
    public Map getPaymentWithdrawTransactionByUserAccountId(long accountId, Connection conn, boolean isLock) {
        // accountId is a primitive long, so it always renders as a number in the SQL.
        String sql = "select * from paymentwithdrawmoneytransaction where ACCOUNTID=" + accountId;
        if(isLock){
            // With isLock set, every row of the account is locked, not just one.
            sql += " for update";
        }
        return this.getResult(sql, "paymentwithdrawmoneytransaction", conn);
    }
}
