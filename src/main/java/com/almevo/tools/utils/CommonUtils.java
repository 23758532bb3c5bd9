package com.almevo.tools.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtils {

    private static final String SUB_BUNDLE_ENTRY = "META-INF/sub_bundle_";

    /**
     * The channel is written into the installed APK as an entry META-INF/sub_bundle_&lt;name&gt;.
     * Returns that name, or "" when there is no such entry or the APK can't be read.
     */
    public static String readSubBundleFromAPK(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(SUB_BUNDLE_ENTRY)) {
                    return name.substring(SUB_BUNDLE_ENTRY.length());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
