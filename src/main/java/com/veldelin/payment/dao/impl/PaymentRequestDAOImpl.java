/*
 * Stores and looks up payment request rows in pay_payment_request_pr through the inherited
 * JdbcCommonDaoSupport helpers, on a Connection owned by the caller. Lookups work by id_pr or by
 * the pair of payment id and payment type. Each lookup returns the first mapped row or null, and
 * can lock rows with for update.
 */
package com.veldelin.payment.dao.impl;

import com.veldelin.payment.dao.IPaymentRequestDAO;
import com.veldelin.payment.pojo.PaymentRequest;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.util.List;

public class PaymentRequestDAOImpl extends JdbcCommonDaoSupport implements IPaymentRequestDAO {

    @Override
    public void deletePaymentRequest(PaymentRequest paymentRequest, Connection conn) {
        this.delete(paymentRequest, conn);   
    }

    @Override
    public void saveOrUpdatePaymentRequest(PaymentRequest paymentRequest, Connection conn) {
        this.saveOrUpdate(paymentRequest, conn); 
    }

    @Override
    public PaymentRequest getPaymentRequestById(long id, Connection conn) {
        return getPaymentRequestById(id, conn, false);
    }
    
    @Override
    public PaymentRequest getPaymentRequestById(long id, Connection conn, boolean isLock) {
        // id is a primitive long, so it always renders as a number here.
        String sql = "select * from pay_payment_request_pr where id_pr=" + id;
        if(isLock){
            sql += " for update";
        }
        List<PaymentRequest> list = this.getResultList(sql, "pay_payment_request_pr", conn);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }else{
            return null;
        }
    }

    @Override
    public PaymentRequest getPaymentRequestByPaymentIdAndPaymentType(String paymentId, String paymentType, Connection conn, boolean isLock) {
        // Both keys are quoted by toSqlLiteral. There is no limit or order by, so when several
        // requests share the pair, the first row the database returns is used.
        String sql = "select * from pay_payment_request_pr where payment_id_pr="+toSqlLiteral(paymentId)+" and payment_type_pr="+toSqlLiteral(paymentType);
        if(isLock){
            // for update locks every row matching the pair, not only the one returned.
            sql += " for update";
        }
        List<PaymentRequest> list = this.getResultList(sql, "pay_payment_request_pr", conn);
        if (list != null && list.size() != 0) {
            return list.get(0);
        }else{
            return null;
        }
    }

    /**
     * Quotes value for the SQL text by wrapping it in single quotes and backslash-escaping
     * backslash, quote and NUL, so it's 'x' becomes 'it\'s x'. A null value becomes the quoted
     * text 'null'.
     */
    private static String toSqlLiteral(String value) {
        String text = String.valueOf(value);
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
