package com.fenlaren.mastergolf.pay.alipay;

/**
 * The answer of AliPay.pay: resultStatus={code};memo={message};result={order details}. Code
 * "9000" means paid.
 */
public class Result {
	private static final String[][] STATUS_MESSAGES = {
		{ "9000", "支付成功" }, { "4000", "支付失败" }, { "6001", "支付已取消" }, { "6002", "网络连接出错" } };

	private String _resultStatus;
	private String _memo;
	private String _result;

	public Result(String resultStr) {
		_resultStatus = valueOf(resultStr, "resultStatus");
		_memo = valueOf(resultStr, "memo");
		_result = valueOf(resultStr, "result");
	}

	/** The text between the braces after key=, or "". */
	private static String valueOf(String src, String key) {
		int start = src.indexOf(key + "={");
		if (start < 0) {
			return "";
		}
		start += key.length() + 2;
		int end = src.lastIndexOf("}");
		int next = src.indexOf("};", start);
		if (next >= 0) {
			end = next;
		}
		return end >= start ? src.substring(start, end) : "";
	}

	public String getResult() {
		return _result;
	}

	public String getResultStatusCode() {
		return _resultStatus;
	}

	/** The memo, or the usual text for the code when the memo is empty. */
	public String getResultStatusMsg() {
		if (_memo.length() > 0) {
			return _memo;
		}
		for (String[] entry : STATUS_MESSAGES) {
			if (entry[0].equals(_resultStatus)) {
				return entry[1];
			}
		}
		return STATUS_MESSAGES[1][1];
	}
}
