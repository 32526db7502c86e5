package com.edu.ljl.kt;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen the manifest declares opens without failing for want of a class, a layout, a view
 * of the type its code casts to, or another resource. (Screens that need extras from their caller
 * may still stop on their own checks; those are not counted here.)
 */
public class ScreensStartTest extends ServerTestBase {

    @Test
    public void everyManifestScreenFindsItsClassesAndResources() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.edu.ljl.kt", PackageManager.GET_ACTIVITIES).activities;
        List<String> broken = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            } catch (Throwable t) {
                for (Throwable c = t; c != null; c = c.getCause()) {
                    if (c instanceof Resources.NotFoundException || c instanceof InflateException
                            || c instanceof ClassCastException || c instanceof ClassNotFoundException
                            || c instanceof NoClassDefFoundError || c instanceof NoSuchMethodError) {
                        broken.add(info.name + ": " + c);
                        break;
                    }
                }
            }
        }
        assertTrue(String.join("\n", broken), broken.isEmpty());
        assertTrue(activities.length > 70);
    }
}
