/*
 * Declares a public class with no fields or methods.
 */
package com.fenlaren.mastergolf.pay.alipay;

public class AlipayService {

}
