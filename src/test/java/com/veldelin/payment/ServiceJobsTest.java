/*
 * Tests the locked-money, payment-account, payment-request and trade-statistic services against
 * the test database, each test seeding its own rows through the inherited helpers. Locked money is
 * built by starting one trade and locking amounts against it. Those locks are then reduced in
 * part, exactly and completely, and reread through the DAO after each step. The account and
 * statistic tests run the same calls with and without a CoreTransaction. They check what is
 * visible after commit, after rollback and after end.
 */
package com.veldelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldelin.payment.dao.ILockedPaymentMoneyDAO;
import com.veldelin.payment.dao.IPaymentRequestDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentRequest;
import com.veldelin.payment.pojo.TradeMoneyStatistic;
import com.veldelin.payment.service.ILockedPaymentMoneyService;
import com.veldelin.payment.service.IPaymentRequestService;
import com.veldelin.payment.service.ITradeMoneyStatisticService;
import com.veldelin.payment.service.impl.ServiceResult;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The other services: locked money J19, accounts J20, payment requests J22, statistics J23. */
public class ServiceJobsTest extends PaymentTestSupport {

	/**
	 * Creates a buyer with 500 and a seller with 0, starts one trade of 100 between them, and
	 * locks each given amount against that trade in argument order. It returns the locks read back
	 * by trade id. Callers index the list in that order, so lock("30", "50", "40") puts the 40
	 * lock at index 2.
	 */
	private List<LockedPaymentMoney> lock(String... amounts) throws Exception {
		PaymentAccount buyer = account(1, "RMB", "500");
		PaymentAccount seller = account(2, "RMB", "0");
		long id = payments.beginPaymentTransaction("courseDownloadTrade_1", buyer.getId(), seller.getId(), money("100"), money("0"),
				money("0"), 1f, 0f, 0f, "0").getTransactionId();
		for (String amount : amounts)
			payments.lockMoney(id, money(amount));
		ILockedPaymentMoneyDAO dao = bean("lockedPaymentMoneyDao");
		return dao.getLockedPaymentMoneyByTransaction(id, CommonDatabaseConnectionManager.getConnection());
	}

	@Test
	public void j19LockedMoney() throws Exception {
		ILockedPaymentMoneyService service = bean("lockedPaymentMoneyService");
		List<LockedPaymentMoney> locks = lock("30", "50", "40");
		// All three locks fall on one day in one currency, so there is one row: currency at index
		// 1 and the total 30 + 50 + 40 = 120 at index 2.
		List<Object[]> perDay = service.getLockedMoneyPerDay();
		assertEquals(1, perDay.size());
		assertEquals("RMB", perDay.get(0)[1]);
		assertMoney("120", (java.math.BigDecimal) perDay.get(0)[2]);
		// A second call must not change the busy-connection count, so the call must give back
		// whatever connection it uses.
		int busy = busyConnections();
		service.getLockedMoneyPerDay();
		assertEquals(busy, busyConnections());

		// Asking for 120.01 against 120 locked fails with this message and a false result, and
		// nothing is reduced.
		ServiceResult notEnough = service.reduceLockedMoney(locks, money("120.01"), null);
		assertEquals("ReduceLockedMoney failed! Lock money is not enough!", notEnough.getMessage());
		assertFalse(notEnough.getResult());
		// an exact reduce removes what it is given
		ServiceResult exact = service.reduceLockedMoney(locks.subList(2, 3), money("40"), null);
		assertTrue(exact.getResult());
		assertMoney("40", exact.getLockedMoney());
		// locks are used in order: 30 is used up, 50 drops to 20
		assertTrue(service.reduceLockedMoney(locks.subList(0, 2), money("60"), null).getResult());
		ILockedPaymentMoneyDAO dao = bean("lockedPaymentMoneyDao");
		// A used-up lock reads back as null, while a partly used one keeps its remainder.
		assertNull(dao.getLockedPaymentMoneyById(locks.get(0).getId(), CommonDatabaseConnectionManager.getConnection()));
		assertMoney("20", dao.getLockedPaymentMoneyById(locks.get(1).getId(), CommonDatabaseConnectionManager.getConnection()).getBalance());
		assertNull(dao.getLockedPaymentMoneyById(locks.get(2).getId(), CommonDatabaseConnectionManager.getConnection()));

		// Only the 20 lock is left for this holder. Reducing all of it reports 20, and the holder
		// lookup then returns null rather than an empty list.
		List<LockedPaymentMoney> rest = dao.getLockedPaymentMoneyByAccountHolder(locks.get(1).getAccountHolderId(), CommonDatabaseConnectionManager.getConnection());
		ServiceResult all = service.reduceAllLockedMoney(rest, null);
		assertTrue(all.getResult());
		assertMoney("20", all.getLockedMoney());
		assertNull(dao.getLockedPaymentMoneyByAccountHolder(locks.get(1).getAccountHolderId(), CommonDatabaseConnectionManager.getConnection()));
	}

	@Test
	public void j20PaymentAccounts() throws Exception {
		// Holder 3 gets two accounts, RMB 10 and USD 1, so the by-holder lookups find 2.
		PaymentAccount rmb = account(3, "RMB", "10");
		account(3, "USD", "1");
		assertMoney("10", accounts.getPaymentAccountById(rmb.getId()).getBalance());
		assertEquals(2, accounts.getPaymentAccountByUserAccount(3L).size());
		assertEquals("USD", accounts.getPaymentAccountByUserAccountAndCurrency(3, "USD").getCurrency());
		assertEquals(rmb.getId(), accounts.getPaymentAccountFromCoreByUserAccountAndCurrency(3, "RMB").getId());
		assertEquals(rmb.getId(), accounts.getPaymentAccountId(3L, "RMB"));
		// A currency the holder has no account in gives id 0, not null.
		assertEquals(Long.valueOf(0), accounts.getPaymentAccountId(3L, "AD_INCOME_RMB"));

		// Inside the transaction the reads, the save and the delete all take tx. The delete is
		// only checked after commit and end, when the plain lookup must return null.
		CoreTransaction tx = new CoreTransaction(true);
		tx.start();
		PaymentAccount locked = accounts.getPaymentAccountByUserAccountAndCurrency(3, "RMB", tx);
		locked.setBalance(money("12"));
		accounts.saveOrUpdatePaymentAccount(locked, tx);
		assertEquals(rmb.getId(), accounts.getPaymentAccountId(3L, "RMB", tx));
		assertEquals(2, accounts.getPaymentAccountByUserAccount(3L, tx).size());
		accounts.deletePaymentAccount(accounts.getPaymentAccountById(rmb.getId(), tx), tx);
		tx.commit();
		tx.end();
		assertNull(accounts.getPaymentAccountById(rmb.getId()));
		// Deleting the last account makes the by-holder lookup return null rather than an empty
		// list.
		accounts.deletePaymentAccount(accounts.getPaymentAccountByUserAccountAndCurrency(3, "USD"));
		assertNull(accounts.getPaymentAccountByUserAccount(3L));
	}

	@Test
	public void j22PaymentRequests() throws Exception {
		PaymentRequest request = new PaymentRequest();
		request.setPaymentId("P-9");
		request.setPaymentType("alipay");
		request.setStatus("todo");
		request.setDateCreate(new Date());
		Connection conn = CommonDatabaseConnectionManager.getConnection();
		IPaymentRequestDAO dao = bean("paymentRequestDao");
		// The request is saved through the DAO and then found through the service on the same
		// connection.
		dao.saveOrUpdatePaymentRequest(request, conn);
		IPaymentRequestService service = bean("paymentRequestService");
		assertEquals(request.getId(), service.getPaymentRequestByPaymentIdAndPaymentType("P-9", "alipay", conn, false).getId());
		// The lookup matches both payment id and type, so the same id with another type finds
		// nothing.
		assertNull(service.getPaymentRequestByPaymentIdAndPaymentType("P-9", "wechat", conn, false));
	}

	@Test
	public void j23TradeStatistics() throws Exception {
		ITradeMoneyStatisticService service = bean("tradeMoneyStatisticService");
		// The third constructor value is what getEarningRmb returns, so the saved statistic reads
		// back 3.
		TradeMoneyStatistic statistic = new TradeMoneyStatistic(money("1"), money("2"), money("3"), money("4"));
		statistic.setId(42L);
		service.saveOrUpdateTradeMoneyStatistic(statistic);
		assertMoney("3", service.findTradeMoneyStatisticById(42).getEarningRmb());

		CoreTransaction tx = new CoreTransaction(true);
		tx.start();
		statistic = service.findTradeMoneyStatisticById(42, tx);
		statistic.setEarningRmb(money("5"));
		// The change to 5 made inside tx is committed, so a lookup outside the transaction sees
		// it.
		service.saveOrUpdateTradeMoneyStatistic(statistic, tx);
		tx.commit();
		assertMoney("5", service.findTradeMoneyStatisticById(42).getEarningRmb());
		// The same tx is used again after its commit. The delete made in it is rolled back, so the
		// row still holds 5 until the delete outside any transaction.
		service.deleteTradeMoneyStatistic(statistic, tx);
		tx.rollback();
		tx.end();
		assertMoney("5", service.findTradeMoneyStatisticById(42).getEarningRmb());
		service.deleteTradeMoneyStatistic(statistic);
		assertNull(service.findTradeMoneyStatisticById(42));
	}
}
