/*
 * Fetches images by URL, using a disk cache in the app cache directory. getBitmap looks for a file
 * named by ByteHasher.hash of the URL and decodes it when it exists and is non-empty. Otherwise it
 * downloads the image over HTTP and writes the result back as PNG. A single lazily created
 * instance is shared through getInstance.
 */
package cn.uc.gamesdk.core.view.widget.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取图片类，带本地文件缓存
 * 
 */
public class ImageLruCache {
	private static final String TAG = "ImageLruCache";
	static private ImageLruCache instance;
	/**
	 * Resolved when the class initializes, so GlobalVars.context must be set before this class is
	 * first used.
	 */
	private static final String cacheDir = GlobalVars.context.getCacheDir().toString();
	

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private ImageLruCache() {
	}

	/**
	 * 图片缓存实例
	 * 
	 */
	static synchronized public ImageLruCache getInstance() {
		if (instance == null) {
			instance = new ImageLruCache();
		}
		return instance;
	}

	private void saveBitmap(Bitmap bitmap, String fileName) {
		if (null == bitmap) {
			return;
		}
		File file = new File(cacheDir + File.separator + fileName);
		// An older file with the same name is deleted and recreated, so each save replaces the
		// cached image rather than adding to it.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 0 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
			out.flush();
		} catch (IOException e) {
			Logger.debug(TAG, "saveBitmap", "保存文件" + fileName + "出错");
		}finally {
			IoUtil.closeQuietly(out);
		}

	}

	/**
	 * 从网络获取图片
	 * 
	 * @param urlString
	 *            web地址
	 * @return
	 */
	private Bitmap downloadBitmap(String urlString) {
		Bitmap map = null;
		HttpURLConnection httpConn = null;  
	    InputStream netInputStream = null;
		try {
			URL url = new URL(urlString);
			if(url != null) { 
		        httpConn = (HttpURLConnection) url.openConnection(); 
		        httpConn.setConnectTimeout(5000);
		        httpConn.setRequestMethod("GET");
		        httpConn.setDoInput(true);
		        // Only a 200 response is decoded. Any other status, a malformed URL or a thrown
		        // error returns null.
		        if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
		        	netInputStream = httpConn.getInputStream();
		        	if(netInputStream != null){ 
		        		Logger.debug(TAG, "getbitmapFromUrl", "正在获取图片:" + urlString);
		        		map = BitmapFactory.decodeStream(netInputStream);
		        		Logger.debug(TAG, "getbitmapFromUrl", "获取图片:" + urlString + " 成功");
		        	}
		        }

		    }
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "getBitmapFromUrl", "网络获取图片失败");
			return map;
		}finally {
			IoUtil.closeQuietly(netInputStream);
		}
		return map;
	}

	/**
	 * 从url获取图片，先从本地缓存获取，再从网络获取
	 * 
	 * @param urlString
	 *            web路径
	 * @return
	 */

	public Bitmap getBitmap(String urlString){

		Bitmap bitmap = null;
		String cachePicPath = cacheDir + File.separator
				+ ByteHasher.hash(urlString);
		if (FileUtils.exists(cachePicPath)) {
			File cacheFile = FileUtils
					.getFile(cachePicPath);
			// A zero-length file counts as a miss and leads to a fresh download.
			if (cacheFile.length() != 0) {
				bitmap = BitmapFactory.decodeFile(cachePicPath);
				return bitmap;
			}

		}
		// A null download is passed to saveBitmap, which writes nothing, so the next call tries
		// the network again.
		bitmap = downloadBitmap(urlString);
		saveBitmap(bitmap, ByteHasher.hash(urlString));
		return bitmap;
	}

}
