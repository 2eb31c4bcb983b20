/*
 * Builds value/name OptionData lists for pickers and delivers them as data-service notifications
 * rather than return values. Clubs, search time ranges and locations are split from
 * comma-separated text resources once, when the lazily created singleton is constructed. Skills
 * are read from resources on each call, while club numbers and distances are produced by counting.
 * City, area, coaching-range and order-state lists are fetched by a GET on the query web-service
 * queue, deserialized from XML, and posted from inside the queued task. When allOptionDispFlag is
 * "1", the lists that take it get a leading entry with an empty value.
 */
package com.fenlaren.mastergolf.service;

import FenriRo.XmlDeserializer;

import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.data.View.OptionData;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 编码项目一览(Option List) Service
 * 
 */
public class CommonOptionListService {
	
	private static final String 
			LOG_TAG = "CommonOptionListService";
	
	/**
	 * Created on the first singleton() call, so the text resources are read only once for the life
	 * of the instance.
	 */
	private static CommonOptionListService
			_commonOptionListService = null;
	
	/* 球杆码项目一览 */
	private String[]
			_clubValueOptions,
			_clubNameOptions;
	
	/* 查看教练时间、日程时间范围codeList */
	private String[]
			_appPointSearchTimeValueOptions,
			_appPointSearchTimeNameOptions;
	
	/* 球场区域(东、南、西、北)项目一览 */
	private String[]
			_locationValueOptions,
			_locationNameOptions;
	
	/**
	 * These getters return the stored arrays themselves, and the setters store the array passed
	 * in. Replacing an array changes what later get*Options calls post.
	 */
	public String[] getClubValueOptions() { return _clubValueOptions; }
	public void setClubValueOptions(String[] clubValueOptions) { this._clubValueOptions = clubValueOptions; }
	
	public String[] getClubNameOptions() { return _clubNameOptions; }
	public void setClubNameOptions(String[] clubNameOptions) { this._clubNameOptions = clubNameOptions; }
	
	public String[] getAppPointSearchTimeValueOptions() { return _appPointSearchTimeValueOptions; }
	public void setAppPointSearchTimeValueOptions(String[] appPointSearchTimeValueOptions) { this._appPointSearchTimeValueOptions = appPointSearchTimeValueOptions; }
	
	public String[] getAppPointSearchTimeNameOptions() { return _appPointSearchTimeNameOptions; }
	public void setAppPointSearchTimeNameOptions(String[] appPointSearchTimeNameOptions) { this._appPointSearchTimeNameOptions = appPointSearchTimeNameOptions; }
	
	public String[] getLocationValueOptions() { return _locationValueOptions; }
	public void setLocationValueOptions(String[] locationValueOptions) { this._locationValueOptions = locationValueOptions; }
	
	public String[] getLocationNameOptions() { return _locationNameOptions; }
	public void setLocationNameOptions(String[] locationNameOptions) { this._locationNameOptions = locationNameOptions; }
	
	/**
	 * Each value/name pair is split from the same kind of comma-separated resource. The two arrays
	 * are read in parallel by index, so the name array must be at least as long as the value
	 * array. For example, values "1,2" and names "A,B" pair 1 with A and 2 with B.
	 */
	public CommonOptionListService() {
		// 球杆
		_clubValueOptions = StringUtil.splitString(
				SalamaAppService.singleton().getTextByKey("const.clubValues"),
				",");
		_clubNameOptions = StringUtil.splitString(
				SalamaAppService.singleton().getTextByKey("const.clubNames"),
				",");
		// 查看教练时间、日程时间范围
		_appPointSearchTimeValueOptions = StringUtil.splitString(
				SalamaAppService.singleton().getTextByKey("const.appPointSearchTimeValues"),
				",");
		_appPointSearchTimeNameOptions = StringUtil.splitString(
				SalamaAppService.singleton().getTextByKey("const.appPointSearchTimeNames"),
				",");
		// 球场区域
		_locationValueOptions = StringUtil.splitString(
				SalamaAppService.singleton().getTextByKey("const.locationValues"),
				",");
		_locationNameOptions = StringUtil.splitString(
				SalamaAppService.singleton().getTextByKey("const.locationNames"),
				",");
	}
	
	/**
	 * Builds the instance on the first call, which reads all six text resources. Later calls
	 * return the same object.
	 */
	public static CommonOptionListService singleton() {
		if (_commonOptionListService == null) {
			_commonOptionListService = new CommonOptionListService();
		}
		return _commonOptionListService;
	}
	
	//根据编码内部值获取编码显示值
	public static String getOptionNameByValue(String optionValue,String[] optionValueArray,
			String[] optionNameArray){
		// Scans optionValueArray for the first exact match and returns the name at the same index.
		// If there is no match, the result is "". optionValue must not be null because equals is
		// called on it, and optionNameArray must be at least as long as the index of the match.
		String optionName = "";
		
		for(int count=0;count<optionValueArray.length;count++){
			String optionValueTmp = optionValueArray[count];
			if(optionValue.equals(optionValueTmp)){
				optionName = optionNameArray[count];
				break;
			}
		}
		return optionName;
	}

	/**
	 * 获得球杆码一览
	 * 
	 * @param allOptionDispFlag 显示【全部】选择项的标志
	 * 　　　值为1时有【全部】选择项，值为0时没有【全部】选择项
	 * @param notification 编码项目一览的notification名称
	 */
	public void getClubNameOptions(String allOptionDispFlag, String notification) {
		// Overloads the no-argument getter of the same name. This version posts the list to the
		// notification and returns nothing.
		List<OptionData> dataList = new ArrayList<OptionData>();
		
		// Only the exact string "1" adds the leading entry. Any other value, including null,
		// leaves it out. This entry's name is a fixed "__" rather than a resource text.
		if ("1".equals(allOptionDispFlag)) {
			OptionData data = new OptionData();
			data.setValue("");
			data.setName("__");
			dataList.add(data);
		}
		
		// The loop is bounded by the value array and reads names at the same index, so a shorter
		// name array would throw here.
		for(int i = 0; i < _clubValueOptions.length; i++) {
			OptionData data = new OptionData();
			data.setValue(_clubValueOptions[i]);
			data.setName(_clubNameOptions[i]);
			dataList.add(data);
		}

		// Listeners registered for this notification name receive the list. The posted object is
		// the list itself.
		SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
	}
	
	/**
	 * 球杆数字
	 */
	public void getClubNumberOptions(String allOptionDispFlag, String notification) {
		List<OptionData> dataList = new ArrayList<OptionData>();
		
		if ("1".equals(allOptionDispFlag)) {
			OptionData data = new OptionData();
			data.setValue("");
			data.setName("__");
			dataList.add(data);
		}
		
		// Produces the fixed numbers 1 through 9, with each value and name set to the same digit
		// string.
		for(int i = 1; i <= 9; i++) {
			OptionData data = new OptionData();
			data.setValue(Integer.toString(i));
			data.setName(Integer.toString(i));
			dataList.add(data);
		}

		SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
	}
	
	/**
	 * 获得球场区域一览
	 * @param allOptionDispFlag  全部显示标识，1：全部显示，0：不显示
	 * @param notification
	 */
	public void getLocationNameOptions(String allOptionDispFlag, String notification) {
		List<OptionData> dataList = new ArrayList<OptionData>();
		
		if ("1".equals(allOptionDispFlag)) {
			OptionData data = new OptionData();
			data.setValue("");
			data.setName("__");
			dataList.add(data);
		}
		
		// Same pattern as the club list, using the location arrays loaded in the constructor.
		for(int i = 0; i < _locationValueOptions.length; i++) {
			OptionData data = new OptionData();
			data.setValue(_locationValueOptions[i]);
			data.setName(_locationNameOptions[i]);
			dataList.add(data);
		}

		SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
	}

	/**
	 * 球杆距离码一览
	 * @param distanceUnit 距离单位，0：米，其他：码
	 * @param notification 
	 */					
	public void getClubDistanceOptions(String allOptionDispFlag, int distanceUnit, String notification) {
		List<OptionData> dataList = new ArrayList<OptionData>();
		
		if ("1".equals(allOptionDispFlag)) {
			OptionData data = new OptionData();
			data.setValue("");
			data.setName("__");
			dataList.add(data);
		}
		
		// distanceUnit 0 selects the first limit and suffix; every other int selects the second.
		// The limit is the last value generated.
		int maxDistance = 0;
		String distanceUnitName = "";
		if (distanceUnit == 0) {
			maxDistance = 499;
			distanceUnitName = "\u7c73";
		} else {
			maxDistance = 546;
			distanceUnitName = "\u7801";
		}
		
		// Values are plain numbers and names add the unit suffix. For example, distanceUnit 0 with
		// flag "1" posts 1 + 499 = 500 entries, the last with value "499".
		for(int i = 1; i <= maxDistance; i++) {
			OptionData data = new OptionData();
			data.setValue(Integer.toString(i));
			data.setName(Integer.toString(i) + distanceUnitName);
			dataList.add(data);
		}

		SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
	}
		
	/**
	 * 获得查看教练时间范围一览
	 * @param notification
	 */					
	public void getAppPointSearchTimeOptions(String notification) {
		// Unlike the other lists, this one never gets a leading all entry.
		List<OptionData> dataList = new ArrayList<OptionData>();
		
		for(int i = 0; i < _appPointSearchTimeValueOptions.length; i++) {
			OptionData data = new OptionData();
			data.setValue(_appPointSearchTimeValueOptions[i]);
			data.setName(_appPointSearchTimeNameOptions[i]);
			dataList.add(data);
		}
		
		SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
	}
	
	/**
	 * 获取查询用城市一览
	 * @param allOptionDispFlag 全部显示标识，1：要显示全部Option项
	 * @param notification
	 */						
	public void getCityOptions(String allOptionDispFlag, final String notification) {
		// The request runs as a task on the data service's query queue, so this method returns at
		// once and the result arrives only as a notification.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String returnXml = null;
				
				try {
					// A network failure is logged and leaves returnXml null, which the next block
					// treats like an empty reply.
					returnXml = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.app-backend.example/golfWS/cloudDataService.do", 
									ServiceSupportUtil.newList("serviceType", "serviceMethod"), 
									ServiceSupportUtil.newList("com.being.golf.ws.service.CityAreaService", "searchCity"));
				}
				catch(Throwable e) {
					SSLog.e(LOG_TAG, "getCityOptions()", e);
				}
				
				try {
					// For a null or empty reply, an empty string is posted instead of a list, so
					// listeners must accept both types.
					if ((returnXml == null)
							|| (returnXml.length() == 0)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else {
						// convert xml to object
						List<OptionData> dataList = (List<OptionData>) XmlDeserializer.stringToObject(returnXml, ArrayList.class, MyApplication.singleton());
						
						// Here the leading entry is named from a resource text rather than "__".
						// addAllOption inserts it at index 0 of the deserialized list.
						if ("1".equals(allOptionDispFlag)) {
							dataList = addAllOption(
									dataList,
									SalamaAppService.singleton().getTextByKey("const.cityOptionAllName"));
						}

						SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
					}
				}
				catch(Throwable e) {
					// A failure while deserializing or posting is logged, and an empty string is
					// then posted so that listeners still get a reply.
					SSLog.e(LOG_TAG, "", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * 根据城市获取区域一览
	 * @param cityCd 城市码
	 * @param allOptionDispFlag 全部显示标识，1：要显示全部Option项, 0：不显示全部项
	 * @param notification
	 */						
	public void getAreaOptions(final String cityCd, final String allOptionDispFlag, final String notification) {
		// Same request and reply flow as getCityOptions, with cityCd sent as an extra query
		// parameter.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String returnXml = null;
				
				try {
					returnXml = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.app-backend.example/golfWS/cloudDataService.do", 
									ServiceSupportUtil.newList("serviceType", "serviceMethod", "cityCd"), 
									ServiceSupportUtil.newList("com.being.golf.ws.service.CityAreaService", "searchAreaByCity", cityCd));
				}
				catch(Throwable e) {
					SSLog.e(LOG_TAG, "getAreaOptions()", e);
				}
				
				try {
					if ((returnXml == null)
							|| (returnXml.length() == 0)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else {
						// convert xml to object
						List<OptionData> dataList = (List<OptionData>) XmlDeserializer.stringToObject(returnXml, ArrayList.class, MyApplication.singleton());
						
						if ("1".equals(allOptionDispFlag)) {
							dataList = addAllOption(
									dataList,
									SalamaAppService.singleton().getTextByKey("const.areaOptionAllName"));
						}
						
						SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
					}
				}
				catch(Throwable e) {
					// Unlike getCityOptions, a failure in this block is only logged, and no
					// notification is posted for it.
					SSLog.e(LOG_TAG, "", e);
				}
			}
		});
	}

	/**
	 * 获取技能项目一览
	 * @param allOptionDispFlag 全部显示标识，1：要显示全部Option项, 0：不显示全部项
	 * @param notification
	 */						
	public void getSkillOptions(String allOptionDispFlag, String notification) {
		// init coachSkill option
		String skillValues = SalamaAppService.singleton().getTextByKey("const.skillValues");
		// Skill texts are read and split again on every call rather than stored in fields.
		String skillNames = SalamaAppService.singleton().getTextByKey("const.skillNames");
		
		String[] skillValueList = StringUtil.splitString(skillValues, ",");
		String[] skillNameList = StringUtil.splitString(skillNames, ",");
		
		List<OptionData> dataList = new ArrayList<OptionData>();
		// The values drive the loop and names are read at the same index, so the name resource
		// must have at least as many items as the value resource.
		for(int i = 0; i < skillValueList.length; i++) {
			OptionData data = new OptionData();
			data.setValue(skillValueList[i]);
			data.setName(skillNameList[i]);
			dataList.add(data);
		}
		
		// The all entry is prepended after the list is built, so it ends up first.
		if ("1".equals(allOptionDispFlag)) {
			dataList = addAllOption(dataList, SalamaAppService.singleton().getTextByKey("const.skillOptionAllName"));
		}
		
		SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
	}

	/**
	 * 获取教学半径一览
	 * @param notification
	 */				
	public void getRangeOptions(String coachId, String orderType, String allOptionDispFlag, final String notification) {		
		// Sends coachId and orderType with the request. Empty and failed replies behave as in
		// getAreaOptions: an empty reply posts "", while a failure after that point is only
		// logged.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String returnXml = null;
				
				try {
					returnXml = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.app-backend.example/golfWS/cloudDataService.do", 
									ServiceSupportUtil.newList("serviceType", "serviceMethod", "coachId", "orderType"), 
									ServiceSupportUtil.newList("com.being.golf.ws.service.CoachService", "searchRangesByCoach", coachId, orderType));
				}
				catch(Throwable e) {
					SSLog.e(LOG_TAG, "getRangeOptions()", e);
				}
				
				try {
					if ((returnXml == null)
							|| (returnXml.length() == 0)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else {
						// convert xml to object
						List<OptionData> dataList = (List<OptionData>) XmlDeserializer.stringToObject(returnXml, ArrayList.class, MyApplication.singleton());
						
						// Order matters here: the all entry goes first, then an "other" entry
						// taken from resource texts is appended. With the flag set, the list reads
						// all, server items, other.
						if ("1".equals(allOptionDispFlag)) {
							dataList = addAllOption(dataList, 
									SalamaAppService.singleton().getTextByKey("const.rangeOptionAllName"));
						}
						
						// 最后添加其他选项
						OptionData otherOption = new OptionData();
						otherOption.setValue(SalamaAppService.singleton().getTextByKey("const.otherRangeOptionValue"));
						otherOption.setName(SalamaAppService.singleton().getTextByKey("const.otherRangeOptionName"));
						dataList.add(otherOption);
						
						SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
					}
				}
				catch(Throwable e) {
					SSLog.e(LOG_TAG, "", e);
				}
			}
		});
	}
	
	/**
	 * 获取订单状态一览
	 * @param allOptionDispFlag 全部显示标识，1：要显示全部Option项, 0：不显示全部项
	 * @param notification
	 */				
	public void getOrderStateOptions(String allOptionDispFlag, final String notification) {		
		// Same flow as getCityOptions, including posting "" when deserialization fails.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String returnXml = null;
				
				try {
					returnXml = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.app-backend.example/golfWS/cloudDataService.do", 
									ServiceSupportUtil.newList("serviceType", "serviceMethod"), 
									ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService", "searchOrderState"));
				}
				catch(Throwable e) {
					SSLog.e(LOG_TAG, "getOrderStateOptions()", e);
				}
				
				try {
					if ((returnXml == null)
							|| (returnXml.length() == 0)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else {
						// convert xml to object
						List<OptionData> dataList = (List<OptionData>) XmlDeserializer.stringToObject(returnXml, ArrayList.class, MyApplication.singleton());
						
						if ("1".equals(allOptionDispFlag)) {
							dataList = addAllOption(dataList, 
									SalamaAppService.singleton().getTextByKey("const.orderStateOptionAllName"));
						}
						
						SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
					}
				}
				catch(Throwable e) {
					SSLog.e(LOG_TAG, "", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * 获取订单状态一览(根据实际订单条件生成并查询)
	 * @param allOptionDispFlag 全部显示标识，1：要显示全部Option项, 0：不显示全部项
	 * @param notification
	 */
	public void getOrderStateOptionsByOrder(String orderId, String allOptionDispFlag, final String notification) {
		// The ticket is read on the calling thread before the task is queued, and stays "" when no
		// unexpired login exists. The backend then receives an empty authTicket.
		String authTicket = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		// The anonymous Runnable can only use final locals, so the ticket is copied into a final
		// variable.
		final String authTicket_ = authTicket;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String returnXml = null;
				
				try {
					returnXml = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.app-backend.example/golfWS/cloudDataService.do", 
									ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "orderId"), 
									ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService", "searchOrderStateByOrder", authTicket_, orderId));
				}
				catch(Throwable e) {
					SSLog.e(LOG_TAG, "getOrderStateOptionsByOrder()", e);
				}
				
				try {
					if ((returnXml == null)
							|| (returnXml.length() == 0)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else {
						// convert xml to object
						List<OptionData> dataList = (List<OptionData>) XmlDeserializer.stringToObject(returnXml, ArrayList.class, MyApplication.singleton());
						
						if ("1".equals(allOptionDispFlag)) {
							dataList = addAllOption(dataList, 
									SalamaAppService.singleton().getTextByKey("const.orderStateOptionAllName"));
						}
						
						SalamaAppService.singleton().getDataService().postNotification(notification, dataList);
					}
				}
				catch(Throwable e) {
					SSLog.e(LOG_TAG, "", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Changes the list passed in and returns that same list. The new entry with an empty value and
	 * the given name is inserted at index 0, shifting every other item down by one.
	 */
	public List<OptionData> addAllOption(List<OptionData> options, String allOptionName) {
		OptionData data = new OptionData();
		data.setValue("");
		data.setName(allOptionName);
		options.add(0, data);
		
		return options;
	}
	
	/**
	 * 从用户操作按钮获得url地址,并生成个请求参数名数组和参数值数组
	 * @param url              url地址
	 * @param returnParamNameArray  返回的参数名数组
	 * @param returnParamValueArray 返回的参数值数组
	 * @return               请求的url名称
	 */
	public String getUrlOptions(String url, List<String> returnParamNameArray, List<String> returnParamValueArray){
		// The two lists are filled by the caller's side effect. Each parameter adds one name and
		// one value at matching positions.
		String returnUrlAddr = "";
		
		// A URL without "?" is returned unchanged, and both lists are left untouched.
		if (url.indexOf("?") < 0) {
			return url;
		}
		// Everything before "?" becomes the returned address, and the part after it is split into
		// "&"-separated pairs.
		String[] optionArray = StringUtil.splitString(url, "?");
		returnUrlAddr = optionArray[0];
		String[] paramArray = StringUtil.splitString(optionArray[1], "&");
		
		for(int i=0; i<paramArray.length; i++) {
			// Each pair is split on "=". For example, "a.do?x=1&y=2" returns "a.do", adds x and y
			// to the names and adds 1 and 2 to the values.
			String[] tmpArray = StringUtil.splitString(paramArray[i], "=");
			returnParamNameArray.add(tmpArray[0]);
			returnParamValueArray.add(tmpArray[1]);
			
		}
		return returnUrlAddr;
	}
}
