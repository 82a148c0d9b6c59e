/*
 * Decides whether an API call may proceed, keyed by "mode|api" or by mode alone. Keys listed in a
 * whitelist pass at once; other keys go through a sliding-window rate check. The whitelist is
 * loaded lazily from the updated config file, with the bundled asset as fallback. The rate check
 * keeps, per key, a queue of the last GlobalVars.apiLimitCount call times. All of this state is
 * static and shared, and it is reached only through the synchronized isApiAllowed, so the helpers
 * never run concurrently.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * apiCheck
 *
 */
public class ApiCheckController {

    private static final String TAG = "APICheckCtrl";

    /**
     * Bundled fallback, opened only when the updated copy at API_WHITE_LIST_UPDATE_PATH cannot be
     * opened.
     */
    public static final String API_WHITE_LIST_ASSET_PATH =  "ucgamesdk/config/api_white_list.conf";

    public static final String API_WHITE_LIST_UPDATE_PATH =  "conf/api_white_list.conf";

    /**
     * 判断首次掉api调用
     */
    public static boolean firstCall = true;

    /**
     * 是否可用白名单
     */
    public static boolean whiteListAvailable = true;

    /**
     * api调用记录
     */
    private static HashMap<String,Queue<Long>> callRecords = new HashMap<String,Queue<Long>>();

    /**
     * api白名单
     */
    private static List<String> whiteList = new ArrayList<String>();

    /**
     * 加载白名单
     */
    private static void loadWhiteList() {
        // A null stream means neither source could be opened; clearing whiteListAvailable stops
        // isApiAllowed from trying to load again.
        InputStream inputStream = openWhiteListStream();
        if (inputStream != null) {

            BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
            try {
                // Lines starting with "#" are skipped; every other line is stored verbatim and
                // must equal a full key such as "mode|api" to match.
                while(buffer.ready()) {
                   String line = buffer.readLine();
                   if (!line.startsWith("#")) {
                       whiteList.add(line);
                   }
                }

                inputStream.close();

            } catch (IOException e) {
                // On a read error, entries added before the failure stay in the list and
                // whiteListAvailable stays true.
                Logger.warn(TAG, "loadAPIWhiteList", "解析白名单文件出现异常");
            }
        } else {
            whiteListAvailable = false;
        }
    }

    /**
     * api调用频率检查
     * @param api api名称
     * @return
     */
    private static boolean checkCallRate(String api) {
        // The first call for a key only creates its queue with one timestamp and is allowed.
        if (callRecords.containsKey(api)) {

            Queue<Long> currentQueue = callRecords.get(api);
            int apiQueueCount = currentQueue.size();
            long currentCallMillis = System.currentTimeMillis();

            //队列标准存储个数为允许调用次数
            if (apiQueueCount == GlobalVars.apiLimitCount) {

                //比较队列第一个元素与当前时间的差
                long firstCallMillis = currentQueue.element().longValue();
                // Example with apiLimitCount 3 and apiLimitPeriod 10: the queue holds t0, t0+2s
                // and t0+4s. A call at t0+11s gives 11000 > 10000, so it is allowed. A call at
                // t0+9s is refused.
                long callPeriodMillis = Math.abs(currentCallMillis - firstCallMillis);

                //如果超过允许调用频率，移出数组第一个元素，保留当前调用
                if (callPeriodMillis > (GlobalVars.apiLimitPeriod * 1000)) {
                    // Dropping the oldest entry before adding the new one keeps the queue at
                    // exactly apiLimitCount entries.
                    currentQueue.poll();
                    currentQueue.add(currentCallMillis);
                    return true;
                //低于允许调用频率，不保留当前调用
                } else {
                    // A refused call is not recorded, so refusals do not push the window forward.
                    Logger.event("apiCallFail", "apiCallFail", (api + " 方法调用失败，超出调用频率限制"));
                    return false;
                }

            //队列合适大小，直接保存
            } else if (0 < apiQueueCount  && apiQueueCount < GlobalVars.apiLimitCount){
                currentQueue.add(System.currentTimeMillis());
                return true;

            //队列为0，不允许存在
            } else {
                // Reached when the queue size is neither the limit nor between 1 and limit-1, for
                // example a size above a lowered apiLimitCount.
                return false;
            }

        } else {
            Queue<Long> queue =  new LinkedList<Long>();
            queue.add(System.currentTimeMillis());
            callRecords.put(api, queue);
        }

        return true;
    }

    /**
     * 是否允许当前api调用
     * @param mode 模块名
     * @param api api名称
     * @return true-允许，false-不允许
     */
    public static synchronized boolean isApiAllowed(String mode, String api) {
        if (StringUtils.isNotEmpty(api)) {
            // With an empty api the key is just mode, so whitelist lines must use the same form.
            mode = mode + "|" + api;
        }

        boolean apiAllowed = false;

        // The very first call of the process goes straight to the rate check; only later calls
        // load and consult the whitelist.
        if (firstCall) {

            firstCall = false;
            apiAllowed = checkCallRate(mode);

        } else {
            // An empty list triggers a load, so loading happens on the first non-first call rather
            // than at class load.
            if (whiteListAvailable && whiteList.size() == 0) {
                loadWhiteList();
            }
            // Whitelisted keys skip the rate check and never get an entry in callRecords.
            if (whiteListAvailable  && whiteList.contains(mode)) {
                apiAllowed = true;
            } else {
                apiAllowed = checkCallRate(mode);
            }
        }
        return apiAllowed;

    }

    private static InputStream openWhiteListStream() {
        InputStream inputStream = null;

        try {
            // The updated resource is tried first; an IOException falls back to the asset, and if
            // both fail null is returned.
            inputStream = RexConfCtrl.openRexProjFile(API_WHITE_LIST_UPDATE_PATH);
        } catch (IOException e2) {
            Logger.warn(TAG, "getInputStream", "更新资源中无api_white_list.conf文件");

            try {
                inputStream = ToastUtil.openAsset(API_WHITE_LIST_ASSET_PATH);
            }catch (Exception e) {
                Logger.warn(TAG, "getInputStream", "api_white_list.conf在asset默认配置中找不到");
            }
        }
        return inputStream;
    }
}
