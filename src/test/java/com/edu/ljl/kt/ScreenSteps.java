package com.edu.ljl.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.edu.ljl.kt.activity.image.ImageGridActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Steps shared by the job tests: following the app from screen to screen, reading and filling its views, and picking pictures. */
final class ScreenSteps {

    private ScreenSteps() {
    }

    /** The activity the app started last (from any screen), built and shown as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Builds and shows the screen of the given class with the intent that asked for it, as the system would. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view and returns the screen it opens. */
    static <T extends Activity> T open(View v, Class<T> type) {
        v.performClick();
        return next(type);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the view with the given id under root (a row of a list, a tab, a dialog). */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view (in the latest dialog, else in the screen) whose text is the given one. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            fail("no view shows " + text);
        }
        v.performClick();
    }

    static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        clickText(d.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts an item of a list shows. */
    static List<String> itemTexts(AdapterView<?> list, int position) {
        List<String> out = new ArrayList<String>();
        texts(list.getAdapter().getView(position, null, list), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Position of the first item that shows the text, or -1. */
    static int position(AdapterView<?> list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (itemTexts(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    // ---- pictures ----

    /** Adds a small real PNG to the device's media store (Pictures/), as a camera or download would; returns its path. */
    static String addPicture(String name) {
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            v.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            String path;
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                path = c.getString(0);
            }
            // the file the media store gave the picture
            File f = new File(path);
            f.getParentFile().mkdirs();
            BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            img.setRGB(1, 1, 0xee5200);
            ImageIO.write(img, "png", f);
            return path;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The screen has just opened the image picker for a result: runs the picker (ImageGridActivity),
     * picks the picture with the given path, taps 完成 and hands the picker's result back to the screen.
     */
    static void pickPicture(Activity caller, final String path) {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the picker was not opened", request);
        assertEquals(ImageGridActivity.class.getName(), request.getComponent().getClassName());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        // the first time, the picker asks for the photo permission of this Android version, and the user allows it
        if (grid.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ShadowActivity.PermissionsRequest asked = shadowOf(grid).getLastRequestedPermission();
            assertNotNull("the picker did not ask for the photo permission", asked);
            assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            grid.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        final AdapterView<?> images = (AdapterView<?>) grid.findViewById(R.id.gv_images);
        ServerTestBase.waitUntil(() -> images.getAdapter().getCount() > 0);
        int pos = -1;
        for (int i = 0; i < images.getAdapter().getCount(); i++) {
            if (path.equals(((com.edu.ljl.kt.activity.image.ImageItem) images.getAdapter().getItem(i)).path)) {
                pos = i;
            }
        }
        assertEquals(true, pos >= 0);
        clickItem(images, pos);
        grid.findViewById(R.id.tv_title2).performClick();
        assertEquals(true, grid.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }
}
