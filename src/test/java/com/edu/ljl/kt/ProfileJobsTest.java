/*
 * Covers profile editing, avatar uploads and the three applications (real name, teacher
 * qualification and study aid), starting from the Mine tab and checked against rows in the stub
 * server. Tests start with loginNewUser and reach the screens through mine, or teacherMine after
 * switching to teacher mode. They fill fields with type, choose, pickDate, upload and pickArea,
 * then compare the saved server rows with assertRow. Results between screens are passed by hand
 * with returnResult, so a caller sees what a finished screen handed back, as when the resume list
 * returns its entries to the profile. upload returns the server path of each picture, which later
 * checks compare with the fields saved for the row.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.addPicture;
import static com.edu.ljl.kt.ScreenSteps.clickInDialog;
import static com.edu.ljl.kt.ScreenSteps.next;
import static com.edu.ljl.kt.ScreenSteps.open;
import static com.edu.ljl.kt.ScreenSteps.pickPicture;
import static com.edu.ljl.kt.ScreenSteps.position;
import static com.edu.ljl.kt.ScreenSteps.text;
import static com.edu.ljl.kt.ScreenSteps.toast;
import static com.edu.ljl.kt.ScreenSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.activity.AddPersonalResumeActivity;
import com.edu.ljl.kt.activity.AuthListActivity;
import com.edu.ljl.kt.activity.EditActivity;
import com.edu.ljl.kt.activity.IdentityVerifyActivity;
import com.edu.ljl.kt.activity.PersonalDataActivity;
import com.edu.ljl.kt.activity.PersonalDataTeacherActivity;
import com.edu.ljl.kt.activity.RegistAddressActivity;
import com.edu.ljl.kt.activity.SettingActivity;
import com.edu.ljl.kt.activity.StudyApplyActivity;
import com.edu.ljl.kt.activity.SwitchDialogActivity;
import com.edu.ljl.kt.activity.TeacherAuthActivity;
import com.edu.ljl.kt.app.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubserver.State;

/**
 * Profile and verification, from MainActivity's Mine tab, against the replacement server.
 */
public class ProfileJobsTest extends ServerTestBase {

    @Test
    public void editStudentProfileWithAvatar() throws Exception {
        final JSONObject me = loginNewUser("0");
        View main = mine(me);
        // The screen shows a loading dialog while its data arrives. Taps are made only after it
        // closes.
        final PersonalDataActivity edit = open(main.findViewById(R.id.iv_head_img), PersonalDataActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        edit.findViewById(R.id.layout_personal_1).performClick();
        clickInDialog("从相册选择");
        // The returned server path is the value headimg must hold after saving.
        String avatar = upload(edit, "head.png");

        assertTrue(edit.findViewById(R.id.et_nick_name).isEnabled()); // a new account has no nickname yet
        type(edit, R.id.et_nick_name, "小林");
        edit.findViewById(R.id.layout_personal_3).performClick();
        // Item 1 is stored as sex "1".
        choose(1); // 女
        edit.findViewById(R.id.layout_personal_8).performClick();
        // The grade is stored as index plus one: item 7 becomes grade_id 8.
        choose(7); // 初二
        edit.findViewById(R.id.layout_personal_9).performClick();
        // Subject item 1 becomes subject_id 2, again index plus one.
        choose(1); // 数学
        type(edit, R.id.et_address, "幸福路 8 号");
        type(edit, R.id.et_intro, "喜欢数学和阅读");

        // 学校没填: 不保存
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写当前就读学校", toast());
        // Gives any request time to reach the server. school_name still being empty then shows
        // nothing was saved.
        settle(200);
        assertEquals("", me.getString("school_name"));

        type(edit, R.id.et_school_name, "第一中学");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("更改成功", toast());
        assertRow(me, "nickname", "小林", "sex", "1", "grade_id", "8", "section_id", "9", "subject_id", "2",
                "school_name", "第一中学", "intro", "喜欢数学和阅读", "headimg", avatar);

        // reopened from Settings, it shows what was saved
        SettingActivity setting = open(mine(me).findViewById(R.id.iv_setting), SettingActivity.class);
        final PersonalDataActivity again = open(setting.findViewById(R.id.layout_setting_1), PersonalDataActivity.class);
        // The grade label fills from a reply, so it is waited on before the other fields are read.
        waitUntil(() -> "初二".equals(text(again, R.id.tv_grade)));
        assertEquals("小林", text(again, R.id.et_nick_name));
        // Unlike the new account's editable field above, a nickname that has been set can no
        // longer be edited.
        assertFalse(again.findViewById(R.id.et_nick_name).isEnabled());
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("第一中学", text(again, R.id.et_school_name));
        assertEquals("喜欢数学和阅读", text(again, R.id.et_intro));
        assertEquals("幸福路 8 号", text(again, R.id.et_address));
    }

    @Test
    public void editTeacherProfileAndResume() {
        final JSONObject me = loginNewUser("1");
        final PersonalDataTeacherActivity edit = open(teacherMine(me).findViewById(R.id.iv_head_img), PersonalDataTeacherActivity.class);
        // Both the loading dialog closing and the settle are needed before the pickers respond to
        // taps.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        settle(200);
        edit.findViewById(R.id.layout_personal_10).performClick();
        // Education is saved as the text "本科", not as an index.
        choose(4); // 本科
        edit.findViewById(R.id.layout_personal_13).performClick();
        choose(0); // 在职老师
        edit.findViewById(R.id.layout_personal_9).performClick();
        // Item 2 becomes subject_id 3.
        choose(2); // 英语
        type(edit, R.id.et_nick_name, "林老师");
        type(edit, R.id.et_teacher_tag, "耐心 细致");
        type(edit, R.id.et_teacher_unit, "实验中学");
        type(edit, R.id.et_qq, "123456");
        type(edit, R.id.et_intro, "十年英语教学");

        // 个人经历: add two, delete the first, edit the other's dates and text
        AddPersonalResumeActivity resume = open(edit.findViewById(R.id.tv_edit), AddPersonalResumeActivity.class);
        resume.findViewById(R.id.btn_add).performClick();
        resume.findViewById(R.id.btn_add).performClick();
        AdapterView<?> rows = (AdapterView<?>) resume.findViewById(R.id.lv_msg);
        // After deleting row 0, the second added row becomes row 0, and it is the one edited.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_delete).performClick();
        EditActivity entry = open(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_edit), EditActivity.class);
        // DatePicker months are 0-based: (2015, 8, 1) shows as 2015-09-01, and (2018, 6, 30) later
        // shows as 2018-07-30.
        pickDate(entry, R.id.tv_time, 2015, 8, 1);
        pickDate(entry, R.id.tv_time2, 2014, 6, 30);
        entry.findViewById(R.id.tv_title2).performClick();
        // An end date before the start date is refused, and the screen stays open.
        assertEquals("结束日期不能小于开始日期", toast());
        assertFalse(entry.isFinishing());
        pickDate(entry, R.id.tv_time2, 2018, 6, 30);
        type(entry, R.id.et_content, "实验中学英语老师");
        entry.findViewById(R.id.tv_title2).performClick();
        assertTrue(entry.isFinishing());
        // Without this, the resume list would never receive the edited entry.
        returnResult(resume, entry);
        // refused dates, then back: the row keeps its entry
        EditActivity refused = open(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_edit), EditActivity.class);
        pickDate(refused, R.id.tv_time2, 2014, 6, 30);
        refused.findViewById(R.id.tv_title2).performClick();
        // Going back from the refused screen must leave the row's earlier 2015-09-01 to 2018-07-30
        // entry in place.
        refused.onBackPressed();
        returnResult(resume, refused);
        resume.findViewById(R.id.tv_title2).performClick();
        assertTrue(resume.isFinishing());
        returnResult(edit, resume);
        AdapterView<?> shown = (AdapterView<?>) edit.findViewById(R.id.lv_msg);
        // Resume rows show their dates as "start 至 end".
        assertTrue(position(shown, "2015-09-01 至 2018-07-30") >= 0);

        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("保存成功", toast());
        assertRow(me, "nickname", "林老师", "education", "本科", "work", "在职老师", "subject_id", "3", "tag", "耐心 细致", "school_name", "实验中学",
                "qq", "123456");
        List<JSONObject> saved = state().where("resumes", "user_id", me.getString("id"));
        // Only the remaining entry is saved. The deleted row never reaches the server.
        assertEquals(1, saved.size());
        assertEquals("2015-09-01", saved.get(0).getString("start_time"));
        assertEquals("2018-07-30", saved.get(0).getString("end_time"));
        assertEquals("实验中学英语老师", saved.get(0).getString("content"));

        // the teacher role is still stored: a new Mine tab opens the teacher profile
        final PersonalDataTeacherActivity again = open(mine(me).findViewById(R.id.iv_head_img), PersonalDataTeacherActivity.class);
        final AdapterView<?> list = (AdapterView<?>) again.findViewById(R.id.lv_msg);
        // the subject name comes with the subject list, a reply of its own
        waitUntil(() -> list.getAdapter() != null && position(list, "实验中学英语老师") >= 0
                && text(again, R.id.tv_subject).length() > 0);
        assertEquals("本科", text(again, R.id.tv_education));
        assertEquals("英语", text(again, R.id.tv_subject));
    }

    @Test
    public void changeAvatarOnTheMineTab() throws Exception {
        final JSONObject me = loginNewUser("0");
        View main = mine(me);
        // A long press on the avatar offers the same source dialog as the profile screen.
        main.findViewById(R.id.iv_head_img).performLongClick();
        clickInDialog("从相册选择");
        final String path = addPicture("mine_head.png");
        pickPicture((Activity) main.getContext(), path);
        // The wait ends once headimg holds a stored upload path. The stored bytes must then equal
        // the picked file byte for byte.
        waitUntil(() -> me.getString("headimg").startsWith("/uploads/"));
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), state().uploadBytes(me.getString("headimg")));
    }

    @Test
    public void verifyRealName() {
        final JSONObject me = loginNewUser("0");
        View main = mine(me);
        // a tap before the user info has come back is passed over
        mineTab(openMine(0)).findViewById(R.id.layout_3).performClick();
        main.findViewById(R.id.layout_3).performClick();
        // Without a real-name record, the tap shows a prompt and opens the verify screen.
        assertEquals("请先进行实名认证", toast());
        final IdentityVerifyActivity verify = next(IdentityVerifyActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(verify, R.id.et_name, "林小雨");
        type(verify, R.id.et_idcard, "110101200801011234");
        verify.findViewById(R.id.btn_commit).performClick();
        // A name and ID number alone are refused until photos are uploaded.
        assertEquals("请上传身份照片", toast());

        verify.findViewById(R.id.iv_pic_1).performClick();
        String front = upload(verify, "id_front.png");
        verify.findViewById(R.id.iv_pic_2).performClick();
        String back = upload(verify, "id_back.png");
        verify.findViewById(R.id.btn_commit).performClick();
        waitUntil(verify::isFinishing);
        assertEquals("提交成功", toast());
        JSONObject auth = state().where("auths", "user_id", me.getString("id")).get(0);
        // The file field joins the front and back paths with a comma, in upload order.
        assertRow(auth, "type", "0", "fullname", "林小雨", "no", "110101200801011234", "file", front + "," + back);

        // 认证中心 → 实名认证: pending
        AuthListActivity auths = open(open(mine(me).findViewById(R.id.iv_setting), SettingActivity.class)
                .findViewById(R.id.layout_setting_2), AuthListActivity.class);
        // The teacher qualification entry stays hidden outside teacher mode. The next test opens
        // it after teacherMine.
        assertEquals(View.GONE, auths.findViewById(R.id.layout_auth_2).getVisibility());
        final IdentityVerifyActivity again = open(auths.findViewById(R.id.layout_auth_1), IdentityVerifyActivity.class);
        waitUntil(() -> "审核中".equals(text(again, R.id.btn_commit)));
        // A pending application locks the commit button and shows the saved name.
        assertFalse(again.findViewById(R.id.btn_commit).isEnabled());
        assertEquals("林小雨", text(again, R.id.et_name));
    }

    @Test
    public void applyForTeacherQualification() {
        final JSONObject me = loginNewUser("0");
        SettingActivity setting = open(teacherMine(me).findViewById(R.id.iv_setting), SettingActivity.class);
        AuthListActivity auths = open(setting.findViewById(R.id.layout_setting_2), AuthListActivity.class);
        assertEquals(View.VISIBLE, auths.findViewById(R.id.layout_auth_2).getVisibility());
        final TeacherAuthActivity apply = open(auths.findViewById(R.id.layout_auth_2), TeacherAuthActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // a refused upload adds no certificate
        state().failRoute("users", "upload", "addImg", "服务器维护中");
        apply.findViewById(R.id.iv_pic_1_teacher).performClick();
        pickPicture(apply, addPicture("cert9.png"));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        settle(100);
        state().clearFailures();
        apply.findViewById(R.id.btn_commit).performClick();
        // With the failed upload, no certificate is held and the commit is refused.
        assertEquals("请上传老师资质", toast());
        apply.findViewById(R.id.iv_pic_1_teacher).performClick();
        upload(apply, "cert0.png");
        apply.findViewById(R.id.iv_pic_1_teacher).performClick(); // picked again: replaces cert0
        String first = upload(apply, "cert1.png");
        apply.findViewById(R.id.iv_pic_2_teacher).performClick();
        String second = upload(apply, "cert2.png");
        apply.findViewById(R.id.btn_commit).performClick();
        waitUntil(apply::isFinishing);
        assertEquals("提交成功", toast());
        JSONObject auth = state().where("auths", "user_id", me.getString("id")).get(0);
        assertEquals("1", auth.getString("type"));
        // cert0 was replaced, so only the two later paths are saved, joined with a comma.
        assertEquals(first + "," + second, auth.getString("file"));

        final TeacherAuthActivity again = open(auths.findViewById(R.id.layout_auth_2), TeacherAuthActivity.class);
        waitUntil(() -> "审核中".equals(text(again, R.id.btn_commit)));
        // The pending application shows its two certificates.
        assertEquals(2, ((AdapterView<?>) again.findViewById(R.id.gv_pic)).getAdapter().getCount());

        // one certificate is enough to commit, and that application then shows as sent
        loginNewUser("0");
        final TeacherAuthActivity one = open(auths.findViewById(R.id.layout_auth_2), TeacherAuthActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        one.findViewById(R.id.iv_pic_1_teacher).performClick();
        upload(one, "cert3.png");
        one.findViewById(R.id.btn_commit).performClick();
        waitUntil(one::isFinishing);
        final TeacherAuthActivity sent = open(auths.findViewById(R.id.layout_auth_2), TeacherAuthActivity.class);
        waitUntil(() -> "审核中".equals(text(sent, R.id.btn_commit)));
        // Once sent, the certificate slot can no longer be tapped.
        assertFalse(sent.findViewById(R.id.iv_pic_1_teacher).isEnabled());
    }

    @Test
    public void applyForStudyAid() {
        final JSONObject me = loginNewUser("0");
        // Inserts a real-name record. The wait below expects it to turn the user's is_real_auth to
        // 1, which the study-aid entry needs.
        state().insert("auths", State.obj("user_id", me.getString("id"), "type", "0", "status", "1",
                "fullname", "林小雨", "no", "110101200801011234", "file", "/static/id.png", "create_time", State.now()));
        View main = mine(me);
        waitUntil(() -> "1".equals(me.getString("is_real_auth")));
        settle(200);
        final StudyApplyActivity apply = open(main.findViewById(R.id.layout_3), StudyApplyActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(apply, R.id.et_name, "林小雨");
        apply.findViewById(R.id.layout_study_apply_2).performClick();
        // Item 1 is stored as sex "1".
        choose(1);
        type(apply, R.id.et_idcard, "110101200801011234");
        // The month is 0-based, so this becomes start_study 2020-09-01.
        pickDate(apply, R.id.layout_study_apply_4, 2020, 8, 1);
        // The returned area is saved in school_address, followed by the typed school name.
        String school = pickArea(apply, R.id.layout_study_apply_5);
        type(apply, R.id.et_school_name, "希望小学");
        type(apply, R.id.et_detail_address, "幸福路 8 号");
        apply.findViewById(R.id.iv_pic_1).performClick();
        String schoolProve = upload(apply, "school.png");
        String government = pickArea(apply, R.id.layout_study_apply_8);
        type(apply, R.id.et_government_name, "林大山");
        type(apply, R.id.et_government_phone, "13912345678");
        apply.findViewById(R.id.iv_pic_2).performClick();
        int uploads = state().table("uploads").size();
        String governmentProve = upload(apply, "gov.png");
        assertEquals(uploads + 1, state().table("uploads").size()); // the school picture is not sent again
        type(apply, R.id.et_content, "家庭困难，申请助学");

        apply.findViewById(R.id.btn_commit).performClick();
        waitUntil(apply::isFinishing);
        assertEquals("申请已提交,请等待审核", toast());
        JSONObject poor = null;
        // Picks the user's type-3 record among their auth rows. If there are several, the last one
        // wins.
        for (JSONObject a : state().where("auths", "user_id", me.getString("id"))) {
            if ("3".equals(a.getString("type"))) {
                poor = a;
            }
        }
        assertRow(poor, "sex", "1", "start_study", "2020-09-01", "school_address", school + "希望小学",
                "goverment_address", government, "school_prove", schoolProve, "goverment_prove", governmentProve,
                "content", "家庭困难，申请助学");

        final StudyApplyActivity again = open(mine(me).findViewById(R.id.layout_3), StudyApplyActivity.class);
        waitUntil(() -> "申请中".equals(text(again, R.id.btn_commit)));
        // A pending study-aid application shows 申请中 and disables the commit button.
        assertFalse(again.findViewById(R.id.btn_commit).isEnabled());
    }

    // ---- steps ----

    /** MainActivity's Mine tab (its view), after the user's info has loaded. */
    private static View mine(final JSONObject me) {
        // Grants storage and camera permissions, so the picture steps are not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SPUtils.putString("UserType", ""); // stored again by this tab's user-info reply
        View tab = mineTab(openMine());
        final TextView name = (TextView) tab.findViewById(R.id.tv_name);
        // Both conditions must hold: the nickname drawn from the user reply, and UserType stored
        // again. The second shows the tab has finished handling the reply.
        waitUntil(() -> me.getString("nickname").equals(name.getText().toString()) && !"".equals(SPUtils.getString("UserType", "")));
        return tab;
    }

    /** The Mine tab switched to teacher mode (至老师). */
    private static View teacherMine(JSONObject me) {
        View tab = mine(me);
        open(tab.findViewById(R.id.layout_switch), SwitchDialogActivity.class);
        // Opening the switch screen sets the stored Switch value to teacher.
        assertEquals("teacher", SPUtils.getString("Switch", ""));
        return tab;
    }

    /** The row holds these values: key, value, key, value... */
    private static void assertRow(JSONObject row, String... kv) {
        // Expects an even count of arguments. An odd trailing key throws
        // ArrayIndexOutOfBoundsException. The key is used as the failure message, so a mismatch
        // names its field.
        for (int i = 0; i < kv.length; i += 2) {
            assertEquals(kv[i], kv[i + 1], row.getString(kv[i]));
        }
    }

    private static void choose(int item) {
        // Clicks the item at that index in the list of the alert dialog opened last.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Taps the date field and sets the date in the picker it opens (month 0-based, as DatePicker). */
    private static void pickDate(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the date listener has updated the field before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen opened the picker: picks a new picture there and waits until the screen has uploaded it; returns the stored path. */
    private static String upload(Activity screen, String name) {
        String path = addPicture(name);
        // The row count taken before picking lets the wait tell this upload apart from earlier
        // ones.
        final int before = state().table("uploads").size();
        pickPicture(screen, path);
        // A new uploads row alone is not enough. The screen's progress dialog must also have
        // closed before the result is read.
        waitUntil(() -> state().table("uploads").size() > before && !ShadowDialog.getLatestDialog().isShowing());
        settle(100);
        List<JSONObject> uploads = state().where("uploads", "filename", new File(path).getName());
        // Several uploads may share a file name, so the last matching row is taken as the newest.
        return uploads.get(uploads.size() - 1).getString("path");
    }

    /** Opens RegistAddressActivity from the screen, picks the first province, city and area, and returns the address it hands back. */
    private static String pickArea(Activity screen, int id) {
        RegistAddressActivity area = open(screen.findViewById(id), RegistAddressActivity.class);
        // Three levels: province, city and area. The first list opens by itself, while the later
        // ones are opened by tapping tv_address_2 or tv_address_3 after a settle for their reply.
        for (int level = 0; level < 3; level++) {
            if (level > 0) {
                settle(300);
                area.findViewById(level == 1 ? R.id.tv_address_2 : R.id.tv_address_3).performClick();
            } else {
                waitUntil(() -> latestAreaList() != null && latestAreaList().isShowing());
            }
            // Always picks the first entry at each level.
            latestAreaList().performItemClick(0);
        }
        area.findViewById(R.id.tv_title2).performClick();
        assertTrue(area.isFinishing());
        returnResult(screen, area);
        // The address comes from the finished screen's result intent, the same one returnResult
        // hands to the caller.
        return shadowOf(area).getResultIntent().getStringExtra("address");
    }

    private static ListPopupWindow latestAreaList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // Delivers the finished screen's result code and intent to the caller, keyed by the
        // finished screen's own intent.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
