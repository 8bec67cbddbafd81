/*
 * Logs a student in by posting the id number, password, student code and an optional area from a
 * LoginParams payload, then turns the studentinfo object of the reply into a StudentInfo held in
 * result. parseStudentInfo copies the profile fields and, for facePhoto, either keeps a link or
 * decodes Base64 image data into a Bitmap. Unlike the sibling tasks, each caught exception sets
 * its own message.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.cloudwalk.libproject.util.StringUtil;

import com.zenvozo.wylx.bean.StudentInfo;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends method S001 and reports through the inherited fields: success is true on success,
 * code holds the error code and message the message.
 */
public class StudentLoginTask extends NetworkTask {

    public StudentLoginTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        // Any other payload type throws ClassCastException before the try, so the callback never
        // runs.
        LoginParams params = (LoginParams) payload;
        requestLogin(params);
    }

    private void requestLogin(LoginParams params) {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "S001");
            jsonObject.put("idnumber", params.idNumber);
            jsonObject.put("password", params.password);
            jsonObject.put("stucode", params.stuCode);
            // area is optional and only sent when non-null.
            if (params.area != null) jsonObject.put("area", params.area);

            String jsonData = String.format("params=%s", jsonObject.toString());
            HttpResult result = HttpDataService.postAppService(jsonData);
            if (result != null && result.getBody() != null) {
                String json = new String(result.getBody());
                JSONObject object = new JSONObject(json);
                if (object.optInt("success") == 0) {
                    success = false;
                    code = object.optInt("errorcode");
                    message = object.optString("message");

                    // A failed login may still carry a studentinfo object, which is parsed into
                    // result; without one, result is not assigned here.
                    if (object.optJSONObject("studentinfo") != null) {
                        this.result = parseStudentInfo(object.optJSONObject("studentinfo"));
                    }
                } else {
                    // 登录成功
                    success = true;
                    StudentInfo studentInfo = parseStudentInfo(object.optJSONObject("studentinfo"));
                    this.result = studentInfo;
                }
            } else {
                success = false;
                code = -1;
                // Only reached when result or its body is null.
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
        } catch (ClientProtocolException e) {
            success = false;
            code = -1;
            // Each exception type gets a distinct message; ClientProtocolException is caught
            // before its superclass IOException.
            message = "网络连接失败-1";
            e.printStackTrace();
        } catch (IOException e) {
            success = false;
            code = -1;
            message = "写入失败";
            e.printStackTrace();
        } catch (ApiException e) {
            success = false;
            code = -1;
            message = "网络连接失败-2";
            e.printStackTrace();
        } catch (JSONException e) {
            success = false;
            code = -1;
            message = "数据解析错误";
            e.printStackTrace();
        } finally {
            // finally notifies the callback on every exit, including unchecked exceptions.
            callback.onTaskDone(this);
        }
    }

    /**
     * All text fields are read with optString, so missing keys become empty strings.
     */
    private StudentInfo parseStudentInfo(JSONObject json) {
        StudentInfo info = new StudentInfo();
        try {
            // Photo handling has its own try so a bad image does not fail the login; an empty
            // facePhoto leaves both faceUrl and facePhoto unset.
            if ( !StringUtil.isEmpty(json.optString("facePhoto"))) {
                // Any value containing "http" anywhere is treated as a link and stored as is.
                if (json.optString("facePhoto").contains("http")) {
                    info.faceUrl = json.optString("facePhoto");
                } else {
                    // Otherwise the value is taken as Base64 text; malformed input throws
                    // IllegalArgumentException, caught below.
                    byte[] photo = Base64.decode(json.optString("facePhoto"), Base64.DEFAULT);
                    // decodeByteArray returns null for bytes it cannot read as an image, leaving
                    // facePhoto null.
                    info.facePhoto = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                }
            }
        } catch (Exception e) {
            // Photo errors are only printed; the remaining fields are still filled in.
            e.printStackTrace();
        }
        info.id = json.optString("id");
        info.idNumber = json.optString("idnumber");
        info.lastLoginTime = json.optString("lastLoginTime");
        info.name = json.optString("name");
        info.phone = json.optString("phone");
        info.businessTypeId = json.optString("businessTypeId");
        info.businessOrgName = json.optString("businessOrgName");
        info.businessOrgId = json.optString("businessOrgId");
        info.businessTypeName = json.optString("businessTypeName");
        info.regDateStr = json.optString("regDateStr");
        info.sex = json.optString("sex");
        info.studentCode = json.optString("studentCode");
        info.registerId = json.optString("registerId");
        info.ruleId = json.optString("ruleId");
        info.token = json.optString("token");
        info.activate = json.optString("activate");
        info.status = json.optString("status");
        return info;
    }

    /**
     * Null idNumber, password or stuCode values drop their keys from the request, since
     * JSONObject.put removes a key given null.
     */
    public static class LoginParams {
        public String idNumber;
        public String password;
        public String stuCode;
        public String area;
    }
}
