/*
 * Part of the stand-in back-end (see StandInServer): the training rule, timed study (sign-in,
 * checks, sign-out), the picture code and the face comparison.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseMethods {
    /**
     * Tap points of a picture code are on this grid, the size of the picture.
     */
    static final int CODE_WIDTH = 310, CODE_HEIGHT = 130, CODE_POINTS = 3, CODE_TOLERANCE = 20;

    private final Store store;
    private final Random random = new Random();
    /**
     * Per token: the points of the picture code last shown, and the check codes of passed ones.
     */
    private final Map<String, List<int[]>> challenges = new HashMap<>();
    private final Map<String, List<String>> passedCodes = new HashMap<>();
    private int nextSignIn = 1;

    CourseMethods(Store store) {
        this.store = store;
    }

    /**
     * The registration's training rule with its stage tabs and whole-course totals, and the last
     * study once there is one.
     */
    public JSONObject L101(JSONObject request) throws JSONException {
        registration(store.student(request), request.optString("registerId"));
        JSONObject rule = store.rule(request.optString("ruleId"));
        JSONArray stageList = new JSONArray();
        JSONArray stageIds = rule.getJSONArray("stages");
        for (int i = 0; i < stageIds.length(); i++) {
            JSONObject stage = store.find("stages", "id", stageIds.getString(i));
            stageList.put(new JSONObject().put("id", stage.getString("id")).put("name", stage.getString("name")));
        }
        return MainMethods.withLastStudy(store, request.optString("registerId"), rule, Store.ok().put("ruleDto", rule.getJSONObject("ruleDto")).put("stageList", stageList));
    }

    /**
     * Study records: type 1 signs in (a new session), 3 is a passed random check, 2 signs out and 4
     * is the forced sign-out at midnight. Each of 2-4 credits the valid seconds since the last
     * check, unless it is an end record (result "0") after failed checks.
     */
    public JSONObject L103(JSONObject request) throws JSONException {
        JSONObject student = store.student(request);
        String registerId = request.optString("registerId");
        registration(student, registerId);
        JSONObject rule = store.rule(request.optString("ruleId"));
        String type = request.optString("type");
        String style = rule.getJSONObject("ruleDto").optString("autoVerifyStyle");
        String code = request.optString("code", "0");
        if (!"0".equals(code) && !passedCodes.getOrDefault(request.optString("token"), new ArrayList<>()).remove(code)) {
            return Store.fail(430003, "验证码未通过");
        }
        if (("4".equals(style) || "6".equals(style)) && request.has("photo") && !"2".equals(type)
                && !"0".equals(compareFace(student, request.optString("photo")))) {
            return Store.fail(430001, "人脸比对不通过");
        }
        if ("1".equals(type)) {
            JSONObject course = store.find("coursewares", "id", request.optString("courseId"));
            if (course == null) {
                return Store.fail(430004, "课件不存在");
            }
            JSONObject stage = store.find("stages", "id", request.optString("learnstageId"));
            JSONObject session = new JSONObject().put("signinId", "SI-" + nextSignIn++).put("registerId", registerId)
                    .put("courseId", course.getString("id")).put("learnstageId", request.optString("learnstageId"))
                    .put("stage", stage == null ? "" : stage.optString("code")).put("signInTime", now())
                    .put("signOutTime", "").put("seconds", 0).put("status", "2").put("result", "").put("open", true);
            store.list("sessions").put(session);
            long remain = Long.parseLong(rule.getJSONObject("ruleDto").optString("everydayMaxHours", "0")) * 3600
                    - creditedToday(registerId);
            return Store.ok().put("signinId", session.getString("signinId")).put("remainTime", remain > 0 ? remain : -1)
                    .put("message", remain > 0 ? "签到成功" : "已达到当天规定最大学时,学习不再计时");
        }
        JSONObject session = store.find("sessions", "signinId", request.optString("signinId"));
        if (session == null || !session.optBoolean("open") || !registerId.equals(session.optString("registerId"))) {
            return Store.fail(430005, "学习记录不存在");
        }
        long valid = "0".equals(request.optString("result")) ? 0 : Math.max(0, Long.parseLong(request.optString("valid", "0")));
        session.put("seconds", session.getLong("seconds") + valid);
        // A sign-out, or a suspend or end record after failed checks, closes the session.
        if (!"3".equals(type) || request.has("result")) {
            session.put("open", false).put("signOutTime", now()).put("status", "0")
                    .put("result", "0".equals(request.optString("result")) ? "验证未通过" : "");
            session.putOpt("videoid", request.opt("videoid")).putOpt("videoTime", request.opt("videoTime"));
        }
        return Store.ok().put("gainHours", String.valueOf(valid / 60));
    }

    /**
     * Checks the tapped points against the picture code last shown to the token's student; a pass
     * answers a one-time code for the study record.
     */
    public JSONObject S007(JSONObject request) throws JSONException {
        store.student(request);
        List<int[]> expected = challenges.remove(request.optString("token"));
        String[] taps = request.optString("code").split("_");
        boolean passed = expected != null && taps.length == expected.size();
        for (int i = 0; passed && i < taps.length; i++) {
            String[] xy = taps[i].split(",");
            passed = xy.length == 2 && Math.abs(Integer.parseInt(xy[0].trim()) - expected.get(i)[0]) <= CODE_TOLERANCE
                    && Math.abs(Integer.parseInt(xy[1].trim()) - expected.get(i)[1]) <= CODE_TOLERANCE;
        }
        if (!passed) {
            return Store.fail(430002, "验证码点击错误");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        passedCodes.computeIfAbsent(request.optString("token"), k -> new ArrayList<>()).add(code);
        return Store.ok().put("code", Integer.parseInt(code));
    }

    /**
     * GET /imageServlet?ruleId=&token=: a picture with numbered points to tap in order.
     */
    void pictureCode(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String token = query.getOrDefault("token", "");
        byte[] png;
        synchronized (store) {
            try {
                store.student(new JSONObject().put("token", token));
            } catch (Store.Refusal | JSONException e) {
                StandInServer.send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
            List<int[]> points = new ArrayList<>();
            BufferedImage image = new BufferedImage(CODE_WIDTH, CODE_HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xE3F0FF));
            g.fillRect(0, 0, CODE_WIDTH, CODE_HEIGHT);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
            for (int i = 0; i < CODE_POINTS; i++) {
                int[] p = {30 + i * 100 + random.nextInt(50), 25 + random.nextInt(80)};
                points.add(p);
                g.setColor(new Color(0x3399FE));
                g.fillOval(p[0] - 12, p[1] - 12, 24, 24);
                g.setColor(Color.WHITE);
                g.drawString(String.valueOf(i + 1), p[0] - 5, p[1] + 6);
            }
            g.dispose();
            challenges.put(token, points);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        StandInServer.send(exchange, 200, "image/png", png);
    }

    /**
     * The points of the picture code last shown to a token, as the student sees them.
     */
    public List<int[]> pictureCodePoints(String token) {
        return challenges.get(token);
    }

    /**
     * POST /face (user, password, tag, idnumber, image): "0" when the picture matches the photo on
     * file, "11" when there is none, "1" when it differs.
     */
    void face(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String answer;
        synchronized (store) {
            JSONObject account = store.data.optJSONObject("faceAccount");
            JSONObject student = store.find("students", "idnumber", form.get("idnumber"));
            if (account == null || !account.optString("user").equals(form.get("user"))
                    || !account.optString("password").equals(form.get("password"))) {
                answer = "14";
            } else {
                answer = student == null ? "11" : compareFace(student, form.getOrDefault("image", ""));
            }
        }
        StandInServer.send(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Compares two pictures by their 8 x 8 grey thumbnails.
     */
    String compareFace(JSONObject student, String imageBase64) {
        String onFile = student.optString("facePhoto");
        if (onFile.isEmpty()) {
            return "11";
        }
        int[] a = thumbnail(onFile), b = thumbnail(imageBase64);
        if (b == null) {
            return "10";
        }
        long diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        return diff / a.length <= 24 ? "0" : "1";
    }

    private static int[] thumbnail(String base64) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            if (image == null) {
                return null;
            }
            int[] grey = new int[64];
            for (int i = 0; i < 64; i++) {
                int rgb = image.getRGB((i % 8) * image.getWidth() / 8 + image.getWidth() / 16, (i / 8) * image.getHeight() / 8 + image.getHeight() / 16);
                grey[i] = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
            }
            return grey;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The student's registration with that id; refuses another student's.
     */
    static JSONObject registration(JSONObject student, String registerId) {
        JSONArray registrations = student.optJSONArray("registrations");
        for (int i = 0; registrations != null && i < registrations.length(); i++) {
            if (registerId.equals(registrations.optJSONObject(i).optString("registerId"))) {
                return registrations.optJSONObject(i);
            }
        }
        throw new Store.Refusal(430007, "报名信息不存在");
    }

    private long creditedToday(String registerId) {
        String today = now().substring(0, 10);
        long seconds = 0;
        JSONArray sessions = store.list("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.optJSONObject(i);
            if (registerId.equals(s.optString("registerId")) && s.optString("signInTime").startsWith(today)) {
                seconds += s.optLong("seconds");
            }
        }
        return seconds;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
