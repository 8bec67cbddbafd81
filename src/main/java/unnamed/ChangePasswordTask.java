/*
 * Builds a request from buildParams() plus method S002 and the id, old and new password taken from
 * a ChangePasswordParams payload, and posts it through HttpDataService. The reply is parsed as
 * JSON and the outcome is written to the inherited success, code, message and result fields before
 * the callback is notified. payload must hold a ChangePasswordParams before run() is called.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Method S002 sends the old and new password for the given id; only the success flag reports
 * the outcome.
 */
public class ChangePasswordTask extends NetworkTask {

    public ChangePasswordTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        // Any other payload type throws ClassCastException here, before the try, so the callback
        // is not notified.
        ChangePasswordParams params = (ChangePasswordParams) payload;
        changePassword(params);
    }

    private void changePassword(ChangePasswordParams params) {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "S002");
            jsonObject.put("id", params.id);
            jsonObject.put("oldpassword", params.oldPassword);
            jsonObject.put("newpassword", params.newPassword);

            String jsonData = String.format("params=%s", jsonObject.toString());
            HttpResult result = HttpDataService.postAppService(jsonData);
            if (result != null && result.getBody() != null) {
                String json = new String(result.getBody());
                JSONObject object = new JSONObject(json);
                // optInt returns 0 for a missing or non-numeric success key, so such a reply
                // counts as failure; any other number, such as 1, counts as success.
                if (object.optInt("success") == 0) {
                    success = false;
                    code = object.optInt("errorcode");
                    message = object.optString("message");
                    this.result = message;
                } else {
                    // result is not assigned on success.
                    success = true;
                }
            } else {
                success = false;
                code = -1;
                // Reached when the result or its body is null.
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so it has to be caught first; every
            // local failure reports code -1 and only prints the trace.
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
            // finally runs on every exit, including unchecked exceptions, so the callback fires on
            // each run.
            callback.onTaskDone(this);
        }
    }

    public static class ChangePasswordParams {
        public String id;
        public String oldPassword;
        public String newPassword;
    }

}
