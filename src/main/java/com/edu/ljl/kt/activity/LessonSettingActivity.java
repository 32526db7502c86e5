/*
 * Loads one teacher's homepage data and shows that teacher's lessons in a grid, where tapping a
 * lesson opens a detail screen. initLayout reads teacher_id from the launching intent into params,
 * shows the progress dialog and starts GetTeacherHomepageThread. That thread posts params off the
 * main thread and hands the raw response to handler as message 12. The handler runs on the main
 * thread, parses the response into teacherHomepageItem, fills teachLessonList and binds
 * lessonAdapter to gv_lesson. The click listener later reads teachLessonList by grid position, so
 * the list and the adapter share one backing list.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.adapter.TeacherLessonAdapter;
import com.edu.ljl.kt.app.MyImageLoader;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.TeacherHomepageItem;
import com.edu.ljl.kt.bean.childbean.TeacherHomepageResultLessonListItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyGridView;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonSettingActivity extends BaseActivity implements View.OnClickListener{


    private TextView tv_title;

    /**
     * Holds the last parsed homepage response and is replaced each time message 12 arrives.
     */
    private TeacherHomepageItem teacherHomepageItem;

    /**
     * Backing list shared with lessonAdapter, so grid positions index straight into it; it is only
     * appended to and never cleared.
     */
    private List<TeacherHomepageResultLessonListItem> teachLessonList = new ArrayList<TeacherHomepageResultLessonListItem>();

    private TeacherLessonAdapter lessonAdapter;

    private Context context;
    private MyProgressDialog dialog;
    private ScrollView sv_content;
    private TextView tv_title2;
    private Intent intent;

    private Map<String, String> params;
    private Map<String, String> params_comment;
    private Map<String, String> params_is_attention;
    private Map<String, String> params_add_collect;
    private Map<String, String> params_delete_collect;

    private MyImageLoader myImageLoader;
    private TextView tv_no_data;
    private MyGridView gv_lesson;

    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_setting);

        initLayout();
    }

    private void initLayout() {


        context = this;
        intent = getIntent();

        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 = (TextView)findViewById(R.id.tv_title2);
        tv_no_data =  (TextView)findViewById(R.id.tv_no_data);

        myImageLoader = new MyImageLoader(context);

        sv_content = (ScrollView)findViewById(R.id.sv_content);

        // Stored "Token" value, defaulting to the empty string when none is saved.
        token = SPUtils.getString("Token", "");

        params = new HashMap<String, String>();
        params_comment = new HashMap<String, String>();
        params_is_attention = new HashMap<String, String>();
        params_add_collect = new HashMap<String, String>();
        params_delete_collect = new HashMap<String, String>();

        // The homepage request sends only teacher_id; a missing extra puts null into the map.
        params.put("teacher_id", intent.getStringExtra("teacher_id"));

        params_comment.put("id", intent.getStringExtra("teacher_id"));

        params_is_attention.put("teacher_id", intent.getStringExtra("teacher_id"));
        params_is_attention.put("token", token);

        tv_title.setText("课程设置");
        tv_title2.setVisibility(View.INVISIBLE);


        gv_lesson = (MyGridView)findViewById(R.id.gv_lesson);


        // The dialog is shown before the thread starts and dismissed first thing in the handler,
        // so it covers the whole request.
        dialog.show();
        new Thread(new GetTeacherHomepageThread()).start();

        gv_lesson.setOnItemClickListener(onItemClickListener);

    }

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and may touch views; message 12 is the only code it acts on.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 12:
                    // Dismissed before parsing so the dialog goes away on every outcome, including
                    // a parse exception.
                    dialog.dismiss();
                    // This placeholder is replaced by parseObject. If parsing throws, the catch
                    // prints the trace and shows a toast to the user.
                    teacherHomepageItem = new TeacherHomepageItem();
                    try {

                        // A null msg.obj makes toString throw, and a response missing result or
                        // lesson_list throws below; both cases end in the catch's toast.
                        teacherHomepageItem = JSON.parseObject(msg.obj.toString(), TeacherHomepageItem.class);

                        // Putting the constant first in equals keeps a null errcode from throwing;
                        // a null errcode falls to the else branch and toasts errmsg.
                        if("SIGNFAIL".equals(teacherHomepageItem.errcode)) {
                            ToastUtil.showToast("登录过期,请重新登录");
                            // Opens the login screen on an expired signature but leaves this
                            // activity on the back stack.
                            Intent intent_login = new Intent(context, UserLoginActivity.class);
                            startActivity(intent_login);
                        } else if("SUCCESS".equals(teacherHomepageItem.errcode)) {

                            // Copies each lesson in server order; for example, a list of three
                            // yields grid positions 0, 1 and 2.
                            for(int i=0; i<teacherHomepageItem.result.lesson_list.size(); i++) {
                                teachLessonList.add(teacherHomepageItem.result.lesson_list.get(i));
                            }

                            // With no lessons only the empty label is shown, the adapter is never
                            // created, and sv_content keeps whatever visibility the layout gives
                            // it.
                            if(teacherHomepageItem.result.lesson_list.size() == 0) {
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                // The adapter is built over teachLessonList itself, so later item
                                // positions match that list.
                                lessonAdapter = new TeacherLessonAdapter(context, teachLessonList, myImageLoader);
                                gv_lesson.setAdapter(lessonAdapter);
                                sv_content.setVisibility(View.VISIBLE);
                            }




                        } else{
                            ToastUtil.showToast(teacherHomepageItem.errmsg);
                        }


                    } catch (Exception e) {
                        ToastUtil.showToast("加载失败,请稍后重试");
                        e.printStackTrace();						//返回数据json格式有问题
                    }
                    break;
                default:
                    break;
            }

        }; };

    @Override
    public void onClick(View v) {

        // A click on the view with id layout_back closes the activity; other ids do nothing.
        switch (v.getId()) {
            case R.id.layout_back:

                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the blocking post off the main thread; the result crosses back only through handler,
     * because views may not be touched here.
     */
    private class GetTeacherHomepageThread implements Runnable{
        @Override
        public void run() {
            // Message.obtain reuses a pooled message; what 12 is the code the handler switches on.
            Message msg = Message.obtain();
            msg.what = 12;
            msg.obj = PostUtils.sendPostMsg(Constants.GET_TEACHER_HOMEPAGE_URL, params);
            handler.sendMessage(msg);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position comes from the grid backed by teachLessonList, so it indexes the same item
            // the adapter drew.
            String type = teachLessonList.get(position).type;

            String guid = teachLessonList.get(position).guid;
            String course_id = teachLessonList.get(position).id;

            // Lesson types "0" to "5" each pick one of six detail screens, all receiving the same
            // guid and course_id extras; any other type does nothing. For example, type "2" opens
            // DetailLessonAcitivity3.
            switch (type) {
                case "0":
                    Intent intent_type_0 = new Intent(context, DetailLessonAcitivity1.class);
                    intent_type_0.putExtra("guid", guid);
                    intent_type_0.putExtra("course_id", course_id);
                    startActivity(intent_type_0);
                    break;
                case "1":
                    Intent intent_type_1= new Intent(context,DetailLessonAcitivity2.class);
                    intent_type_1.putExtra("guid", guid);
                    intent_type_1.putExtra("course_id", course_id);
                    startActivity(intent_type_1);
                    break;
                case "2":
                    Intent intent_type_2= new Intent(context,DetailLessonAcitivity3.class);
                    intent_type_2.putExtra("guid", guid);
                    intent_type_2.putExtra("course_id", course_id);
                    startActivity(intent_type_2);
                    break;
                case "3":
                    Intent intent_type_3 = new Intent(context, DetailLessonAcitivity4.class);
                    intent_type_3.putExtra("guid", guid);
                    intent_type_3.putExtra("course_id", course_id);
                    startActivity(intent_type_3);
                    break;
                case "4":
                    Intent intent_type_4 = new Intent(context, DetailLessonAcitivity5.class);
                    intent_type_4.putExtra("guid", guid);
                    intent_type_4.putExtra("course_id", course_id);
                    startActivity(intent_type_4);
                    break;
                case "5":
                    Intent intent_type_5 = new Intent(context, DetailLessonAcitivity6.class);
                    intent_type_5.putExtra("guid", guid);
                    intent_type_5.putExtra("course_id", course_id);
                    startActivity(intent_type_5);
                    break;
                default:
                    break;
            }



        }
    };
}
