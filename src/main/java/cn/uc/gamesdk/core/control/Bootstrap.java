/*
 * Runs the SDK's initialization flow. start() checks free memory and storage, allows only one run
 * at a time, queues the system config request, then hands off to a worker thread. That thread
 * resets resources if needed, loads jars, spawns a second thread for environment and database
 * setup, replays queued messages and calls checkResource. checkResource runs the batched server
 * requests, resolves the channel id and resFlag, and either reuses installed resources or installs
 * them through initChannelData before checking for a game update. The database thread sets
 * initResReady and the server flow sets initFlowDone; tryFinishInit finishes only once both are
 * true, and then calls onInitComplete through the launcher.
 */
package cn.uc.gamesdk.core.control;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import cn.uc.gamesdk.core.res.ApkFileUtil;
import cn.uc.gamesdk.core.res.ApkLoader;
import cn.uc.gamesdk.core.res.ResApkUpdateMgr;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.callback.LoginUiConfig;
import cn.uc.gamesdk.core.control2.RetinaCtrl;
import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.so.SharedObjectCtrl;
import cn.uc.gamesdk.core.display.DisplayManager;
import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.core.update.ResourceUpdater;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.advert.AdvertiseManager;
import cn.uc.gamesdk.core.view.launcher.LauncherManager;
import cn.uc.gamesdk.core.view.update.AppDownloader;
import cn.uc.gamesdk.core.view.update.UpdateManager;
import cn.uc.gamesdk.core.view.update.UpdatePackage;
import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.consts.UCOrientation;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.ResProjectDao;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.res.model.ResProject;
import cn.uc.gamesdk.lib.net.ApiCallback;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.RequestManager;
import cn.uc.gamesdk.lib.net.params.ChannelParams;
import cn.uc.gamesdk.lib.net.params.GameCheckParams;
import cn.uc.gamesdk.lib.net.params.RequestParams;
import cn.uc.gamesdk.lib.net.tenrai.TenraiHelper;
import cn.uc.gamesdk.lib.net.tenrai.TenraiLogSwitch;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.store.ChannelCache;
import cn.uc.gamesdk.lib.state.SessionCache;
import cn.uc.gamesdk.lib.util.EnvInitializer;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.PathHelper;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.net.ConnectivityHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

/**
 * 初始化流程的启动器类
 */
public class Bootstrap {
    private static final String LOG_TAG = Bootstrap.class.getSimpleName();

    private static final String EMPTY_TEXT = "";
    private static final String JARS_DIR_NAME = "jars";
    private static final String ODEX_DIR_NAME = "odex";

    /**
     * Guards initRunning. start() sets that flag under this lock and tryFinishInit clears it, so a
     * second start() made while a run is in flight returns early.
     */
    private static final Object initLock = new Object();
    private static boolean initRunning = false;
    /**
     * The start time is taken in start() and the end time in tryFinishInit; the difference is only
     * logged.
     */
    private static long startTimeMillis, endTimeMillis;
    /**
     * Counts failed initChannelData callbacks. It is reset to 0 only on success and not in
     * start(), so it carries across runs and changes how the failure text is shown.
     */
    private static int retryCount = 0;
    /**
     * Set only after initChannelData has unzipped fresh resources, and reset in start(). When
     * true, tryFinishInit exits the app instead of completing normally.
     */
    private static boolean resourceUpdated = false;
    /**
     * initResReady (set by the database thread) and initFlowDone (set by the server flow) are the
     * two halves that tryFinishInit waits on. start() clears both before a new run.
     */
    private static boolean initResReady = false;
    private static boolean initFlowDone = false;

    /**
     * Public and filled from outside this class. checkInstalledApps reads it after init and skips
     * it when it is null or empty.
     */
    public static List<String> installAppList = null;
    /**
     * Built once at class load, so GlobalVars.context must already be set when Bootstrap is first
     * used. Because EMPTY_TEXT sits between two separators, a parent of "/data/data/pkg" gives
     * "/data/data/pkg//jars/odex".
     */
    private static final String jarsOdexDir = GlobalVars.context.getFilesDir()
            .getParent()
            + File.separator
            + EMPTY_TEXT
            + File.separator + JARS_DIR_NAME + File.separator + ODEX_DIR_NAME;

    /**
     * Called only from the launcher's stopLaunch callback. It reports code 0 or -100 depending on
     * GlobalVars.initSucceeded, then starts the background tasks below whether or not init
     * succeeded.
     */
    private static void onInitComplete() {
        if (GlobalVars.initSucceeded) {
            StatsReporter.addEvent("LW_INIT_SUCC");
            CallbackListenerSets.callbackInit(0, EMPTY_TEXT);
        } else {
            StatsReporter.addEvent("LW_INIT_FAIL");
            CallbackListenerSets.callbackInit(-100, EMPTY_TEXT);
        }
        Logger.debug(LOG_TAG, "init", EMPTY_TEXT);

        // 启动九游客户端后台服务，检查九游安装包
        startNineGameService();
        checkNineGameInstall();

        // 异步解压本地存储目录的资源更新包
        ResourceUpdater.unzipResourceAsync(null);
        // 检查资源包更新
        ResApkUpdateMgr.getInstance().startAsyncCheck();
        // 检查横竖屏配置更新
        DisplayModeMgr.getInstance().asyncUpdate();
        DisplayManager.getInstance().showDelayed(101);

        // 统计下发的应用列表的安装情况
        checkInstalledApps();
    }

    /**
     * The download starts only when all of these hold: the switch equals 1, the package is not
     * installed, the network type upper-cased is "WIFI", the URL is not empty, and no APK for that
     * URL is cached yet.
     */
    private static void checkNineGameInstall() {
        //九游配置开启并且该设备没有安装
        if (AppState.getNineGameSwitch() == 1 && !HtmlUtils.isAppInstalled("cn.ninegame.gamemanager")) {

            //仅在WiFi连接的时候下载，不占用用户的流量
            if ("WIFI".equals(ConnectivityHelper.getNetworkType(GlobalVars.context).
                    toUpperCase())) {
                String ninegameUrl = AdvertiseManager.getGameCenterUrl();
                if (StringUtils.isNotEmpty(ninegameUrl)) {
                    //判断下是否已经下载的文件
                    String cacheApkPath = AppDownloader.findCachedApk(ninegameUrl);
                    //如果不存在就进行下载
                    if (StringUtils.isEmpty(cacheApkPath)) {
                        // The standard Android APK MIME type is passed so the downloaded file is
                        // handled as a package.
                        AppDownloader appDownloader = new AppDownloader(null);
                        appDownloader.downloadByHttp(ninegameUrl, EMPTY_TEXT, "application/vnd.android.package-" +
                                "archive");
                    } else {
                        Logger.debug(LOG_TAG, "check9GameInstallation", "已经存在九游游戏中心安装包，不重新下载");
                    }
                }
            }
        }
    }

    /**
     * 统计下发的应用列表中各应用是否已安装
     */
    private static void checkInstalledApps() {
        // Each non-empty package name becomes a stats key with the name embedded. For example,
        // "com.example.app" gives "st_data_com.example.app_installed" or
        // "st_data_com.example.app_uninstall". Empty entries are only logged.
        if (installAppList != null && installAppList.size() > 0) {
            for (int i = 0; i < installAppList.size(); i++) {
                String packName = installAppList.get(i);
                if (StringUtils.isNotEmpty(packName)) {
                    if (HtmlUtils.isAppInstalled(packName)) {
                        StatsReporter.addData(String.format("st_data_%s_installed", packName));
                    } else {
                        StatsReporter.addData(String.format("st_data_%s_uninstall", packName));
                    }
                } else {
                    Logger.debug(LOG_TAG, "checkAppInstallList", "下发了appList，但是值为空");
                }
            }
        }
    }

    /**
     * Entry point of initialization. Each early return reports -100 through CallbackListenerSets
     * without touching the running flag, so a later call can try again.
     */
    public static void start() {
        Logger.debug(LOG_TAG, "init", "" + ToastUtil.getMemoryInfo() + "");

        startTimeMillis = System.currentTimeMillis();

        LauncherManager launcher = LauncherManager.peekInstance();

        // 内存检测
        if (!ToastUtil.hasEnoughMemory(2)) {
            if (launcher != null) {
                launcher.setTipText("手机内存不足，初始化失败");
                launcher.stopLaunch(700, null);
            }

            CallbackListenerSets.callbackInit(-100, "手机内存不足，初始化失败");
            return;
        }

        // 检测SDCard空间是否足够
        File sdCard = Environment.getExternalStorageDirectory();
        // The free-space check applies only when external storage is mounted and writable. If the
        // card is absent or read-only, init continues.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && sdCard.canWrite()
                && !ToastUtil.hasEnoughSdCard(1)) {
            StatsReporter.addEvent("LW_INIT_FAIL_SDCARD");

            if (launcher != null) {
                launcher.setTipText(EMPTY_TEXT);
                launcher.stopLaunch(700, null);
            }

            CallbackListenerSets.callbackInit(-100, EMPTY_TEXT);
            return;
        }

        // While an earlier init callback is still running, no new run starts. tryFinishInit
        // completes only if both flags are already set. Otherwise both flags are cleared and the
        // statistics id is reset to -1 for the new run.
        if (RexController.initCallback.isRunning()) {
            if (GlobalVars.devMode) {
                ToastUtil.showToast("开发提示：初始化正在执行中。如需改变联调模式、横竖屏、初始化参数等选项，请在初始化完成后进行，并再次执行初始化");
            }
            tryFinishInit();
            return;
        } else {
            initResReady = false;
            initFlowDone = false;
            // 初始化统计ID
            AppState.setStatisticsId(-1L);
        }

        ApiResponse.setGlobalCallback((ApiCallback) null);

        // The check and the set happen under one lock, so only one caller moves past this point
        // until tryFinishInit clears the flag.
        synchronized (initLock) {
            if (initRunning) {
                return;
            } else {
                initRunning = true;
            }
        }

        // 读取本地的系统配置
        SystemConfigCtrl.readSystemConfigFromLocal();

        // The request manager is reset so that only this run's requests are batched. system.config
        // is queued here, and requestServerConfigs adds to the same batch and executes it.
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.reset();
        RequestParams requestParams = new RequestParams();
        requestParams.setDebugMode(GlobalVars.debugMode);
        requestManager.addRequest("system.config", requestParams);

        resourceUpdated = false;

        //  在非UI线程中处理资源解压操作，防止阻塞UI
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // isOrientationChanged also saves the current orientation, so it must run once per
                // start.
                boolean changed = isOrientationChanged();
                boolean needForceReset = 1 == AppState.getForceResetFlag();

                if (needForceReset) {
                    Logger.debug(LOG_TAG, "init", EMPTY_TEXT);
                }

                if (changed) {
                    Logger.debug(LOG_TAG, "init", "屏幕方向发生改变，重置资源");
                    needForceReset = true;
                }

                // A force-reset flag of 1 and an orientation change both lead to the same clearing
                // of Rex data.
                if (needForceReset) {
                    RexController.clearRexData(false);
                }

                VerifyCodeController.checkVerifyCode();

                SharedObjectCtrl.releaseSo();

                // 加载外部jar包
                initCoreServices();

                // 在独立线程中初始化资源
                initResources();

                // 处理初始化完成前暂存的消息
                dispatchQueuedEvents();

                // 检查资源更新
                checkResource();
            }
        });
        thread.start();
    }

    /**
     * Resolves the channel id and resFlag, then makes sure resources are installed, reporting
     * through the callback. It sends -12 when the server code is -3, -2 for other failures, and 0
     * with a boolean on success. A resFlag already stored skips the server call entirely.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void initChannelData(final ApiResponse response, final String orignalCId, final UniversalCallback<Boolean> callback) {
        GlobalVars.packChannelId = orignalCId;
        String resFlag = AppState.getResFlag();
        GlobalVars.resFlag = resFlag;

        String newChannelId = orignalCId;
        if (StringUtils.isEmpty(resFlag)) {
            ApiResponse resp = response;
            // A null response means checkResource had no usable batched result, so the channel is
            // requested here synchronously.
            if (resp == null) {
                resp = requestChannelId();
            }
            if (resp.isSuccess()) {
                JSONObject json = resp.getData();
                newChannelId = json.optString("channelId");
                resFlag = json.optString("resFlag");
                AppState.setResFlag(resFlag);
                AppState.setChannelId(newChannelId);
                ChannelCache.setChannelId(newChannelId);
            } else {
                // Any failure other than -3 leaves resFlag empty, which the check below turns into
                // callback code -2.
                if (resp.getCode() == -3) {
                    callback.callback(-12, false);
                    return;
                }
            }
        }

        if (StringUtils.isNotEmpty(resFlag)
                && StringUtils.isNotEmpty(newChannelId)) {
            Logger.debug(LOG_TAG, "initChannelData", String.format("assets' channelId=%s,server's channelId=%s", orignalCId, newChannelId));
            Logger.debug(LOG_TAG, "initChannelData", String.format("server's resFlag=%s", resFlag));
        } else {
            callback.callback(-2, false);
            return;
        }

        // 对于assets目录下的资源需要复制并解压到sdCard目录
        boolean result = false;
        // When the configuration already knows a project named resFlag, only the assets are
        // copied. Code 0 is sent even if initUiEntryConf returns false, since result carries that
        // value.
        if (newChannelId != null && resFlag != null && RexConfCtrl.getProjectByName(resFlag) != null) {
            // 保存获取的渠道号和resFlag
            GlobalVars.packChannelId = newChannelId;
            GlobalVars.resFlag = resFlag;
            RexController.copyAssets(RexController.isRexEnabled());
            // 获取配置的游戏入口信息
            result = RexConfCtrl.initUiEntryConf();

            callback.callback(0, result);
        } else {
            LauncherManager launcher = LauncherManager.peekInstance();
            if (launcher != null) {
                launcher.setTipText(EMPTY_TEXT);
            }

            // Otherwise old Rex data is cleared and the resource package for resFlag is
            // downloaded. The jars are then copied from assets and the package is unzipped into
            // the project directory.
            RexController.clearRexData(false);
            boolean copyResult = ResourceUpdater.checkAndDownloadUpdate(
                    ResourceUpdater.findResourcePackage(resFlag), resFlag, false);
            if (copyResult) {
                Logger.debug(LOG_TAG, "initChannelData", "请求资源更新成功");
                // The version defaults to the current time in milliseconds, such as
                // "1700000000000". It is replaced by the project name when the configuration now
                // knows resFlag.
                String projectVersion = String.valueOf(System.currentTimeMillis());

                ResProject project = RexConfCtrl.getProjectByName(resFlag);
                if (project != null) {
                    projectVersion = project.getName();
                }

                String saveDir = RexConfCtrl.getRexProjFilePath(projectVersion, false);
                Logger.debug(LOG_TAG, "initChannelData", "" + saveDir);
                copyResult = HtmlUtils
                        .copyAssetsDir("common" + File.separator + "jars", saveDir,
                                RexConfCtrl.getListXmlRelPath(), null);

                Logger.debug(LOG_TAG, "initChannelData", "" + copyResult);

                // 解压资源到sdCard
                copyResult = ResourceUpdater.unzipResource(ResourceUpdater.getValidRecord(), saveDir);

                if (copyResult) {
                    Logger.debug(LOG_TAG, "initChannelData", "");
                    result = true;
                    ResProjectDao resourceDao = AccountCache.getResProjectDao();

                    ResProject project2 = new ResProject();
                    project2.setName(projectVersion);
                    project2.setCurrent(false);
                    project2.setLocal(true);
                    project2.setUpdateMode(1);
                    // 记录游戏资源解压后的大小
                    project2.setSize(FileUtils.getDirSize(saveDir));
                    // insert returns -1 on failure, and in that case the project version is not
                    // saved to AppState.
                    long projectId = resourceDao.insert(project2);

                    long projDiskSize = FileUtils.getDiskSize(
                            RexConfCtrl.getRexProjFilePath(
                                    project2.getName(), false));
                    Logger.debug(LOG_TAG, "doAssetsUICopy", "检查初始化－执行初始化后的资源项目文件大小＝" + projDiskSize);
                    AppState.setProjectDiskSize(projDiskSize);

                    // 存储配置信息
                    if (projectId != -1) {
                        String projVs = project2.getName();
                        AppState.setProjectVersion(projVs);
                    }

                    RexConfCtrl.initUiEntryConf();

                    // This is set before the callback so the exit path in tryFinishInit is taken
                    // once the flow finishes.
                    resourceUpdated = true;
                    callback.callback(0, result);
                } else {
                    callback.callback(-2, result);
                }

                // 删除目录下的jar包
                ApkFileUtil.deleteFilesWithExt(saveDir, ".jar");
                // 清空jars/odex目录下的所有缓存的文件
                FileUtils.deleteDir(jarsOdexDir);
            } else {
                callback.callback(-2, result);
            }
        }
    }

    /**
     * 从服务器获取渠道号
     *
     * @return
     */
    public static ApiResponse requestChannelId() {
        // Builds a synchronous channel check from the device identifiers. Codes 99 and 10 are
        // turned into error -5 with a message to retry; every other result is returned unchanged.
        String imei = NetworkUtil.getImei(GlobalVars.context);
        String imsi = NetworkUtil.getImsi(GlobalVars.context);
        String mao = NetworkUtil.getMac(GlobalVars.context);
        String androidId = NetworkUtil.getAndroidId(GlobalVars.context);

        // 取渠道号所需的参数
        ChannelParams requestParams = new ChannelParams();
        requestParams.setImei(imei);
        requestParams.setImsi(imsi);
        requestParams.setMac(mao);
        requestParams.setAndroidId(androidId);

        Logger.debug(LOG_TAG, "getChannelId", String.format(
                "", imei,
                imsi, mao, androidId));

        ApiResponse result = ApiClient
                .request("system.channel.check", requestParams,
                        "core_4.0.6");
        Logger.debug(LOG_TAG, "getChannelId",
                "" + imei + "" + result.getCode());
        if (result.getCode() == 99
                || result.getCode() == 10) {
            return ApiResponse.fromError(
                    -5,
                    "网络没有响应，请稍后再试");
        }
        return result;
    }

    /**
     * 判断两次初始化的屏幕方向是否发生改变
     *
     * @return
     */
    private static boolean isOrientationChanged() {
        // Returns true only when an orientation was saved before and differs from the new one. The
        // new value is always stored, so a second call in the same run returns false.
        boolean result = false;
        String newOriens = EMPTY_TEXT;

        if (UCOrientation.LANDSCAPE.ordinal() == LoginUiConfig.orientation.ordinal()) {
            newOriens = EMPTY_TEXT;

        }

        String oldOriens = AppState.getOrientation();

        if (AppState.isOrientationSaved() && !newOriens.equals(oldOriens)) {
            result = true;
        }

        // 将当前的方向存入配置信息
        AppState.setOrientation(newOriens);

        return result;
    }

    /**
     * 启动九游客户端后台服务
     */
    private static void startNineGameService() {
        // Sends an explicit intent, with a custom action, to a fixed service in another package.
        // Any exception is logged and dropped, so init never fails here.
        Logger.debug(LOG_TAG, "startNineGameClientBackgroundService", "启动九游客户端后台服务");

        try {
            // 显式启动九游客户端后台服务
            ComponentName componentName = new ComponentName("cn.ninegame.gamemanager",
                    "cn.ninegame.gamemanager.system.service.NotificationsPushService");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction("cn.ninegame.gamemanager.pullup");
            GlobalVars.context.startService(intent);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "startNineGameClientBackgroundService", "启动九游客户端后台服务失败，出错信息：" + e.getMessage());
        }
    }

    /**
     * 检查并加载外部jar包
     */
    private static void initCoreServices() {
        // 加载外部jar包
        ApkLoader.getInstance().releaseApks();
        ApkLoader.getInstance().initialize();
    }

    /**
     * 在线程中初始化资源
     */
    private static void initResources() {
        // Runs environment, database and encryption-key setup on its own thread. It then sets
        // initResReady and calls tryFinishInit, so whichever half finishes second is the one that
        // completes init.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // 初始化环境信息
                EnvInitializer.init();

                // 数据库初始化
                Logger.debug(LOG_TAG, "initRes", EMPTY_TEXT);
                AccountCache accountCache = AccountCache.getInstance();
                accountCache.initDatabase();

                PathHelper.setEncryptKey(ToastUtil.getEncryptKey());

                Logger.debug(LOG_TAG, "init", "");
                initResReady = true;

                // 完成初始化
                tryFinishInit();
            }
        });

        thread.start();
    }

    /**
     * 初始化过程中暂存于消息队列的消息，在这里继续处理
     */
    private static void dispatchQueuedEvents() {
        // Messages stored during init are handed to DisplayManager in the queue's iteration order.
        // A null or empty queue does nothing.
        Queue<MessageRequest> queue = AccountCache.getMessageDao().queryAll(false);
        MessageRequest queuedRequest;
        if (queue != null && queue.size() > 0) {
            for (Iterator<MessageRequest> it = queue.iterator(); it
                    .hasNext(); ) {
                queuedRequest = it.next();
                DisplayManager.getInstance().display(queuedRequest);
            }
        }
    }

    /**
     * 初始化资源、检查资源更新和强制更新等
     */
    private static void checkResource() {
        Logger.debug(LOG_TAG, "checkResource", "check resource&&channel");

        String resFlag = AppState.getResFlag();
        GlobalVars.resFlag = resFlag;
        final String orignalCId = GlobalVars.packChannelId;

        // 从服务器并行取全局参数和日志开关
        boolean committed = requestServerConfigs();
        if (!committed) {
            GlobalVars.initSucceeded = false;
            initFlowDone = true;
            tryFinishInit();
            return;
        }

        ApiResponse response = null;
        RequestManager requestManager = RequestManager.getInstance();

        // With no stored resFlag, the batched channel response is used first, falling back to a
        // direct request. A -3 code shows a network message; any other failure shows a server
        // message and records a stats event.
        if (StringUtils.isEmpty(resFlag)) {
            response = requestManager.getResponse("system.channel.check", true);
            if (response == null || !response.isSuccess()) {
                response = requestChannelId();
            }
            if (!response.isSuccess()) {
                String result = EMPTY_TEXT;
                if (-3 == response.getCode()) {
                    result = "当前网络不稳定，请检查您的网络设置！";
                } else {
                    result = "服务器无响应，请稍后重试！";
                    StatsReporter.addEventNow("server_no_response", true);
                }
                ToastUtil.showToast(result);
                GlobalVars.initSucceeded = false;
                initFlowDone = true;
                tryFinishInit();
                return;
            }

            JSONObject json = response.getData();
            // 保存从服务器获取到的最新的渠道号和resFlag
            String newChannelId = json.optString("channelId");
            resFlag = json.optString("resFlag");
            GlobalVars.packChannelId = newChannelId;
            GlobalVars.resFlag = resFlag;
            AppState.setChannelId(GlobalVars.packChannelId);
            ChannelCache.setChannelId(GlobalVars.packChannelId);
            AppState.setResFlag(resFlag);
        }
        // Installed resources are reused and checked for updates. If none are installed,
        // initChannelData installs them first, and both paths then lead to checkGameUpdate.
        boolean isRexEnable = RexController.isRexEnabled();
        boolean isRexInited = RexController.checkInitialized(isRexEnable, resFlag);
        final LauncherManager launcher = LauncherManager.peekInstance();
        if (isRexInited) {
            Logger.debug(LOG_TAG, "init", "check resource successfully");
            prepareInitConfig();

            if (launcher != null) {
                launcher.setTipText("检查是否存在更新资源……");
            }

            ResourceUpdater.checkResource();
            // Finishing as success with resourceUpdated set sends tryFinishInit down its exit-app
            // path.
            if (resourceUpdated) {
                GlobalVars.initSucceeded = true;
                initFlowDone = true;
                tryFinishInit();
                return;
            }
            RexConfCtrl.initUiEntryConf();
            checkGameUpdate();
        } else {
            Logger.debug(LOG_TAG, "init", "check resource fails");
            final ApiResponse response2 = response;
            // Only a successful batched response is passed on; null makes initChannelData request
            // the channel itself.
            initChannelData(response2 != null && response2.isSuccess()
                    ? response2
                    : null, orignalCId, new UniversalCallback<Boolean>() {
                public void handleResult(Integer statusCode, Boolean result) {
                    if (result) {
                        // 初始化数据
                        prepareInitConfig();

                        // 检查游戏更新
                        retryCount = 0;
                        checkGameUpdate();
                    } else {
                        String text = "";
                        if (-12 == statusCode) {
                            text = "当前网络不稳定，请检查您的网络设置！";
                        } else {
                            text = "服务器无响应，请稍后重试！";
                            StatsReporter.addEventNow("server_no_response", true);
                        }

                        // The first failure increments the count to 1 and shows a notice dialog. A
                        // second failure, even in a later run, makes it 2 and only sets the tip
                        // text.
                        retryCount++;
                        if (retryCount > 1) {
                            if (launcher != null) {
                                launcher.setTipText(text);
                            }
                        } else {
                            if (launcher != null) {
                                launcher.showNotice("", text);
                            }
                        }

                        // result is always false in this branch, so initSucceeded becomes false.
                        GlobalVars.initSucceeded = result;
                        initFlowDone = true;
                        tryFinishInit();
                    }
                }

                @Override
                public void callback(Integer statusCode, Boolean result) {
                    handleResult(statusCode, result);
                }
            });
        }
    }

    /**
     * When the switch is enabled, the helper is initialized here and the switch request runs on a
     * new thread.
     */
    private static void prepareInitConfig() {
        Logger.debug(LOG_TAG, "PrepareInitConfig", "PrepareInitConfig start");
        if(TenraiLogSwitch.isEnabled()) {
            TenraiHelper.init();
            // 交给子线程去执行，不阻塞UI
            new Thread(new Runnable() {
                public void run() {
                    TenraiLogSwitch.requestSwitch(0, null);
                }
            }).start();
        }
    }

    /**
     * Reads the system.game.check response from the earlier batch. A missing or failed response,
     * or the switch being off, counts as success. Missing JSON fields default to 0 or an empty
     * string.
     */
    private static void checkGameUpdate() {
        boolean appUpdateOn = false;
        appUpdateOn = SwitchConfig.isOn("appUpdateSwitch");
        Logger.debug(LOG_TAG, "gameUpdate", "appUpdateSwitch：" + appUpdateOn);
        if (appUpdateOn) {
            Logger.debug(LOG_TAG, "init", "游戏更新功能可用");
            ApiResponse resultOfCheckUpdate = RequestManager.getInstance().getResponse("system.game.check", true);
            if (resultOfCheckUpdate == null || !resultOfCheckUpdate.isSuccess()) {

                Logger.debug(LOG_TAG, "init", "");

                markInitSucceeded();

                return;
            }
            // cancel dialog
            GlobalVars.globalHandler.post(new Runnable() {
                public void run() {
                    LoadingIndicator.hide();
                }
            });
            JSONObject json = resultOfCheckUpdate.getData();

            boolean needUpdate = json.optInt(
                    "isNeedUpdate", 0) != 0;

            boolean forceUpdate = json.optInt(
                    "isForceUpdate", 0) != 0;

            final String updateUrl = json.optString("updateUrl", EMPTY_TEXT);
            final String notice = json.optString("desc", EMPTY_TEXT);
            String headMD5 = json.optString("headMd5", EMPTY_TEXT);
            String bigFileMD5 = json.optString("",
                    EMPTY_TEXT);
            Long fileSize = json.optLong("bigFileSize", 0L);
            String httpsUpdateUrl = json.optString(
                    "httpsUpdateUrl", EMPTY_TEXT);
            // The update dialog is built on the UI thread. forceUpdate is passed to
            // setGameCenterMode as it stands.
            if (needUpdate) {
                final UpdatePackage pkg = new UpdatePackage(fileSize,
                        headMD5, bigFileMD5, updateUrl, httpsUpdateUrl);

                // 版本更新统计
                StatsReporter.addStat("st_init_update");
                final boolean forceFlag = forceUpdate;

                GlobalVars.globalHandler.post(new Runnable() {
                    public void run() {
                        UpdateManager upManager = new UpdateManager();
                        upManager.setTaskInfo(pkg);
                        upManager.setGameCenterMode(forceFlag);
                        upManager.setDownloadUrl(updateUrl);
                        upManager.setNotice(notice);
                        upManager.setResultCallback(new UniversalCallback<String>() {
                            public void handleResult(Integer statusCode, String result) {
                                // Whatever status the update dialog reports, init is marked
                                // successful, and this runs off the UI thread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        markInitSucceeded();
                                    }

                                }).start();
                            }

                            public void callback(Integer statusCode, String result) {
                                handleResult(statusCode, result);
                            }
                        });
                        upManager.showUpdate();
                    }
                });

            } else {
                markInitSucceeded();
            }
        } else {
            Logger.debug(LOG_TAG, "init", "游戏更新功能禁用, 继续初始化");
            markInitSucceeded();
        }
    }

    /**
     * Records success and the end of the server flow, then lets tryFinishInit check whether the
     * database thread is also done.
     */
    private static void markInitSucceeded() {
        GlobalVars.initSucceeded = true;
        initFlowDone = true;
        tryFinishInit();
    }

    /**
     * Adds to the batch that already holds system.config. The channel check is added only when no
     * resFlag is stored, and the game check only when appUpdateSwitch is on. It then executes the
     * batch and parses the system config.
     */
    private static boolean requestServerConfigs() {
        String resFlag = AppState.getResFlag();

        // 并行多请求，检测渠道包，检测游戏更新，拉取全局参数和日志开关
        RequestManager requestManager = RequestManager.getInstance();
        if (StringUtils.isEmpty(resFlag)) {
            String imei = NetworkUtil.getImei(GlobalVars.context);
            String imsi = NetworkUtil.getImsi(GlobalVars.context);
            String mao = NetworkUtil.getMac(GlobalVars.context);
            String androidId = NetworkUtil.getAndroidId(GlobalVars.context);

            // 取渠道号所需的参数
            ChannelParams requestParams = new ChannelParams();
            requestParams.setImei(imei);
            requestParams.setImsi(imsi);
            requestParams.setMac(mao);
            requestParams.setAndroidId(androidId);

            requestManager.addRequest("system.channel.check",
                    requestParams);
        }

        boolean appUpdateOn = false;
        appUpdateOn = SwitchConfig.isOn("appUpdateSwitch");
        Logger.debug(LOG_TAG, "multiRequest", "appUpdateSwitch:" + appUpdateOn);
        if (appUpdateOn) {
            // The cached identification, type and session id let the game check identify the last
            // session.
            String cachedIdentification = SessionCache
                    .getCachedIdentification(GlobalVars.context);
            int cachedType = SessionCache
                    .getCachedType(GlobalVars.context);
            String cachedSid = SessionCache.getCachedSid(GlobalVars.context);
            GameCheckParams gameCheckParams = new GameCheckParams();
            gameCheckParams.setIdentification(cachedIdentification);
            gameCheckParams.setType(cachedType);
            gameCheckParams.setSid(cachedSid);
            requestManager.addRequest("system.game.check",
                    gameCheckParams);
        }

        if (!requestManager.execute()) {
            return false;
        }

        // 解析全局参数和其它配置项
        return SystemConfigCtrl.requestSystemConfig();
    }

    /**
     * 完成初始化工作，关闭加载界面、提示和抛出初始化成功回调
     */
    private synchronized static void tryFinishInit() {
        if (!initFlowDone) {
            return;
        }

        if (!initResReady) {
            return;
        }

        endTimeMillis = System.currentTimeMillis();
        Logger.debug(LOG_TAG,
                "initFinishCallback",
                String.format("初始化共耗时: %d", (endTimeMillis - startTimeMillis)));
        StatsReporter.addStat("st_init_end");

        // Clearing the running flag here lets a later start() begin a new run.
        synchronized (initLock) {
            initRunning = false;
        }

        final LauncherManager launcher = LauncherManager.peekInstance();
        int stopDelay = 700;

        // After a fresh resource install, the app exits with a 3500 ms tip whether reporting the
        // event succeeds or fails. The launcher is not stopped and onInitComplete is never
        // reached.
        if (resourceUpdated) {
            StatsReporter.addEventWithCallback("resource_force_exit_updated", new Logger.ExitCallback() {
                public void onSuccess() {
                    if (launcher != null) {
                        launcher.setTipText(EMPTY_TEXT);
                    }

                    Logger.debug(LOG_TAG, "initFinishCallback", "");

                    String tip = EMPTY_TEXT;
                    HtmlUtils.exitWithTip(tip, 3500, false, true);
                }

                public void onFailure() {
                    if (launcher != null) {
                        launcher.setTipText(EMPTY_TEXT);
                    }

                    Logger.debug(LOG_TAG, "initFinishCallback", "");

                    String tip = EMPTY_TEXT;
                    HtmlUtils.exitWithTip(tip, 3500, false, true);
                }
            }, true);

            return;
        }

        // On success the launcher closes after 300 ms instead of 700, and RetinaCtrl starts if it
        // is enabled.
        if (GlobalVars.initSucceeded) {
            stopDelay = 300;

            if (launcher != null) {
                launcher.setTipText(EMPTY_TEXT);
            }

            if (RetinaCtrl.enabled) {
                RetinaCtrl rc = RetinaCtrl.getInstance(GlobalVars.context);
                rc.start();
            }
        }

        // onInitComplete, and with it the final init callback, runs only through this launcher
        // callback, so it fires only when a launcher instance exists.
        if (launcher != null) {
            launcher.stopLaunch(stopDelay,
                    new UniversalCallback<Object>() {
                        public void callback(Integer statusCode, Object returnValue) {
                            onInitComplete();
                        }
                    });
        }
    }

}
