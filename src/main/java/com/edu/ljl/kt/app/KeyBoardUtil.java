/*
 * Drives a KeyboardView for one EditText. The constructor loads the number layout into the view
 * and attaches the key listener. showKeyboard hides the system input method and reveals the view,
 * and each key press then edits the EditText's text at the cursor. The done key hides the view
 * again.
 */
package com.edu.ljl.kt.app;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.edu.ljl.kt.R;

/**
 * 金额输入用的数字键盘 (res/xml/keyboard_number.xml): 0-9, 小数点, 删除.
 */
public class KeyBoardUtil {

    private final KeyboardView keyboardView;
    private final EditText editText;

    public KeyBoardUtil(KeyboardView keyboardView, EditText editText) {
        this.keyboardView = keyboardView;
        this.editText = editText;
        Keyboard keyboard = new Keyboard(editText.getContext(), R.xml.keyboard_number);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        // listener is a field initializer, which Java runs before the constructor body. It is
        // therefore already non-null here, even though it is declared further down.
        keyboardView.setOnKeyboardActionListener(listener);
    }

    /** 隐藏系统输入法, 显示数字键盘 */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        keyboardView.setVisibility(View.VISIBLE);
    }

    private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            // getSelectionStart returns -1 when there is no cursor, and clamping to 0 then edits
            // at the start of the text.
            int start = Math.max(editText.getSelectionStart(), 0);
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete removes the one character before the cursor and does nothing at position
                // 0.
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                keyboardView.setVisibility(View.GONE);
            } else {
                // Any other key code is taken as a character code, so the codes in the keyboard
                // layout must be those of the characters to type. Text goes in at the selection
                // start, and a selected range is not replaced.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        // The remaining callbacks are required by the listener interface and do nothing here.
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
