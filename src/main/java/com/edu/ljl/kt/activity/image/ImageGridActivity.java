/*
 * Shows a grid of the device's images read from MediaStore and returns the user's picks to the
 * caller. onCreate wires up the views, then either asks for the image-read permission or loads at
 * once. loadImages queries on a worker thread and hands the rows to the UI thread, which replaces
 * the contents of the images list that the adapter reads. Taps go through toggle, which edits
 * selectedImages under the mode and limit from the ImagePicker singleton and then refreshes the
 * check boxes and the done button. The done button returns a copy of the selection and finishes.
 */
package com.edu.ljl.kt.activity.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 相册选图：列出 MediaStore 中的图片，点击选中，点“完成”返回
 * resultCode 1004 和 extra "extra_result_items"（ArrayList&lt;ImageItem&gt;）。
 * Selection limit and single/multi mode come from the ImagePicker singleton.
 */
public class ImageGridActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_PERMISSION_STORAGE = 0x01;

    private ImagePicker imagePicker;
    private GridView gv_images;
    private TextView tv_title;
    private TextView tv_title2;
    private TextView tv_no_data;

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private ImageGridAdapter adapter;
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        imagePicker = ImagePicker.getInstance();
        // Each cell is a third of the screen width, for example 1080 px gives 360 px. The adapter
        // uses this value as the cell height and as both sizes of the thumbnail request.
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        gv_images = (GridView) findViewById(R.id.gv_images);
        findViewById(R.id.layout_back).setOnClickListener(this);
        tv_title2.setOnClickListener(this);
        tv_title.setText("选择图片");
        updateOkText();

        adapter = new ImageGridAdapter();
        gv_images.setAdapter(adapter);
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });

        // From API 33, reading images needs READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Runtime permissions exist only from API 23. Below that, or when the permission is
        // already granted, images load at once; otherwise loading waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION_STORAGE);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // Only the first result is checked because a single permission was requested. An empty
            // result array, as when the request is cancelled, counts as a denial: a toast is shown
            // and the grid stays empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                ToastUtil.showToast("权限被禁止，无法选择本地图片");
            }
        }
    }

    /**
     * 在子线程中查询相册图片，按添加时间倒序。
     */
    private void loadImages() {
        // The query runs off the main thread and fills a local list. The shared images list is
        // touched only on the UI thread, so the adapter never sees it change during a layout pass.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ImageItem> list = new ArrayList<>();
                String[] projection = {
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.DATE_ADDED};
                Cursor cursor = null;
                try {
                    // Rows come newest first by DATE_ADDED, and a null cursor leaves the list
                    // empty. The reads below use the projection's order, from index 0 for
                    // DISPLAY_NAME to 6 for DATE_ADDED, so any reordering of the projection needs
                    // matching index changes.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        ImageItem item = new ImageItem();
                        item.name = cursor.getString(0);
                        item.path = cursor.getString(1);
                        item.size = cursor.getLong(2);
                        item.width = cursor.getInt(3);
                        item.height = cursor.getInt(4);
                        item.mimeType = cursor.getString(5);
                        item.addTime = cursor.getLong(6);
                        // Rows without a file path are dropped, because the path is what the
                        // thumbnail loader and the caller use.
                        if (item.path != null) {
                            list.add(item);
                        }
                    }
                } catch (Exception e) {
                    // On a query failure the trace is printed, and the rows read before it are
                    // still published below.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        // The cursor is closed whether the loop ends normally or by an exception.
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The contents are replaced in place, not the list object, because the
                        // adapter reads this same list. The empty-state text is shown only when no
                        // image was found.
                        images.clear();
                        images.addAll(list);
                        adapter.notifyDataSetChanged();
                        tv_no_data.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * 选中/取消选中；单选模式下新的选择替换旧的。
     */
    private void toggle(ImageItem item) {
        // Membership uses contains and remove, which go through ImageItem.equals. A tapped item
        // that is already selected is deselected in either mode.
        if (selectedImages.contains(item)) {
            selectedImages.remove(item);
        } else if (!imagePicker.isMultiMode()) {
            selectedImages.clear();
            selectedImages.add(item);
        } else if (selectedImages.size() >= imagePicker.getSelectLimit()) {
            ToastUtil.showToast("最多选择" + imagePicker.getSelectLimit() + "张图片");
        } else {
            selectedImages.add(item);
        }
        // Every visible cell is rebound, so each check box follows selectedImages.
        adapter.notifyDataSetChanged();
        updateOkText();
    }

    private void updateOkText() {
        // The label carries the count, for example 完成(3). The button is disabled at zero so that
        // an empty result cannot be sent.
        tv_title2.setText("完成(" + selectedImages.size() + ")");
        tv_title2.setEnabled(!selectedImages.isEmpty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_title2://完成
                // An empty selection does nothing, leaving the activity open.
                if (!selectedImages.isEmpty()) {
                    Intent data = new Intent();
                    // A new ArrayList is stored, so the result holds a snapshot of the selection;
                    // the caller reads it under EXTRA_RESULT_ITEMS together with
                    // RESULT_CODE_ITEMS.
                    data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<ImageItem>(selectedImages));
                    setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the activity's images and selectedImages directly, keeping no data of its own, so
     * notifyDataSetChanged alone brings it up to date.
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ImageGridActivity.this, R.layout.item_image_grid, null);
                // A full-width cell of height itemSize is set only when the view is inflated;
                // recycled views keep these layout params.
                convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, itemSize));
                holder = new ViewHolder();
                holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
                holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageItem item = getItem(position);
            // The checked state is reset on every bind, so a recycled cell never shows the
            // previous item's tick.
            holder.cb_check.setChecked(selectedImages.contains(item));
            // When no loader has been set on ImagePicker, no thumbnail is requested.
            if (imagePicker.getImageLoader() != null) {
                imagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path,
                        holder.iv_thumb, itemSize, itemSize);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView iv_thumb;
        CheckBox cb_check;
    }
}
