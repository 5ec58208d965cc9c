package com.alvorio.capil.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class Utils {

    // shows the fragment in the given container in place of the one there
    public static void switchFragment(int containerId, Fragment fragment, FragmentActivity activity) {
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }
}
