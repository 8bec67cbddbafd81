/*
 * Uploads a photo with method S008, sending the id number and photo string from an
 * UploadPhotoParams payload; the reply only sets success, code and message, and the callback is
 * notified from finally on every exit.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoTask extends NetworkTask {

    public UploadPhotoTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        // Any other payload type throws ClassCastException before the try, so the callback never
        // runs.
        UploadPhotoParams params = (UploadPhotoParams) payload;
        uploadPhoto(params);
    }

    private void uploadPhoto(UploadPhotoParams params) {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "S008");
            jsonObject.put("idnumber", params.idNumber);
            // photo is a String sent as a JSON string value, so image data must already be text
            // when it is set.
            jsonObject.put("photo", params.photo);

            String jsonData = String.format("params=%s", jsonObject.toString());
            HttpResult result = HttpDataService.postAppService(jsonData);
            if (result != null && result.getBody() != null) {
                String json = new String(result.getBody());
                JSONObject object = new JSONObject(json);
                // Unlike the other server tasks, a failure here does not copy the message into
                // result.
                if (object.optInt("success") == 0) {
                    success = false;
                    code = object.optInt("errorcode");
                    message = object.optString("message");
                } else {
                    success = true;
                }
            } else {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException must precede IOException, its superclass; local failures
            // report code -1.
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
            // finally runs even for unchecked exceptions, so the callback is always reached.
            callback.onTaskDone(this);
        }
    }

    public static class UploadPhotoParams {
        public String idNumber;
        public String photo;
    }

}
