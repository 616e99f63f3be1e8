/*
 * Helpers for storage volumes, files and disk sizes. getStoragePathsWithSpace asks the
 * StorageManager for volume paths by reflection and keeps only those whose total size from
 * getDiskSpace is at least 128 MiB. createFile runs under a private lock, so concurrent calls to
 * it run one at a time; the other methods hold no shared state.
 */
package com.lb.library;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    private static final Object lock = new Object();

    public static List<String> getStoragePathsWithSpace(Context context) {
        List<String> paths = new ArrayList<String>();

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] pathsFromSource = null;
        try {
            // getVolumePaths is looked up by reflection; any failure leaves pathsFromSource null,
            // and an empty list is returned.
            Method method = sm.getClass().getMethod("getVolumePaths");
            pathsFromSource = (String[]) method.invoke(sm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pathsFromSource == null) {
            return paths;
        }

        for (String path : pathsFromSource) {
            // getDiskSpace reports zero sizes when StatFs fails, so such a path falls below the
            // 134,217,728-byte threshold and is dropped.
            DiskSpace diskSpace = getDiskSpace(path);
            // 过滤小于128M的存储
            if (diskSpace.totalSize >= 1024 * 1024 * 128) {
                paths.add(path);
            }
        }

        return paths;
    }

    /**
     * Depth-first: children are removed before their directory, since a directory must be empty to
     * be deleted; null, missing or unwritable entries are skipped along with their contents.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.exists() && file.canWrite()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File sub : files) {
                        deleteRecursively(sub);
                    }
                }
            }
            file.delete();
        }
    }

    public static void createFile(String destFile, boolean isReplace) {
        synchronized (lock) {
            File file = new File(destFile);
            // A trailing separator marks the target as a directory, so "/a/b/" makes a folder b
            // and "/a/b" makes a file b.
            boolean isDir = destFile.endsWith(File.separator);
            if (file.exists()) {
                if (isReplace == false) {
                    return;
                }
                file.delete();
            }
            // Missing parents are created first so that mkdir or createNewFile can succeed.
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                if (isDir) {
                    file.mkdir();
                } else {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static DiskSpace getDiskSpace(String filePath) {
        long total = 0;
        long available = 0;
        DiskSpace diskSpace = new DiskSpace();
        try {
            StatFs stat = new StatFs(filePath);
            // Each size is the block size times a block count, e.g. 4096-byte blocks with 1000
            // available give 4,096,000 bytes; on any exception all three fields stay 0.
            long blockSize = stat.getBlockSize();
            available = blockSize * stat.getAvailableBlocks();
            total = blockSize * stat.getBlockCount();
            diskSpace.availableSize = available;
            diskSpace.totalSize = total;
            diskSpace.usedSize = total - available;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diskSpace;
    }

    /**
     * 获取后缀名
     */
    public static String getFileExtension(String path, boolean containDot) {
        String ext = "";
        if (!TextUtils.isEmpty(path)) {
            if (path.contains(".")) {
                // The last dot must be neither the first nor the final character: "song.mp3" gives
                // "mp3" or ".mp3", while ".nomedia" and "song." give an empty string.
                int pointIndex = path.lastIndexOf('.');
                if (pointIndex > 0 && pointIndex < path.length() - 1) {
                    ext = path.substring(containDot ? pointIndex : pointIndex + 1);
                }
            }
        }
        return ext;
    }

    public static class DiskSpace {
        public long totalSize;
        public long usedSize;
        public long availableSize;
    }

}
