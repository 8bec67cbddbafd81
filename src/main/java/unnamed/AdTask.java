package unnamed;

import com.zenvozo.wylx.bean.AdDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the banner with method A002; success gives an AdDto whose picture and link lists line up
 * index by index.
 */
public class AdTask extends NetworkTask {

	public AdTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		try {
			JSONObject params = buildParams();
			params.put("method", "A002");
			HttpResult result = HttpDataService.postAppService(String.format("params=%s", params.toString()));
			if (result != null && result.getBody() != null) {
				JSONObject json = new JSONObject(new String(result.getBody()));
				// A success of 0, or a missing one (optInt gives 0), is a failure carrying the
				// server's errorcode and message.
				if (json.optInt("success") == 0) {
					this.success = false;
					this.code = json.optInt("errorcode");
					this.message = json.optString("message");
					this.result = message;
				} else {
					this.success = true;
					this.result = new AdDto(strings(json.optJSONArray("adpic")), strings(json.optJSONArray("adurl")));
				}
			} else {
				// postAppService gives no body for a status other than 200. The message then holds
				// that status, for example "server:500".
				this.success = false;
				this.code = -1;
				this.message = String.format("server:%s", result == null ? null : result.getStatus());
			}
		} catch (ClientProtocolException e) {
			// Transport and parse errors set code -1 and leave message and result as they were.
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
			// Runs on every path, including exceptions, on the thread that ran the task.
			callback.onTaskDone(this);
		}
	}

	/**
	 * A missing array gives an empty list.
	 */
	private List<String> strings(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
