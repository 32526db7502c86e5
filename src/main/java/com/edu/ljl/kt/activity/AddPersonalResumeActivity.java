/*
 * Edits the list of personal experience entries handed in by the caller and returns the edited
 * list. Each row's content, start date, end date and id live in four maps keyed by row index. The
 * adapter draws the rows from those maps, and the add, delete and EditActivity result paths change
 * them. On save, each row's dates are checked with TimeUtils.compare_date2. The rows are then
 * returned both as a rebuilt item list and as a JSON array string.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.DateUtils;
import com.edu.ljl.kt.bean.childbean.UserInfoCompleteMsgResumeItem;
import com.edu.ljl.kt.utils.TimeUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：个人经历
 */
public class AddPersonalResumeActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private Intent intent;
    private String time;
    private TextView tv_title,tv_title2;
    private MyListView lv_msg;
    private PersonalExperienceAdapter adapter;
    /**
     * One holder field is shared by the whole activity and reassigned on every getView, so it
     * refers to whichever row was bound last.
     */
    PersonalExperienceAdapter.ViewHolder viewHolder;
    private UserInfoCompleteMsgResumeItem userInfoCompleteMsgResumeItem;
    private List<UserInfoCompleteMsgResumeItem> resume2 = new ArrayList<UserInfoCompleteMsgResumeItem>();
    private List<UserInfoCompleteMsgResumeItem> resume = new ArrayList<UserInfoCompleteMsgResumeItem>();
    /**
     * The four maps are parallel and keyed 0..n-1. Save and the adapter read them by index, so
     * add, delete and edit must keep the keys contiguous and in step with resume2.
     */
    private Map<Integer,String> mapContent = new HashMap<Integer,String>();
    private Map<Integer,String> mapStartTime = new HashMap<Integer,String>();
    private Map<Integer,String> mapEndTime = new HashMap<Integer,String>();
    private Map<Integer,String> mapId = new HashMap<Integer,String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_add_resume);
        initLayout();
    }
    private void initLayout() {
        context = this;
        intent = getIntent();
        time = DateUtils.getTime();
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 = (TextView)findViewById(R.id.tv_title2);
        // The caller must pass a list under "resume"; the loop below calls size() on it directly.
        resume2 = (List)intent.getSerializableExtra("resume");
        userInfoCompleteMsgResumeItem = new UserInfoCompleteMsgResumeItem();
            for(int i=0;i<resume2.size();i++){
                mapContent.put(i, resume2.get(i).content);
                // substring(0, 10) keeps only the first ten characters of each stored time. Any
                // time shorter than ten characters throws StringIndexOutOfBoundsException.
                mapStartTime.put(i, resume2.get(i).start_time.substring(0, 10));
                mapEndTime.put(i, resume2.get(i).end_time.substring(0, 10));
                mapId.put(i, resume2.get(i).id);
        }
        // This item, with empty times, is the placeholder that btn_add appends. Rows are drawn
        // from the maps, so the placeholder's own fields never show.
        userInfoCompleteMsgResumeItem.end_time = "";
        userInfoCompleteMsgResumeItem.start_time = "";
        adapter = new PersonalExperienceAdapter();
        lv_msg = (MyListView)findViewById(R.id.lv_msg);
        lv_msg.setAdapter(adapter);
        tv_title.setText("个人经历");
        tv_title2.setText("保存");
        tv_title2.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_title2:
                // The map size is the row count, because every row path writes mapContent.
                if(mapContent.size() ==0){
                    ToastUtil.showToast("请添加个人经历");
                }else{
                    // resume2 is rebuilt from the maps. The rebuilt items carry times and content
                    // but no id; only the JSON below includes ids.
                    resume2.clear();
                    for(int i=0;i<mapContent.size();i++) {
                        userInfoCompleteMsgResumeItem = new UserInfoCompleteMsgResumeItem();
                        userInfoCompleteMsgResumeItem.start_time = mapStartTime.get(i);
                        userInfoCompleteMsgResumeItem.end_time = mapEndTime.get(i);
                        userInfoCompleteMsgResumeItem.content = mapContent.get(i);
                        resume2.add(userInfoCompleteMsgResumeItem);
                    }
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for(int i=0;i<mapContent.size();i++) {
                            JSONObject jsonObject = new JSONObject();
                            // The check runs row by row in index order, so the first row with a
                            // false result stops the save.
                            if(!TimeUtils.compare_date2(mapStartTime.get(i),mapEndTime.get(i))){
                                ToastUtil.showToastLong("结束日期不能小于开始日期");
                                // 日期不合法时不保存、不关闭页面
                                return;
                            }
                            // Rows added with btn_add have no mapId entry. In Android's org.json,
                            // put with a null value drops the key, so such rows have no "id"
                            // field.
                            jsonObject.put("id",mapId.get((int) i));
                            jsonObject.put("start_time", mapStartTime.get((int) i));
                            jsonObject.put("end_time", mapEndTime.get((int) i));
                            jsonObject.put("content", mapContent.get((int) i));
                            jsonArray.put(jsonObject);
                        }
                        Intent intent = new Intent();
                        // The caller receives the rebuilt list under "resumeObj" and the JSON text
                        // under "resume".
                        setResult(RESULT_OK, intent);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("resumeObj", (Serializable)resume2);
                        intent.putExtras(bundle);
                        intent.putExtra("resume", jsonArray.toString());
                        finish();
                    }catch (Exception e){e.printStackTrace();}
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_add:
                resume2.add(userInfoCompleteMsgResumeItem);
                // The new row takes index size()-1. With two rows, the add makes the size 3 and
                // fills key 2 with empty content. Both of its dates are the first ten characters
                // of the time captured once in initLayout.
                mapContent.put(resume2.size()-1,"");
                mapStartTime.put(resume2.size()-1,time.substring(0,10));
                mapEndTime.put(resume2.size()-1,time.substring(0,10));
                adapter.notifyDataSetChanged();
                break;
        }
    }
    /**
     * Closes the gap left by a deleted row; count is the row count before removal. With count 3
     * and position 0, key 0 takes key 1's value, key 1 takes key 2's value, and key 2 is removed.
     * A missing source key, as with mapId for added rows, removes the target key instead.
     */
    private void shiftDown(Map<Integer,String> map, int position, int count) {
        for (int i = position; i < count - 1; i++) {
            if (map.containsKey(i + 1)) {
                map.put(i, map.get(i + 1));
            } else {
                map.remove(i);
            }
        }
        map.remove(count - 1);
    }
    class PersonalExperienceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return resume2.size();
        }

        @Override
        public Object getItem(int position) {
            return resume2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(null ==convertView){
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.list_teacher_experience_item3,null);
                viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                viewHolder.tv_time2 = (TextView)convertView.findViewById(R.id.tv_time2);
                viewHolder.et_content = (EditText)convertView.findViewById(R.id.et_content);
                viewHolder.tv_delete = (TextView)convertView.findViewById(R.id.tv_delete);
                viewHolder.tv_edit = (TextView)convertView.findViewById(R.id.tv_edit);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.tv_time.setText(mapStartTime.get(position).substring(0,10)+"  至  ");
            viewHolder.tv_time2.setText(mapEndTime.get(position).substring(0,10));
            viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size is read before remove so that shiftDown knows the old last key to
                    // drop.
                    int count = resume2.size();
                    resume2.remove(position);
                    shiftDown(mapContent, position, count);
                    shiftDown(mapStartTime, position, count);
                    shiftDown(mapEndTime, position, count);
                    shiftDown(mapId, position, count);
                    adapter.notifyDataSetChanged();
                }
            });
            // Sends the row's current values and its index to EditActivity under request code 1.
            // The index comes back in the result to say which map entries to overwrite.
            viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_edit = new Intent(context, EditActivity.class);
                    intent_edit.putExtra("start_time", mapStartTime.get(position));
                    intent_edit.putExtra("end_time", mapEndTime.get(position));
                    intent_edit.putExtra("content", mapContent.get(position));
                    intent_edit.putExtra("position", position);
                    startActivityForResult(intent_edit, 1);
                }
            });
            // The content maps change only through add, delete and the EditActivity result; each
            // bind overwrites the field with the map value.
            viewHolder.et_content.setText(mapContent.get(position));
            return convertView;
        }
        class ViewHolder{
            EditText et_content;
            TextView tv_time,tv_time2,tv_delete,tv_edit;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED is 0, so any other result code, including RESULT_OK, applies the edit.
        if (resultCode != 0) {
            switch (requestCode) {
                case 1:
                    // A result without "position" defaults to 0 and overwrites the first row. The
                    // dates stored here must be at least ten characters for getView's substring.
                    mapContent.put(data.getIntExtra("position", 0), data.getStringExtra("content"));
                    mapStartTime.put(data.getIntExtra("position", 0), data.getStringExtra("start_time"));
                    mapEndTime.put(data.getIntExtra("position", 0), data.getStringExtra("end_time"));
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
