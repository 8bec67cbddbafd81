/*
 * Registers a user with an id number, name, phone and password. run casts payload to
 * RegisterRequest, and registerUser puts the four fields into the buildParams JSON under a method
 * code and posts it. A zero or missing "success" flag stores errorcode and the message in both
 * message and result. Any other value sets only success. The finally block reports to the
 * callback.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends NetworkTask {
	public static class RegisterRequest {
		/**
		 * All four fields are sent as-is; a null field is left out of the JSON because put with
		 * null removes the key.
		 */
		public String idNumber, name, phone, password;
	}

	public RegisterTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		registerUser((RegisterRequest) payload);
	}

	private void registerUser(RegisterRequest request) {
		try {
			JSONObject params = buildParams();
			params.put("method", "S012");
			// The JSON key is lower-case "idnumber", unlike the field name.
			params.put("idnumber", request.idNumber);
			params.put("name", request.name);
			params.put("phone", request.phone);
			params.put("password", request.password);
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
					// The failure message is available through both message and result.
					this.result = message;
				} else {
					// 成功
					this.success = true;
				}
			} else {
				// Success sets no result, only success.
				this.success = false;
				this.code = -1;
				// message becomes "server:" followed by the status, or "server:null" when
				// postAppService returned null.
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
