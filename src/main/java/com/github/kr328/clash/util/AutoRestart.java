/*
 * Keeps the package manager taken from the activity passed at construction.
 */
package com.github.kr328.clash.util;

import android.content.pm.PackageManager;

import com.github.kr328.clash.BaseActivity;

public final class AutoRestart {

    public final PackageManager packageManager;

    public AutoRestart(BaseActivity activity) {
        this.packageManager = activity.getPackageManager();
    }
}
