package com.veldelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldelin.payment.example.PaymentExample;
import com.veldelin.payment.pojo.PaymentAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** The call log J24 and the example J31. */
public class StartTest extends PaymentTestSupport {

	@Test
	public void j24EveryServiceCallIsLoggedBeforeAndAfter() throws Exception {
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
			accounts.getPaymentAccountId(77L, "RMB");
		} finally {
			logger.removeAppender(appender);
		}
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
		assertMoney("95", sellers.get(0).getBalance());
		assertMoney("400", buyers.get(0).getBalance());
		assertMoney("0", buyers.get(0).getLockMoney());
	}
}
