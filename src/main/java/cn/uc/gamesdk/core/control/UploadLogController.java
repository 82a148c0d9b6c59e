/*
 * Uploads the SDK's own error and stat log files on a background thread. startLogUpload runs only
 * when logUploadFlags has an enabled bit and no run is in progress. It then processes the primary
 * and secondary directories for each enabled type. collectUploadFiles picks the files to send,
 * leaving out the type's current file. Files over 512,000 bytes are reported and deleted instead
 * of sent, and picking stops once the running total reaches the size limit. genUploadingContent
 * keeps only well-formed backtick-separated lines, drops filtered stat lines and encodes the
 * batch. A successful upload deletes the sent files, so failed batches stay on disk for the next
 * run.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.LogFiles;
import cn.uc.gamesdk.lib.log.LogLocation;
import cn.uc.gamesdk.lib.log.LogType;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.ContentEncoder;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.device.DeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * sdk自身上传sdk本地日志
 *
 */
public class UploadLogController {

    private static final String TAG = "UploadLogCtrl";

    /**
     * 日志大小配置
     */
    private static int logSizeLimitMb = 10;
    /**
     * 日志上传开关
     */
    private static int logUploadFlags = 0;

    /**
     * 线程唯一标示
     */
    private static Thread uploadThread = null;

    /**
     * 上传线程正在运行
     */
    private static boolean uploadRunning = false;

    public static int getLogSizeLimitMb() {
        return logSizeLimitMb;
    }

    /**
     * 此方法耗时，需注意使用范围
     *
     * @param file
     * @return
     */
    private static long countLines(File file) {
        // Starts at -1, so a file with N lines yields N-1, and an empty or unreadable file yields
        // -1.
        long count = -1;

        BufferedReader reader = null;
        try {
            FileInputStream input = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(input));
            String line = reader.readLine();

            while (line != null) {
                count++;
                line = reader.readLine();
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            IoUtil.closeQuietly(reader);
        }

        return count;
    }

    /**
     * Only ERROR, STAT, WARNING and DEBUG get their own label; any other type uses the "unknown
     * log" text.
     */
    private static String getLogTypeName(LogType type) {
        String typeName = null;
        switch (type) {
            case ERROR:
                typeName = "错误日志";
                break;
            case STAT:
                typeName = "统计日志";
                break;
            case WARNING:
                typeName = "警告日志";
                break;
            case DEBUG:
                typeName = "调试日志";
                break;
            default:
                typeName = "未知日志";
                break;

        }
        return typeName;
    }

    /**
     * 生成日志内容
     *
     * @param content
     * @return
     */
    private static String buildTooLargeReport(String content) {
        // A null token becomes "", so the report does not contain the text "null".
        String token = DeviceUtil.getToken(GlobalVars.context);
        if (token == null) {
            token = "";
        }

        String errContent = "large log";
        // Seven backtick-separated fields: tag, event name, ucid, the fixed value 2, "large log",
        // token and the caller's message.
        String uploadContent = String.format("%s`%s`%d`%d`%s`%s`%s", TAG, "submitFileTooLargeErr", GlobalVars.ucid, 2, errContent, token, content);
        return ContentEncoder.encode(uploadContent);
    }

    private static String genUploadingContent(ArrayList<File> files, LogType type) {
        // An empty list yields "", which uploadLogsInDir treats as nothing to send.
        if (files.size() == 0) {
            return "";
        } else {

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(file), 1024);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Only lines with 6 to 9 backtick fields are kept. "a`b`c`d`e`f" has 6
                        // fields and is kept. Because split drops trailing empty strings,
                        // "a`b`c`d`e`" counts as 5 fields and is dropped.
                        if (line.split("`").length == 8 || line.split("`").length == 6
                                || line.split("`").length == 7 || line.split("`").length == 9) {

                            // 检查是否是不上传的日志
                            if (type == LogType.STAT && isUnUploadBiz(line)) {
                                continue;
                            }

                            // Every "cost-" substring is removed, and lines are joined with CRLF.
                            buffer.append(line.replace("cost-", "") + "\r\n");
                        }
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    // A file that fails to read is reported and skipped; lines already read from
                    // it stay in the buffer.
                    Logger.reportError(TAG, "genUploadingContent", "io", "读取日志文件内容出错", e, 3, "core_4.0.6");
                }
            }

            // The whole batch is encoded once as a single upload payload.
            return ContentEncoder.encode(buffer.toString());
        }
    }

    private static ArrayList<File> collectUploadFiles(File[] list, LogType type) {
        long count = 0l;
        // With the default limit of 10 this is 10240, compared against summed file lengths in
        // bytes.
        long countLimit = logSizeLimitMb * 1024;
        ArrayList<File> uploadFiles = new ArrayList<File>();

        // The file with the type's current name is never uploaded or deleted here.
        String recentFileName = LogFiles.getCurrentFileName(type);
        for (int i = 0; i < list.length; i++) {
            File log = list[i];

            if (log.isFile() && !recentFileName.equals(log.getName())) {

                // Files over 512,000 bytes are not uploaded and do not count toward the total;
                // they are deleted when handleOversizedLog returns true.
                if (log.length() > 512 * 1000) {
                    long fileLines = countLines(log);
                    if (handleOversizedLog(type, log.length(), fileLines)) {
                        log.delete();
                    }
                } else {
                    uploadFiles.add(log);
                    count = count + log.length();
                }
            }

            // The check runs after each file, so a batch can pass the limit by one file: with
            // limit 10240, files of 8000 and 6000 bytes are both taken (14000) before the loop
            // stops.
            if (count >= countLimit) {
                break;
            }
        }

        return uploadFiles;
    }

    public static void setLogSizeLimitMb(int logSizeLimitMb) {
        UploadLogController.logSizeLimitMb = logSizeLimitMb;
    }

    private static void deleteUploadedLogFile(ArrayList<File> files) {
        if (files.size() != 0) {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                Logger.debug(TAG, "deleteUploadedLogFile", "delete log file:" + file.getName());
                file.delete();
            }
        }
    }

    /**
     * Returns true unless an exception is thrown, so an oversized file is deleted even when its
     * report could only be written to the debug log.
     */
    private static boolean handleOversizedLog(LogType type, long logSize, long fileLines) {
        boolean result = true;
        try {
            String errContent = genLogTooLargeErrContent(type, logSize, fileLines);
            String submitFileTooLargErrContent = buildTooLargeReport(errContent);
            //上报尺寸过大日志信息
            if (submitFileTooLargErrContent != null && submitFileTooLargErrContent.length() > 0) {
                Logger.debug(TAG, "genLogTooLargeErrContent", "upload log " + type.ordinal()
                        + " content:" + submitFileTooLargErrContent);
                // The report is sent at level 1, the same level used for error logs.
                if (!Logger.upload(submitFileTooLargErrContent, 1).isSuccess()) {
                    //网络异常，只能输出到日志
                    Logger.debug(TAG, "submitFileTooLargeErr", errContent);
                }
            } else {
                //网络异常，只能输出到日志
                Logger.debug(TAG, "submitFileTooLargeErr", errContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    private static String genLogTooLargeErrContent(LogType type, long logSize, long fileLines) {
        return String.format("%s内容过长，文件长度为：%d,共涉及错误及崩溃总数 : %d ", getLogTypeName(type), logSize,
                fileLines);
    }

    public static void setLogUploadFlags(int logUploadFlags) {
        UploadLogController.logUploadFlags = logUploadFlags;
    }

    private static void uploadLogsInDir(LogLocation logType, LogType type) {
        // Upload level: 1 for ERROR, 2 for STAT, 0 for any other type.
        int level = 0;
        switch (type) {
            case ERROR:
                level = 1;
                break;
            case STAT:
                level = 2;
                break;
            default:
                break;
        }

        String dir = LogFiles.getDirPath(type, logType);
        if (dir != null) {
            File logDir = new File(dir);
            // Directories that are not writable are skipped entirely.
            if (logDir != null && logDir.canWrite()) {
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                ArrayList<File> uploadFiles = collectUploadFiles(logDir.listFiles(), type);
                String uploadContent = genUploadingContent(uploadFiles, type);
                // Files are deleted only after a successful upload, so a failed batch is retried
                // on the next run; when the content is empty, the collected files are deleted
                // without sending.
                if (uploadContent != null && uploadContent.length() > 0) {
                    ApiResponse response = Logger.upload(uploadContent, level);
                    if (response.isSuccess()) {
                        deleteUploadedLogFile(uploadFiles);
                    }
                } else {
                    deleteUploadedLogFile(uploadFiles);
                }
            }
        }
    }

    /**
     * 错误日志上报开关查询
     *
     * @return true-开启，false-不开启
     */
    public static boolean isLogUploadEnabled() {
        // Bit value 1 enables error logs and bit value 2 enables stat logs; flags 3 enables both,
        // and 0 makes startLogUpload do nothing.
        return (logUploadFlags & 1) != 0;
    }

    /**
     * 不上报开关
     * @param line
     * @return
     */
    private static boolean isUnUploadBiz(String line) {
        // The second field loses its first five characters and the rest is prefix-matched against
        // GlobalVars.unUploadBizs, e.g. "xxxxxpay" is tested as "pay".
        String[] count = line.split("`");

        // Lines with fewer than three fields, and second fields shorter than five characters, are
        // never filtered out.
        if (count.length > 2) {

            String bizName = count[1];
            if (bizName.length() >= 5) {
                bizName = bizName.substring(5, bizName.length());
            } else {
                return false;
            }

            for (Object filterName : GlobalVars.unUploadBizs) {
                // An empty remainder, such as from a five-character field, matches no filter.
                if (bizName.length() > 0 && bizName.startsWith((String) filterName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 统计日志上报开关查询
     *
     * @return true-开启，false-不开启
     */
    public static boolean isStatUploadEnabled() {
        return (logUploadFlags & 2) != 0;
    }

    public static void startLogUpload() {
        // uploadRunning keeps a second run from starting while one is active; the worker clears it
        // when it finishes.
        if (!uploadRunning && (logUploadFlags > 0)) {
            uploadRunning = true;
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        if (isLogUploadEnabled()) {
                            // Order is primary then secondary for error logs, followed by the same
                            // pair for stat logs.
                            uploadLogsInDir(LogLocation.PRIMARY, LogType.ERROR);
                            uploadLogsInDir(LogLocation.SECONDARY, LogType.ERROR);
                        }

                        if (isStatUploadEnabled()) {
                            uploadLogsInDir(LogLocation.PRIMARY, LogType.STAT);
                            uploadLogsInDir(LogLocation.SECONDARY, LogType.STAT);
                        }

                        uploadRunning = false;
                    }
                }
            });
            uploadThread.start();
        }
    }
}
