/*
 * Stand-in for the app's backend (which can't be had): serviceType AlipayService, buying points.
 * Billing is not rebuilt: an order for a point product (AppPointTaskSetting of taskType "purchase":
 * action = productId, getPoint = its points, condition = its price) is made, and stays unpaid;
 * nothing here signs, takes or credits a payment.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.AppPointTaskSetting;
import com.fenlaren.mastergolf.data.DB.User;

import java.util.LinkedHashMap;
import java.util.Map;

public class AlipayService extends ServiceBase {
	/** One purchase order. */
	static final class Purchase {
		String userId, errorCode, errorMsg;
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
		String tradeNo = s.newId();
		orders.put(tradeNo, o);
		return "partner=\"\"&seller_id=\"\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + product.getConditionDesc()
				+ "\"&body=\"" + productId + "\"&total_fee=\"" + String.format(java.util.Locale.ROOT, "%.2f", product.getCondition())
				+ "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\"";
	}

	/** "1": the user's order is unpaid (no payment is ever taken); "2" for no such order of the user. */
	public String checkAppPointPurchase(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		Purchase o = orders.get(str(p, "outTradeNo", ""));
		return u == null || o == null || !o.userId.equals(u.getUserId()) ? "2" : "1";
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
}
