/*
 * Checks the payment-history queries and the bulk history rework against the real service and
 * DAOs, starting from the emptied tables the base class leaves. The first test writes a known set
 * of rows through the service: two confirmed course purchases, one transfer and one advertiser
 * payout. It then checks the total, and sometimes the first row, that each query returns. The
 * second test writes four history rows directly through the DAO. It runs updateAllPaymentHistory
 * and reads each row back to check the flow id, accounts, balance and handling charge it
 * recomputed.
 */
package com.veldelin.payment;

import static org.junit.Assert.assertEquals;

import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.service.impl.ServiceResult;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** History queries J16 and the history rework J18. */
public class HistoryJobsTest extends PaymentTestSupport {

	/**
	 * Opens a purchase of 100 with a handling charge of 5 at exchange rate 1, locks all 100, then
	 * confirms. The lock must come first, because confirming a purchase with no locked money is
	 * refused.
	 */
	private void buyCourse(PaymentAccount buyer, PaymentAccount seller) throws Exception {
		long id = payments.beginPaymentTransaction("courseDownloadTrade_1", buyer.getId(), seller.getId(), money("100"), money("5"),
				money("0"), 1f, 0.05f, 0f, "0").getTransactionId();
		payments.lockMoney(id, money("100"));
		payments.confirmPaymentTransaction(id);
	}

	@Test
	public void j16PaymentHistoryQueries() throws Exception {
		PaymentAccount buyer = account(1, "RMB", "500");
		PaymentAccount seller = account(2, "RMB", "0");
		// Same holder 1 in a second currency, so the holder-wide query counts this account's
		// payout row (4 rows), while the RMB-only queries see 3.
		PaymentAccount adPayment = account(1, "AD_PAYMENT_RMB", "50");
		buyCourse(buyer, seller);
		buyCourse(buyer, seller);
		payments.savePaymentTransferAccountTransaction(money("10"), buyer.getId(), seller.getId(), "0");
		payments.savePaymentAdvertiserPayoutTransaction(money("20"), "AD_PAYMENT_RMB", adPayment.getId(), 1L);
		// A window of one minute either side of now covers every row written above; a window from
		// to to to lies after all of them and yields 0.
		Date from = new Date(System.currentTimeMillis() - 60000);
		Date to = new Date(System.currentTimeMillis() + 60000);

		// buyer: 053 twice, 04 transfer, 14 payout; seller: 063 twice, 03 transfer
		ServiceResult page = payments.getPaymentHistoryByUserAccount(1, 0, 1);
		// Totals come back as strings and count every matching row, while the page of size 1 holds
		// one row.
		assertEquals("4", page.getTotal());
		assertEquals(1, page.getPaymentHistory().length);
		assertEquals("3", payments.getPaymentHistoryByUserAccountAndCurrency(1L, "RMB", 0, 10).getTotal());
		assertEquals("3", payments.getPaymentHistoryBetweenBeginDateAndEndDateByUserAccountAndCurrency(1L, "RMB", from, to, 0, 10).getTotal());
		assertEquals("0", payments.getPaymentHistoryBetweenBeginDateAndEndDateByUserAccountAndCurrency(1L, "RMB", to, to, 0, 10).getTotal());
		assertEquals("3", payments.getASPaymentHistoryByUserAccount(1, 0, 10).getTotal());
		assertEquals("1", payments.getAdPaymentHistoryBetweenBeginDateAndEndDateByUserAccount(1, from, to, 0, 10).getTotal());
		// Only the seller's two 063 rows count as income here, not the 03 transfer row.
		assertEquals("2", payments.getIndividualIncomeByUserAccount(2, 0, 10).getTotal());
		assertEquals("2", payments.getIndividualConsumeByUserAccount(1, 0, 10).getTotal());
		// Even with both dates set to the current time, this overload is expected to return both
		// 053 rows.
		assertEquals("2", payments.getIndividualConsumeByUserAccount(1, 0, 10, new Date(), new Date()).getTotal());
		assertEquals("3", payments.getOrganizationIncomeByUserAccount(2, 0, 10, null, from, to).getTotal());
		// Filtering on type 03 with no dates leaves only the incoming transfer.
		assertEquals("1", payments.getOrganizationIncomeByUserAccount(2, 0, 10, "03", null, null).getTotal());
		assertEquals("1", payments.getOrganizationConsumeByUserAccount(1, 0, 10, "0", from, to).getTotal());
		assertEquals("1", payments.getTransferPaymentHistoryByUserAccount(1, 0, 10).getTotal());
		assertEquals("1", payments.getTransferPaymentHistoryByUserAccount(2, 0, 10, new Date(), new Date()).getTotal());
		// With a page size of 1, the two seller sale rows give a total of 2, and the first
		// returned row is a 063.
		ServiceResult sales = payments.getPaymentHistory(null, null, 2L, null, null, from, to, 0, 1);
		assertEquals("2", sales.getTotal());
		assertEquals("063", sales.getPaymentHistory()[0].getActiontype());
		assertEquals("1", payments.getPaymentHistory(null, "04", null, buyer.getId(), seller.getId(), null, null, 0, 10).getTotal());
	}

	@Test
	public void j18ReworkAllHistoryRows() throws Exception {
		PaymentAccount account = account(5, "RMB", "0");
		IPaymentHistoryDAO dao = bean("paymentHistoryDao");
		// Each row is for holder 5 with amount 40, buyer actual amount 30 and flow id old, so any
		// value the rework recomputes differs from what was stored.
		PaymentHistory deposit = row("01", 11L, "0", "100", "100");
		PaymentHistory course = row("053", 12L, "5", "100", "100");
		course.setBuyerActualAmount(money("30"));
		PaymentHistory paid = row("051", 13L, "5", "70", "100");
		PaymentHistory auth = row("08", 14L, "0", "100", "100");
		for (PaymentHistory ph : new PaymentHistory[] { deposit, course, paid, auth })
			dao.saveOrUpdatePaymentHistory(ph, CommonDatabaseConnectionManager.getConnection());

		assertEquals(Boolean.TRUE, payments.updateAllPaymentHistory().getResult());
		String day = new SimpleDateFormat("yyMMdd").format(new Date());
		deposit = dao.getPaymentHistory(deposit.getId(), CommonDatabaseConnectionManager.getConnection());
		// Expected flow id is today's yyMMdd date, then the block 000001, then transaction id 11
		// padded to six digits (000011).
		assertEquals(day + "000001000011", deposit.getFlowid());
		assertEquals(account.getId(), deposit.getFromaccount());
		assertEquals(account.getId(), deposit.getToaccount());
		course = dao.getPaymentHistory(course.getId(), CommonDatabaseConnectionManager.getConnection());
		// 70 equals the stored balance before (100) minus the buyer actual amount (30); the
		// handling charge of 5 is reset to 0.
		assertMoney("70", course.getBalance());
		assertMoney("0", course.getHandlingcharge());
		paid = dao.getPaymentHistory(paid.getId(), CommonDatabaseConnectionManager.getConnection());
		assertMoney("70", paid.getBalance());
		assertMoney("0", paid.getHandlingcharge());
		// The 08 row's handling charge goes from 0 to 40, the row's amount.
		assertMoney("40", dao.getPaymentHistory(auth.getId(), CommonDatabaseConnectionManager.getConnection()).getHandlingcharge());
	}

	/**
	 * Builds an unsaved row for account 5 in RMB; the caller picks the action type, transaction
	 * id, handling charge and both balances.
	 */
	private PaymentHistory row(String actionType, Long transactionId, String handlingCharge, String balance, String balanceBefore) {
		PaymentHistory ph = new PaymentHistory();
		ph.setActiontype(actionType);
		ph.setTransactionid(transactionId);
		ph.setActiontime(new Date());
		ph.setAccount(5L);
		ph.setCurrency("RMB");
		ph.setAmount(money("40"));
		ph.setHandlingcharge(money(handlingCharge));
		ph.setBalance(money(balance));
		ph.setBalance_before(money(balanceBefore));
		ph.setBuyerActualAmount(money("30"));
		ph.setFlowid("old");
		return ph;
	}
}
