/*
 * Stand-in for the app's backend (which can't be had): its AdPictureService. An ad's slot (adType)
 * is its sizeType; its adId begins with the cityCd of the city it runs in and a dot ("0." runs in
 * every city); ads linking under /buickWs/ are sponsor campaigns (BuickAdPictureService).
 */
package backend;

import static backend.ServiceBase.str;
import static backend.ServiceBase.xmlList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.fenlaren.mastergolf.data.DB.Advertisement;

public class AdPictureService implements ServiceHandler {
	static final String SPONSOR_PATH = "/buickWs/";

	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if (!"searchAdPictureByCityName".equals(method)) {
			throw new UnsupportedOperationException(method);
		}
		final String cityCd = CityAreaService.cityCd(state, str(p, "cityName", ""));
		List<Advertisement> ads = new ArrayList<Advertisement>();
		for (Advertisement ad : ads(state, str(p, "adType", ""), false)) {
			String adCity = ad.getAdId().substring(0, Math.max(0, ad.getAdId().indexOf('.')));
			if (adCity.equals("0") || adCity.equals(cityCd)) {
				ads.add(ad);
			}
		}
		// The city's own ads come before those of every city.
		Collections.sort(ads, new Comparator<Advertisement>() {
			@Override
			public int compare(Advertisement a, Advertisement b) {
				return Boolean.compare(a.getAdId().startsWith("0."), b.getAdId().startsWith("0."));
			}
		});
		return xmlList(ads);
	}

	/** Active ads of one slot, sponsor campaigns or the others, in sortNum order. */
	static List<Advertisement> ads(BackendState state, String adType, boolean sponsor) {
		List<Advertisement> ads = new ArrayList<Advertisement>();
		for (Advertisement ad : state.list(Advertisement.class)) {
			if (ad.getActiveFlg() == 1 && String.valueOf(ad.getSizeType()).equals(adType)
					&& ad.getLinkUrl().contains(SPONSOR_PATH) == sponsor) {
				ads.add(ad);
			}
		}
		Collections.sort(ads, new Comparator<Advertisement>() {
			@Override
			public int compare(Advertisement a, Advertisement b) {
				return Integer.compare(a.getSortNum(), b.getSortNum());
			}
		});
		return ads;
	}
}
