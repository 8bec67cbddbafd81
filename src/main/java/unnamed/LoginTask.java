package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates the registration with an activation card's number and password (method S010); on
 * failure code and message hold the server's code and message.
 */
public class LoginTask extends NetworkTask {

	public LoginTask(TaskCallback callback) {
		super(callback);
	}

	/**
	 * Always ends in callback.onTaskDone. Failures without a server answer, including caught
	 * exceptions, leave code -1.
	 */
	@Override
	public void run() {
		try {
			// payload must be a LoginRequest. Another type throws ClassCastException, which is not
			// caught here, but the callback still runs first.
			LoginRequest request = (LoginRequest) payload;
			JSONObject params = buildParams();
			params.put("method", "S010");
			params.put("cardCode", request.cardCode);
			params.put("password", request.password);
			params.put("registerId", request.registerId);
			HttpResult result = HttpDataService.postAppService(String.format("params=%s", params.toString()));
			if (result != null && result.getBody() != null) {
				JSONObject json = new JSONObject(new String(result.getBody()));
				// A missing "success" field reads as 0 and counts as failure.
				if (json.optInt("success") == 0) {
					this.success = false;
					this.code = json.optInt("errorcode");
					this.message = json.optString("message");
					// result carries the server message as well.
					this.result = message;
				} else {
					this.success = true;
				}
			} else {
				this.success = false;
				this.code = -1;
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

	public static class LoginRequest {
		public String cardCode;
		public String password;
		public String registerId;
	}
}
