/*
 * Opens a JSON config file for subclasses, trying an update-resource path first and an APK asset
 * path second.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 配置解析器基类。<br />
 * <p />
 * 可获取JSON配置的输入流。配置依次从更新资源中指定路径和
 * Assets资源中的默认配置文件读取。<br />
 */
public class ResourceConfigLoader {

    private static final String LOG_TAG = "BasicParser";

    /**
     * 打开配置项对应的输入流，它将依次在更新资源中和Assets资源中查找对应的配置文件。<br />
     *
     * @param resourcePath 更新资源中的配置文件路径
     * @param assetPath    Assets中的配置文件路径
     * @return 配置项文件的输入流，两处都读取失败时为null。
     */
    protected InputStream openConfigStream(String resourcePath, String assetPath) {
        // The asset is tried only when the update-resource open throws IOException. A failed asset
        // open is logged as an error and leaves null, so callers must handle a null stream.
        InputStream inputStream = null;
        try {
            //尝试读取更新资源中的配置文件
            inputStream = RexConfCtrl.openRexProjFile(resourcePath);
        } catch (IOException e) {
            Logger.warn(LOG_TAG, "getInputStream", "\u8bfb\u53d6\u8d44\u6e90\u5931\u8d25\uff0c\u5c1d\u8bd5\u4f7f\u7528assets\u8d44\u6e90\uff0crexPath="
                    + resourcePath);
            try {
                //读取assets中的默认配置文件
                inputStream = ToastUtil.openAsset(assetPath);
            } catch (Exception e2) {
                Logger.error(LOG_TAG, "getInputStream", "\u4eceassets\u8bfb\u53d6\u8d44\u6e90\u5931\u8d25\uff0cassetPath=" + assetPath, e2);
            }
        }
        return inputStream;
    }
}
