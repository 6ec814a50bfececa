/*
 * Immutable holder for one order: product id, order number, integer price, server id and extra
 * text. All are fixed at construction and read back through getters, and nothing here checks or
 * converts them.
 */
package com.fennolor.sdk.core.param;

/**
 * An order the game asks the channel to pay.
 */
public class OrderParams {
	private final String productId;
	private final String orderNum;
	private final int price;
	private final int serverId;
	private final String ext;

	public OrderParams(String productId, String orderNum, int price, int serverId, String ext) {
		this.productId = productId;
		this.orderNum = orderNum;
		this.price = price;
		this.serverId = serverId;
		this.ext = ext;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public int getPrice() {
		return price;
	}

	public int getServerId() {
		return serverId;
	}

	public String getExt() {
		return ext;
	}
}
