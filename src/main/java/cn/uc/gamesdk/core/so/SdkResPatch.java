/*
 * Applies a binary diff to an old file through a native method to produce a new file, and reports
 * success as a boolean. The native library is loaded once, when the class initializes, from the
 * directory that SharedObjectCtrl.releaseSo fills. That release therefore has to happen before
 * this class is first used.
 */
package cn.uc.gamesdk.core.so;

import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;

/**
 * 差分包：将bsdiff的c代码封装为jni
 */
public class SdkResPatch {
    private static final String TAG = "SdkResPatch";

    static {
        System.load(SharedObjectCtrl.getSoPath("libsdk_bspatch.so"));
    }

    /**
     * @param oldFilePath 旧文件路径
     * @param newFilePath 新文件路径
     * @param patchFilePath 差分文件路径
     * @return boolean 成功/失败
     */
    public static boolean applyPatch(String oldFilePath, String newFilePath, String patchFilePath) {

        int Match = 0;

        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);
        File patchFile = new File(patchFilePath);

        if (!oldFile.exists() || !patchFile.exists()) {
            return false;
        }

        // An existing output file is removed before the native call runs.
        if (newFile.exists()) {
            newFile.delete();
        }

        try {
            Match = bspatchNative(oldFilePath, newFilePath, patchFilePath);
        } catch (Exception e) {
            Logger.report(TAG,"patch","large log","patch失败",e,2,"core_4.0.6");
        }

        // Only a native result of 1 counts as success. A thrown exception leaves Match at 0, so
        // the result is false.
        return Match == 1 ? true : false;

    }

    /**
     * bspatchNative jni方法
     *
     * @param oldFilePath
     * @param newFilePath
     * @param patchFilePath
     * @return int: 1 patch成功 0 patch失败
     */
    private static native int bspatchNative(String oldFilePath, String newFilePath, String patchFilePath);
}
