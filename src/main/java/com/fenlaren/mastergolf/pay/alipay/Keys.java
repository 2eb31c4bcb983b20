/*
 * Holds the merchant partner id, seller account, private key and public key as static final
 * strings. Code can read them as Keys.NAME without an instance, and the final class cannot be
 * subclassed.
 */
package com.fenlaren.mastergolf.pay.alipay;

public final class Keys {
	// 商户PID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";
	// 商户私钥，pkcs8格式
	public static final String PRIVATE = "";
	// 商户公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

}
