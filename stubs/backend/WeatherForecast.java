/*
 * Stand-in for the weather service the app asks (".../data/2.5/forecast/daily?lat=&lon=&cnt=",
 * which can't be had): a daily forecast in that service's JSON form, computed from the request's
 * place and the dates (a seasonal temperature by latitude; wind, clouds and rain varying by place
 * and day). Temperatures are in Kelvin, wind speed in m/s, its direction in degrees.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeatherForecast implements PathHandler {
	private static final String[][] SKIES = {
		{ "800", "Clear", "sky is clear", "01d" }, { "801", "Clouds", "few clouds", "02d" },
		{ "802", "Clouds", "scattered clouds", "03d" }, { "500", "Rain", "light rain", "10d" } };

	@Override
	public byte[] handle(String path, Map<String, String> params, BackendState state) throws Exception {
		double lat = Double.parseDouble(params.get("lat"));
		double lon = Double.parseDouble(params.get("lon"));
		int cnt = params.get("cnt") == null ? 7 : Math.max(1, Math.min(16, Integer.parseInt(params.get("cnt"))));
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < cnt; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
			int doy = day.get(Calendar.DAY_OF_YEAR);
			// Warmest in mid July north of the equator, in mid January south of it.
			double season = Math.cos(2 * Math.PI * (doy - 196) / 365.0) * (lat >= 0 ? 1 : -1);
			double mean = 27 - 0.35 * Math.abs(lat) + season * Math.abs(lat) * 0.4;
			long seed = Math.round(lat * 100) * 31 + Math.round(lon * 100) * 17 + day.get(Calendar.YEAR) * 400 + doy;
			int h = (int) ((seed * 2654435761L) >>> 8 & 0xFFFFFF);
			String[] sky = SKIES[h % SKIES.length];
			double swing = sky[1].equals("Clear") ? 6 : 4;
			if (i > 0) {
				list.append(',');
			}
			list.append(String.format(Locale.US, "{\"dt\":%d,\"temp\":{\"day\":%.2f,\"min\":%.2f,\"max\":%.2f,"
					+ "\"night\":%.2f,\"eve\":%.2f,\"morn\":%.2f},\"pressure\":%d,\"humidity\":%d,"
					+ "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
					+ "\"speed\":%.2f,\"deg\":%d,\"clouds\":%d%s}",
					day.getTimeInMillis() / 1000, k(mean + swing * 0.6), k(mean - swing), k(mean + swing),
					k(mean - swing * 0.7), k(mean + swing * 0.2), k(mean - swing * 0.5),
					1000 + h % 30, 40 + h % 50, sky[0], sky[1], sky[2], sky[3],
					1 + (h >> 4) % 90 / 10.0, (h >> 8) % 360, (h % SKIES.length) * 30,
					sky[1].equals("Rain") ? String.format(Locale.US, ",\"rain\":%.1f", 1 + (h >> 12) % 50 / 10.0) : ""));
		}
		String json = String.format(Locale.US, "{\"city\":{\"id\":0,\"name\":\"\",\"coord\":{\"lon\":%s,\"lat\":%s},"
				+ "\"country\":\"\",\"population\":0},\"cod\":\"200\",\"message\":0,\"cnt\":%d,\"list\":[%s]}",
				lon, lat, cnt, list);
		return json.getBytes(StandardCharsets.UTF_8);
	}

	private static double k(double celsius) {
		return celsius + 273.15;
	}
}
