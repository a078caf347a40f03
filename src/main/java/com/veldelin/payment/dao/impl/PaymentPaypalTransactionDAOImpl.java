/*
 * Reads and writes PayPal transaction rows in table paymentpaypaltransaction on a Connection the
 * caller supplies, using the save, update, delete and query helpers inherited from
 * JdbcCommonDaoSupport. Each lookup has a short form that calls the locking form with isLock
 * false. The locking form builds a select, appends for update when asked, and returns the first
 * mapped row or null. String keys are passed through toSqlLiteral before going into the SQL, while
 * numeric keys are concatenated as they are. Committing, rolling back and closing the connection
 * are left to the caller.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentPaypalTransactionDAO;
import com.veldelin.payment.pojo.PaymentPaypalTransaction;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PaymentPaypalTransactionDAOImpl extends JdbcCommonDaoSupport implements IPaymentPaypalTransactionDAO {
    private static Logger logger = Logger.getLogger("ableskypayment");
    
    @Override
    public void saveOrUpdatePaymentPaypalTransaction(PaymentPaypalTransaction paymentPaypalTransaction, Connection conn) {
        this.saveOrUpdate(paymentPaypalTransaction, conn);
    }

    @Override
    public void deletePaymentPaypalTransaction(PaymentPaypalTransaction paymentPaypalTransaction, Connection conn) {
        this.delete(paymentPaypalTransaction, conn);
    }

    @Override
    public void updatePaymentPaypalTransaction(PaymentPaypalTransaction paymentPaypalTransaction, Connection conn) {
        this.update(paymentPaypalTransaction, conn);
    }

    @Override
    public PaymentPaypalTransaction getPaymentPaypalTransactionById(Long id, Connection conn) {
        return getPaymentPaypalTransactionById(id, conn, false);
    }
    
    @Override
    public PaymentPaypalTransaction getPaymentPaypalTransactionById(Long id, Connection conn, boolean isLock) {
        // A null id is rendered as id=null, which matches no row under SQL comparison rules, so
        // the method then returns null.
        String sql = "select * from paymentpaypaltransaction where id=" + id;
        if(isLock){
            // A for update lock lasts until the transaction on conn ends, so it only guards a
            // read-then-write sequence when conn is not in auto-commit mode.
            sql += " for update";
        }
        List<PaymentPaypalTransaction> list = this.getResultList(sql, "paymentpaypaltransaction", conn);
        // A null list and an empty list are both treated as no match; any rows after the first are
        // ignored.
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public PaymentPaypalTransaction getPaymentPaypalTransactionByInvoiceId(String invoiceId, Connection conn) {
        return getPaymentPaypalTransactionByInvoiceId(invoiceId, conn, false);
    }
    
    @Override
    public PaymentPaypalTransaction getPaymentPaypalTransactionByInvoiceId(String invoiceId, Connection conn, boolean isLock) {
        // limit 1 with no order by means a repeated invoice id gives whichever matching row the
        // database returns first; for update is appended after limit, the order MySQL accepts.
        String sql = "select * from paymentpaypaltransaction where INVOICEID=" + toSqlLiteral(invoiceId) + " limit 1";
        if(isLock){
            sql += " for update";
        }
        List<PaymentPaypalTransaction> list = this.getResultList(sql, "paymentpaypaltransaction", conn);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public PaymentPaypalTransaction getPaymentPaypalTransactionByTransactionId(String transactionId, Connection conn) {
        return getPaymentPaypalTransactionByTransactionId(transactionId, conn, false);
    }
    
    @Override
    public PaymentPaypalTransaction getPaymentPaypalTransactionByTransactionId(String transactionId, Connection conn, boolean isLock) {
        // Same shape as the invoice lookup, keyed on the TXN_ID column instead.
        String sql = "select * from paymentpaypaltransaction where TXN_ID=" + toSqlLiteral(transactionId) + " limit 1";
        if(isLock){
            sql += " for update";
        }
        List<PaymentPaypalTransaction> list = this.getResultList(sql, "paymentpaypaltransaction", conn);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public Map getPaymentPaypalTransactionByUserAccountId(long accountId, Connection conn) {
        return getPaymentPaypalTransactionByUserAccountId(accountId, conn, false);
    }
    
    @Override
    public Map getPaymentPaypalTransactionByUserAccountId(long accountId, Connection conn, boolean isLock) {
        // This query can match many rows for one account, and the whole result is handed back as
        // the map from getResult rather than reduced to a single object.
        String sql = "select * from paymentpaypaltransaction where ACCOUNTID=" + accountId;
        if(isLock){
            sql += " for update";
        }
        return this.getResult(sql, "paymentpaypaltransaction", conn);
    }

    /**
     * Wraps value in single quotes and backslash-escapes backslash, quote and NUL, so O'Brien
     * becomes 'O\'Brien' and a\b becomes 'a\\b'. String.valueOf turns a null value into the text
     * null, so a null key is sent as the quoted string 'null', not SQL NULL. The escapes rely on
     * the database reading backslash as an escape character, as MySQL does by default.
     */
    private static String toSqlLiteral(String value) {
        String text = String.valueOf(value);
        // The two extra chars reserve room for the quotes; escapes can push the length further and
        // the builder then grows by itself.
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\0': sb.append("\\0"); break;
                default: sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }
}
