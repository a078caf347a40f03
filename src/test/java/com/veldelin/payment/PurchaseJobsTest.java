/*
 * Drives purchases through the transaction service and checks accounts, locks, history rows,
 * statistics and transaction state after each step. The steps are begin, lock, part payment,
 * confirm and refund. Tests call accounts() first, or set buyer and seller themselves, because the
 * base class empties every table before each test and the helpers read these fields. Money has to
 * be locked before a purchase can be confirmed or part paid. The reader helpers go straight to the
 * DAOs, while state changes go through the service.
 */
package com.veldelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldelin.payment.dao.ILockedPaymentMoneyDAO;
import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.IPaymentRequestDAO;
import com.veldelin.payment.dao.IPaymentTransactionDAO;
import com.veldelin.payment.dao.ITradeMoneyStatisticDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreTransaction;
import com.veldelin.payment.pojo.LockedPaymentMoney;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.pojo.TradeMoneyStatistic;
import com.veldelin.payment.service.impl.ServiceResult;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Purchase jobs J1-J6 and J17, and the rules they rest on. */
public class PurchaseJobsTest extends PaymentTestSupport {

	/**
	 * Holder 1 buys and holder 2 sells; the ids are assigned when the account service saves them.
	 */
	private PaymentAccount buyer;
	private PaymentAccount seller;

	private void accounts() {
		buyer = account(1, "RMB", "500");
		seller = account(2, "RMB", "0");
	}

	/**
	 * Opens a purchase from the buyer at exchange rate 1 and a 5% handling rate, and fails the
	 * test with the service's message if it is refused.
	 */
	private long begin(String actionType, long to, String amount, String handlingCharge) throws Exception {
		ServiceResult r = payments.beginPaymentTransaction(actionType, buyer.getId(), to, money(amount), money(handlingCharge),
				money("0"), 1.0f, 0.05f, 0f, "0");
		assertTrue(r.getMessage(), r.getResult());
		return r.getTransactionId();
	}

	private PaymentTransaction transaction(long id) {
		// Takes the first element of the returned array; callers only pass ids that exist.
		return payments.getPaymentTransactionById(id).getPaymentTransaction()[0];
	}

	private List<PaymentHistory> history(long transactionId, String actionType) {
		IPaymentHistoryDAO dao = bean("paymentHistoryDao");
		return dao.getAllPaymentHistoryByTransactionidAndActionType(transactionId, actionType, CommonDatabaseConnectionManager.getConnection());
	}

	private TradeMoneyStatistic statistic(long holder) {
		ITradeMoneyStatisticDAO dao = bean("tradeMoneyStatisticDao");
		return dao.getTradeMoneyStatisticById(holder, CommonDatabaseConnectionManager.getConnection());
	}

	private List<LockedPaymentMoney> locks(long transactionId) {
		ILockedPaymentMoneyDAO dao = bean("lockedPaymentMoneyDao");
		// After a confirm, the DAO returns null rather than an empty list.
		return dao.getLockedPaymentMoneyByTransaction(transactionId, CommonDatabaseConnectionManager.getConnection());
	}

	@Test
	public void j1OpenAPurchase() throws Exception {
		accounts();
		// Amount 100 with a handling charge of 5 gives the seller an actual amount of 95.
		long id = begin("courseDownloadTrade_1", seller.getId(), "100", "5");
		PaymentTransaction pt = transaction(id);
		assertMoney("100", pt.getAmount());
		assertMoney("95", pt.getSellerActualAmount());
		assertEquals("RMB", pt.getSellercurrency());
		assertEquals(PaymentTransaction.TRANSACTION_ENABLED, pt.getEnabled().intValue());

		// The overload that takes a CoreTransaction runs inside the caller's transaction, so it is
		// committed and ended before the row is read back.
		CoreTransaction tx = new CoreTransaction(true);
		tx.start();
		ServiceResult joined = payments.beginPaymentTransaction("courseDownloadTrade_2", buyer.getId(), seller.getId(), money("500"),
				money("0"), money("0"), 1.0f, 0.05f, 0f, "0", tx);
		tx.commit();
		tx.end();
		assertTrue(joined.getResult());
		assertMoney("500", transaction(joined.getTransactionId()).getAmount());

		assertFalse(payments.beginPaymentTransaction(null, buyer.getId(), seller.getId(), money("1"), money("0"), money("0"), 1f, 0f, 0f, "0").getResult());
		// The buyer id 999 matches no account.
		assertEquals("Not found buyer account!", payments.beginPaymentTransaction("courseDownloadTrade_1", 999, seller.getId(), money("1"),
				money("0"), money("0"), 1f, 0f, 0f, "0").getMessage());
		// 500.01 is above the buyer's balance of 500 and is refused, while the full 500 was
		// accepted just above.
		assertFalse(payments.beginPaymentTransaction("courseDownloadTrade_1", buyer.getId(), seller.getId(), money("500.01"), money("0"),
				money("0"), 1f, 0f, 0f, "0").getResult());
	}

	@Test
	public void j2LockMoneyForAPurchase() throws Exception {
		accounts();
		long id = begin("courseDownloadTrade_1", seller.getId(), "100", "5");
		payments.lockMoney(id, money("30"));
		// Locks add up: two locks of 30 report 60 locked in total.
		ServiceResult r = payments.lockMoney(id, money("30"));
		assertTrue(r.getResult());
		assertMoney("60", r.getLockedMoney());
		PaymentAccount b = reload(buyer);
		// The balance is 500 - 60 = 440, with 60 moved to lock money and one lock record per lock
		// call.
		assertMoney("440", b.getBalance());
		assertMoney("60", b.getLockMoney());
		assertEquals(2, locks(id).size());
		PaymentHistory locked = history(id, "053").get(0);
		assertEquals(PaymentHistory.STATUS_LOCKED, locked.getStatus());
		// The buyer's 053 row records the balance left after locking.
		assertMoney("440", locked.getBalance());

		assertFalse(payments.lockMoney(id, money("-1")).getResult());
		assertEquals("Lock failed: Not found relevant transaction record!", payments.lockMoney(999, money("1")).getMessage());
		// 441 is more than the 440 still free, so the lock reports -1 and the balance is left at
		// 440.
		assertMoney("-1", payments.lockMoney(id, money("441")).getLockedMoney());
		assertMoney("440", reload(buyer).getBalance());
	}

	@Test
	public void j3ReadWhatAPurchaseHolds() throws Exception {
		accounts();
		long id = begin("courseDownloadTrade_1", seller.getId(), "100", "5");
		payments.lockMoney(id, money("60"));
		// After one lock of 60, every reader reports 60, and the buyer actual amount equals the
		// locked sum at rate 1.
		assertMoney("60", payments.getLockedMoney(id).getLockedMoney());
		assertMoney("60", payments.getLockAmountForATransaction(id));
		assertTrue(payments.hasEnoughLockMoneyForPayment(id, money("60")));
		assertFalse(payments.hasEnoughLockMoneyForPayment(id, money("60.01")));
		assertMoney("60", payments.getBuyerActualAmountForATransaction(id));
		assertMoney("60", transaction(id).getBuyerActualAmount());

		payments.partPaymentTransaction(id, money("20"));
		// 20 at a 5% rate: 1 handling charge and 19 to the seller
		assertMoney("20", payments.getHadPaidAmountForATransaction(id));
		assertMoney("19", payments.getSellerActualAmountForATransaction(id));
		// The remaining lock is 60 - 20 = 40.
		assertMoney("40", payments.getLockAmountForATransaction(id));

		// Unknown ids give a false result or a lock amount of 0.
		assertFalse(payments.getLockedMoney(999).getResult());
		assertFalse(payments.getPaymentTransactionById(999).getResult());
		assertMoney("0", payments.getLockAmountForATransaction(999));
	}

	@Test
	public void j4ConfirmAPurchase() throws Exception {
		accounts();
		long id = begin("courseDownloadTrade_1", seller.getId(), "100", "5");
		payments.lockMoney(id, money("100"));
		assertTrue(payments.confirmPaymentTransaction(id).getResult());
		PaymentAccount b = reload(buyer);
		// The buyer ends at 500 - 100 = 400 with nothing locked, and the seller gets 100 - 5 = 95.
		assertMoney("400", b.getBalance());
		assertMoney("0", b.getLockMoney());
		assertMoney("95", reload(seller).getBalance());
		PaymentTransaction pt = transaction(id);
		assertEquals(PaymentTransaction.TRANSACTION_DISABLED, pt.getEnabled().intValue());
		assertMoney("95", pt.getSellerActualAmount());
		assertEquals(PaymentHistory.STATUS_COMPLETED, history(id, "053").get(0).getStatus());
		assertEquals(PaymentHistory.STATUS_COMPLETED, history(id, "063").get(0).getStatus());
		assertNull(locks(id));
		// Statistics are keyed by holder: holder 1 consumed 100, and holder 2 earned 95.
		assertMoney("100", statistic(1).getCourseConsumRmb());
		assertMoney("95", statistic(2).getEarningRmb());
		assertMoney("95", statistic(2).getCourseEarningRmb());

		// no seller: the buyer's lock is released, nobody is credited
		long noSeller = begin("courseDownloadTrade_2", 999, "50", "5");
		payments.lockMoney(noSeller, money("50"));
		assertTrue(payments.confirmPaymentTransaction(noSeller).getResult());
		// 400 - 50 = 350 once the no-seller purchase is confirmed.
		assertMoney("350", reload(buyer).getBalance());
		assertMoney("0", reload(buyer).getLockMoney());
		assertMoney("0", transaction(noSeller).getSellerActualAmount());
		assertMoney("0", transaction(noSeller).getHandlingcharge());
		// Consumption adds up across both confirms: 100 + 50 = 150.
		assertMoney("150", statistic(1).getConsumRmb());

		assertFalse(payments.confirmPaymentTransaction(999).getResult());
		long unlocked = begin("courseDownloadTrade_3", seller.getId(), "10", "0");
		// A purchase that was begun but never locked cannot be confirmed.
		assertEquals("Not found relevant locked payment money for this transaction!", payments.confirmPaymentTransaction(unlocked).getMessage());
	}

	@Test
	public void j5RefundAPurchase() throws Exception {
		accounts();
		long id = begin("courseDownloadTrade_1", seller.getId(), "100", "5");
		payments.lockMoney(id, money("100"));
		assertTrue(payments.unLockMoney(id).getResult());
		// Unlocking gives the whole 100 back, so the balance is 500 again.
		assertMoney("500", reload(buyer).getBalance());
		assertMoney("0", reload(buyer).getLockMoney());
		PaymentTransaction pt = transaction(id);
		assertEquals(PaymentTransaction.TRANSACTION_REFUNDED, pt.getEnabled().intValue());
		assertMoney("100", pt.getRefund());
		assertEquals(PaymentHistory.STATUS_REFUNDED, history(id, "053").get(0).getStatus());
		// The refund is written as a history row of type 15 carrying the refunded amount.
		assertMoney("100", history(id, "15").get(0).getAmount());
		// A second unlock of the same purchase is refused once it is refunded.
		assertEquals("Not found tranasction record!", payments.unLockMoney(id).getMessage());

		// after a part payment of 40 only the 60 still locked goes back
		long part = begin("courseDownloadTrade_2", seller.getId(), "100", "5");
		payments.lockMoney(part, money("100"));
		payments.partPaymentTransaction(part, money("40"));
		assertTrue(payments.unLockMoney(part).getResult());
		assertEquals(PaymentTransaction.TRANSACTION_PART_REFUNDED, transaction(part).getEnabled().intValue());
		assertMoney("60", transaction(part).getRefund());
		// 500 - 40 = 460, since only the 40 paid to the seller stays spent.
		assertMoney("460", reload(buyer).getBalance());
		assertMoney("0", reload(buyer).getLockMoney());

		assertTrue(payments.updateRefundOfPaymentTransaction(part, money("10"), money("4")).getResult());
		// The refund is overwritten from 60 to 10, not added to it, and the handling charge is set
		// to 4.
		assertMoney("10", transaction(part).getRefund());
		assertMoney("4", transaction(part).getHandlingcharge());
		assertEquals("Not found the transaction.", payments.updateRefundOfPaymentTransaction(999L, money("1"), money("1")).getMessage());
	}

	@Test
	public void j6PayPartOfAPurchase() throws Exception {
		accounts();
		long id = begin("courseDownloadTrade_1", seller.getId(), "100", "5");
		payments.lockMoney(id, money("100"));
		assertTrue(payments.partPaymentTransaction(id, money("40")).getResult());
		// 40 at a 5% rate is a charge of 2 and 38 to the seller, leaving 100 - 40 = 60 locked.
		assertMoney("38", reload(seller).getBalance());
		assertMoney("60", reload(buyer).getLockMoney());
		assertMoney("60", locks(id).get(0).getBalance());
		assertEquals(PaymentHistory.STATUS_PART_COMPLETED, history(id, "053").get(0).getStatus());
		// More than the 60 still locked is refused, and so is zero.
		assertFalse(payments.partPaymentTransaction(id, money("60.01")).getResult());
		assertFalse(payments.partPaymentTransaction(id, money("0")).getResult());

		// 10 at 5% adds 9.5 to the seller, 38 + 9.5 = 47.5, and records the request P-1 as done.
		assertTrue(payments.partPaymentTransaction(id, "alipay", "P-1", money("10")).getResult());
		assertMoney("47.5", reload(seller).getBalance());
		IPaymentRequestDAO requests = bean("paymentRequestDao");
		assertEquals("done", requests.getPaymentRequestByPaymentIdAndPaymentType("P-1", "alipay", CommonDatabaseConnectionManager.getConnection(), false).getStatus());
		// The same payment id and type are refused as a repeat: the seller is not credited again,
		// and the lock stays at 60 - 10 = 50.
		ServiceResult again = payments.partPaymentTransaction(id, "alipay", "P-1", money("10"));
		assertTrue(again.getMessage().startsWith("Repeat payment!"));
		assertMoney("47.5", reload(seller).getBalance());
		assertMoney("50", payments.getLockAmountForATransaction(id));
	}

	@Test
	public void j17PurchasesAwaitingACheck() throws Exception {
		accounts();
		begin("courseDownloadTrade_1", seller.getId(), "10", "0");
		begin("liveSessionSnapshot_1", seller.getId(), "10", "0");
		begin("transferFundsToOrg", seller.getId(), "10", "0");
		Date from = new Date(System.currentTimeMillis() - 60000);
		Date to = new Date(System.currentTimeMillis() + 60000);
		ServiceResult page = payments.getPaymentTransactionNeedToBeChecked(0, 1, from, to);
		// Of the three purchases begun inside the window, only two are expected to need a check;
		// the page of size 1 still holds one.
		assertEquals("2", page.getTotal());
		assertEquals(1, page.getPaymentTransaction().length);
		assertEquals("0", payments.getPaymentTransactionNeedToBeChecked(0, 10, to, to).getTotal());
	}

	@Test
	public void exchangeRateIsAppliedAtBeginAndLock() throws Exception {
		accounts();
		// At rate 6.5, 100 becomes 650, which is above the balance of 500, so the purchase is
		// refused.
		assertFalse(payments.beginPaymentTransaction("courseDownloadTrade_1", buyer.getId(), seller.getId(), money("100"), money("0"),
				money("0"), 6.5f, 0f, 0f, "0").getResult());
		ServiceResult r = payments.beginPaymentTransaction("courseDownloadTrade_1", buyer.getId(), seller.getId(), money("100"), money("0"),
				money("0"), 2f, 0f, 0f, "0");
		payments.lockMoney(r.getTransactionId(), money("100"));
		// At rate 2, locking 100 takes 200: the buyer keeps 300, and the lock record holds both
		// 100 and the exchanged 200.
		assertMoney("300", reload(buyer).getBalance());
		assertMoney("200", reload(buyer).getLockMoney());
		LockedPaymentMoney lock = locks(r.getTransactionId()).get(0);
		assertMoney("100", lock.getBalance());
		assertMoney("200", lock.getExchangedBalance());
	}

	@Test
	public void buyerMovesByTheExchangedSumAfterTheLock() throws Exception {
		// The seller holds USD, and each purchase is 14 at rate 6.5 (91 in RMB), within the 500
		// balance; the fifth goes to seller id 999, which matches no account.
		buyer = account(1, "RMB", "500");
		seller = account(2, "USD", "0");
		long[] ids = new long[5];
		for (int i = 0; i < ids.length; i++)
			ids[i] = payments.beginPaymentTransaction("courseDownloadTrade_" + i, buyer.getId(), i == 4 ? 999 : seller.getId(), money("14"),
					money("1"), money("0"), 6.5f, 0.05f, 0f, "0").getTransactionId();
		// confirm: the lock of 65 is released, the refund of 2 comes back as 13, the seller gets 10 - 1 - 2
		payments.lockMoney(ids[0], money("10"));
		payments.updateRefundOfPaymentTransaction(ids[0], money("2"), money("1"));
		assertTrue(payments.confirmPaymentTransaction(ids[0]).getResult());
		// 500 - 65 + 13 = 448.
		assertMoney("448", reload(buyer).getBalance());
		assertMoney("0", reload(buyer).getLockMoney());
		assertMoney("7", reload(seller).getBalance());
		// The buyer actual amount is the exchanged lock, 10 × 6.5 = 65.
		assertMoney("65", transaction(ids[0]).getBuyerActualAmount());
		// no seller: the same for the buyer
		payments.lockMoney(ids[4], money("10"));
		payments.updateRefundOfPaymentTransaction(ids[4], money("2"), money("0"));
		assertTrue(payments.confirmPaymentTransaction(ids[4]).getResult());
		// 448 - 65 + 13 = 396, the same for the buyer as when a seller exists.
		assertMoney("396", reload(buyer).getBalance());
		assertMoney("0", reload(buyer).getLockMoney());
		// refund: the buyer is whole again
		payments.lockMoney(ids[1], money("10"));
		assertTrue(payments.unLockMoney(ids[1]).getResult());
		// The 65 locked comes straight back, so the balance stays 396.
		assertMoney("396", reload(buyer).getBalance());
		assertMoney("0", reload(buyer).getLockMoney());
		assertEquals(PaymentTransaction.TRANSACTION_REFUNDED, transaction(ids[1]).getEnabled().intValue());
		// part payment of all that is locked
		payments.lockMoney(ids[2], money("10"));
		assertTrue(payments.partPaymentTransaction(ids[2], money("10")).getResult());
		// Paying all that is locked spends the exchanged 65: 396 - 65 = 331.
		assertMoney("331", reload(buyer).getBalance());
		assertMoney("0", reload(buyer).getLockMoney());
		// two locks: the amount is their plain sum
		payments.lockMoney(ids[3], money("10"));
		assertMoney("10", transaction(ids[3]).getAmount());
		payments.lockMoney(ids[3], money("4"));
		assertMoney("14", transaction(ids[3]).getAmount());
		// Lock money is 65 + 4 × 6.5 = 91, while the transaction amount stays in unexchanged
		// units.
		assertMoney("91", reload(buyer).getLockMoney());
	}

	@Test
	public void sellerNetAtConfirmLeavesOutHandlingChargeAndRefund() throws Exception {
		accounts();
		long id = begin("courseDownloadTrade_1", seller.getId(), "100", "3");
		payments.lockMoney(id, money("100"));
		payments.updateRefundOfPaymentTransaction(id, money("10"), money("3"));
		assertTrue(payments.confirmPaymentTransaction(id).getResult());
		// The seller gets 100 - 3 - 10 = 87, and the buyer gets the refund of 10 back: 500 - 100 +
		// 10 = 410.
		assertMoney("87", reload(seller).getBalance());
		assertMoney("410", reload(buyer).getBalance());
		assertMoney("0", reload(buyer).getLockMoney());
		assertMoney("10", history(id, "15").get(0).getAmount());
	}

	@Test
	public void actionTypesAndFlowIdsFollowTheTradeDescription() throws Exception {
		accounts();
		// The trade description courseDownloadTradeGroupon_7 is expected to give history rows of
		// type 05301 and 06301.
		long id = begin("courseDownloadTradeGroupon_7", seller.getId(), "10", "0");
		payments.lockMoney(id, money("10"));
		payments.confirmPaymentTransaction(id);
		String day = new SimpleDateFormat("yyMMdd").format(new Date());
		// Flow id is today's yyMMdd date, then 005301, then the transaction id padded to six
		// digits.
		assertEquals(day + "005301" + String.format("%06d", id), history(id, "05301").get(0).getFlowid());
		assertEquals(1, history(id, "06301").size());

		long other = begin("PlainTrade", seller.getId(), "10", "0");
		payments.lockMoney(other, money("10"));
		// A description outside the known forms gives a lower-cased action type with the block
		// 000000 in its flow id, while the transaction keeps PlainTrade as given.
		assertEquals(day + "000000" + String.format("%06d", other), history(other, "plaintrade").get(0).getFlowid());
		IPaymentTransactionDAO dao = bean("paymentTransactionDao");
		assertEquals("PlainTrade", dao.getPaymentTransaction(other, CommonDatabaseConnectionManager.getConnection()).getActiontype());
	}
}
