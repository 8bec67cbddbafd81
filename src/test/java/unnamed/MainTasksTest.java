package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zenvozo.wylx.bean.AdDto;
import com.zenvozo.wylx.bean.AreaDto;
import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.IdNameDto;
import com.zenvozo.wylx.bean.RegDto;
import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.bean.StageDto;
import com.zenvozo.wylx.bean.StudentInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The login, main-screen and course-browsing tasks as the screens run them, against the stand-in's
 * students 1006 (two registrations, the second under an in-order rule), 1007 (known in area 3302
 * only), 1008 (must change the password), 1009 (no face photo) and 1010 (not activated).
 */
@RunWith(RobolectricTestRunner.class)
public class MainTasksTest {
    private StandInServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        server = StandInServer.start();
        LiveConfig.serverUrl = server.url();
        AppConfig.token = null;
    }

    @After
    public void logOut() {
        AppConfig.token = null;
    }

    private static QueryRegTask queryReg(String name, String password) throws Exception {
        QueryRegTask task = new QueryRegTask(new TaskWaiter());
        QueryRegTask.QueryParams payload = new QueryRegTask.QueryParams();
        payload.name = name;
        payload.password = password;
        task.payload = payload;
        return TaskWaiter.run(task);
    }

    private static StudentLoginTask login(String idNumber, String password, String stuCode, String area) throws Exception {
        StudentLoginTask task = new StudentLoginTask(new TaskWaiter());
        StudentLoginTask.LoginParams params = new StudentLoginTask.LoginParams();
        params.idNumber = idNumber;
        params.password = password;
        params.stuCode = stuCode;
        params.area = area;
        task.payload = params;
        TaskWaiter.run(task);
        if (task.cancelled) {
            AppConfig.studentInfo = (StudentInfo) task.result;
            AppConfig.token = AppConfig.studentInfo.token;
        }
        return task;
    }

    private static <T extends NetworkTask> T run(T task, Object payload) throws Exception {
        task.payload = payload;
        return TaskWaiter.run(task);
    }

    private static StageDto stage(String stageId) throws Exception {
        StageLoadTask.StageRequest request = new StageLoadTask.StageRequest();
        request.registerId = AppConfig.studentInfo.registerId;
        request.ruleId = AppConfig.studentInfo.ruleId;
        request.stageId = stageId;
        StageLoadTask task = run(new StageLoadTask(new TaskWaiter()), request);
        assertTrue(task.cancelled);
        return (StageDto) task.result;
    }

    private static RuleDto studyState() throws Exception {
        RuleLoadTask.RuleRequest request = new RuleLoadTask.RuleRequest();
        request.registerId = AppConfig.studentInfo.registerId;
        request.ruleId = AppConfig.studentInfo.ruleId;
        RuleLoadTask task = run(new RuleLoadTask(new TaskWaiter()), request);
        assertTrue(task.cancelled);
        return (RuleDto) task.result;
    }

    private static RuleDto rule() throws Exception {
        RuleFetchTask.RuleRequest request = new RuleFetchTask.RuleRequest();
        request.registerId = AppConfig.studentInfo.registerId;
        request.ruleId = AppConfig.studentInfo.ruleId;
        return (RuleDto) run(new RuleFetchTask(new TaskWaiter()), request).result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registrationQueryGivesPickListAreasOrTheServersRefusal() throws Exception {
        QueryRegTask two = queryReg("110101199606066789", "123456");
        assertTrue(two.cancelled);
        List<RegDto> regs = (List<RegDto>) two.result;
        assertEquals(2, regs.size());
        assertEquals("S1007", regs.get(1).getStucode());
        assertEquals("城西驾校", regs.get(1).getBusOrg());

        QueryRegTask elsewhere = queryReg("110101199707077890", "123456");
        assertFalse(elsewhere.cancelled);
        assertEquals(420003, elsewhere.retries);
        List<AreaDto> areas = (List<AreaDto>) elsewhere.result;
        assertEquals(2, areas.size());
        assertEquals("3302", areas.get(1).getArea());
        assertEquals("宁波市", areas.get(1).getName());

        QueryRegTask wrong = queryReg("110101199001011234", "654321");
        assertFalse(wrong.cancelled);
        assertEquals(420002, wrong.retries);
        assertEquals("密码错误", wrong.url);
        assertTrue(((List<AreaDto>) wrong.result).isEmpty());
    }

    @Test
    public void loginTakesThePickedRegistrationOrAreaOrAsksForANewPassword() throws Exception {
        StudentLoginTask picked = login("110101199606066789", "123456", "S1007", null);
        assertEquals("R1007", ((StudentInfo) picked.result).registerId);
        assertEquals("RULE5", ((StudentInfo) picked.result).ruleId);

        assertEquals(420001, login("110101199707077890", "123456", null, null).retries);
        StudentLoginTask inArea = login("110101199707077890", "123456", null, "3302");
        assertTrue(inArea.cancelled);
        assertEquals("R1008", ((StudentInfo) inArea.result).registerId);

        StudentLoginTask mustChange = login("110101199808088901", "123456", null, null);
        assertFalse(mustChange.cancelled);
        assertEquals(420006, mustChange.retries);
        assertEquals("1008", ((StudentInfo) mustChange.result).id);
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        JSONObject student = server.store.find("students", "id", "1008");
        try {
            ChangePasswordTask.ChangePasswordParams params = new ChangePasswordTask.ChangePasswordParams();
            params.id = "1008";
            params.oldPassword = "111111";
            params.newPassword = "Abc12345";
            ChangePasswordTask wrongOld = run(new ChangePasswordTask(new TaskWaiter()), params);
            assertFalse(wrongOld.cancelled);
            assertEquals(420004, wrongOld.retries);

            params.oldPassword = "123456";
            assertTrue(run(new ChangePasswordTask(new TaskWaiter()), params).cancelled);
            assertEquals(420002, login("110101199808088901", "123456", null, null).retries);
            assertTrue(login("110101199808088901", "Abc12345", null, null).cancelled);
        } finally {
            student.put("password", "123456").put("mustChangePassword", true);
        }
    }

    @Test
    public void activationOfAStudyType2RegistrationIsRefused() throws Exception {
        StudentLoginTask login = login("110101200010100123", "123456", null, null);
        assertEquals("", ((StudentInfo) login.result).activate);
        assertEquals(2, rule().studytype);
        LoginTask.LoginRequest request = new LoginTask.LoginRequest();
        request.cardCode = "88880001";
        request.password = "123456";
        request.registerId = AppConfig.studentInfo.registerId;
        LoginTask task = run(new LoginTask(new TaskWaiter()), request);
        assertFalse(task.cancelled);
        assertEquals(420007, task.retries);
        assertEquals("激活卡号或密码错误", task.url);
    }

    private static UpdateTask.UpdateInfo checkAs(String version) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        UpdateTask task = run(new UpdateTask(new TaskWaiter()), null);
        assertTrue(task.cancelled);
        return (UpdateTask.UpdateInfo) task.result;
    }

    @Test
    public void updateCheckOffersTheNewestReleaseForcedPastAForcedOne() throws Exception {
        UpdateTask.UpdateInfo optional = checkAs("0.9");
        assertEquals(0, optional.mustUpdate);
        assertEquals("1.0", optional.version);
        assertEquals("http://www.learning-portal.example/app/wylx-1.0.apk", optional.url);
        UpdateTask.UpdateInfo forced = checkAs("0.8");
        assertEquals(1, forced.mustUpdate);
        assertEquals("1.0", forced.version);
        assertEquals(-1, checkAs("1.0").mustUpdate);
    }

    @Test
    public void bannerAndGuestBrowsing() throws Exception {
        AdTask ads = run(new AdTask(new TaskWaiter()), null);
        assertTrue(ads.cancelled);
        AdDto ad = (AdDto) ads.result;
        assertEquals(2, ad.getAdpic().size());
        assertEquals("http://www.learning-portal.example/ad/banner-2.png", ad.getAdpic().get(1));
        assertEquals("http://www.learning-portal.example/ad/signup.html", ad.getAdurl().get(1));

        @SuppressWarnings("unchecked")
        List<IdNameDto> stages = (List<IdNameDto>) run(new StageListTask(new TaskWaiter()), "dlaq").result;
        assertEquals(2, stages.size());
        assertEquals("科目二", stages.get(0).name);
        @SuppressWarnings("unchecked")
        List<CoursewareDto> courses = (List<CoursewareDto>) run(new CoursesLoadTask(new TaskWaiter()), "101").result;
        assertEquals(4, courses.size());
        assertEquals("pic/cw1.png", courses.get(0).picUrl);
        assertEquals("1800", courses.get(0).period);
    }

    private static void study(String courseId, String stageId, int seconds) throws Exception {
        SignInTask.SignInRequest in = new SignInTask.SignInRequest();
        in.registerId = AppConfig.studentInfo.registerId;
        in.ruleId = AppConfig.studentInfo.ruleId;
        in.courseId = courseId;
        in.learnStageId = stageId;
        SignInTask signIn = run(new SignInTask(new TaskWaiter()), in);
        assertTrue(signIn.url, signIn.cancelled);
        in.signInType = 2;
        in.signInId = ((SignInTask.SignInResult) signIn.result).signInId;
        in.valid = String.valueOf(seconds);
        assertTrue(run(new SignInTask(new TaskWaiter()), in).cancelled);
    }

    @Test
    public void creditedSessionFinishesTheCourseAndOpensTheNextInOrder() throws Exception {
        login("110101199606066789", "123456", "S1007", null);
        StageDto before = stage("101");
        assertEquals("1", before.available);
        assertEquals("1", before.courses.get(0).canStudy);
        assertEquals("0", before.courses.get(1).canStudy);
        assertEquals("0", stage("102").available);
        RuleDto fresh = studyState();
        assertEquals("0", fresh.curStudyStateDto.gainPeriod);
        assertEquals("CW1", fresh.curStudyStateDto.lastStudyCId);
        assertNull(rule().course);

        study("CW1", "101", 1800);

        StageDto after = stage("101");
        CoursewareDto first = after.courses.get(0);
        assertEquals("1800", first.gainPeriod);
        assertEquals(0, first.remainHours);
        assertEquals("已完成", first.state);
        assertEquals("1", after.courses.get(1).canStudy);
        assertEquals("0", after.courses.get(2).canStudy);
        assertEquals(1800, after.finishedPeriod);
        assertEquals(5400, after.remainPeriod);
        assertEquals("未完成", after.state);
        RuleDto state = studyState();
        assertEquals("1800", state.curStudyStateDto.gainPeriod);
        assertEquals("CW1", state.course.id);
        assertEquals("科目一", state.curStudyStateDto.name);
        assertEquals("0", state.curStudyStateDto.needGradeTest);
        assertEquals("CW1", rule().course.id);
    }

    @Test
    public void uploadedFacePhotoComesBackWithTheNextLogin() throws Exception {
        StudentLoginTask first = login("110101199909099012", "123456", null, null);
        assertNull(((StudentInfo) first.result).faceUrl);
        assertEquals("1", rule().autoVerifyStyle);
        Bitmap face = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xffc8a080);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        UploadPhotoTask.UploadPhotoParams params = new UploadPhotoTask.UploadPhotoParams();
        params.idNumber = AppConfig.studentInfo.idNumber;
        params.photo = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        try {
            assertTrue(run(new UploadPhotoTask(new TaskWaiter()), params).cancelled);
            StudentInfo again = (StudentInfo) login("110101199909099012", "123456", null, null).result;
            assertEquals("http://www.learning-portal.example/face/1009.jpg", again.faceUrl);
        } finally {
            server.store.find("students", "id", "1009").remove("facePhoto");
        }
    }
}
