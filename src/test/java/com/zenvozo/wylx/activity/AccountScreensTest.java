/*
 * Drives the account screens against the test server's data: picking one registration from a list,
 * recovering a password in two steps, viewing and renaming the profile, and signing up online.
 * Each test types into fields and clicks views. It then waits for the expected toast text or reads
 * the records the server stored. After every test the shared Screens helper logs out, so no test
 * starts with another's session.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.Screens.awaitToast;
import static com.zenvozo.wylx.activity.Screens.store;
import static com.zenvozo.wylx.activity.Screens.text;
import static com.zenvozo.wylx.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.RegDto;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConfig;
import unnamed.LocalDataReader;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Runs after every test, passed or failed, so a login cannot leak into the next test.
     */
    @After
    public void logOut() {
        Screens.logout();
    }

    /**
     * Builds a registration with the fields the list row shows; the organisation and registration
     * time are the same for every row built here.
     */
    private static RegDto reg(String busName, String learnstatus, String stucode) {
        RegDto reg = new RegDto();
        reg.setBusName(busName);
        reg.setBusOrg("城东驾校");
        reg.setRegistTime("2026-01-05");
        reg.setLearnstatus(learnstatus);
        reg.setStucode(stucode);
        return reg;
    }

    @Test
    public void pickedRegistrationReturnsItsStucode() {
        Bundle bundle = new Bundle();
        // Two registrations with learning statuses 4 and 2, so the second row's status label is
        // the one shown for status 2.
        bundle.putSerializable("reglist", new ArrayList<RegDto>(Arrays.asList(reg("理论培训", "4", "S1"), reg("满分教育", "2", "S2"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegListActivity.class).putExtras(bundle);
        RegListActivity activity = Robolectric.buildActivity(RegListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.item_list);
        assertEquals(2, list.getAdapter().getCount());
        // Asks the adapter for row 1 directly, so the list does not need to be laid out on screen.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("满分教育", text(row, R.id.tv_busName));
        assertEquals("已完成", text(row, R.id.tv_status));

        // Clicking the row must end the screen with RESULT_OK, carrying the picked row's stucode
        // S2.
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("S2", shadowOf(activity).getResultIntent().getStringExtra("stucode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findPasswordChecksFieldsShowsServerAnswerAndSetsNewPassword() throws Exception {
        store();
        FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        View step1 = activity.findViewById(R.id.ly_find_pwd_1);
        View step2 = activity.findViewById(R.id.ly_find_pwd_2);
        // With every field empty, the ID-number check is the one that fires.
        activity.findViewById(R.id.btn_find_pwd_next).performClick();
        awaitToast("证件号不能为空");
        type(activity, R.id.et_find_pwd_idnumber, "110101199505055678");
        type(activity, R.id.et_find_pwd_name, "王六");
        // A ten-digit phone number fails the phone check, and the form stays on step one.
        type(activity, R.id.et_find_pwd_phone_number, "2380000000");
        activity.findViewById(R.id.btn_find_pwd_next).performClick();
        awaitToast("手机号不正确");
        assertEquals(View.VISIBLE, step1.getVisibility());
        type(activity, R.id.et_find_pwd_phone_number, "13800000005");
        // A valid eleven-digit number moves the form to step two without any toast being awaited.
        activity.findViewById(R.id.btn_find_pwd_next).performClick();
        assertEquals(View.VISIBLE, step2.getVisibility());

        type(activity, R.id.et_find_pwd_pwd, "abc123");
        // New passwords that differ are refused by the screen itself.
        type(activity, R.id.et_find_renew_pwd, "abc124");
        activity.findViewById(R.id.btn_find_pwd_confirm).performClick();
        awaitToast("两次输入不一致");
        type(activity, R.id.et_find_renew_pwd, "abc123");
        activity.findViewById(R.id.btn_find_pwd_confirm).performClick();
        // The server refuses this combination of ID, name and phone, and the screen stays open for
        // a correction.
        awaitToast("修改失败证件号码、姓名与手机号码不匹配");
        assertFalse(activity.isFinishing());

        // The title's left button takes the form back from step two to step one, keeping the ID
        // and phone already typed.
        activity.findViewById(R.id.title_btn_left).performClick();
        assertEquals(View.VISIBLE, step1.getVisibility());
        // Only the name is changed; with it the server accepts the reset and the screen closes.
        type(activity, R.id.et_find_pwd_name, "孙七");
        activity.findViewById(R.id.btn_find_pwd_next).performClick();
        type(activity, R.id.et_find_pwd_pwd, "abc123");
        type(activity, R.id.et_find_renew_pwd, "abc123");
        activity.findViewById(R.id.btn_find_pwd_confirm).performClick();
        awaitToast("修改成功");
        assertTrue(activity.isFinishing());

        // The old password must fail and the new one succeed, which shows the server stored the
        // change.
        assertFalse(Screens.login("110101199505055678", "123456").success);
        assertTrue(Screens.login("110101199505055678", "abc123").success);
    }

    @Test
    public void profileShowsStudentAndRenameIsSavedAndShownOnReturn() throws Exception {
        assertTrue(Screens.login("110101199404044567", "123456").success);
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity activity = info.get();
        // The profile fields are read from the screen right after setup and must match the
        // logged-in student's record.
        assertEquals("赵六", text(activity, R.id.user_name));
        assertEquals("110101199404044567", text(activity, R.id.user_id));
        assertEquals("13800000004", text(activity, R.id.user_phone));
        assertEquals("城东驾校", text(activity, R.id.user_school));
        assertEquals("学习中", text(activity, R.id.user_rule));
        final ImageView photo = (ImageView) activity.findViewById(R.id.iv_userinfo_thumb);
        // Decodes the Base64 face photo stored for student 1004 to learn its pixel width.
        byte[] onFile = Base64.decode(store().find("students", "id", "1004").getString("facePhoto"), Base64.DEFAULT);
        final int width = BitmapFactory.decodeByteArray(onFile, 0, onFile.length).getWidth();
        // The thumbnail loads asynchronously, so the test waits until the shown bitmap has the
        // stored photo's width rather than that of some other image.
        CourseTestSupport.await("the photo", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == width);

        activity.findViewById(R.id.user_name).performClick();
        // Tapping the name starts the rename screen; its intent is taken so that screen can be
        // built with the same extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The profile is paused as if covered by the rename screen, so the later resume exercises
        // its refresh on return.
        info.pause();
        ModifyNameActivity rename = Robolectric.buildActivity(ModifyNameActivity.class, started).setup().get();
        assertEquals("赵六", text(rename, R.id.et_user_rename));
        // Spaces are typed around the name; both the server record and the profile must show it
        // trimmed.
        type(rename, R.id.et_user_rename, " 赵小六 ");
        rename.findViewById(R.id.btn_rename_save).performClick();
        awaitToast("修改成功");
        assertTrue(rename.isFinishing());
        assertEquals("赵小六", store().find("students", "id", "1004").optString("name"));

        // On resume the profile must show the new name, and the locally stored student info must
        // hold it too.
        info.resume();
        assertEquals("赵小六", text(activity, R.id.user_name));
        assertEquals("赵小六", LocalDataReader.loadStudentInfo().name);
    }

    /**
     * Opens the picker behind a field, clicks the entry with the given text, and checks that the
     * field now shows it. If the text is not an entry, indexOf gives -1.
     */
    private static void pick(Activity activity, int id, String item) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(item);
        shadowOf(dialog).clickOnItem(index);
        assertEquals(item, text(activity, id));
    }

    @Test
    public void signupPicksProvinceAndCityFromAssetsAndServerStoresIt() throws Exception {
        // Taken before submitting; the new signup is then read as the last element of this array.
        JSONArray signups = store().list("signups");
        OnlineSignupActivity activity = Robolectric.buildActivity(OnlineSignupActivity.class).setup().get();
        type(activity, R.id.user_name, "赵六");
        type(activity, R.id.user_idnum, "440301199505054567");
        // Name and ID are filled but the phone is not, so the missing-contact toast is expected.
        activity.findViewById(R.id.btn_submit).performClick();
        awaitToast("联系方式不能为空");
        type(activity, R.id.user_phone, "13900000006");
        // The city picker must refuse to open before a province is chosen.
        activity.findViewById(R.id.user_city).performClick();
        awaitToast("请先选择省份");
        pick(activity, R.id.user_province, "广东省");
        pick(activity, R.id.user_city, "深圳市");
        pick(activity, R.id.user_subject, "C1");
        activity.findViewById(R.id.btn_submit).performClick();
        awaitToast("报名成功");

        JSONObject stored = signups.getJSONObject(signups.length() - 1);
        assertEquals("赵六", stored.getString("name"));
        assertEquals("440301199505054567", stored.getString("idnumber"));
        assertEquals("13900000006", stored.getString("phone"));
        // Province and city are stored as region codes, not as the names picked in the dialogs.
        assertEquals("440000", stored.getString("province"));
        assertEquals("440300", stored.getString("city"));
    }
}
