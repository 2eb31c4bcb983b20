/*
 * Gives access to one lazily created shared instance of a service class that has no other members.
 */
package com.fenlaren.mastergolf.service;

/**
 * 通用信息Service
 * 
 *
 */
public class CommonMsgService {
	
	private static CommonMsgService
				_commonMsgService = null;
	
	public static CommonMsgService singleton() {
		if (_commonMsgService == null) {
			_commonMsgService = new CommonMsgService();
		}
		return _commonMsgService;
	}

}
