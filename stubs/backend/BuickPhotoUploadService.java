/*
 * Stand-in for the app's backend (which can't be had): serviceType BuickPhotoUploadService, the
 * photos users upload to a sponsor campaign's group (kept with the server's pictures).
 */
package backend;

import com.fenlaren.mastergolf.data.DB.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuickPhotoUploadService extends ServiceBase {
	/** picture id, group id, user id of each uploaded photo. */
	final List<String[]> photos = new ArrayList<String[]>();

	/** A photo (multipart imageFile) for the group: answers its picture id. */
	public String upload(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		if (u == null || str(p, "imageFile") == null || str(p, "groupId") == null) {
			return "";
		}
		String picId = s.putPicture(p.get("imageFile").getBytes(StandardCharsets.ISO_8859_1));
		photos.add(new String[] { picId, str(p, "groupId"), u.getUserId() });
		return picId;
	}
}
