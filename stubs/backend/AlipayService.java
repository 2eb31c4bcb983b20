/*
 * Stand-in for the app's backend (which can't be had): serviceType AlipayService, buying points.
 * Billing is not rebuilt: an order for a point product (AppPointTaskSetting of taskType "purchase":
 * action = productId, getPoint = its points, condition = its price) is made, and stays unpaid;
 * nothing here signs or takes a payment. Only a test's own call to BackendServer.setPaidForTest(true)
 * makes the orders it checks paid, which credits their points once.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.AppPointTaskSetting;
import com.fenlaren.mastergolf.data.DB.User;

import java.util.LinkedHashMap;
import java.util.Map;

public class AlipayService extends ServiceBase {
	/** One purchase order. */
	static final class Purchase {
		String userId;
		AppPointTaskSetting product;
		boolean paid;
	}

	final Map<String, Purchase> orders = new LinkedHashMap<String, Purchase>();
	/** Set only by a test (BackendServer.setPaidForTest): checked orders count as paid. */
	volatile boolean paidForTest = false;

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
		o.product = product;
		String tradeNo = s.newId();
		orders.put(tradeNo, o);
		return "partner=\"\"&seller_id=\"\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + product.getConditionDesc()
				+ "\"&body=\"" + productId + "\"&total_fee=\"" + String.format(java.util.Locale.ROOT, "%.2f", product.getCondition())
				+ "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\"";
	}

	/** "0": the user's order is paid (its points credited once); "1": unpaid, the default; "2" for no such order of the user. */
	public String checkAppPointPurchase(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		String tradeNo = str(p, "outTradeNo", "");
		Purchase o = orders.get(tradeNo);
		if (u == null || o == null || !o.userId.equals(u.getUserId())) {
			return "2";
		}
		if (!o.paid && paidForTest) {
			o.paid = true;
			AppPointService.addPoints(s, o.userId, o.product.getGetPoint(), AppPointService.PURCHASE, o.product.getAction(), tradeNo);
		}
		return o.paid ? "0" : "1";
	}

	/** The app reports a failed payment; nothing reads it: "0" for a known order. */
	public String updateErrorMessage(Map<String, String> p, BackendState s) {
		return orders.containsKey(str(p, "outTradeNo", "")) ? "0" : "1";
	}
}
