/*
 * Carries the outcome of a payment service call back to its caller as a mutable holder: a success
 * flag and message, optional arrays of payment records, a transaction id, balance and locked
 * amounts, and several plain string fields. Nothing here computes or checks a value. Each getter
 * returns exactly what its matching setter last stored, so the code that fills an instance decides
 * which fields mean anything for a given call.
 */
package com.veldelin.payment.service.impl;

import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentInviteBonusTransaction;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.pojo.PaymentWithdrawTransaction;

import java.math.BigDecimal;

public class ServiceResult{
    /**
     * Starts as the empty string, so getMessage returns non-null until setMessage is given null.
     */
    private String message = "";
    
    /**
     * Boxed rather than primitive. It starts false, but setResult(null) is accepted, and
     * auto-unboxing a null result in a boolean test throws NullPointerException.
     */
    private Boolean result = false;
    
    /**
     * Each record array starts null, not empty, so a reader must tell "not set" from "set to no
     * rows". The setters keep the given array reference, so later writes to that array by either
     * side show through the getter.
     */
    private PaymentAccount[] paymentAccount = null;
    
    private PaymentDepositTransaction[] paymentDepositTransaction = null;
    
    private PaymentWithdrawTransaction[] paymentWithdrawTransaction = null;
    
    private PaymentHistory[] paymentHistory = null;
    
    private PaymentTransaction[] paymentTransaction = null;
    
    private PaymentInviteBonusTransaction[] paymentInviteBonusTransaction = null;
    
    /**
     * Stays null until a call that produces a transaction sets it.
     */
    private Long transactionId = null;
    
    /**
     * Unlike the fields above, the two amounts have no initializer and start null, so a reader
     * must check them before doing arithmetic.
     */
    private BigDecimal accountBalance;
    
    private BigDecimal lockedMoney;
    
    private String status;
    
    /**
     * Held as text, not as a number, so parsing or formatting the amount is left to whoever sets
     * and reads it.
     */
    private String total;
    
    private String invoiceId;
    
    
    /**
     * Two free-form strings; no code in this class reads, validates or relates them to the other
     * fields.
     */
    private String extendsField1;
    
    private String extendsField2;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public PaymentAccount[] getPaymentAccount() {
        return paymentAccount;
    }

    public void setPaymentAccount(PaymentAccount[] paymentAccount) {
        this.paymentAccount = paymentAccount;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public BigDecimal getAccountBalance() {
        return accountBalance;
    }
    
    
    public void setAccountBalance(BigDecimal accountBalance) {
        this.accountBalance = accountBalance;
    }

    public BigDecimal getLockedMoney() {
        return lockedMoney;
    }

    public void setLockedMoney(BigDecimal lockedMoney) {
        this.lockedMoney = lockedMoney;
    }

    public PaymentDepositTransaction[] getPaymentDepositTransaction() {
        return paymentDepositTransaction;
    }

    public void setPaymentDepositTransaction(PaymentDepositTransaction[] paymentDepositTransaction) {
        this.paymentDepositTransaction = paymentDepositTransaction;
    }

    public PaymentWithdrawTransaction[] getPaymentWithdrawTransaction() {
        return paymentWithdrawTransaction;
    }

    public void setPaymentWithdrawTransaction(PaymentWithdrawTransaction[] paymentWithdrawTransaction) {
        this.paymentWithdrawTransaction = paymentWithdrawTransaction;
    }

    public PaymentTransaction[] getPaymentTransaction() {
        return paymentTransaction;
    }

    public void setPaymentTransaction(PaymentTransaction[] paymentTransaction) {
        this.paymentTransaction = paymentTransaction;
    }

    public PaymentHistory[] getPaymentHistory() {
        return paymentHistory;
    }

    public void setPaymentHistory(PaymentHistory[] paymentHistory) {
        this.paymentHistory = paymentHistory;
    }

    public PaymentInviteBonusTransaction[] getPaymentInviteBonusTransaction() {
        return paymentInviteBonusTransaction;
    }

    public void setPaymentInviteBonusTransaction(PaymentInviteBonusTransaction[] paymentInviteBonusTransaction) {
        this.paymentInviteBonusTransaction = paymentInviteBonusTransaction;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getExtendsField1() {
        return extendsField1;
    }

    public void setExtendsField1(String extendsField1) {
        this.extendsField1 = extendsField1;
    }

    public String getExtendsField2() {
        return extendsField2;
    }

    public void setExtendsField2(String extendsField2) {
        this.extendsField2 = extendsField2;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
    
}
