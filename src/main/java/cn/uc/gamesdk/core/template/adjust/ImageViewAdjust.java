/*
 * Sets an ImageView's picture from one of three sources: a ".drawable." resource loaded through
 * ApkLoader, a file under LoginWidgetConst.RESOURCE_PATH read through RexConfCtrl, or a bitmap
 * from ImageLruCache for a URL. "src" takes precedence over "url". A failed lookup returns false,
 * which makes configTemplate discard the whole layout.
 */
package cn.uc.gamesdk.core.template.adjust;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.uc.gamesdk.core.res.ApkLoader;
import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.view.widget.util.ImageLruCache;
import cn.uc.gamesdk.lib.consts.LoginWidgetConst;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ImageViewAdjust extends Adjust {

    private static final String TAG = "ImageViewAdjust";

    /**
     * Both paths are made canonical so ".." segments are resolved first. The base gets a trailing
     * separator so that a sibling is rejected, for example base "/res" with target "/res2/a.png",
     * and so is the base itself. Any IOException counts as outside.
     */
    private static boolean isInsideResourcePath(String src) {
        try {
            File base = new File(LoginWidgetConst.RESOURCE_PATH).getCanonicalFile();
            File target = new File(base, src).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private Bitmap loadBitmap(String src) {
        Bitmap bitmap = null;
        if (!isInsideResourcePath(src)) {
            Logger.error(TAG, "loadBitmap", "src不在资源目录内:" + src);
            return null;
        }
        // The raw src is opened, not the canonical path.
        String pathName = LoginWidgetConst.RESOURCE_PATH + File.separator + src;
        try {
            InputStream fis = RexConfCtrl.openRexProjFile(pathName);
            if (fis != null) {
                // A decoding or I/O error is swallowed and yields null.
                bitmap = BitmapFactory.decodeStream(fis, new Rect(), null);
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected boolean adjustSpecifyAttr(JSONObject config) {
        String src = config.optString("src", null);
        ImageView imageView = (ImageView) view;
        Logger.debug(TAG, "adjustSpecifyAttr", "src：" + src);
        if (src != null) {
            // Any src containing ".drawable." is treated as a resource id, and every other value
            // as a relative file name.
            if (src.contains(".drawable.")) {
                Object res = ApkLoader.getInstance().loadResource(src);
                if (res != null && res instanceof Drawable) {
                    imageView.setImageDrawable((Drawable) res);
                } else {
                    Logger.error(TAG, "adjustSpecifyAttr", "获取drawble异常 src:" + src);
                    return false;
                }
            } else {
                Bitmap bitmap = loadBitmap(src);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Logger.error(TAG, "adjustSpecifyAttr", "获取图片失败src:" + src);
                    return false;
                }
            }
        } else {
            // When neither src nor url is present, the view is left as is and true is returned.
            String url = config.optString("url", null);
            Logger.debug(TAG, "adjustSpecifyAttr", "url：" + url);
            if (url != null) {
                if (StringUtils.isValidUrl(url)) {
                    // A valid URL whose bitmap cannot be obtained fails the adjust, just as an
                    // invalid URL does.
                    Bitmap bitmap = ImageLruCache.getInstance().getBitmap(url);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        Logger.error(TAG, "adjustSpecifyAttr", "获取图片失败url:" + url);
                        return false;
                    }
                } else {
                    Logger.error(TAG, "adjustSpecifyAttr", "url无效" + url);
                    return false;
                }
            }
        }

        return true;
    }
}
