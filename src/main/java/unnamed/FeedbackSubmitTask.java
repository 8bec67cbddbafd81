/*
 * Sends one feedback entry to the server and records whether it was accepted. run casts payload to
 * FeedbackRequest, and submitFeedback puts the registration id, feedback type and content into the
 * buildParams JSON under a method code before posting it. A zero or missing "success" flag copies
 * errorcode and message, any other value only sets success, and the finally block hands the task
 * to callback.onTaskDone.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSubmitTask extends NetworkTask {
	/**
	 * Payload for this task; a field left null is dropped from the request JSON, because
	 * JSONObject.put with a null value removes the key.
	 */
	public static class FeedbackRequest {
		public String registerId;
		public String feedType;
		public String content;// 反馈内容
	}

	public FeedbackSubmitTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		submitFeedback((FeedbackRequest) payload);
	}

	private void submitFeedback(FeedbackRequest request) {
		try {
			JSONObject params = buildParams();
			params.put("method", "L107");
			// A null request throws NullPointerException here; none of the catches handle it, but
			// finally still calls onTaskDone before it propagates.
			params.put("registerId", request.registerId);
			params.put("feedType", request.feedType);
			params.put("content", request.content);
			HttpResult result = HttpDataService.postAppService(String.format("params=%s", params.toString()));
			if (result != null && result.getBody() != null) {
				byte[] data = result.getBody();
				String json = new String(data);
				JSONObject object = new JSONObject(json);
				int success = object.optInt("success");
				if (success == 0) {
					// 失败
					this.success = false;
					this.code = object.optInt("errorcode");
					this.message = object.optString("message");
					// The message is exposed through both message and result.
					this.result = message;
				} else {
					// 成功
					this.success = true;
				}
			} else {
				// Success carries no result; only success is set to true.
				this.success = false;
				this.code = -1;
				// With no body, message records the HTTP status, or "server:null" when there was
				// no result at all.
				this.message = String.format("server:%s", result == null ? null : result.getStatus());
			}
		} catch (ClientProtocolException e) {
			this.success = false;
			this.code = -1;
			e.printStackTrace();
		} catch (IOException e) {
			this.success = false;
			this.code = -1;
			e.printStackTrace();
		} catch (ApiException e) {
			this.success = false;
			this.code = -1;
			e.printStackTrace();
		} catch (JSONException e) {
			this.success = false;
			this.code = -1;
			e.printStackTrace();
		} finally {
			callback.onTaskDone(this);
		}
	}

}
