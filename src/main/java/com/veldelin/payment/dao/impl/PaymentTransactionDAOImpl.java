/*
 * Reads and writes general payment transaction rows in table paymenttransaction. Besides save,
 * delete and a single-row lookup by id, it offers two paged queries that return the map built by
 * getResult. One covers transactions from three action-type families within a time window, ordered
 * by id. The other covers the whole table. Each query also has a form without isLock that
 * delegates with false.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.database.orm.ORMUtil;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PaymentTransactionDAOImpl extends JdbcCommonDaoSupport implements IPaymentTransactionDAO {
    private static Logger logger = Logger.getLogger("ableskypayment");

    @Override
    public void deletePaymentTransaction(PaymentTransaction paymentTransaction, Connection conn) {
        this.delete(paymentTransaction, conn);
    }
    
    @Override
    public void saveOrUpdatePaymentTransaction(PaymentTransaction paymentTransaction, Connection conn) {
        this.saveOrUpdate(paymentTransaction, conn);
    }
    
    @Override
    public PaymentTransaction getPaymentTransaction(Long id, Connection conn) {
        return getPaymentTransaction(id, conn, false);
    }
    
    @Override
    public PaymentTransaction getPaymentTransaction(Long id, Connection conn, boolean isLock) {
        // A null id renders as id=null, which matches no row, so null is returned.
        String sql = "select * from paymenttransaction where id=" + id;
        if(isLock){
            sql += " for update";
        }
        List<PaymentTransaction> list = this.getResultList(sql, "paymenttransaction", conn);
        if (list != null && list.size() != 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Object> getPaymentTransactionNeedToBeChecked(int start, int limit, Date beginActiontime, Date endActiontime, Connection conn) {
        return getPaymentTransactionNeedToBeChecked(start, limit, beginActiontime, endActiontime, conn, false);
    }
    
    @Override
    public Map<String, Object> getPaymentTransactionNeedToBeChecked(int start, int limit, Date beginActiontime, Date endActiontime, Connection conn, boolean isLock) {
        // The window is half-open (ACTIONTIME >= begin and < end), so back-to-back windows such as
        // 00:00–01:00 and 01:00–02:00 never both count the same row. ORMUtil.valueObjectToString
        // renders each Date into the SQL text. order by id asc keeps page boundaries stable
        // between calls.
        String sql = "select * from paymenttransaction where (ACTIONTYPE like 'courseDownloadTrade_%' or "
				+ "ACTIONTYPE like 'liveSessionSnapshot_%' or "
				+ "ACTIONTYPE like 'mostwantedRequestAccess_%')"
				+ " and ACTIONTIME>=" + ORMUtil.valueObjectToString(beginActiontime) + " and ACTIONTIME<" + ORMUtil.valueObjectToString(endActiontime) + " order by id asc";
        // A limit of 0 means no paging: no limit clause is added, every match is returned and
        // start is ignored. Otherwise start is a zero-based offset, so start 20 with limit 10
        // gives rows 21 to 30.
        if(limit != 0){
            sql += " limit " + start + "," + limit;
        }
        if(isLock){
            sql += " for update";
        }
        return getResult(sql, "paymenttransaction", conn);
    }

    @Override
    public Map<String, Object> getPaymentTransactionList(int start, int limit, Connection conn) {
        return getPaymentTransactionList(start, limit, conn, false);
    }
    
    @Override
    public Map<String, Object> getPaymentTransactionList(int start, int limit, Connection conn, boolean isLock) {
        String sql = "select * from paymenttransaction ";
        // Same paging rule as above, but with no order by, so the database decides which rows land
        // on each page.
        if(limit != 0){
            sql += " limit " + start + "," + limit;
        }
        if(isLock){
            sql += " for update";
        }
        return getResult(sql, "paymentHistory", conn);
    }

}
