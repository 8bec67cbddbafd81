/*
 * Renames a user with method S011, sending the id and name from an UpdateNameParams payload, and
 * writes the outcome to the inherited success, code, message and result fields before notifying
 * the callback. Nothing from a successful reply is read back.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNameTask extends NetworkTask {

    public UpdateNameTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        // Any other payload type throws ClassCastException before the try, so the callback is not
        // notified.
        UpdateNameParams params = (UpdateNameParams) payload;
        updateName(params);
    }

    private void updateName(UpdateNameParams params) {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "S011");
            jsonObject.put("id", params.id);
            jsonObject.put("name", params.name);

            String jsonData = String.format("params=%s", jsonObject.toString());
            HttpResult result = HttpDataService.postAppService(jsonData);
            if (result != null && result.getBody() != null) {
                String json = new String(result.getBody());
                JSONObject object = new JSONObject(json);
                // A missing success key reads as 0 through optInt and counts as failure.
                if (object.optInt("success") == 0) {
                    success = false;
                    code = object.optInt("errorcode");
                    message = object.optString("message");
                    // On failure the server message is exposed both in message and in result.
                    this.result = message;
                } else {
                    // result is not assigned here, so only success tells the caller the name
                    // changed.
                    success = true;
                }
            } else {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is caught before its superclass IOException; every local
            // failure reports code -1 and prints the trace.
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
            // finally notifies the callback on every exit, including unchecked exceptions.
            callback.onTaskDone(this);
        }
    }

    public static class UpdateNameParams {
        public String id;
        public String name;
    }

}
