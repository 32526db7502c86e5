/*
 * Holds the picker settings in one lazily created, process-wide instance. Callers configure it
 * before starting ImageGridActivity, which reads back the loader, the limit and the mode. The
 * result code and extra key are shared constants for that round trip.
 */
package com.edu.ljl.kt.activity.image;

/**
 * 图片选择器配置（单例）。页面先设置参数，再启动 ImageGridActivity；
 * 选择结果以 resultCode 1004 和 extra "extra_result_items"（ArrayList&lt;ImageItem&gt;）返回。
 */
public class ImagePicker {

    /**
     * ImageGridActivity sets this result code and this extra key, and callers match both when the
     * result arrives.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker mInstance;

    /**
     * When this is null, ImageGridActivity requests no thumbnails.
     */
    private ImageLoader imageLoader;     //图片加载器
    /**
     * The activity refuses a new pick when the selected count is already at least this value, so
     * the default allows 9 picks, and 0 or less blocks every pick in multi mode.
     */
    private int selectLimit = 9;         //最大选择数量
    /**
     * When false, ImageGridActivity keeps at most one selection and ignores selectLimit.
     */
    private boolean multiMode = true;    //是否多选
    // 裁剪和拍照参数：ImageGridActivity 只从相册选图，不裁剪、不拍照，这些设置仅被保存。
    private boolean crop = true;         //是否裁剪
    private int focusWidth = 280;        //裁剪框宽度（像素）
    private int focusHeight = 280;       //裁剪框高度（像素）
    private CropImageView.Style style = CropImageView.Style.RECTANGLE; //裁剪框形状
    private boolean showCamera = true;   //是否显示拍照

    private ImagePicker() {
    }

    /**
     * The method is synchronized, so two threads making the first call still create only one
     * instance.
     */
    public static synchronized ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }
}
