/* Stand-in for the app's backend (which can't be had): its FeedbackService (users' feedback). */
package backend;

import static backend.ServiceHandler.param;

import java.util.Map;

import com.fenlaren.mastergolf.data.DB.Feedback;

public class FeedbackService implements ServiceHandler {
	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		if (!"addFeedback2".equals(method)) {
			throw new UnsupportedOperationException(method);
		} else if (param(p, "content").trim().isEmpty()) {
			return "1";
		}
		Feedback f = new Feedback();
		f.setFeedbackId(state.newId());
		f.setFeedbackType(param(p, "feedbackType").isEmpty() ? 0 : Integer.parseInt(param(p, "feedbackType")));
		f.setTitle(param(p, "title"));
		f.setContent(param(p, "content"));
		f.setUpdateTime(System.currentTimeMillis());
		state.list(Feedback.class).add(f);
		return "0";
	}
}
