/*
 * Keeps the Marshmallow reflective parsing and only widens the flags used for PackageInfo, so that
 * components of both direct-boot kinds are included by default.
 */
package com.da.internal.server.pm;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DAPackageParserNougat extends DAPackageParserMarshmallow {

    public DAPackageParserNougat(String apkFile, int[] gids, String destDir, int flags, int userId) {
        super(apkFile, gids, destDir, flags, userId);
    }

    @Override
    public PackageInfo generatePackageInfoInner(int flags) {
        return super.generatePackageInfoInner(updateFlags(flags, userId));
    }

    // Match both direct-boot-aware and -unaware components when neither was requested
    @TargetApi(Build.VERSION_CODES.N)
    private int updateFlags(int flags, int userId) {
        // For example, flags 0 gain both bits, while flags already holding MATCH_DIRECT_BOOT_AWARE
        // alone come back unchanged.
        if ((flags & (PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE)) == 0) {
            return flags | PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
        }
        return flags;
    }
}
