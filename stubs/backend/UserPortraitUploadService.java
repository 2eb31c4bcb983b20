/*
 * Stand-in for the app's backend (which can't be had): its UserPortraitUploadService. The uploaded
 * picture (multipart "imageFile") becomes the user's portrait; the answer is its picture id.
 */
package backend;

import static backend.ServiceBase.str;
import static backend.ServiceBase.user;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserInfo;

public class UserPortraitUploadService implements ServiceHandler {
	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if (!"upload".equals(method)) {
			throw new UnsupportedOperationException(method);
		}
		User user = user(p, state);
		if (user == null || str(p, "imageFile", "").isEmpty()) {
			return "";
		}
		String picId = state.putPicture(str(p, "imageFile", "").getBytes(StandardCharsets.ISO_8859_1));
		UserInfo info = LoginService.userInfo(state, user.getUserId());
		info.setPortrait(picId);
		info.setUpdateTime(System.currentTimeMillis());
		return picId;
	}
}
