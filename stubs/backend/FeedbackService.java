/* Stand-in for the app's backend (which can't be had): its FeedbackService (users' feedback). */
package backend;

import static backend.ServiceBase.str;

import java.util.Map;

import com.fenlaren.mastergolf.data.DB.Feedback;

public class FeedbackService implements ServiceHandler {
	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if (!"addFeedback2".equals(method)) {
			throw new UnsupportedOperationException(method);
		} else if (str(p, "content", "").trim().isEmpty()) {
			return "1";
		}
		Feedback f = new Feedback();
		f.setFeedbackId(state.newId());
		f.setFeedbackType(str(p, "feedbackType", "").isEmpty() ? 0 : Integer.parseInt(str(p, "feedbackType", "")));
		f.setTitle(str(p, "title", ""));
		f.setContent(str(p, "content", ""));
		f.setUpdateTime(System.currentTimeMillis());
		state.list(Feedback.class).add(f);
		return "0";
	}
}
