package unnamed;

import com.zenvozo.wylx.bean.AppSystemHelp;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the system help questions with method A003; success gives an ArrayList<AppSystemHelp>.
 */
public class HelpTask extends NetworkTask {

	public HelpTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		try {
			JSONObject params = buildParams();
			params.put("method", "A003");
			HttpResult result = HttpDataService.postAppService(String.format("params=%s", params.toString()));
			if (result != null && result.getBody() != null) {
				JSONObject json = new JSONObject(new String(result.getBody()));
				// A success of 0, or a missing one, since optInt gives 0, means the server
				// refused. Its errorcode and message are kept.
				if (json.optInt("success") == 0) {
					this.success = false;
					this.code = json.optInt("errorcode");
					this.message = json.optString("message");
					this.result = message;
				} else {
					this.success = true;
					// A missing helpList gives an empty list and still counts as a success.
					this.result = parseHelpList(json.optJSONArray("helpList"));
				}
			} else {
				this.success = false;
				this.code = -1;
				// A status other than 200 leaves no body, so the message records it, for example
				// "server:404".
				this.message = String.format("server:%s", result == null ? null : result.getStatus());
			}
		} catch (ClientProtocolException e) {
			// Transport and parse failures all report code -1 and leave the message unset.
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
			// The callback runs on every path, exceptions included.
			callback.onTaskDone(this);
		}
	}

	/**
	 * A missing list gives an empty one.
	 */
	private ArrayList<AppSystemHelp> parseHelpList(JSONArray array) throws JSONException {
		ArrayList<AppSystemHelp> list = new ArrayList<AppSystemHelp>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			AppSystemHelp help = new AppSystemHelp();
			// optString gives "" for a missing question or answer, never null.
			help.question = obj.optString("question");
			help.answer = obj.optString("answer");
			list.add(help);
		}
		return list;
	}
}
