package com.fenlaren.mastergolf.service;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenlaren.mastergolf.data.View.WeatherWindData;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

/**
 * Wind at a place from today's daily forecast (the same request as the weather pages, one day).
 */
public class WeatherApiService {
	private static final String LOG_TAG = "WeatherApiService";

	/**
	 * Blocking; run it off the UI thread. Returns null when the request or the answer fails.
	 */
	public static WeatherWindData requestWeatherDataOfLat(double latitude, double longitude) {
		try {
			String weatherUrl = ObjCStringFormat.stringWithFormat(
					"http://api.openweathermap.org/data/2.5/forecast/daily?lat=%@&lon=%@&cnt=%@",
					latitude, longitude, 1);
			String result = SalamaAppService.singleton().getDataService().getWebService()
					.doGet(weatherUrl, ServiceSupportUtil.newList(), ServiceSupportUtil.newList());
			if (StringUtil.isNullOrEmpty(result)) {
				return null;
			}
			JSONArray list = new JSONObject(result).getJSONArray("list");
			if (list.length() == 0) {
				return null;
			}
			JSONObject today = list.getJSONObject(0);
			WeatherWindData data = new WeatherWindData();
			if (today.has("deg")) {
				data.setDegree(today.getString("deg"));
			}
			if (today.has("speed")) {
				data.setSpeed(today.getString("speed"));
			}
			return data;
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "requestWeatherDataOfLat()", e);
			return null;
		}
	}
}
