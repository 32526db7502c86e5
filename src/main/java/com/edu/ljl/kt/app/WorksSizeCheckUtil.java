/*
 * Reports whether every EditText in a group holds non-blank text. One TextWatcher is attached to
 * each field of the group. After any edit it rechecks the whole group and passes the result to a
 * single static listener. Nothing is reported at registration time, only after edits. The listener
 * is read when each callback fires, so it can be set before or after the fields are registered.
 */
package com.edu.ljl.kt.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 监听一组输入框: 全部有内容时回调 textChange(true), 否则 textChange(false).
 * 用法: new textChangeListener().addAllEditText(...), 再 setChangeListener(...).
 */
public class WorksSizeCheckUtil {

    /**
     * Static, so every textChangeListener instance reports to whichever listener was set last.
     */
    private static IEditTextChangeListener mChangeListener;

    public static void setChangeListener(IEditTextChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    public static class textChangeListener {

        private EditText[] editTexts = new EditText[0];

        public textChangeListener() {
        }

        /** 注册需要检查的输入框, 每次文字变化都会重新检查全部 */
        public void addAllEditText(EditText... editTexts) {
            // The array is kept by reference, and allHaveText reads it again on every change.
            this.editTexts = editTexts;
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits made before a listener is set are dropped rather than queued.
                    if (mChangeListener != null) {
                        mChangeListener.textChange(allHaveText());
                    }
                }
            };
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(watcher);
            }
        }

        private boolean allHaveText() {
            for (EditText editText : editTexts) {
                // Because of trim, a field holding only "   " counts as empty and makes the result
                // false.
                if (editText.getText().toString().trim().length() == 0) {
                    return false;
                }
            }
            return true;
        }
    }
}
