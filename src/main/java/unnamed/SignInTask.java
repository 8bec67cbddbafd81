/*
 * Posts a sign-in or related record as method L103 and reads the reply according to the request's
 * type. run casts the payload to SignInRequest. submitSignIn fills the parameters, saves or
 * restores the learning stage id through LocalDataReader, and posts the request. It then sets the
 * inherited success, code, message and result fields and notifies the callback in a finally block.
 * The kind of result object depends on signInType, so callers must know which type they sent.
 */
package unnamed;

import android.text.TextUtils;

import cn.cloudwalk.libproject.util.StringUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post sign-in record.
 */
public class SignInTask extends NetworkTask {
    public SignInTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        final SignInRequest request = (SignInRequest) payload;
        submitSignIn(request);
    }

    public static class SignInResult {
        public String signInId;
        public long remainTime;
    }

    public static class SignInRequest {
        public String registerId;
        public String learnStageId;
        public String ruleId;
        /**
         * signInType defaults to 1 and decides how a successful reply is read. Type 1 gives a
         * SignInResult or a signinId string. Types 2 to 4 give a gainHours string. Any other value
         * leaves result unset.
         */
        public int signInType = 1;
        public String loginIp;
        public String photo;
        public String result;
        public int code;

        public String courseId;
        public String signInId;

        public String valid;

        // both must be set to be sent
        public String videoId;
        public String videoTime;
    }

    private void submitSignIn(SignInRequest request) {
        try
        {
            JSONObject params = buildParams();

            params.put("method", "L103");
            params.put("registerId", request.registerId);
            params.put("courseId", request.courseId);

                // store a given stage id, otherwise fall back to the stored one
                if(!StringUtil.isEmpty(request.learnStageId) && !"0".equals(request.learnStageId)) {
                    LocalDataReader.saveLearnStageId(request.learnStageId);
                } else {
                    // An empty learnStageId or the value "0" is replaced with the saved id. For
                    // example, a call with "12" saves "12", and a later call with "0" sends "12"
                    // again. The request object itself is changed.
                    request.learnStageId = LocalDataReader.loadLearnStageId();
                }

            params.put("learnstageId", request.learnStageId);
            // signinId, ruleId, loginIp, valid, photo and result are put as given, and put drops a
            // key whose value is null.
            params.put("signinId", request.signInId);
            params.put("ruleId", request.ruleId);
            params.put("loginIp", request.loginIp);
            params.put("valid", request.valid);


            // type and code are sent as decimal strings, so signInType 3 goes out as "3".
            params.put("type", "" + request.signInType);
            params.put("code", "" + request.code);
            params.put("photo", request.photo);
            params.put("result", request.result);

            // TextUtils.isEmpty treats null and "" alike. If either video field is null or empty,
            // neither key is sent.
            if(!TextUtils.isEmpty(request.videoId) && !TextUtils.isEmpty(request.videoTime)) {
                params.put("videoid", request.videoId);
                params.put("videoTime", request.videoTime);
            }

            String paramString = String.format("params=%s", params.toString());
            final HttpResult result = HttpDataService.postAppService(paramString);
            if ( result == null || result.getBody() == null )
            {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
            else
            {
                JSONObject json = new JSONObject(new String(result.getBody()));
                if(json.optInt("success") == 0)
                {
                    success = false;
                    code = json.optInt("errorcode");
                    message = json.optString("message");
                    this.result = message;
                } else {
                    success = true;

                    // For type 1, a reply with remainTime returns both the id and the remaining
                    // time, and its message goes into message. Without remainTime, only the signinId
                    // string is returned.
                    if(request.signInType == 1) {
                        if(json.has("remainTime")) {
                            SignInResult r = new SignInResult();
                            r.signInId = json.optString("signinId");
                            r.remainTime = json.optLong("remainTime");

                            message = json.optString("message");
                            this.result = r;
                        } else {
                            this.result = json.optString("signinId");
                        }
                    } else if (request.signInType == 2 || request.signInType == 3 || request.signInType == 4) {
                        // optString with a fallback gives "0" when gainHours is missing.
                        this.result = json.optString("gainHours", "0");

                    }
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
            callback.onTaskDone(this);
        }
    }
}
