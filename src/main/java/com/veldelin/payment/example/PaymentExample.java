/*
 * Walks one course purchase through the services from the Spring context. It saves two RMB
 * accounts, begins a transaction at a price of 100, locks that price, confirms, and then prints
 * both accounts and the buyer's first history page. The lock and confirm calls act on the
 * transaction id that begin returns, so the three must run in that order.
 */
package com.veldelin.payment.example;

import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.service.IPaymentAccountService;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.service.impl.ServiceResult;

import java.math.BigDecimal;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例：从 Spring 上下文取服务，为买方和卖方各建一个人民币账户，
 * 买一门课程（开始交易、锁定金额、确认交易），然后打印两个账户和买方的交易流水。
 */
public class PaymentExample {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		IPaymentAccountService accountService = (IPaymentAccountService) context.getBean("paymentAccountService");
		IPaymentTransactionService transactionService = (IPaymentTransactionService) context.getBean("paymentTransactionService");

		// Holder 1001 starts with 500 and holder 1002 with 0, both with nothing locked.
		PaymentAccount buyer = newAccount(1001L, "500.00");
		PaymentAccount seller = newAccount(1002L, "0.00");
		// The calls below pass buyer.getId() and seller.getId(), so they rely on these saves
		// filling in the account ids.
		accountService.saveOrUpdatePaymentAccount(buyer);
		accountService.saveOrUpdatePaymentAccount(seller);

		// 课程价格 100，手续费率 5%，手续费 5，汇率 1
		BigDecimal price = new BigDecimal("100.00");
		ServiceResult begun = transactionService.beginPaymentTransaction("courseDownloadTrade_42", buyer.getId(), seller.getId(), price,
				new BigDecimal("5.00"), new BigDecimal("0.00"), 1.0f, 0.05f, 0f, "0");
		System.out.println("begin:   " + begun.getMessage() + " transactionId=" + begun.getTransactionId());
		// Locks the full price of 100 under the transaction id that begin returned.
		ServiceResult locked = transactionService.lockMoney(begun.getTransactionId(), price);
		System.out.println("lock:    " + locked.getMessage() + " lockedMoney=" + locked.getLockedMoney());
		ServiceResult confirmed = transactionService.confirmPaymentTransaction(begun.getTransactionId());
		System.out.println("confirm: " + confirmed.getMessage());

		print("buyer ", accountService.getPaymentAccountById(buyer.getId()));
		print("seller", accountService.getPaymentAccountById(seller.getId()));
		// Looked up by holder number 1001, not by account id, with 0 and 10 as the paging
		// arguments.
		ServiceResult history = transactionService.getPaymentHistoryByUserAccount(buyer.getAccountHolder(), 0, 10);
		System.out.println("buyer's payment history (" + history.getTotal() + "):");
		for (PaymentHistory ph : history.getPaymentHistory()) {
			System.out.println("  " + ph.getFlowid() + " " + ph.getActiontype() + " " + ph.getAmount() + " " + ph.getStatus());
		}
		// Closing the context releases the beans it created once the output is printed.
		context.close();
	}

	private static PaymentAccount newAccount(Long accountHolder, String balance) {
		PaymentAccount account = new PaymentAccount();
		account.setAccountHolder(accountHolder);
		account.setCurrency("RMB");
		account.setBalance(new BigDecimal(balance));
		account.setLockMoney(new BigDecimal("0.00"));
		return account;
	}

	private static void print(String who, PaymentAccount account) {
		System.out.println(who + ": balance=" + account.getBalance() + " lockMoney=" + account.getLockMoney());
	}
}
