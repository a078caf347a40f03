package com.veldelin.payment;

import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.PooledDataSource;
import com.veldelin.payment.database.CoreDatabaseConnectionManager;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.service.IPaymentAccountService;
import com.veldelin.payment.service.IPaymentTransactionService;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.Before;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Base of the tests: the real Spring context (loaded once), emptied tables before each test, and
 * accounts made through the account service.
 */
public abstract class PaymentTestSupport {

	private static final String[] TABLES = { "paymentaccount", "paymenttransaction", "paymentlockaccount",
			"paymentdeposittransaction", "paymentHistory", "payment_invite_bonus_transaction",
			"payment_share_commision_transaction", "paymentadvertisementincometransaction",
			"paymentadvertiserpayouttransaction", "paymentpaypaltransaction", "paymentwithdrawmoneytransaction",
			"paymenttransferaccounttransaction", "pay_payment_request_pr", "trade_money_statistic", "account", "simple" };

	protected static ClassPathXmlApplicationContext context;

	protected IPaymentTransactionService payments;
	protected IPaymentAccountService accounts;

	@Before
	public void emptyTables() throws Exception {
		if (context == null)
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		payments = bean("paymentTransactionService");
		accounts = bean("paymentAccountService");
		Connection conn = CoreDatabaseConnectionManager.getConnection();
		Statement stmt = conn.createStatement();
		for (String table : TABLES)
			stmt.executeUpdate("truncate table " + table);
		JdbcCommonDaoSupport.closeConnection(conn, stmt, null);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T bean(String name) {
		return (T) context.getBean(name);
	}

	protected PaymentAccount account(long holder, String currency, String balance) {
		PaymentAccount account = new PaymentAccount();
		account.setAccountHolder(holder);
		account.setCurrency(currency);
		account.setBalance(new BigDecimal(balance));
		account.setLockMoney(new BigDecimal("0"));
		accounts.saveOrUpdatePaymentAccount(account);
		return account;
	}

	protected PaymentAccount reload(PaymentAccount account) {
		return accounts.getPaymentAccountById(account.getId());
	}

	protected static BigDecimal money(String value) {
		return new BigDecimal(value);
	}

	/** Compares amounts by value, so 95 and 95.0000 are equal. */
	protected static void assertMoney(String expected, BigDecimal actual) {
		org.junit.Assert.assertTrue("expected " + expected + " but was " + actual,
				actual != null && new BigDecimal(expected).compareTo(actual) == 0);
	}

	/**
	 * Connections checked out of all c3p0 pools, to see whether a call gave back what it took. The
	 * pools take a closed connection back on a helper thread, so this waits for that first.
	 */
	protected static int busyConnections() throws Exception {
		Thread.sleep(500);
		int busy = 0;
		for (Object pool : C3P0Registry.getPooledDataSources())
			busy += ((PooledDataSource) pool).getNumBusyConnectionsAllUsers();
		return busy;
	}

	/** Runs the work and returns the messages it logged to "ableskypayment". */
	protected static List<String> logged(Runnable work) {
		final List<String> lines = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(String.valueOf(event.getMessage()));
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger("ableskypayment");
		logger.addAppender(appender);
		try {
			work.run();
		} finally {
			logger.removeAppender(appender);
		}
		return lines;
	}
}
