/*
 * Declares an empty class with no fields or methods.
 */
package com.fenlaren.mastergolf.service;

public class InAppPurchaseService {

}
