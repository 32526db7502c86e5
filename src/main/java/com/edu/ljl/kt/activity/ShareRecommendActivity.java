/*
 * Shows a recommendation page for sharing: a QR image, a registration link and a text line, each
 * of which can be copied. findView takes content1, content3 and a parcelled bitmap from the
 * launching intent. It builds the link from Constants.URL and the stored userName. A long press
 * copies a line to the clipboard. A tap on tv_title2, or message 22, renders content1 as a QR
 * bitmap sized to iv_qr_code.
 */
package com.edu.ljl.kt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.app.ZXingUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.app.Constants;

public class ShareRecommendActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_qr_code;
    private Bitmap bitmap;
    /**
     * The content1 extra; the source text for every QR image made in this class.
     */
    private String content;
    private TextView tv_click, tv_name_2, tv_name_3;
    private EditText tv_qrCode_content;
    private Intent intent;
    TextView tv_title, tv_title2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_recommend);
        findView();
    }

    private void findView() {
        intent = getIntent();
        iv_qr_code = (ImageView) findViewById(R.id.iv_pic);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_name_2 = (TextView) findViewById(R.id.tv_name_2);
        tv_name_3 = (TextView) findViewById(R.id.tv_name_3);
        tv_title.setText("分享推荐");
        tv_title2.setVisibility(View.INVISIBLE);
        content = intent.getStringExtra("content1");
        // The telephone query value is the stored userName, or empty when none is stored.
        String content2 = Constants.URL + "/index.html#/register?telephone=" + SPUtils.getString("userName", "");
        tv_name_2.setText(content2);
        tv_name_3.setText(intent.getStringExtra("content3"));
        tv_title2.setOnClickListener(this);
        // The intent's parcelled bitmap is shown at first; content1 replaces it only when a QR
        // image is made.
        Bitmap b = (Bitmap) intent.getParcelableExtra("bitmap");
        iv_qr_code.setImageBitmap(b);
        tv_name_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The legacy android.text ClipboardManager stores plain text only.
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv_name_2.getText().toString());
                ToastUtil.showToast("复制成功");
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling may still follow.
                return false;
            }
        });
        tv_name_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv_name_3.getText().toString());
                ToastUtil.showToast("复制成功");
                return false;
            }
        });
    }

    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    // Sized to the image view's current width and height, so the result depends on
                    // the view having been laid out.
                    bitmap = ZXingUtils.createQRImage(content, iv_qr_code.getWidth(), iv_qr_code.getHeight());
                    iv_qr_code.setImageBitmap(bitmap);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title2:
                // A local bitmap that hides the field, so this path does not update the bitmap
                // field.
                Bitmap bitmap = ZXingUtils.createQRImage(content, iv_qr_code.getWidth(), iv_qr_code.getHeight());
                iv_qr_code.setImageBitmap(bitmap);
                break;
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }


}
