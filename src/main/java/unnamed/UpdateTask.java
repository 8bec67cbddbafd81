package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks for a newer app with method A001 (the server compares the version every request carries);
 * success gives an UpdateInfo.
 */
public class UpdateTask extends NetworkTask {

	public UpdateTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		try {
			JSONObject params = buildParams();
			params.put("method", "A001");
			// Only the common parameters and the method are sent.
			HttpResult result = HttpDataService.postAppService(String.format("params=%s", params.toString()));
			if (result != null && result.getBody() != null) {
				JSONObject json = new JSONObject(new String(result.getBody()));
				// A missing "success" field reads as 0 and counts as failure; result then holds
				// the message.
				if (json.optInt("success") == 0) {
					this.success = false;
					this.code = json.optInt("errorcode");
					this.message = json.optString("message");
					this.result = message;
				} else {
					this.success = true;
					UpdateInfo info = new UpdateInfo();
					// An answer without "mustUpdate" defaults to -1, meaning no update.
					info.mustUpdate = json.optInt("mustUpdate", -1);
					// These are "" when absent, never null.
					info.version = json.optString("version");
					info.content = json.optString("content");
					info.url = json.optString("url");
					this.result = info;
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
			// Runs for every outcome, caught errors included.
			callback.onTaskDone(this);
		}
	}

	public static class UpdateInfo {
		/**
		 * -1 none, 0 optional, 1 forced.
		 */
		public int mustUpdate;
		public String version;
		public String content;
		/**
		 * The APK to download.
		 */
		public String url;
	}
}
