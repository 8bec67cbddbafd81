/*
 * Downloads image bytes for a rule id with a GET whose query holds the rule id and the global
 * AppConfig.token, keeping the raw bytes as result. The finally block reports to the callback
 * after success, an empty body or a caught exception.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ImageLoadTask extends NetworkTask {
	public static class ImageRequest {
		public String ruleId;
	}

	public ImageLoadTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		loadImage((ImageRequest) payload);
	}

	private void loadImage(ImageRequest request) {
		try {
			 // The rule id and token are concatenated into the query without URL encoding.
			 String url ="https://www.learning-portal.example/imageServlet?ruleId=" + request.ruleId + "&token=" + AppConfig.token;
			byte[] data = ByteArrayHelper.readBytes(HttpDataService.createGet(url));
			// A null or empty body counts as failure with code -1; message is not set.
			if (data != null && data.length > 0) {
				this.success = true;
				this.result = data;
			} else {
				this.success = false;
				this.code = -1;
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
		} finally {
			callback.onTaskDone(this);
		}
	}

}
