/*
 * Runs the JDBC record DAOs for PayPal, withdrawal and transfer rows through save, update, lookup
 * and delete. It then tests the two connection managers, the ORM SQL builder and the manual check
 * programs. Every test works through one connection, taken from CommonDatabaseConnectionManager
 * when the test instance is built, so rows written in a step are read back on that same
 * connection. Console output and log lines from the main methods are captured and matched against
 * rows the test inserts first. Busy-connection counts are compared before and after a call, so a
 * connection that is not returned would show up.
 */
package com.veldelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldelin.payment.dao.impl.PaymentPaypalTransactionDAOImpl;
import com.veldelin.payment.dao.impl.PaymentTransferAccountTransactionDAOImpl;
import com.veldelin.payment.dao.impl.PaymentWithdrawTransactionDAOImpl;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreDatabaseConnectionManager;
import com.veldelin.payment.database.orm.ORMUtil;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentPaypalTransaction;
import com.veldelin.payment.pojo.PaymentTransferAccountTransaction;
import com.veldelin.payment.pojo.PaymentWithdrawTransaction;
import com.veldelin.payment.test.DBConnectionManager;
import com.veldelin.payment.test.TestDB;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The DAO-only records J25-J27, the pools J28, the mapping J29 and the manual checks J30. */
public class RecordAndToolJobsTest extends PaymentTestSupport {

	/**
	 * JUnit builds a new instance for each test method, so this field is fetched again for every
	 * test. Every DAO call and raw statement below is given it, so writes and reads go through the
	 * same connection.
	 */
	private final Connection conn = CommonDatabaseConnectionManager.getConnection();

	@Test
	public void j25PaypalTransactions() throws Exception {
		PaymentPaypalTransactionDAOImpl dao = bean("paymentPaypalTransactionDao");
		PaymentPaypalTransaction paypal = new PaymentPaypalTransaction();
		paypal.setAccountId(3L);
		paypal.setInvoiceid("INV-1");
		// The transaction id holds an apostrophe, so both the save and the later lookup by
		// transaction id must quote it correctly.
		paypal.setTxn_id("O'Brien");
		dao.saveOrUpdatePaymentPaypalTransaction(paypal, conn);
		paypal.setInvoiceid("INV-2");
		// The update rewrites the invoice id in place. The lookup by the old invoice id must then
		// return null, while the new one finds the same row.
		dao.updatePaymentPaypalTransaction(paypal, conn);
		assertEquals("INV-2", dao.getPaymentPaypalTransactionById(paypal.getId(), conn).getInvoiceid());
		assertEquals(paypal.getId(), dao.getPaymentPaypalTransactionByInvoiceId("INV-2", conn, true).getId());
		assertEquals(paypal.getId(), dao.getPaymentPaypalTransactionByTransactionId("O'Brien", conn).getId());
		assertNull(dao.getPaymentPaypalTransactionByInvoiceId("INV-1", conn));
		// The per-account lookup returns a map, and its list entry must hold just this one row for
		// account 3.
		assertEquals(1, ((List) dao.getPaymentPaypalTransactionByUserAccountId(3, conn).get("list")).size());
		dao.deletePaymentPaypalTransaction(paypal, conn);
		assertNull(dao.getPaymentPaypalTransactionById(paypal.getId(), conn));
	}

	@Test
	public void j26Withdrawals() throws Exception {
		PaymentWithdrawTransactionDAOImpl dao = bean("paymentWithdrawTransactionDao");
		PaymentWithdrawTransaction withdraw = new PaymentWithdrawTransaction();
		withdraw.setAccountId(3L);
		dao.saveOrUpdatePaymentWithdrawTransaction(withdraw, conn);
		withdraw.setAccountId(4L);
		// The update moves the row from account 3 to account 4, so the counts below swap from one
		// account to the other.
		dao.updatePaymentWithdrawTransaction(withdraw, conn);
		assertEquals(Long.valueOf(4), dao.getPaymentWithdrawTransactionById(withdraw.getId(), conn, true).getAccountId());
		// assertEquals with an int and an Object boxes the int to Integer, so totalCount must come
		// back as an Integer for these checks to pass.
		assertEquals(1, dao.getPaymentWithdrawTransactionByUserAccountId(4, conn).get("totalCount"));
		assertEquals(0, dao.getPaymentWithdrawTransactionByUserAccountId(3, conn).get("totalCount"));
		dao.deletePaymentWithdrawTransaction(withdraw, conn);
		assertNull(dao.getPaymentWithdrawTransactionById(withdraw.getId(), conn));
	}

	@Test
	public void j27TransferRecords() throws Exception {
		PaymentTransferAccountTransactionDAOImpl dao = bean("paymentTransferAccountTransactionDao");
		PaymentTransferAccountTransaction transfer = new PaymentTransferAccountTransaction();
		// The id is set by hand before saving, and the lookups by id 5 rely on the save keeping
		// it.
		transfer.setId(5L);
		dao.saveOrUpdatePaymentTransferAccountTransaction(transfer, conn);
		dao.updatePaymentTransferAccountTransaction(transfer, conn);
		assertEquals(Long.valueOf(5), dao.getPaymentTransferAccountTransactionById(5, conn).getId());
		dao.deletePaymentTransferAccountTransaction(transfer, conn);
		// After the delete, the three-argument lookup form must also return null.
		assertNull(dao.getPaymentTransferAccountTransactionById(5, conn, true));
	}

	@Test
	public void j28ConnectionPools() throws Exception {
		// Both managers must point at the payment_test catalog. The core connection is closed
		// straight away, with no statement or result set.
		Connection core = CoreDatabaseConnectionManager.getConnection();
		assertEquals("payment_test", core.getCatalog());
		JdbcCommonDaoSupport.closeConnection(core, null, null);
		assertEquals("payment_test", conn.getCatalog());
		Statement stmt = conn.createStatement();
		// Two account rows are inserted first, and the core manager's main, run next, is expected
		// to print exactly 2.
		stmt.executeUpdate("insert into account(USERNAME) values('a'), ('b')");
		stmt.close();
		// The whole trimmed output is compared, so the core manager's main must print nothing but
		// the number.
		String out = printed(new Runnable() {
			public void run() {
				CoreDatabaseConnectionManager.main(new String[0]);
			}
		});
		assertEquals("2", out.trim());
		out = printed(new Runnable() {
			public void run() {
				CommonDatabaseConnectionManager.main(new String[0]);
			}
		});
		// The common manager's main only has to mention its busy-connection figure. The output
		// doubles as the assert message, so a mismatch shows what was printed.
		assertTrue(out, out.contains("pds.getNumBusyConnectionsDefaultUser()"));
	}

	@Test
	public void j29Mapping() throws Exception {
		// Each line of the resource names a mapping file, and dropping .hbm.xml gives a simple
		// class name. A line such as PaymentAccount.hbm.xml would be looked up as
		// com.veldelin.payment.pojo.PaymentAccount, and every listed class must have a mapping.
		BufferedReader names = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/com/veldelin/payment/pojo/ormConfigFileName.txt")));
		for (String name = names.readLine(); name != null; name = names.readLine())
			assertNotNull(name, ORMUtil.getObjectRelationMappingByClassName("com.veldelin.payment.pojo." + name.replace(".hbm.xml", "")));

		PaymentAccount account = new PaymentAccount();
		account.setAccountHolder(3L);
		account.setCurrency("O'B");
		// accountHolder is written to the ACCOUNTID column, and the apostrophe in O'B is doubled
		// to 'O''B' inside the literal.
		assertEquals("insert into paymentaccount(ACCOUNTID,CURRENCY) values(3,'O''B')", ORMUtil.objectToInsertSql(account));
		// Before the first save the object has no id, and the update SQL is then null.
		assertNull(ORMUtil.objectToUpdateSql(account));
		new JdbcCommonDaoSupport().saveOrUpdate(account, conn);
		assertNotNull(account.getId());
		// Once saveOrUpdate has assigned an id, the update and delete SQL both key on it.
		assertEquals("update paymentaccount set ACCOUNTID=3,CURRENCY='O''B' where id=" + account.getId(), ORMUtil.objectToUpdateSql(account));
		assertEquals("delete from paymentaccount where id=" + account.getId(), ORMUtil.objectToDeleteSql(account));

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("select * from paymentaccount");
		// Reading back through resultSetToList must undo the quote doubling and map ACCOUNTID back
		// to accountHolder.
		PaymentAccount read = (PaymentAccount) ORMUtil.resultSetToList(rs, "paymentaccount").get(0);
		// The connection is passed as null because the later steps still use it. Only the
		// statement and result set are handed over to be closed.
		JdbcCommonDaoSupport.closeConnection(null, stmt, rs);
		assertEquals("O'B", read.getCurrency());
		assertEquals(Long.valueOf(3), read.getAccountHolder());

		new JdbcCommonDaoSupport().saveOrUpdate(new PaymentAccount(), conn);
		Map<String, Object> page = new JdbcCommonDaoSupport().getResult("select * from paymentaccount order by id limit 0,1", "paymentaccount", conn);
		assertEquals(1, ((List) page.get("list")).size());
		assertEquals(1, page.get("totalCount"));
		account.setAccountHolder(4L);
		new JdbcCommonDaoSupport().saveOrUpdate(account, conn);
		account.setId(null);
		// Clearing the id makes saveOrUpdate insert a second row with ACCOUNTID 4 instead of
		// updating. That is why the next count is 2, even though the query says limit 0,1.
		new JdbcCommonDaoSupport().saveOrUpdate(account, conn);
		page = new JdbcCommonDaoSupport().getResult("select * from paymentaccount where ACCOUNTID=4 limit 0,1 for update", "paymentaccount", conn);
		assertEquals(2, page.get("totalCount"));
		// SQL NULL is mapped to null, not to 0
		PaymentAccount noHolder = new PaymentAccount();
		noHolder.setCurrency("USD");
		new JdbcCommonDaoSupport().saveOrUpdate(noHolder, conn);
		assertNull(accounts.getPaymentAccountById(noHolder.getId()).getAccountHolder());

		// dates are written right when several threads build SQL at once
		final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		// Four threads each format a different date 20000 times at the same moment, so output that
		// mixes data from two calls shows up as a mismatch.
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// The dates are spaced 400000000000 ms apart from the epoch, so each thread expects a
			// different string.
			final Date date = new Date(t * 400000000000L);
			// Each expected string is built on the main thread with its own formatter in the
			// default time zone. It is wrapped in single quotes, as a SQL literal.
			final String expected = "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "'";
			// Each thread adds to wrong from its own thread, which is why the list is
			// synchronized.
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 20000; i++)
					if (!expected.equals(ORMUtil.valueObjectToString(date)))
						wrong.add(expected);
			});
			threads[t].start();
		}
		// All threads are joined before the count is checked, so no thread can still be adding to
		// wrong.
		for (Thread thread : threads)
			thread.join();
		assertEquals(0, wrong.size());
	}

	@Test
	public void j30ManualDatabaseChecks() throws Exception {
		Statement insert = conn.createStatement();
		// One account row is inserted, so the query count written to the log by the checks is
		// expected to be 1.
		insert.executeUpdate("insert into account(USERNAME) values('a')");
		insert.close();
		List<String> lines = logged(new Runnable() {
			public void run() {
				try {
					DBConnectionManager.main(new String[0]);
					TestDB.coreDatabaseConnectionManager_queryCount();
					// The sleep runs inside the capture, keeping it open for 1.5 s after the calls
					// return. An interrupt is rethrown unchecked because run cannot throw checked
					// exceptions.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(lines.contains("1"));
		Statement stmt = conn.createStatement();
		// Exactly two rows must be in simple. Each id must appear in the log as select
		// LAST_INSERT_ID(): followed by that id.
		ResultSet rs = stmt.executeQuery("select id from simple order by id");
		List<String> keys = new ArrayList<String>();
		while (rs.next())
			keys.add("select LAST_INSERT_ID():" + rs.getLong(1));
		JdbcCommonDaoSupport.closeConnection(null, stmt, rs);
		assertEquals(2, keys.size());
		assertTrue(lines.containsAll(keys));

		// testRollBack must leave the busy-connection count as it found it, so any connection it
		// takes must be given back.
		int busy = busyConnections();
		DBConnectionManager.testRollBack(1);
		assertEquals(busy, busyConnections());
	}

	/**
	 * Swaps System.out for an autoflushing buffer, runs the task, and restores the old stream in
	 * finally, so a failing task cannot leave output redirected. The bytes are decoded with the
	 * default charset.
	 */
	private static String printed(Runnable run) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
}
