/*
 * Requests two message strings with method A004, whose only parameters come from buildParams, and
 * on success wraps the msgOne and msgTwo fields of the reply in a MessageDto. The task reads no
 * payload; success, code, message and result carry the outcome, and the callback is notified from
 * finally.
 */
package unnamed;

import com.zenvozo.wylx.bean.MessageDto;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTask extends NetworkTask {

    public MessageTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        requestMessage();
    }

    private void requestMessage() {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "A004");

            String jsonData = String.format("params=%s", jsonObject.toString());
            HttpResult result = HttpDataService.postAppService(jsonData);
            if (result != null && result.getBody() != null) {
                String json = new String(result.getBody());
                JSONObject object = new JSONObject(json);
                // A reply missing success reads as 0 and is treated as failure.
                if (object.optInt("success") == 0) {
                    success = false;
                    code = object.optInt("errorcode");
                    message = object.optString("message");
                    // The failure message is also placed in result, so callers must check
                    // success before casting result.
                    this.result = message;
                } else {
                    success = true;
                    MessageDto dto = new MessageDto();
                    // optString turns missing keys into empty strings, so a reply without msgOne
                    // or msgTwo still succeeds.
                    dto.msgOne = object.optString("msgOne");
                    dto.msgTwo = object.optString("msgTwo");
                    this.result = dto;
                }
            } else {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException must be caught ahead of IOException; local failures report
            // code -1.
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

}
