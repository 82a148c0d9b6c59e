package cn.uc.gamesdk.lib.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a payment as the game's pay listener receives it (toJson): order id, amount and
 * the pay way.
 */
public class OrderInfo {

	private String orderId;

	private float amount;

	private float orderAmount;

	/**
	 * Kept apart from orderAmount so that an order amount of 0 that was set still wins over
	 * amount.
	 */
	private boolean orderAmountSet = false;

	private int payType;

	private int payWay;

	private String payWayName;

	public OrderInfo() {
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getAmount() {
		return amount;
	}

	/**
	 * Sets the amount the pay page reported for the order.
	 */
	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
		this.orderAmountSet = true;
	}

	/**
	 * @return the amount of the order when it was set, otherwise the amount
	 */
	public float getPayAmount() {
		return orderAmountSet ? orderAmount : amount;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setPayWayName(String payWayName) {
		this.payWayName = payWayName;
	}

	/**
	 * @return {orderId, orderAmount, payWay, payWayName, payType}
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			// The pay amount goes through Float.toString, so 0.1f is reported as 0.1;
			// getPayAmount, not amount, is what the listener sees.
			json.put("orderAmount", Double.parseDouble(Float.toString(getPayAmount())));
			json.put("payWay", payWay);
			json.put("payWayName", payWayName);
			json.put("payType", payType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
