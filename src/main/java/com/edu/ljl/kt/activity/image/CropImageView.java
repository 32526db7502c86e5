/*
 * A plain ImageView with no drawing or behaviour of its own; its nested Style enum only names the
 * crop-frame shape that ImagePicker stores.
 */
package com.edu.ljl.kt.activity.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 裁剪图片控件；Style 为裁剪框的形状（ImagePicker.setStyle 使用）。
 */
public class CropImageView extends ImageView {

    /** 裁剪框形状：矩形、圆形 */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
