/*
 * Checks that a service call is logged with its arguments before it runs and with its return value
 * after. It also checks that the bundled example program leaves the expected balances.
 */
package com.veldelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.payment.example.PaymentExample;
import com.veldelin.payment.pojo.PaymentAccount;

import java.util.List;

import org.junit.Test;

/** The call log J24 and the example J31. */
public class StartTest extends PaymentTestSupport {

	@Test
	public void j24EveryServiceCallIsLoggedBeforeAndAfter() throws Exception {
		List<String> lines = logged(new Runnable() {
			public void run() {
				accounts.getPaymentAccountId(77L, "RMB");
			}
		});
		// The log line gives the full method name, and each argument as its class followed by its
		// value. User 77 has no RMB account here, so the logged return is 0.
		String call = "com.veldelin.payment.service.impl.PaymentAccountServiceImpl.getPaymentAccountId(class java.lang.Long 77, class java.lang.String RMB)";
		assertTrue(lines.contains(call));
		assertTrue(lines.contains(call + " return 0"));
		assertTrue(lines.indexOf(call) < lines.indexOf(call + " return 0"));
	}

	@Test
	public void j31TheExampleBuysACourse() throws Exception {
		PaymentExample.main(new String[0]);
		List<PaymentAccount> sellers = accounts.getPaymentAccountByUserAccount(1002L);
		List<PaymentAccount> buyers = accounts.getPaymentAccountByUserAccount(1001L);
		assertEquals(1, sellers.size());
		// The seller must end with one account holding 95, and the buyer with 400 and no money
		// left locked.
		assertMoney("95", sellers.get(0).getBalance());
		assertMoney("400", buyers.get(0).getBalance());
		assertMoney("0", buyers.get(0).getLockMoney());
	}
}
