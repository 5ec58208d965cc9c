/*
 * Resolves the launcher activity from the manifest the way the system would and checks that it is
 * LoginActivity. It then builds and sets up that activity with the launch intent and prints the
 * text of every shown view, or its hint in brackets when the text is empty. Last, it asserts that
 * both input fields are visible. The server is started first so that the capil.server property it
 * sets exists before the screen is created.
 */
package com.alvorio.capil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvorio.capil.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the manifest's launcher, opened as Android would, printing what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        // This must run before any activity is built, because start() sets the capil.server system
        // property on its first call and reuses it afterwards.
        TestServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With the package set on the intent, only this app's launcher can match; if nothing
        // matches, the next line fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        // The class is loaded by the resolved name rather than by the constant, so the screen that
        // gets built is the one the manifest names.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so isShown below
        // sees an attached, visible tree.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        StringBuilder screen = new StringBuilder();
        print(activity.findViewById(android.R.id.content), screen);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + screen);

        assertTrue(activity.findViewById(R.id.txt_hp).isShown());
        assertTrue(activity.findViewById(R.id.txt_pass).isShown());
    }

    /**
     * Walks the tree depth-first in child order, and a hidden view skips its whole subtree.
     */
    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets, so a hint of Password prints as
            // [Password]; a null hint prints [null].
            out.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
