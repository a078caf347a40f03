/*
 * Persists transfer transactions between accounts in paymenttransferaccounttransaction through the
 * inherited save, update and delete helpers, and loads one row by id. The lookup without isLock
 * calls the locking form with false. The locking form appends for update when asked, maps rows
 * with getResultList, and returns the first row or null.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentTransferAccountTransactionDAO;
import com.veldelin.payment.pojo.PaymentTransferAccountTransaction;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

public class PaymentTransferAccountTransactionDAOImpl extends JdbcCommonDaoSupport implements
        IPaymentTransferAccountTransactionDAO {
    private static Logger logger = Logger.getLogger("ableskypayment");

    @Override
    public void deletePaymentTransferAccountTransaction(
            PaymentTransferAccountTransaction paymentTransferAccountTransaction, Connection conn) {
        this.delete(paymentTransferAccountTransaction, conn);
    }

    @Override
    public void saveOrUpdatePaymentTransferAccountTransaction(
            PaymentTransferAccountTransaction paymentTransferAccountTransaction, Connection conn) {
        this.saveOrUpdate(paymentTransferAccountTransaction, conn);
    }

    @Override
    public void updatePaymentTransferAccountTransaction(
            PaymentTransferAccountTransaction paymentTransferAccountTransaction, Connection conn) {
        this.update(paymentTransferAccountTransaction, conn);
    }

    @Override
    public PaymentTransferAccountTransaction getPaymentTransferAccountTransactionById(long id, Connection conn) {
        return getPaymentTransferAccountTransactionById(id, conn, false);
    }
    
    @Override
    public PaymentTransferAccountTransaction getPaymentTransferAccountTransactionById(long id, Connection conn, boolean isLock) {
        // id is a primitive long, so the SQL always carries a number here.
        String sql = "select * from paymenttransferaccounttransaction where id=" + id;
        if(isLock){
            // The lock only outlasts this statement when conn is running an open transaction.
            sql += " for update";
        }
        List<PaymentTransferAccountTransaction> list = this.getResultList(sql, "paymenttransferaccounttransaction",
                conn);
        // Both a null and an empty list give null; extra rows are ignored.
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }
}
