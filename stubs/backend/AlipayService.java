/*
 * Stand-in for the app's backend (which can't be had): serviceType AlipayService, buying points.
 * An order for a point product (AppPointTaskSetting of taskType "purchase": action = productId,
 * getPoint = its points, condition = its price) stays unpaid until the payment service's notice
 * (path /alipay/notify, out_trade_no and trade_status TRADE_SUCCESS) reports it paid; only then does
 * checkAppPointPurchase credit its points, once. Nothing here signs or takes a payment.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.AppPointTaskSetting;
import com.fenlaren.mastergolf.data.DB.User;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AlipayService extends ServiceBase {
	/** One purchase order. */
	static final class Purchase {
		String userId, productId, errorCode, errorMsg;
		double points;
		boolean paid, credited;
	}

	final Map<String, Purchase> orders = new LinkedHashMap<String, Purchase>();

	/** The order string the app hands to the payment SDK (k="v" pairs joined by &); empty for an unknown product. */
	public String createNewOrderForAppPointProduct(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		String productId = str(p, "productId", "");
		AppPointTaskSetting product = find(s.list(AppPointTaskSetting.class), t -> AppPointService.PURCHASE.equals(t.getTaskType())
				&& t.getAction().equals(productId) && t.getActiveFlg() == 1);
		if (u == null || product == null) {
			return "";
		}
		Purchase o = new Purchase();
		o.userId = u.getUserId();
		o.productId = productId;
		o.points = product.getGetPoint();
		String tradeNo = s.newId();
		orders.put(tradeNo, o);
		return "partner=\"\"&seller_id=\"\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + product.getConditionDesc()
				+ "\"&body=\"" + productId + "\"&total_fee=\"" + String.format(java.util.Locale.ROOT, "%.2f", product.getCondition())
				+ "\"&notify_url=\"/alipay/notify\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\"";
	}

	/** "0" when the order is paid (its points credited now or before), "1" when unpaid, "2" for no such order of the user. */
	public String checkAppPointPurchase(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		Purchase o = orders.get(str(p, "outTradeNo", ""));
		if (u == null || o == null || !o.userId.equals(u.getUserId())) {
			return "2";
		}
		if (!o.paid) {
			return "1";
		}
		if (!o.credited) {
			o.credited = true;
			AppPointService.addPoints(s, o.userId, o.points, AppPointService.PURCHASE, o.productId, str(p, "outTradeNo"));
		}
		return "0";
	}

	public String updateErrorMessage(Map<String, String> p, BackendState s) {
		Purchase o = orders.get(str(p, "outTradeNo", ""));
		if (o == null) {
			return "1";
		}
		o.errorCode = str(p, "errorCode");
		o.errorMsg = str(p, "errorMsg");
		return "0";
	}

	/** The payment service's notice: out_trade_no, trade_status. */
	byte[] notice(String path, Map<String, String> params, BackendState state) {
		synchronized (state) {
			Purchase o = orders.get(str(params, "out_trade_no", ""));
			String status = str(params, "trade_status", "");
			if (o != null && (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED"))) {
				o.paid = true;
			}
			return (o == null ? "fail" : "success").getBytes(StandardCharsets.UTF_8);
		}
	}
}
