/*
 * Builds and serves a table that maps node numbers and client API names to the URL of their entry
 * page, and resolves file reads against whichever UI resource project is current. initUiEntryConf
 * picks the project returned by AccountCache's DAO or falls back to the bundled default project.
 * It sets currentRexProjUrl, currentRexProjDir and currentProjName, then fills resourceUrlMap from
 * the node, clientapi and clientapiForUrl elements that loadProjectList parses from the project
 * list XML. getResourceUrl, openRexProjFile and readWidgetConfig read that shared static state, so
 * they give project-specific results only after initUiEntryConf has run; putOverride entries win
 * over the built table.
 */
package cn.uc.gamesdk.core.config;

import android.util.Log;

import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.common.api.ClientApi;
import cn.uc.gamesdk.lib.data.model.ResInfo;
import cn.uc.gamesdk.lib.res.model.ResProject;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RexConfCtrl {

    private static final String LOG_TAG = "UIRexConfCtrl";

    private static final String STATCOST_FILTER_ASSET_PATH = "ucgamesdk/config/statcost_filter.ini";
    private static final String STATCOST_FILTER_PATH = "conf/statcost_filter.ini";
    private static final String LIST_FILE = "list.xml";
    private static final String INIT_REXPROJ_FILE = "init_rexproj.xml";
    private static final String INIT_REXPROJ_LANDSCAPE_FILE = "init_rexproj_landscape.xml";

    private static final String TAG_PROJECT = "project";
    private static final String TAG_NODE = "node";
    private static final String TAG_CLIENT_API = "clientapi";
    private static final String TAG_CLIENT_API_FOR_URL = "clientapiForUrl";

    private static final String ROOT_DIR = "ucgamesdk";
    private static final String UI_DIR = "ui";

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String FILE_PREFIX = "file://";

    private static final int INITIAL_CAPACITY = 10;

    /**
     * Entries added through putOverride; created on first use and never cleared here, so they keep
     * winning over resourceUrlMap across every rebuild.
     */
    private static HashMap<String, String> overrideMap;

    /**
     * Rebuilt by initUiEntryConf: node numbers map to their entry URL, client API names to their
     * entry node's URL plus hash, and clientapiForUrl names to their configured URL.
     */
    private static HashMap<String, String> resourceUrlMap = new HashMap<String, String>(INITIAL_CAPACITY);

    public static String currentRexProjUrl = "";

    /**
     * Absolute directory of the installed project, set to empty when the bundled asset project is
     * in use.
     */
    private static String currentRexProjDir = "";

    private static String currentProjName = "";

    /**
     * Guards resourceUrlMap during rebuild and lookup; the synchronized methods also take the
     * class monitor around it.
     */
    private static Object lock = new Object();

    /**
     * Project list parsed from the bundled init file on first use by getProjectByName or
     * findDefaultProject; stays null when parsing fails, so the next call parses again.
     */
    private static HashMap<String, ResProject> projectCache = null;

    /**
     * 获取当前使用的快照(resource ui)的url
     *
     * @return
     */
    public static String getCurrentRexProjUrl() {
        Logger.debug(LOG_TAG, "getCurrentRexProjUrl", "url = " + currentRexProjUrl);
        return currentRexProjUrl;
    }

    /**
     * 获取配置文件中的页面入口url
     *
     * @param id
     * @return
     */
    public static synchronized String getResourceUrl(String id) {
        // A key present in overrideMap wins even when its stored value is null.
        synchronized (lock) {
            String resUrl = null;
            if (overrideMap != null && overrideMap.containsKey(id)) {
                resUrl = overrideMap.get(id);
            } else {
                resUrl = resourceUrlMap.get(id);
            }
            return resUrl;
        }
    }

    /**
     * 获取制定目录下指定file的路径
     *
     * @param relPath
     * @param isInternal
     * @return
     */
    public static String getRexProjFilePath(String relPath, boolean isInternal) {
        // Example: relPath p1 gives <filesDir>/ucgamesdk/ui/p1.
        return getUiRootDir(isInternal) + File.separator + relPath;
    }

    /**
     * 获取UI目录
     *
     * @param isInternal
     * @return
     */
    public static String getUiRootDir(boolean isInternal) {
        // The result is the same for either isInternal value: the app's private files directory
        // plus ucgamesdk/ui.
        return GlobalVars.context.getFilesDir().getAbsolutePath() + File.separator + ROOT_DIR
                + File.separator + UI_DIR;
    }

    /**
     * 数据override
     *
     * @param key
     * @param value
     */
    public static void putOverride(String key, String value) {
        if (overrideMap == null) {
            overrideMap = new HashMap<String, String>();
        }
        overrideMap.put(key, value);
    }

    /**
     * 打开快照内制定位置的文件
     *
     * @param relPath 位于快照内部的路径
     * @return
     * @throws IOException
     */
    public static InputStream openRexProjFile(String relPath) throws IOException {
        // A bundled project is read from assets at ucgamesdk/ui/<project>/<relPath>; an installed
        // one from currentRexProjDir on disk.
        if (currentRexProjUrl.startsWith("file:///android_asset")) {
            String p = getUiRelPath(currentProjName) + File.separator + relPath;
            Logger.debug(LOG_TAG, "getFileInCurrentRexProj", "path = " + "assets目录路径：" + p);
            return ToastUtil.openAsset(p);

        } else {
            String path = currentRexProjDir + File.separator
                    + (relPath);
            Logger.debug(LOG_TAG, "getFileInCurrentRexProj", "path = " + path);
            File file = new File(path);
            // A missing file raises FileNotFoundException, an IOException, which
            // openStatCostFilter and readWidgetConfig catch to fall back or return null.
            return new FileInputStream(file);
        }
    }

    /**
     * 获取当前的rex proj的本地路径，使用assets中的项目时为空
     *
     * @return
     */
    public static String getCurrentRexProjDir() {
        return currentRexProjDir;
    }

    /**
     * 从指定位置的xml中读取项目列表
     *
     * @param listFile  路径
     * @param fromAsset 是否来自asset
     * @return 读取失败时返回null
     */
    public static HashMap<String, ResProject> loadProjectList(String listFile, boolean fromAsset) {
        ResProject res = null;
        InputStream in = null;
        // Projects keyed by resFlag; a later non-landscape project element with an already seen
        // resFlag is skipped.
        HashMap<String, ResProject> resProjMap = new HashMap<String, ResProject>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            XmlPullParser xpp = factory.newPullParser();
            if (fromAsset) {
                in = ToastUtil.openAsset(listFile);
            } else {
                in = new FileInputStream(listFile);
            }
            xpp.setInput(in, null);
            String tag = "";
            HashMap<String, ResInfo> nodeList = null;
            HashMap<String, ClientApi> clientapiList = null;
            HashMap<String, String> clientUrlList = null;
            // Pull loop: project start tags open a working project and its maps, child tags add to
            // those maps, and the project end tag commits it.
            int eventType = xpp.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();
                        if (TAG_PROJECT.equals(tag)) {
                            String vp = xpp.getAttributeValue(null, "nbr");
                            String packTimeXML = xpp.getAttributeValue(null, "packTime");
                            String resFlag = xpp.getAttributeValue(null, "resFlag");
                            String defaultTag = xpp.getAttributeValue(null, "default");
                            String resVersion = xpp.getAttributeValue(null, "resVersion");
                            String landscapeXML = xpp.getAttributeValue(null, "landscape");
                            // In landscape, a project element whose landscape attribute is present
                            // and not "false" reuses the project already parsed under the same
                            // resFlag, so its nodes and APIs are added into that project's maps.
                            // Example: portrait project a with node 1, then landscape project a
                            // with node 2, leaves project a with nodes 1 and 2; a repeated node
                            // number replaces the earlier node.
                            if (ToastUtil.isLandscape()
                                    && (landscapeXML != null && !"false".equals(landscapeXML))) {
                                res = resProjMap.get(resFlag);
                                clientapiList = res.getClientApiMap();
                                clientUrlList = res.getClientApiUrlMap();
                                nodeList = res.getNodeMap();
                            } else {
                                if (resProjMap.containsKey(resFlag)) {
                                    // This break only leaves the switch; res and the working maps
                                    // stay null from the previous end tag, so the duplicate's
                                    // child elements are dropped.
                                    break;
                                } else {
                                    res = new ResProject();
                                    nodeList = new HashMap<String, ResInfo>();
                                    res.setName(vp);
                                    res.setPackTime(packTimeXML);
                                    res.setResFlag(resFlag);
                                    res.setDefault(defaultTag != null && "true".equals(defaultTag));
                                    res.setResVersion(resVersion);
                                    clientapiList = new HashMap<String, ClientApi>();
                                    clientUrlList = new HashMap<String, String>();
                                }
                            }
                        }
                        // Child elements are kept only while a project's maps are open; anything
                        // outside a project element is ignored.
                        if (TAG_NODE.equals(tag) && nodeList != null) {
                            ResInfo node = new ResInfo();
                            String nbr = xpp.getAttributeValue(null, "nbr");
                            node.setNbr(nbr);
                            node.setVer(xpp.getAttributeValue(null, "ver"));
                            node.setEntry(xpp.getAttributeValue(null, "entry"));
                            nodeList.put(nbr, node);
                        }
                        if (TAG_CLIENT_API.equals(tag) && clientapiList != null) {
                            final String apiName = xpp.getAttributeValue(null, "apiName");
                            ClientApi clientapi = new ClientApi();
                            clientapi.setApiName(apiName);
                            clientapi.setEntryNodeNbr(xpp.getAttributeValue(null, "entryNodeNbr"));
                            clientapi.setHash(xpp.getAttributeValue(null, "hash"));
                            clientapiList.put(apiName, clientapi);
                        }
                        if (TAG_CLIENT_API_FOR_URL.equals(tag) && clientUrlList != null) {
                            // A repeated apiName keeps the last url.
                            clientUrlList.put(xpp.getAttributeValue(null,"apiName"), xpp.getAttributeValue(null, "url"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Commits the project and resets the working state, so stray child
                        // elements before the next project element are ignored.
                        if (TAG_PROJECT.equals(xpp.getName()) && res != null) {
                            res.setNodeMap(nodeList);
                            res.setClientApiMap(clientapiList);
                            res.setClientApiUrlMap(clientUrlList);

                            resProjMap.put(res.getResFlag(), res);

                            res = null;
                            nodeList = null;
                            clientapiList = null;
                            clientUrlList = null;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;

                    default:
                        break;
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed XML yields null and leaves stored data untouched.
            Logger.report(LOG_TAG, "getAssetsRexProj", "INNER", "读取init_rexproj.xml文件错误", e, 2, "core_4.0.6");
            return null;
        } catch (IOException e) {
            // An I/O failure, such as a missing file, also clears the stored resource data through
            // RexController.clearRexData(false) and shows a message before returning null.
            Logger.report(LOG_TAG, "getAssetsRexProj", "INNER", "读取init_rexproj.xml文件错误", e, 2, "core_4.0.6");
            RexController.clearRexData(false);
            HtmlUtils.showMessage("资源更新完成，正在重启", 1000, true, true);
            return null;
        } finally {
            // Runs on success and on both failure paths.
            IoUtil.closeQuietly(in);
        }
        return resProjMap;
    }

    /**
     * 获取list.xml相对UI目录的相对路径
     *
     * @return
     */
    public static String getListXmlRelPath() {
        return getUiRelPath(LIST_FILE);
    }

    /**
     * 获取UI目录中指定文件或者文件夹的相对路径
     *
     * @param file
     * @return
     */
    public static String getUiRelPath(String file) {
        return ROOT_DIR + File.separator + UI_DIR + File.separator + file;
    }

    /**
     * 依据名称在项目列表中查找项目
     *
     * @return
     */
    public static ResProject getProjectByName(String name) {
        if (projectCache == null) {
            // The bundled list path depends on orientation, but it is read only on the first call
            // while the cache is null.
            projectCache = loadProjectList(getInitRexProjPath(), true);
        }
        return projectCache != null ? projectCache.get(name) : null;
    }

    /**
     * 获取common目录的相对路径
     *
     * @return
     */
    public static String getCommonRelPath() {
        return getUiRelPath("common");
    }

    public static String readWidgetConfig(String fileName) {
        InputStream in = null;
        try {
            in = openRexProjFile("conf" + File.separator + "widgetconf" + File.separator + fileName);
            return IoUtil.readString(in);
        } catch (IOException e) {
            Logger.warn(LOG_TAG, "readConfig", "找不到默认配置文件:" + fileName);
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    // 初始化界面入口地址配置
    public static synchronized boolean initUiEntryConf() {
        Logger.debug(LOG_TAG, "initUIHtmlEntryConf", "start...");
        Logger.logStage(LOG_TAG, "initUIHtmlEntryConf", "enter", "");
        synchronized (lock) {
            // Cleared first, so a call that returns false leaves the table empty rather than
            // stale.
            resourceUrlMap.clear();
            //获得当前正在使用的资源项目信息
            ResProject usingProject = AccountCache.getResProjectDao().queryProject(RexController.isRexEnabled());
            //从文件中获得初始项目信息
            HashMap<String, ResProject> initProjects;
            // An installed project's own conf/init_rexproj.xml is preferred over the bundled list.
            if (StringUtils.isNotEmpty(getInstalledInitRexProjPath())) {
                initProjects = loadProjectList(getInstalledInitRexProjPath(), false);
            } else {
                initProjects = loadProjectList(getInitRexProjPath(), true);
            }
            // Only the project whose resFlag equals GlobalVars.resFlag is used; without it the
            // method returns false with an empty resourceUrlMap.
            ResProject defaultProject = initProjects != null ? initProjects.get(GlobalVars.resFlag) : null;
            if(defaultProject == null){
                return false;
            }
            HashMap<String, ResInfo> nodeMap;
            HashMap<String, ClientApi> clientApiList;
            HashMap<String, String> clientApiUrlList;
            if(usingProject != null){
                // Node and API definitions come from defaultProject in both branches; only the
                // base URL, directory and project name depend on whether a project is installed.
                nodeMap = defaultProject.getNodeMap();
                clientApiList = defaultProject.getClientApiMap();
                clientApiUrlList = defaultProject.getClientApiUrlMap();
                currentRexProjDir = getRexProjFilePath(usingProject.getName(), usingProject.isInternal());
                currentRexProjUrl = FILE_PREFIX + currentRexProjDir;
                currentProjName = usingProject.getName();
            } else if(defaultProject != null){
                currentProjName = defaultProject.getName();
                    nodeMap = defaultProject.getNodeMap();
                    clientApiList = defaultProject.getClientApiMap();
                    clientApiUrlList = defaultProject.getClientApiUrlMap();
                    currentRexProjUrl = "file:///android_asset/" + getUiRelPath(defaultProject.getName());
                    currentRexProjDir = "";
            } else {
                Logger.error(LOG_TAG, "initUIHtmlEntryConf", "资源模块－初始化界面配置-失败，初始化资源项目为空");
                return false;
            }
            HashMap<String, String> nodeEntryMap = new HashMap<String, String>();
            //利用node下的entry信息来组装node的完整地址目录
            if (nodeMap != null) {
                // Each node with a non-empty entry gets a URL; nodes with an empty entry are still
                // recorded in nodeEntryMap for the client API pass.
                Set<String> keys = nodeMap.keySet();
                for (String key : keys) {
                    ResInfo ri = nodeMap.get(key);
                    String entry = ri.getEntry();
                    String nbr = ri.getNbr();
                    nodeEntryMap.put(nbr, entry);
                    if (!resourceUrlMap.containsKey(nbr) && StringUtils.isNotEmpty(entry)) {
                        String value = null;
                        if (entry.startsWith(HTTP_PREFIX)
                                || entry.startsWith(HTTPS_PREFIX)) {
                            value = entry;

                        } else {
                            value = currentRexProjUrl + File.separator + nbr
                                    + File.separator + entry;
                        }

                        resourceUrlMap.put(nbr, value);
                    }
                }
            }
            //client api 利用上面组装的entry和nbr信息
            Set<String> clientapiKeys = clientApiList.keySet();
            for (String clientapiKey : clientapiKeys) {
                ClientApi ca = clientApiList.get(clientapiKey);
                String nodeNbr = ca.getEntryNodeNbr();

                //entry有可能存在跳转到外部地址的情况，也就是xml配置文件中一部分entry地址是完整的绝对地址。
                String nodeEntry = nodeEntryMap.get(nodeNbr);
                String hash = ca.getHash();
                // An API whose node is unknown or has a blank entry gets no URL.
                if (!StringUtils.isBlank(nodeEntry)) {
                	String nodeEntryForCheck = nodeEntry.toLowerCase();
                    if (nodeEntryForCheck.startsWith(HTTP_PREFIX)
                            || nodeEntryForCheck.startsWith(HTTPS_PREFIX) || nodeEntryForCheck.startsWith(FILE_PREFIX)) {
                        resourceUrlMap.put(clientapiKey, nodeEntry + hash);
                    } else {
						//nodeEntry以"./"开头的情况处理
						if (nodeEntry != null && nodeEntry.startsWith("./")) {
							// String.replace drops every "./" occurrence, not only the leading
							// one. Example: ./index.html with hash #!/a under node 12 becomes
							// base/12/index.html#!/a.
							nodeEntry = nodeEntry.replace("./", "");
						}
                        resourceUrlMap.put(clientapiKey, currentRexProjUrl + File.separator + nodeNbr + File.separator
                                + nodeEntry + hash);
                    }
                }
            }

            //直接配置了url的client api
            Set<String> clientUrlKeys = clientApiUrlList.keySet();
            // Written last, so a directly configured URL replaces a node or client API URL with
            // the same key.
            for (String clientUrlK : clientUrlKeys) {
                String clientUrV = clientApiUrlList.get(clientUrlK);
                resourceUrlMap.put(clientUrlK, clientUrV);
            }

            // Refreshes the statistics filter list each time the entry table is rebuilt.
            loadUnuploadBizs();

        }

        Logger.logStage(LOG_TAG, "initUIHtmlEntryConf", "cost", "");
        Logger.debug(LOG_TAG, "initUIHtmlEntryConf", "finish");
        return true;
    }

    /**
     * 如果项目中找不到则在asset默认配置中进行查找
     *
     * @return statcost_filter.ini文件的流，都找不到时为null
     */
    public static InputStream openStatCostFilter() {
        // Tries the project's conf/statcost_filter.ini first, then the bundled asset copy; null
        // when both fail.
        InputStream is = null;
        try {
            is = openRexProjFile(STATCOST_FILTER_PATH);
        } catch (IOException e) {
            Log.w("Logger", "更新资源中无statcost_filter.ini文件,使用asset配置");
            try {
                is = ToastUtil.openAsset(STATCOST_FILTER_ASSET_PATH);
            } catch (Exception e1) {
                Log.w("Logger", "statcost_filter.ini在asset默认配置中找不到");
            }
        }
        return is;
    }

    private static boolean isTestEnvironment(String environment) {
        return StringUtils.isEqual(environment, "")
                || "beta".equals(environment)
                || "test".equals(environment)
                || "dev".equals(environment);
    }

    /**
     * Returns the first project flagged default in HashMap iteration order, which is unspecified
     * when several are flagged.
     */
    public static ResProject findDefaultProject() {
        if (projectCache == null) {
            projectCache = loadProjectList(getInitRexProjPath(), true);
        }
        if (projectCache != null) {
            for (String key : projectCache.keySet()) {
                final ResProject resProject = projectCache.get(key);
                if (resProject.isDefault()) {
                    return resProject;
                }
            }
        }
        return null;
    }

    /**
     * 取得asset中内置的初始化ui配置路径
     *
     * @return
     */
    public static String getInitRexProjPath() {
        String initRexProjPath = "";

        initRexProjPath = ROOT_DIR + File.separator + "config" + File.separator + INIT_REXPROJ_FILE;

        // Orientation is read on each call: init_rexproj_landscape.xml in landscape,
        // init_rexproj.xml otherwise, both under ucgamesdk/config in assets.
        if (ToastUtil.isLandscape()) {
            initRexProjPath = ROOT_DIR + File.separator + "config" + File.separator + INIT_REXPROJ_LANDSCAPE_FILE;

        }
        return initRexProjPath;
    }

    public static String getInstalledInitRexProjPath() {
        // Null when the DAO has no project, which makes initUiEntryConf use the bundled list. The
        // file's existence is not checked: if it is absent, loadProjectList gets an IOException,
        // which clears the stored resource data.
        ResProject currentResProject = AccountCache.getResProjectDao().queryProject(false);
        String path = null;
        if (currentResProject != null) {
            path = GlobalVars.context.getFilesDir() + File.separator + getUiRelPath(currentResProject.getName()) + File.separator + "conf" + File.separator + INIT_REXPROJ_FILE;
        }
        return path;
    }

    /**
     * Each line of statcost_filter.ini becomes one entry of GlobalVars.unUploadBizs. The list is
     * cleared first, so a failure partway leaves only the lines read so far. When
     * openStatCostFilter returns null, InputStreamReader throws NullPointerException, which is
     * caught here and leaves the list empty.
     */
    private static void loadUnuploadBizs() {
        try {
            GlobalVars.unUploadBizs.clear();
            BufferedReader in = new BufferedReader(new InputStreamReader(openStatCostFilter()), 1024);
            String t;
            while ((t = in.readLine()) != null) {
                GlobalVars.unUploadBizs.add(t);
            }
        } catch (Exception e) {
            System.err.print("读取关键环节统计忽略列表错误,"
                    + "exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

}
