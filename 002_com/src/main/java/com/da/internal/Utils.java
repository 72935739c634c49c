/*
 * Static helpers for the plugin runtime: turning an octal Unix mode into file permissions,
 * deleting directory trees, reading and writing whole streams, building each plugin's directory
 * layout under a base directory, and small display, process-name and ABI queries. Version checks
 * pick between a java.nio path on API 26 and up and a java.io fallback for both chmod and
 * recursive delete. Two values live in shared static state: the screen width, measured once, and a
 * per-theme flag telling whether a theme is dialog-like. A best-first comparator for resolve
 * results and a package-id test for resource ids complete the set.
 */
package com.da.internal;

import Reflection.com.android.internal.R_DA;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Stream;

public class Utils {

    /**
     * The mode is octal, such as 0755; on API 26 and up each of the nine bits maps to its own
     * POSIX permission, below that only an approximation through java.io.File is possible.
     */
    public static void chmod(File file, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            chmodOreo(file, mode);
        } else {
            chmodLegacy(file, mode);
        }
    }

    // File only knows owner and everybody; owner or group bits grant the permission
    private static void chmodLegacy(File file, int mode) {
        // Example for 0750: 0750 & 0110 is nonzero, so executable is true; 0750 & 001 is zero, so
        // the file becomes executable for its owner only.
        boolean executable = (mode & 0110) != 0;
        boolean writable = (mode & 0220) != 0;
        boolean otherExecutable = (mode & 001) != 0;
        boolean otherWritable = (mode & 002) != 0;
        // Read uses the owner and group read bits 0440, and stays owner-only unless the others
        // read bit 0004 is set.
        file.setReadable((mode & 0440) != 0, (mode & 0004) == 0);
        file.setWritable(writable, !otherWritable);
        file.setExecutable(executable, !otherExecutable);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void chmodOreo(File file, int mode) {
        // Each bit is tested on its own, so the group bits survive here, unlike in the legacy
        // path.
        Set<PosixFilePermission> set = new HashSet<>();
        if ((mode & 0100) != 0) {
            set.add(PosixFilePermission.OWNER_EXECUTE);
        }
        if ((mode & 0200) != 0) {
            set.add(PosixFilePermission.OWNER_WRITE);
        }
        if ((mode & 0400) != 0) {
            set.add(PosixFilePermission.OWNER_READ);
        }
        if ((mode & 010) != 0) {
            set.add(PosixFilePermission.GROUP_EXECUTE);
        }
        if ((mode & 020) != 0) {
            set.add(PosixFilePermission.GROUP_WRITE);
        }
        if ((mode & 040) != 0) {
            set.add(PosixFilePermission.GROUP_READ);
        }
        if ((mode & 001) != 0) {
            set.add(PosixFilePermission.OTHERS_EXECUTE);
        }
        if ((mode & 002) != 0) {
            set.add(PosixFilePermission.OTHERS_WRITE);
        }
        if ((mode & 004) != 0) {
            set.add(PosixFilePermission.OTHERS_READ);
        }
        try {
            // This replaces the whole permission set; an IOException is only printed, so the
            // caller gets no failure signal.
            Files.setPosixFilePermissions(file.toPath(), set);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static int dip2pxInt(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to nearest: 5 dp at density 1.5
        // gives 7.5 + 0.5 = 8 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getNotificationWidth(Context context) {
        // Screen width less an 8 dp margin on each side: 1080 px at density 3 gives 1080 - 24 * 2
        // = 1032.
        return getScreenWith(context) - dip2pxInt(context, 8) * 2;
    }

    /**
     * Every plugin path is built from getPluginRootFile, baseDir/packageName, holding lib, odex,
     * base.apk and package_info, so changing that method moves all of them.
     */
    public static File getPluginLibraryFile(File baseDir, String packageName) {
        return new File(getPluginRootFile(baseDir, packageName), "lib");
    }

    public static String getPluginLibraryPath(File baseDir, String packageName) {
        return getPluginLibraryFile(baseDir, packageName).getAbsolutePath();
    }

    public static File getPluginOptimizationFile(File baseDir, String packageName) {
        return new File(getPluginRootFile(baseDir, packageName), "odex");
    }

    public static String getPluginOptimizationPath(File baseDir, String packageName) {
        return getPluginOptimizationFile(baseDir, packageName).getAbsolutePath();
    }

    public static File getPluginPackageFile(File baseDir, String packageName) {
        return new File(getPluginRootFile(baseDir, packageName), "base.apk");
    }

    public static File getPluginPackageInfoFile(File baseDir, String packageName) {
        return new File(getPluginRootFile(baseDir, packageName), "package_info");
    }

    public static String getPluginPackagePath(File baseDir, String packageName) {
        return getPluginPackageFile(baseDir, packageName).getAbsolutePath();
    }

    public static File getPluginRootFile(File baseDir, String packageName) {
        return new File(baseDir, packageName);
    }

    public static String getPluginRootPath(File baseDir, String packageName) {
        return getPluginRootFile(baseDir, packageName).getAbsolutePath();
    }

    /**
     * An empty name means the default process; a name starting with a colon is a suffix, so
     * ":remote" with default "pkg" becomes "pkg:remote"; any other name is returned unchanged.
     */
    public static String getProcessName(String processName, String defaultProcessName) {
        if (TextUtils.isEmpty(processName)) {
            return defaultProcessName;
        }
        if (processName.startsWith(":")) {
            processName = defaultProcessName + processName;
        }
        return processName;
    }

    /**
     * -1 means not yet measured; volatile makes a stored width visible to other threads, though
     * two threads may both measure on the first call.
     */
    private static volatile int _SCREEN_WIDTH = -1;

    @SuppressWarnings("deprecation")
    public static int getScreenWith(Context context) {
        // Once set, the width stays cached for the process, so it is the default display's width
        // at the first call.
        if (_SCREEN_WIDTH < 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            _SCREEN_WIDTH = displayMetrics.widthPixels;
        }
        return _SCREEN_WIDTH;
    }

    public static boolean is64BitProcess() {
        // On API 23 and up the platform answers directly; before that the process counts as 64-bit
        // when Build.CPU_ABI is in the 64-bit ABI list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.os.Process.is64Bit();
        } else {
            for (String supportedAbi : Build.SUPPORTED_64_BIT_ABIS) {
                if (TextUtils.equals(supportedAbi, Build.CPU_ABI)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Caches isDialogTheme per theme resource id; every access locks on the array itself.
     */
    private static final SparseBooleanArray DIALOG_THEME_CACHE = new SparseBooleanArray();

    public static boolean isDialogStyle(Context context, int theme) {
        synchronized (DIALOG_THEME_CACHE) {
            final int index = DIALOG_THEME_CACHE.indexOfKey(theme);
            if (index >= 0) {
                return DIALOG_THEME_CACHE.valueAt(index);
            }
        }
        // The theme is resolved outside the lock so slow resource lookups do not block other
        // callers; two threads may compute the same theme and both store the same value.
        final boolean value = isDialogTheme(context.getResources(), theme);
        synchronized (DIALOG_THEME_CACHE) {
            DIALOG_THEME_CACHE.put(theme, value);
            return value;
        }
    }

    /**
     * A theme is dialog-like if windowIsFloating or windowIsTranslucent is true, or, when
     * R_DA.styleableOPQ.Class is present and the theme sets no translucent value,
     * windowSwipeToDismiss is true; any Throwable is printed and yields false.
     */
    public static boolean isDialogTheme(Resources resources, int theme) {
        Resources.Theme resTheme = resources.newTheme();
        TypedArray typedArray = null;
        try {
            typedArray = resTheme.obtainStyledAttributes(theme,
                    R_DA.styleable.Window.get());
            boolean windowIsFloating = typedArray
                    .getBoolean(R_DA.styleable.Window_windowIsFloating.get(), false);
            boolean windowIsTranslucent = typedArray
                    .getBoolean(R_DA.styleable.Window_windowIsTranslucent.get(), false);
            boolean windowSwipeToDismiss = false;
            if (R_DA.styleableOPQ.Class != null) {
                if (!typedArray.hasValue(R_DA.styleable.Window_windowIsTranslucent.get())) {
                    windowSwipeToDismiss = typedArray
                            .getBoolean(R_DA.styleableOPQ.Window_windowSwipeToDismiss.get(), false);
                }
            }
            return windowIsFloating || windowIsTranslucent || windowSwipeToDismiss;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The typed array is recycled on every path, including when an attribute lookup
            // throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return false;
    }

    /**
     * Reads the whole file into memory through a 1 MiB buffer; try-with-resources closes the
     * stream.
     */
    public static byte[] readFully(File file) throws IOException {
        try (InputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
    }

    /**
     * The result tells whether the path is gone afterwards; a path that never existed counts as
     * success.
     */
    public static boolean rmrf(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return rmrfOreo(file);
        } else {
            return rmrfLegacy(file);
        }
    }

    private static boolean rmrfLegacy(File file) {
        // A directory's children are pushed only once. It is popped and deleted after all its
        // children have been popped, even if some of them could not be deleted.
        Stack<File> stack = new Stack<>();
        // Directories whose children were already pushed; on the next visit such a directory is
        // deleted instead of listed again. Example: for a holding b, a is expanded and b pushed, b
        // is deleted, then a is deleted.
        Set<File> expanded = new HashSet<>();
        stack.push(file);
        while (!stack.isEmpty()) {
            if (stack.lastElement().isDirectory()) {
                File[] files = stack.lastElement().listFiles();
                // An empty or unlistable directory is deleted at once.
                if (files != null && files.length > 0 && expanded.add(stack.lastElement())) {
                    for (File f : files) {
                        stack.push(f);
                    }
                } else {
                    stack.pop().delete();
                }
            } else {
                stack.pop().delete();
            }
        }
        // The result reflects only the root; failures below it show only if they keep the root
        // from being deleted.
        return !file.exists();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean rmrfOreo(File file) {
        Path path = file.toPath();
        if (Files.exists(path)) {
            try {
                // Files.walk yields parents before children; reverse order puts a/b before a, so
                // contents are deleted before their directory, and closing the stream releases
                // directory handles.
                try (Stream<Path> walk = Files.walk(path)) {
                    walk.sorted(Comparator.reverseOrder())
                            .map(java.nio.file.Path::toFile)
                            .forEach(File::delete);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return !Files.exists(path);
        } else {
            return true;
        }
    }

    /**
     * Copies the rest of the stream into destFile, creating or truncating it; the output is closed
     * in finally even when a read fails, but the input stays open for the caller.
     */
    public static void writeToFile(InputStream inputStream, File destFile) throws IOException {
        final byte[] buffer = new byte[1024 * 1024];
        int read;
        OutputStream os = new FileOutputStream(destFile);
        try {
            while ((read = inputStream.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
        } finally {
            os.close();
        }
    }

    /**
     * Best first: higher priority, then higher preferredOrder, then isDefault entries, then higher
     * match; with equal priority, preferredOrder 1 beats 0 and compare returns -1.
     */
    public static final Comparator<ResolveInfo> RESOLVE_PRIORITY_SORTER = new Comparator<ResolveInfo>() {
        @Override
        public int compare(ResolveInfo r1, ResolveInfo r2) {
            int v1 = r1.priority;
            int v2 = r2.priority;
            if (v1 != v2) {
                return (v1 > v2) ? -1 : 1;
            }
            v1 = r1.preferredOrder;
            v2 = r2.preferredOrder;
            if (v1 != v2) {
                return (v1 > v2) ? -1 : 1;
            }
            if (r1.isDefault != r2.isDefault) {
                return r1.isDefault ? -1 : 1;
            }
            v1 = r1.match;
            v2 = r2.match;
            return (v1 > v2) ? -1 : ((v1 < v2) ? 1 : 0);
        }
    };

    /**
     * Same copy as the File overload, but the caller keeps ownership of the stream and must close
     * it.
     */
    public static byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 1024];
        int len;
        while ((len = inputStream.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    public static boolean isPluginResource(int id) {
        // The top byte of a resource id is its package id; 0x6F010001 >> 24 is 0x6F, so it counts,
        // while app ids with 0x7F and ids with the top bit set, which shift to negative, do not.
        int packageId = id >> 24;
        return packageId < 0x7F && packageId > 0x59;
    }
}
