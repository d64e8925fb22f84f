/*
 * Reports whether a package with the given name is installed on the device.
 */
package com.telvibex.java.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageCkecker {

    public static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean packageInstalled = false;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // Reached only when the lookup succeeds; NameNotFoundException skips it and leaves the
            // result false.
            packageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInstalled;
    }
}
