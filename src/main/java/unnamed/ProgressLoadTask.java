/*
 * Loads the learning-progress entries for a registration and rule id. run casts payload to
 * ProgressRequest, and loadProgress posts the buildParams JSON with a method code and both ids. On
 * success the reply's message is kept and "pros" becomes a list of ProgressDto through
 * parseProgressList. On failure the server message is stored in both message and result. The
 * finally block passes the task to the callback.
 */
package unnamed;

import com.zenvozo.wylx.bean.ProgressDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressLoadTask extends NetworkTask {
	public static class ProgressRequest {
		public String registerId, ruleId;
	}

	public ProgressLoadTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		// payload must be a ProgressRequest set before run.
		loadProgress((ProgressRequest) payload);
	}

	private void loadProgress(ProgressRequest request) {
		try {
			JSONObject params = buildParams();
			params.put("method", "L106");
			params.put("registerId", request.registerId);
			params.put("ruleId", request.ruleId);
			HttpResult result = HttpDataService.postAppService(String.format("params=%s", params.toString()));
			if (result != null && result.getBody() != null) {
				byte[] data = result.getBody();
				String json = new String(data);
				JSONObject object = new JSONObject(json);
				int success = object.optInt("success");
				if (success == 0) {
					// 失败
					this.success = false;
					// code carries the server errorcode here, and -1 for transport, API or
					// parse failures.
					this.code = object.optInt("errorcode");
					this.message = object.optString("message");
					// result refers to the same message string, so a caller reading result on
					// failure gets the text.
					this.result = message;
				} else {
					// 成功
					this.success = true;;
					// Success also keeps the server message next to the parsed list.
					this.message = object.optString("message");
					// A missing or non-array "pros" gives optJSONArray null, which
					// parseProgressList turns into an empty list.
					this.result = parseProgressList(object.optJSONArray("pros"));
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

	/**
	 * 解析进度
	 */
	private List<ProgressDto> parseProgressList(JSONArray array) {
		// Builds one ProgressDto per array element and never throws; integer fields default to 0
		// when absent.
		List<ProgressDto> list = new ArrayList<ProgressDto>();
		// The null test is part of the loop condition, so a null array gives an empty list without
		// entering the loop.
		for (int i = 0; array != null && i < array.length(); i++) {
			// The try is per element: one that is not an object is logged and skipped. For
			// example, with three elements and a bad second one, the list holds two entries.
			try {
				JSONObject obj = array.getJSONObject(i);
				ProgressDto o = new ProgressDto();
				o.setGainHours(obj.optInt("gainHours"));
				o.setInvalidHours(obj.optInt("invalidHours"));
				o.setName(obj.optString("name"));
				o.setRemainHours(obj.optInt("remainHours"));
				o.setOtherHours(obj.optInt("otherHours"));
				o.setStagecode(obj.optString("stagecode"));
				o.setStatus(obj.optString("status"));
				list.add(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
