/*
 * Hands out per-user directories under the app's internal files directory and creates them on
 * demand. A single lazily created instance keeps the files directory of the first Context passed
 * in. getPrivateDir turns a user id into a "user_<id>" folder, and ensureDir appends the type's
 * folder name and makes any missing parents.
 */
package com.solvilix.watch.fs;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class FileSystem {

    /**
     * Set once under the class lock in getInstance; the Context passed in later calls is ignored.
     */
    private static FileSystem instance = null;

    public enum DirType {
        AUDIO("audio"),
        VIDEO("video"),
        IMAGE("image"),
        CACHE("cache"),
        DATA("data"),
        OTHER("other");

        public final String dirName;

        DirType(String dirName) {
            this.dirName = dirName;
        }
    }

    private File rootDir;

    private FileSystem(File rootDir) {
        this.rootDir = rootDir;
    }

    public synchronized static FileSystem getInstance(Context context) {
        if (instance == null) {
            instance = new FileSystem(context.getFilesDir());
        }
        return instance;
    }

    private File ensureDir(String targetDirParent, DirType type) {
        // For userId "42" and AUDIO this is <filesDir>/solvilix/watch/user_42/audio.
        String dirPath = String.format(
                "%s/solvilix/watch/%s/%s",
                rootDir.getAbsolutePath(), targetDirParent, type.dirName);
        File targetDir = new File(dirPath);
        // An existing path is returned as is; when mkdirs fails, the call throws instead of
        // returning.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            // create failed
            throw new RuntimeException(String.format("create \"%s\" failed", dirPath));
        }
        return targetDir;
    }

    public File getPrivateDir(String userId, DirType type) {
        // Null and "" both count as empty here.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("empty user id, get private directory failed");
        }
        String dirParent = "user_" + userId;
        return ensureDir(dirParent, type);
    }
}
