/*
 * Covers money moves that post to accounts outside a normal trade: share commissions, invite
 * bonuses, advertisement income and payouts, transfers between accounts and platform top-ups. Each
 * test seeds accounts through the inherited helpers, calls the payment service and rereads the
 * balances. It then checks the history rows filed under the new transaction id and an action type
 * code. Failing calls are checked to leave balances and record counts as they were.
 */
package com.veldelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldelin.payment.dao.IPaymentHistoryDAO;
import com.veldelin.payment.dao.ITradeMoneyStatisticDAO;
import com.veldelin.payment.database.CommonDatabaseConnectionManager;
import com.veldelin.payment.pojo.PaymentAccount;
import com.veldelin.payment.pojo.PaymentHistory;
import com.veldelin.payment.pojo.PaymentInviteBonusTransaction;
import com.veldelin.payment.pojo.PaymentShareCommisionTransaction;
import com.veldelin.payment.pojo.PaymentTransaction;
import com.veldelin.payment.service.IPaymentAdvertisementIncomeTransactionService;
import com.veldelin.payment.service.IPaymentAdvertiserPayoutTransactionService;
import com.veldelin.payment.service.impl.ServiceResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Commissions, bonuses, ad income and payouts, transfers: J10-J15. */
public class TransferJobsTest extends PaymentTestSupport {

	/**
	 * Reads every history row for one transaction id and action type through the DAO, on a
	 * connection from the common manager.
	 */
	private List<PaymentHistory> history(long transactionId, String actionType) {
		IPaymentHistoryDAO dao = bean("paymentHistoryDao");
		return dao.getAllPaymentHistoryByTransactionidAndActionType(transactionId, actionType, CommonDatabaseConnectionManager.getConnection());
	}

	private PaymentShareCommisionTransaction share(Long tradeId) {
		// Builds a commission for inviter 9 on the given trade with rates 0.4 and 0.05. The id and
		// the last argument are left null.
		return new PaymentShareCommisionTransaction(null, 9L, tradeId, "web", 0.4f, 0.05f, null);
	}

	@Test
	public void j10ShareCommission() throws Exception {
		PaymentAccount buyer = account(1, "RMB", "500");
		PaymentAccount seller = account(2, "RMB", "0");
		PaymentAccount inviter = account(9, "RMB", "0");
		// The trade of 100 carries the 0.05 rate that the commission uses.
		long trade = payments.beginPaymentTransaction("courseDownloadTrade_1", buyer.getId(), seller.getId(), money("100"), money("5"),
				money("0"), 1f, 0.05f, 0f, "0").getTransactionId();
		PaymentShareCommisionTransaction first = share(trade);
		ServiceResult r = payments.savePaymentShareCommisionTransaction(first);
		assertTrue(r.getResult());
		// 100 x 0.05 x 0.4
		assertMoney("2", reload(inviter).getBalance());
		// The history row is looked up by the commission's id, which the save has filled in.
		PaymentHistory ph = history(first.getId(), "09").get(0);
		assertMoney("2", ph.getAmount());
		assertEquals(PaymentHistory.TRANSACTIONTYPE_SHARE_COMMISION, ph.getTransactiontype());
		PaymentShareCommisionTransaction second = share(trade);
		payments.savePaymentShareCommisionTransaction(second);
		// A second commission on the same trade pays again, so 2 + 2 = 4.
		assertMoney("4", reload(inviter).getBalance());

		assertEquals(2, payments.getPaymentShareCommisionTransactionByInviterId(9L).size());
		// Asking for inviters 9 and 10 returns one row, the later of inviter 9's two commissions,
		// since 10 has none.
		List<PaymentShareCommisionTransaction> last = payments.getLastPaymentShareCommisionTransactionByInviterId(Arrays.asList(9L, 10L));
		assertEquals(1, last.size());
		assertEquals(second.getId(), last.get(0).getId());
		// A trade id with no transaction behind it is refused with a message, and the count for
		// inviter 9 stays 2.
		assertEquals("paymentTransaction is null!", payments.savePaymentShareCommisionTransaction(share(999L)).getMessage());
		assertEquals(2, payments.getPaymentShareCommisionTransactionByInviterId(9L).size());

		PaymentShareCommisionTransaction inviterShare = new PaymentShareCommisionTransaction(null, 9L, trade, "inviter", 0.4f, 0.05f, null);
		payments.savePaymentShareCommisionTransaction(inviterShare);
		// Saving the same object twice still leaves only one history row under its id.
		payments.savePaymentShareCommisionTransaction(inviterShare);
		assertEquals(1, history(inviterShare.getId(), "091").size());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void j11InviteBonus() throws Exception {
		PaymentAccount invitee = account(3, "RMB", "100");
		PaymentInviteBonusTransaction bonus = new PaymentInviteBonusTransaction();
		bonus.setAccountId(3L);
		bonus.setAmount(money("200"));
		// The bonus is amount times rate, 200 x 0.05 = 10, so the balance goes from 100 to 110.
		bonus.setBonusRate(0.05f);
		bonus.setCurrency("RMB");
		assertTrue(payments.savePaymentInviteBonusTransaction(bonus, "0").getResult());
		assertMoney("110", reload(invitee).getBalance());
		assertEquals(1, history(bonus.getId(), "091").size());
		PaymentInviteBonusTransaction latest = payments.getLatestPaymentInviteBonusTransactionByAccountId(3L).getPaymentInviteBonusTransaction()[0];
		assertEquals(bonus.getId(), latest.getId());
		assertMoney("10", latest.getBonus());

		// With the id cleared and the currency set to USD, in which holder 3 has no account here,
		// the save fails. The latest bonus stays the earlier one.
		bonus.setId(null);
		bonus.setCurrency("USD");
		assertFalse(payments.savePaymentInviteBonusTransaction(bonus, "0").getResult());
		assertEquals(latest.getId(), payments.getLatestPaymentInviteBonusTransactionByAccountId(3L).getPaymentInviteBonusTransaction()[0].getId());
	}

	@Test
	public void j12AdvertisementIncome() throws Exception {
		PaymentAccount income = account(4, "AD_INCOME_RMB", "100");
		// Income of 30 goes to a holder-4 account in AD_INCOME_RMB and is tied to daily income id
		// 77, by which it is looked up again.
		ServiceResult r = payments.savePaymentAdvertisementIncomeTransaction(money("30"), "AD_INCOME_RMB", income.getId(), 77L);
		assertTrue(r.getResult());
		assertMoney("130", reload(income).getBalance());
		// The history row keeps the balance before the credit, which is 100, while the account now
		// holds 130.
		assertMoney("100", history(r.getTransactionId(), "13").get(0).getBalance_before());
		IPaymentAdvertisementIncomeTransactionService lookup = bean("paymentAdvertisementIncomeTransactionService");
		assertMoney("30", lookup.getPaymentAdvertisementIncomeTransactionByAdAccountDailyAdIncomeId(77).getAmount());

		// A currency that does not match the account, or a null daily income id, is refused, and
		// the balance stays at 130.
		assertFalse(payments.savePaymentAdvertisementIncomeTransaction(money("30"), "RMB", income.getId(), 78L).getResult());
		assertFalse(payments.savePaymentAdvertisementIncomeTransaction(money("30"), "AD_INCOME_RMB", income.getId(), null).getResult());
		assertMoney("130", reload(income).getBalance());
	}

	@Test
	public void j13AdvertiserPayout() throws Exception {
		PaymentAccount payer = account(4, "AD_PAYMENT_RMB", "50");
		// A payout of 20 comes off 50, leaving 30. The record found by statistic id 88 has the
		// same id as the returned transaction.
		ServiceResult r = payments.savePaymentAdvertiserPayoutTransaction(money("20"), "AD_PAYMENT_RMB", payer.getId(), 88L);
		assertTrue(r.getResult());
		assertMoney("30", reload(payer).getBalance());
		assertMoney("50", history(r.getTransactionId(), "14").get(0).getBalance_before());
		IPaymentAdvertiserPayoutTransactionService lookup = bean("paymentAdvertiserPayoutTransactionService");
		assertEquals(r.getTransactionId(), lookup.getPaymentAdvertiserPayoutTransactionByAdvertiserDailyStatisticId(88).getId());

		// 30.01 is more than the 30 left, and account 999 does not exist, so both calls fail
		// without changing the balance.
		assertFalse(payments.savePaymentAdvertiserPayoutTransaction(money("30.01"), "AD_PAYMENT_RMB", payer.getId(), 89L).getResult());
		assertFalse(payments.savePaymentAdvertiserPayoutTransaction(money("1"), "AD_PAYMENT_RMB", 999L, 89L).getResult());
		assertMoney("30", reload(payer).getBalance());
	}

	@Test
	public void j14TransferBetweenAccounts() throws Exception {
		PaymentAccount from = account(1, "RMB", "100");
		PaymentAccount to = account(2, "RMB", "5");
		// 30 moves between balances of 100 and 5, so the source ends at 70 and the target at 35.
		ServiceResult r = payments.savePaymentTransferAccountTransaction(money("30"), from.getId(), to.getId(), "0");
		assertTrue(r.getResult());
		assertMoney("70", reload(from).getBalance());
		assertMoney("35", reload(to).getBalance());
		// The source and the target each get a history row under their own action type, each
		// holding its own balance before the transfer.
		assertMoney("100", history(r.getTransactionId(), "04").get(0).getBalance_before());
		assertMoney("5", history(r.getTransactionId(), "03").get(0).getBalance_before());

		PaymentAccount dollars = account(2, "USD", "0");
		assertEquals("Not support the transaction with error currency!",
				payments.savePaymentTransferAccountTransaction(money("1"), from.getId(), dollars.getId(), "0").getMessage());
		// 70.01 is more than the 70 left, so the transfer fails and the balance stays at 70.
		assertFalse(payments.savePaymentTransferAccountTransaction(money("70.01"), from.getId(), to.getId(), "0").getResult());
		assertMoney("70", reload(from).getBalance());
		// A transfer to the same account succeeds and leaves the balance at 70.
		assertTrue(payments.savePaymentTransferAccountTransaction(money("30"), from.getId(), from.getId(), "0").getResult());
		assertMoney("70", reload(from).getBalance());

		// AD_INCOME_RMB ends with RMB, so it may go to RMB; the target's earnings are counted
		PaymentAccount adIncome = account(3, "AD_INCOME_RMB", "40");
		assertTrue(payments.savePaymentTransferAccountTransaction(money("40"), adIncome.getId(), to.getId(), "0").getResult());
		ITradeMoneyStatisticDAO statistics = bean("tradeMoneyStatisticDao");
		// The statistic is read by id 2, the same number as the target's holder, and shows the 40
		// as RMB earnings.
		assertMoney("40", statistics.getTradeMoneyStatisticById(2, CommonDatabaseConnectionManager.getConnection()).getEarningRmb());
	}

	@Test
	public void j15PlatformTransferOfBalance() throws Exception {
		PaymentAccount org = account(6, "RMB", "10");
		// 50 is added to an account holding 10, giving 60.
		ServiceResult r = payments.saveASTransferBalanceTransaction(money("50"), org.getId(), "0");
		assertTrue(r.getResult());
		assertMoney("60", reload(org).getBalance());
		// The transaction record carries the asTransferBalance action type and 50 as the seller's
		// actual amount.
		PaymentTransaction pt = payments.getPaymentTransactionById(r.getTransactionId()).getPaymentTransaction()[0];
		assertEquals("asTransferBalance", pt.getActiontype());
		assertMoney("50", pt.getSellerActualAmount());
		assertMoney("10", history(r.getTransactionId(), "16").get(0).getBalance_before());
		// An account id that does not exist is refused with this message.
		assertEquals("Not found toAccount!", payments.saveASTransferBalanceTransaction(money("1"), 999L, "0").getMessage());
	}
}
