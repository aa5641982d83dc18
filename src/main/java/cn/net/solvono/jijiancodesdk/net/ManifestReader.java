/*
 * Looks up one string in the application's manifest meta-data through the PackageManager, and
 * treats both a missing meta-data bundle and an unknown package as absent.
 */
package cn.net.solvono.jijiancodesdk.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from its manifest.
 */
public class ManifestReader {

    /**
     * @return the meta-data value under key, or null when the manifest has none
     */
    public static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getString also gives null when the key is missing or holds a value that is
            // not a String, such as a number.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
