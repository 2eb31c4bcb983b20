/*
 * Checks what Result reads from AliPay.pay's answer for one order, with the paid switch on and
 * off: its status code, message and result text.
 */
package com.fenlaren.mastergolf.pay.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.alipay.android.app.sdk.AliPay;

public class ResultTest {
	private static final String ORDER_INFO = "partner=\"p\"&out_trade_no=\"T1\"&total_fee=\"12.00\"";

	/**
	 * The paid switch is static, so clearing it after each test keeps one test's setting out of
	 * the next.
	 */
	@After
	public void unpaid() {
		AliPay.setPaidForTest(false);
	}

	@Test
	public void paidAnswerGives9000() {
		AliPay.setPaidForTest(true);
		Result result = new Result(new AliPay(null, null).pay(ORDER_INFO));
		assertEquals("9000", result.getResultStatusCode());
		assertEquals(ORDER_INFO + "&success=\"true\"", result.getResult());
		assertEquals("支付成功", result.getResultStatusMsg());
	}

	@Test
	public void unpaidAnswerGivesItsCodeAndMemo() {
		Result result = new Result(new AliPay(null, null).pay(ORDER_INFO));
		assertEquals("6001", result.getResultStatusCode());
		assertEquals("用户取消支付", result.getResultStatusMsg());
		assertEquals("", result.getResult());
	}
}
