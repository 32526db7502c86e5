/*
 * Runs the second step of registration. It takes the phone, code and registration type passed in
 * as extras, collects a password, an optional referrer phone and a registration area, and submits
 * them to the server. At start a worker thread fetches all articles, and the handler maps their
 * titles to ids. The area comes from RegistAddressActivity's result (request code 10) or from a
 * lookup by referrer phone (what 59); both fill province_id, city_id and area_id. Replies are
 * posted to one main-thread handler, and a SUCCESS reply to registration (what 32) closes the
 * screen.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.IEditTextChangeListener;
import com.edu.ljl.kt.app.RegularUtils;
import com.edu.ljl.kt.app.WorksSizeCheckUtil;
import com.edu.ljl.kt.bean.AllArticleItem;
import com.edu.ljl.kt.bean.AreaByTelephoneItem;
import com.edu.ljl.kt.bean.RegistFinishItem;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class RegisterFinishActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private CheckBox cb_select;
    private Intent intent;
    private String phone;
    private String verify_code;
    /**
     * Holds the "reg_type" extra from the first step, sent to the server under the key "type".
     */
    private String type;
    TextView tv_title, tv_title2;
    private Button btn_register;
    private TextView tv_protocol,tv_register_address;
    private EditText et_recommend_telephone, et_password_set, et_ensure_password;
    /**
     * Filled by handler case 57, keyed by article title with the article id as value.
     */
    private Map<String, String> mapArticleIds;
    private Map<String, String> params_all_article;
    private Map<String, String> params;
    /**
     * Created at declaration; its "telephone" key is set just before each GetAreaPhoneThread
     * starts.
     */
    private Map<String, String> params_area_phone = new HashMap<>();
    private MyProgressDialog dialog;
    private RegistFinishItem registFinishItem;
    private AllArticleItem allArticleItem;
    private AreaByTelephoneItem areaByTelephoneItem;
    private RelativeLayout layout_address_select;
    private LinearLayout layout_address;
    private String password;
    private String recommend_telephone;
    /**
     * Starts as "" because isCheckMsg treats "" as "no area chosen yet"; either area source
     * replaces it.
     */
    private String province_id = "";
    private String city_id;
    private String area_id;
    private String protocolId = "";
    /**
     * Recomputed by the text listener as the referrer phone changes; onClick reads it only when
     * that field is non-empty.
     */
    private boolean isPhone = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_finish);
        initLayout();
    }

    private void initLayout() {
        context = this;
        intent = getIntent();
        // These three extras come from RegisterActivity and are sent back unchanged in the final
        // request.
        phone = intent.getStringExtra("phone");
        verify_code = intent.getStringExtra("code");
        type = intent.getStringExtra("reg_type");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        btn_register = (Button) findViewById(R.id.btn_register);
        mapArticleIds = new HashMap<>();
        params_all_article = new HashMap<>();
        params_all_article.put("token", "");
        cb_select = (CheckBox) findViewById(R.id.cb_select);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_register_address = (TextView) findViewById(R.id.tv_register_address);
        layout_address_select = (RelativeLayout) findViewById(R.id.layout_address_select);
        layout_address = (LinearLayout) findViewById(R.id.layout_address);
        params = new HashMap<>();
        dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setMsg("正在提交数据...");


        et_recommend_telephone = (EditText) findViewById(R.id.et_recommend_telephone);
        et_password_set = (EditText) findViewById(R.id.et_password_set);
        et_ensure_password = (EditText) findViewById(R.id.et_ensure_password);

        tv_title.setText("注册");
        tv_title2.setText("登录");

        tv_title2.setOnClickListener(this);
        // Ties btn_register's enabled state and style to the agreement checkbox: enabled with the
        // selector background when checked, disabled and grey otherwise.
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_register.setEnabled(true);
                    btn_register.setBackgroundResource(R.drawable.btn_login_selector);
                } else {
                    btn_register.setEnabled(false);
                    btn_register.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
            }
        });
        // Article ids are fetched as soon as the screen opens; the reply arrives later through
        // handler case 57.
        new GeAllArticleThread().start();

        tv_protocol.setOnClickListener(this);
        WorksSizeCheckUtil.textChangeListener textChangeListener1 = new WorksSizeCheckUtil.textChangeListener();
        textChangeListener1.addAllEditText(et_recommend_telephone);
        // Each change to the referrer field re-tests it with isMobileNO. When the field is
        // emptied, isPhone keeps its last value; this is harmless, because onClick checks for an
        // empty field before reading isPhone.
        WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                if (isHasContent) {
                    if (RegularUtils.isMobileNO(et_recommend_telephone.getText().toString())) {
                        isPhone = true;
                    } else {
                        isPhone = false;
                    }

                } else {
                    layout_address.setEnabled(true);
                }
            }
        });

    }


    /**
     * Main-thread receiver for all three worker threads; msg.what selects the response type and
     * msg.obj holds the raw JSON text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 57://获取所有文章地址
                    allArticleItem = new AllArticleItem();
                    try {
                        allArticleItem = JSON.parseObject(msg.obj.toString(), AllArticleItem.class);
                        if ("SUCCESS".equals(allArticleItem.errcode)) {
                            // Every title-to-id pair is put into the map, so when two articles
                            // share a title, the later one in the list wins.
                            for (int i = 0; i < allArticleItem.result.size(); i++) {
                                mapArticleIds.put(allArticleItem.result.get(i).title, allArticleItem.result.get(i).id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 59:
                    areaByTelephoneItem = new AreaByTelephoneItem();
                    try {
                        areaByTelephoneItem = JSON.parseObject(msg.obj.toString(), AreaByTelephoneItem.class);
                        // A successful lookup overwrites all three ids and shows the returned
                        // address. This reply and the RegistAddressActivity result are requested
                        // together, so whichever arrives last decides the ids that are submitted.
                        if ("SUCCESS".equals(areaByTelephoneItem.errcode)) {
                            province_id = areaByTelephoneItem.result.province_id;
                            city_id = areaByTelephoneItem.result.city_id;
                            area_id = areaByTelephoneItem.result.area_id;
                            tv_register_address.setText(areaByTelephoneItem.result.address);
                            layout_address_select.setVisibility(View.GONE);
                            tv_register_address.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 32://注册完成
                    // Dismissed before parsing, so the progress dialog closes even when the reply
                    // is malformed.
                    dialog.dismiss();
                    registFinishItem = new RegistFinishItem();
                    try {
                        registFinishItem = JSON.parseObject(msg.obj.toString(), RegistFinishItem.class);
                        if ("SUCCESS".equals(registFinishItem.errcode)) {
                            ToastUtil.showToast("注册成功");
                            // Only a "SUCCESS" reply closes the screen; any other errcode shows
                            // errmsg and keeps the form for another try.
                            RegisterFinishActivity.this.finish();
                        } else {
                            ToastUtil.showToast(registFinishItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("注册失败，请稍后重试");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Puts all eight keys on every call, overwriting earlier values, so a repeated submit always
     * sends the current field values.
     */
    private void addParams(String telephone, String password, String type, String recommend_telephone,
                           String code, String province_id, String city_id, String area_id) {
        params.put("telephone", telephone);
        params.put("password", password);
        params.put("type", type);
        params.put("recommend_telephone", recommend_telephone);
        params.put("code", code);
        params.put("province_id", province_id);
        params.put("city_id", city_id);
        params.put("area_id", area_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title2:
                Intent intent_login = new Intent(context, UserLoginActivity.class);
                startActivity(intent_login);
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_address:
                Intent intent_address_selec;
                // Every branch opens RegistAddressActivity with request code 10. A valid referrer
                // phone also starts an area lookup in parallel, and an invalid one only adds a
                // warning toast.
                String phone_recommend = et_recommend_telephone.getText().toString().trim();
                if ("".equals(phone_recommend)) {
                    intent_address_selec = new Intent(context, RegistAddressActivity.class);
                    startActivityForResult(intent_address_selec, 10);
                } else {
                    if (isPhone) {
                        params_area_phone.put("telephone", phone_recommend);
                        new GetAreaPhoneThread().start();
                        intent_address_selec = new Intent(context, RegistAddressActivity.class);
                        startActivityForResult(intent_address_selec, 10);
                    } else {
                        ToastUtil.showToast("请输入正确的推荐人手机号码");
                        intent_address_selec = new Intent(context, RegistAddressActivity.class);
                        startActivityForResult(intent_address_selec, 10);
                    }
                }
                break;
            case R.id.tv_protocol:
                Intent intent_protocol = new Intent(context, DetailArticleListActivity.class);
                intent_protocol.putExtra("tId", "55");
                intent_protocol.putExtra("title", "平台服务协议");
                startActivity(intent_protocol);
                break;
            case R.id.btn_register:
                // The referrer phone is sent as typed (trimmed), even when empty or badly formed,
                // because isCheckMsg does not validate it.
                recommend_telephone = et_recommend_telephone.getText().toString().trim();
                if (isCheckMsg()) {
                    addParams(phone, password, type, recommend_telephone, verify_code,
                            province_id, city_id, area_id);
                    // The dialog is shown before the thread starts and stays up until handler case
                    // 32 dismisses it.
                    dialog.show();
                    new RegistFinishThread().start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: area chosen, password pattern,
     * confirmation not empty, then trimmed equality. For example, "abc12345" followed by
     * "abc12346" passes the first three checks and fails the fourth. Only a full pass stores the
     * trimmed password for addParams.
     */
    private boolean isCheckMsg() {
        boolean b = false;
        if ("".equals(province_id)) {
            ToastUtil.showToast("请选择注册地址");
        } else if (!RegularUtils.isPwd(et_password_set.getText().toString())) {
            ToastUtil.showToastLong("密码格式为（8-16位数字、字母、字符，至少包含2种）");
        } else if ("".equals(et_ensure_password.getText().toString())) {
            ToastUtil.showToast("请再次输入密码");
        } else if (!et_password_set.getText().toString().trim().equals(et_ensure_password.getText().toString().trim())) {
            ToastUtil.showToast("两次输入密码不一致,请重新输入");
        } else {
            password = et_password_set.getText().toString().trim();
            b = true;
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED with request code 10 is read; areaId1, areaId2 and
        // areaId3 become the province, city and area ids.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 10:
                    province_id = data.getStringExtra("areaId1");
                    city_id = data.getStringExtra("areaId2");
                    area_id = data.getStringExtra("areaId3");
                    layout_address_select.setVisibility(View.GONE);
                    tv_register_address.setVisibility(View.VISIBLE);
                    tv_register_address.setText(data.getStringExtra("address"));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the article list under what 57. Unlike the other threads, it sends the message without
     * catching exceptions from sendPostMsg.
     */
    private class GeAllArticleThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 57;
            msg.obj = PostUtils.sendPostMsg(Constants.GET_ALL_ARTICLE_URL, params_all_article);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts the referrer's area under what 59, using the phone stored in params_area_phone by
     * onClick.
     */
    private class GetAreaPhoneThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 59;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.GET_AREA_BY_TELEPHONE_URL, params_area_phone);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Submits the fields collected by addParams and posts the reply under what 32. If the call
     * throws, nothing is posted and the handler does not run for this request.
     */
    private class RegistFinishThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 32;
            try {
                msg.obj = PostUtils.sendPostMsg(Constants.REGISTER_FINISHI_URL, params);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
