/*
 * Stand-in for the app's backend (which can't be had): its CityAreaService. Cities and areas are
 * the seed's OptionData rows {value = area code, name}: a city's code ends in "00", its areas share
 * its first four digits.
 */
package backend;

import static backend.ServiceBase.str;
import static backend.ServiceBase.xmlList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fenlaren.mastergolf.data.View.OptionData;

public class CityAreaService implements ServiceHandler {
	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		String cityCd = str(p, "cityCd", "");
		List<OptionData> found = new ArrayList<OptionData>();
		for (OptionData o : state.list(OptionData.class)) {
			boolean city = o.getValue().endsWith("00");
			if ("searchCity".equals(method) ? city
					: !city && cityCd.length() == 6 && o.getValue().startsWith(cityCd.substring(0, 4))) {
				found.add(o);
			}
		}
		if (!"searchCity".equals(method) && !"searchAreaByCity".equals(method)) {
			throw new UnsupportedOperationException(method);
		}
		return xmlList(found);
	}

	/** The name of the city or area of this code, or "" when there is none. */
	static String cityName(BackendState state, String cityCd) {
		for (OptionData o : state.list(OptionData.class)) {
			if (o.getValue().equals(cityCd)) {
				return o.getName();
			}
		}
		return "";
	}

	/** The code of the city of this name, or "" when there is none. */
	static String cityCd(BackendState state, String cityName) {
		for (OptionData o : state.list(OptionData.class)) {
			if (o.getValue().endsWith("00") && o.getName().equals(cityName)) {
				return o.getValue();
			}
		}
		return "";
	}
}
