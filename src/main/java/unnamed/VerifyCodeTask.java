package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends method S007 with the points tapped on the picture code. On success code holds the code
 * the server gives for the check, to be sent with the study record.
 */
public class VerifyCodeTask extends NetworkTask {

    public VerifyCodeTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "S007");
            // payload must be a VerifyCodeRequest.
            jsonObject.put("code", ((VerifyCodeRequest) payload).code);
            HttpResult result = HttpDataService.postAppService(String.format("params=%s", jsonObject.toString()));
            if (result.getBody() == null) {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            } else {
                JSONObject obj = new JSONObject(new String(result.getBody()));
                // A missing "success" field reads as 0 and counts as failure; code then holds the
                // server's errorcode.
                if (obj.optInt("success") == 0) {
                    success = false;
                    code = obj.optInt("errorcode");
                    message = obj.optString("message");
                } else {
                    success = true;
                    // On success, code holds the server's check code, or 0 if the answer lacks it.
                    // Callers must read success first to tell it from an error code.
                    code = obj.optInt("code");
                }
            }
        } catch (ClientProtocolException e) {
            success = false;
            code = -1;
            e.printStackTrace();
        } catch (IOException e) {
            success = false;
            code = -1;
            e.printStackTrace();
        } catch (ApiException e) {
            success = false;
            code = -1;
            e.printStackTrace();
        } catch (JSONException e) {
            success = false;
            code = -1;
            e.printStackTrace();
        } finally {
            // Runs for every outcome, caught errors included.
            callback.onTaskDone(this);
        }
    }

    /**
     * Two taps at (12,40) and (200,95) give "12,40_200,95_".
     */
    public static class VerifyCodeRequest {
        /**
         * The tapped points in order, "x,y_" each on a 310 by 130 grid.
         */
        public String code;
    }
}
