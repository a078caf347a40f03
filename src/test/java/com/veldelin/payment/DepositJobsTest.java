/*
 * JUnit tests of deposit handling built on PaymentTestSupport, whose payments service, bean
 * lookup, account, reload, money and assertMoney helpers are used throughout. Each test saves
 * deposits from the deposit helper and then checks balances, invoice ids, history rows found by
 * transaction id and action type, and report totals and pages. j21 also writes a user row straight
 * into the core account table so that the report join can return USERNAME and SCREEN_NAME.
 */
package com.veldelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.database.CoreDatabaseConnectionManager;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentDepositTransaction;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.service.IPaymentDepositTransactionService;
import com.veldelin.payment.service.impl.ServiceResult;
import com.veldelin.payment.util.JdbcCommonDaoSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Deposit jobs J7-J9 and the deposit reports J21. */
public class DepositJobsTest extends PaymentTestSupport {

	/**
	 * Builds an unsaved deposit for the given holder, with status Completed and both dates set to
	 * now. Tests that need another status change it afterwards, as j21 does with Pending.
	 */
	private PaymentDepositTransaction deposit(long holder, String currency, String amount, String type) {
		PaymentDepositTransaction d = new PaymentDepositTransaction();
		d.setAccountId(holder);
		d.setPaymentcurrency(currency);
		d.setPaymentamount(money(amount));
		d.setPayment_type(type);
		d.setPayment_status("Completed");
		d.setCreationdate(new Date());
		d.setPayment_date(new Date());
		return d;
	}

	/**
	 * Looks up the history row written for a transaction id with the given action type, through a
	 * common-database connection.
	 */
	private PaymentHistory history(long transactionId, String actionType) {
		IPaymentHistoryDAO dao = bean("paymentHistoryDao");
		return dao.getPaymentHistoryByTransactionidAndActionType(transactionId, actionType, CommonDatabaseConnectionManager.getConnection());
	}

	@Test
	public void j7RecordADeposit() throws Exception {
		PaymentDepositTransaction d = deposit(7, "RMB", "100", "01");
		ServiceResult saved = payments.savePaymentDepositTransaction(d);
		// The expected invoice id is the date as yyMMdd followed by the saved id plus one, padded
		// to nine digits; id 41 ends in 000000042.
		String day = new SimpleDateFormat("yyMMdd").format(new Date());
		assertEquals(day + String.format("%09d", d.getId() + 1), saved.getInvoiceId());
		ServiceResult found = payments.getPaymentDepositTransactionByInvoiceId(saved.getInvoiceId());
		assertEquals(d.getId(), found.getPaymentDepositTransaction()[0].getId());
		// An unknown invoice id yields a failed result rather than an exception.
		assertFalse(payments.getPaymentDepositTransactionByInvoiceId("000").getResult());

		// ICBC (03) under 50: the caller has credited 30, the charge of 0.5 comes off
		PaymentAccount account = account(7, "RMB", "130");
		PaymentDepositTransaction icbc = deposit(7, "RMB", "30", "03");
		assertTrue(payments.savePaymentDepositTransactionAndPaymentaccount(icbc, account).getResult());
		// 130 minus the 0.5 charge leaves 129.5. The history row should record the 0.5 charge,
		// 29.5 net for the deposit, and a balance before of 99.5, which is 129.5 minus the 30
		// deposited.
		assertMoney("129.5", reload(account).getBalance());
		PaymentHistory ph = history(icbc.getId(), "01");
		assertMoney("0.5", ph.getHandlingcharge());
		assertMoney("29.5", ph.getSellerActualAmount());
		assertMoney("99.5", ph.getBalance_before());

		// Reloading first makes the 50 land on the stored 129.5. Type 03R expects a zero charge,
		// so the balance rises by the full 50 to 179.5.
		account = reload(account);
		account.setBalance(account.getBalance().add(money("50")));
		PaymentDepositTransaction gate = deposit(7, "RMB", "50", "03R");
		payments.savePaymentDepositTransactionAndPaymentaccount(gate, account);
		assertMoney("179.5", reload(account).getBalance());
		assertMoney("0", history(gate.getId(), "01").getHandlingcharge());

		PaymentDepositTransaction withdraw = deposit(7, "RMB", "10", "08");
		payments.savePaymentDepositTransactionAndPaymentaccount(withdraw, reload(account));
		// Deposit type 08 should produce a history row of action type 07
		// (ACTIONTYPE_ORDERWITHDRAW), and type 10 one of action type 0101.
		assertEquals(PaymentHistory.ACTIONTYPE_ORDERWITHDRAW, history(withdraw.getId(), "07").getActiontype());
		PaymentDepositTransaction card = deposit(7, "RMB", "10", "10");
		payments.savePaymentDepositTransactionAndPaymentaccount(card, reload(account));
		assertEquals("0101", history(card.getId(), "0101").getActiontype());
	}

	@Test
	public void j8AddFundsWithAPrepaidCard() throws Exception {
		PaymentAccount target = account(5, "RMB", "0");
		PaymentAccount card = account(6, "RMB", "10");
		// Adds 100 with a charge of 2 at rate 0.02 under id 42: the target goes from 0 to 100, and
		// the card pays only the 2, going from 10 to 8.
		ServiceResult r = payments.addFundsByPaymentCard(target, card, money("100"), money("2"), 0.02f, 42L);
		assertTrue(r.getMessage(), r.getResult());
		assertMoney("100", reload(target).getBalance());
		assertMoney("8", reload(card).getBalance());
		// The card deposit is found through holder 5, is Completed, and its id equals the
		// transactionId in the result.
		PaymentDepositTransaction d = payments.getPaymentDepositTransactionByAccountId(0, 10, 5L).getPaymentDepositTransaction()[0];
		assertEquals("Completed", d.getPayment_status());
		assertEquals(r.getTransactionId(), d.getId());
		assertEquals("0101", history(d.getId(), "0101").getActiontype());
		// Holder 6, the card, gets exactly one history row, of type 1201, for the charge.
		assertEquals(1, payments.getPaymentHistoryByUserAccount(6, 0, 10).getPaymentHistory().length);
		assertEquals("1201", payments.getPaymentHistoryByUserAccount(6, 0, 10).getPaymentHistory()[0].getActiontype());

		// Charging 3 more leaves 5. Charges of 6 then exceed it, so both calls report
		// Payment.balance.insufficiency and the balance stays at 5.
		assertTrue(payments.deductedHandlingChargeByPaymentCard(card, money("3"), 0.03f, "paymentCard_course_1").getResult());
		assertMoney("5", reload(card).getBalance());
		assertEquals("Payment.balance.insufficiency", payments.addFundsByPaymentCard(target, reload(card), money("100"), money("6"), 0.06f, 43L).getMessage());
		assertEquals("Payment.balance.insufficiency", payments.deductedHandlingChargeByPaymentCard(card, money("6"), 0.06f, "paymentCard_course_2").getMessage());
		assertMoney("5", reload(card).getBalance());

		// the target is credited on its stored balance, not on the caller's older copy
		PaymentAccount stale = reload(target);
		payments.addFundsByPaymentCard(target, card, money("10"), money("0"), 0f, 44L);
		payments.addFundsByPaymentCard(stale, card, money("10"), money("0"), 0f, 45L);
		// The target had 100, and two credits of 10 give 120 even though the second call passes a
		// copy read before the first. Crediting the copy would have given 110.
		assertMoney("120", reload(target).getBalance());
		// A null charge fails with the handling-charge message instead of counting as zero.
		assertEquals("paymentCardHandlingChargeForAddFunds operation unsuccessfully!",
				payments.addFundsByPaymentCard(target, card, money("10"), null, 0f, 46L).getMessage());
	}

	@Test
	public void j9ListDeposits() throws Exception {
		// With no deposits saved yet, listing reports a failed result.
		assertFalse(payments.getPaymentDepositTransactions(0, 10).getResult());
		payments.savePaymentDepositTransaction(deposit(7, "RMB", "1", "01"));
		payments.savePaymentDepositTransaction(deposit(7, "RMB", "2", "01"));
		payments.savePaymentDepositTransaction(deposit(7, "AD_PAYMENT_RMB", "3", "01"));
		payments.savePaymentDepositTransaction(deposit(8, "USD", "4", "01"));

		// Holder 7 has three deposits. A page of two returns two, and the first is the last one
		// saved, amount 3.
		ServiceResult page = payments.getPaymentDepositTransactionByAccountId(0, 2, 7L);
		assertEquals("3", page.getTotal());
		assertEquals(2, page.getPaymentDepositTransaction().length);
		assertMoney("3", page.getPaymentDepositTransaction()[0].getPaymentamount());
		// Only the two deposits in exactly RMB count, so the AD_PAYMENT_RMB deposit is not
		// matched.
		assertEquals("2", payments.getPaymentDepositTransactionByAccountIdAndCurrency(0, 10, 7L, "RMB").getTotal());
		assertEquals("2", payments.getASPaymentDepositTransactionByAccountId(0, 10, 7L).getTotal());
		// Passing the current time as both bounds still counts today's two deposits, so the bounds
		// are not compared as exact instants; the epoch range counts none.
		assertEquals("2", payments.getASPaymentDepositTransactionByAccountId(0, 10, 7L, new Date(), new Date()).getTotal());
		assertEquals("0", payments.getASPaymentDepositTransactionByAccountId(0, 10, 7L, new Date(0), new Date(0)).getTotal());
		// The ad variant counts only holder 7's AD_PAYMENT_RMB deposit.
		assertEquals("1", payments.getAdPaymentDepositTransactionByAccountIdAndCurrency(0, 10, 7L).getTotal());
		ServiceResult all = payments.getPaymentDepositTransactions(0, 3);
		// All four deposits across holders 7 and 8, with only three returned on the page.
		assertEquals("4", all.getTotal());
		assertEquals(3, all.getPaymentDepositTransaction().length);
	}

	@Test
	public void j21DepositReports() throws Exception {
		Connection conn = CoreDatabaseConnectionManager.getConnection();
		// Written straight to the core database so the report join can find holder 7's names;
		// closeConnection then releases the statement and the connection.
		PreparedStatement insert = conn.prepareStatement("insert into account(id, USERNAME, SCREEN_NAME) values(?, ?, ?)");
		insert.setLong(1, 7);
		insert.setString(2, "lin");
		insert.setString(3, "Lin");
		insert.executeUpdate();
		JdbcCommonDaoSupport.closeConnection(conn, insert, null);
		payments.savePaymentDepositTransaction(deposit(7, "RMB", "1", "01"));
		// Holder 8 has no account row; the card deposit is counted by the reports but does not
		// appear in the joined list.
		payments.savePaymentDepositTransaction(deposit(8, "CARD_RMB", "2", "10"));
		PaymentDepositTransaction pending = deposit(7, "RMB", "3", "01");
		pending.setPayment_status("Pending");
		payments.savePaymentDepositTransaction(pending);

		IPaymentDepositTransactionService reports = bean("paymentDepositTransactionService");
		Date today = new Date();
		// Tomorrow is 24 hours later, so the range covers deposits saved just before.
		Date tomorrow = new Date(today.getTime() + 24 * 3600 * 1000L);
		// Only one RMB deposit is Completed; the Pending one is left out.
		assertEquals(1, reports.getPaymentDepositTransactionByPaymentDateAndCurrencyAndSatus(today, "RMB", "Completed", 0, 10).size());
		// any status: two RMB deposits today, a page of one gives the second
		List<PaymentDepositTransaction> page = reports.getPaymentDepositTransactionByPaymentDateAndCurrencyAndSatus(today, "RMB", null, 1, 1);
		assertEquals(1, page.size());
		// Offset 1 with page size 1 returns the Pending deposit, the second saved in RMB.
		assertEquals(pending.getId(), page.get(0).getId());
		assertEquals(2, reports.getPaymentDepositTransaction(today, tomorrow, "RMB", 0, 10).size());
		// Equal bounds at the current instant match nothing, and this report returns null rather
		// than an empty list.
		assertEquals(null, reports.getPaymentDepositTransaction(today, today, "RMB", 0, 10));
		List<PaymentDepositTransaction> cards = reports.getPaymentCardDepositTransaction(today, tomorrow, 0, 10);
		// The card report matches only the CARD_RMB deposit.
		assertEquals("CARD_RMB", cards.get(0).getPaymentcurrency());
		assertEquals(1, cards.size());
		Map<String, Object> info = reports.getPaymentDepositTransactionInfo(today, tomorrow, "card", 0, 10);
		// The card filter counts one. With no filter, all three deposits are counted even though
		// the page size is 1, so totalCount does not depend on paging.
		assertEquals(1, info.get("totalCount"));
		assertEquals(3, reports.getPaymentDepositTransactionInfo(today, tomorrow, null, 0, 1).get("totalCount"));
		List<Map<String, Object>> rows = reports.getPaymentDepositTransactionInfoList(today, tomorrow, null, 0, 10);
		// Two rows come back, holder 7's two deposits, since holder 7 is the only holder with an
		// account row. The first row carries the names inserted above.
		assertEquals(2, rows.size());
		assertEquals("lin", rows.get(0).get("USERNAME"));
		assertEquals("Lin", rows.get(0).get("SCREEN_NAME"));
	}
}
