/*
 * Loads login-widget images and builds the matching state lists and color lists.
 * loadResourceDrawable resolves a name under LoginWidgetConst.RESOURCE_PATH. It reads from Rex
 * project files, and after the first not-found result there it reads from the ucgamesdk folder
 * under the app's files directory. decodeDrawable turns the stream into a plain or nine-patch
 * drawable. The static forceUpdate flag is shared by all callers, nothing here clears it, and once
 * set every later loadResourceDrawable call skips Rex. The View helpers and loadStateDrawable all
 * go through loadResourceDrawable.
 */
package cn.uc.gamesdk.core.view.widget.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.lib.consts.LoginWidgetConst;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 登陆框图片处理工具 提供解压Drawable、读取目录Drawable、颜色状态转换的方法；
 * 
 */
public class WidgetDrawableUtil {
	private static final String TAG = "WidgetDrawableUtil";
	/**
	 * Set on the first FileNotFoundException from Rex. While true, loadResourceDrawable reads only
	 * from local files.
	 */
	private static Boolean forceUpdate = false;
	/**
	 * 将颜色作为ColorStateList的处理
	 * 
	 * @param defaultColor
	 * @param pressColor
	 * @return
	 */
	public static ColorStateList createColorStateList(int defaultColor,
			int pressColor) {
		// Colors line up with states by index, and the empty state set matches anything, so it
		// must stay last. A pressed view gets pressColor and every other view gets defaultColor.
		int color[] = { pressColor,defaultColor };
		final int[][] states = new int[][]{
		        new int[] { android.R.attr.state_pressed },
				new int[]{}};
		return new ColorStateList(states, color);
	}
	
	/**
	 * 扩展的颜色处理，接受颜色字符串；
	 * @param defaultColor
	 * @param pressColor
	 * @return
	 */
	public static ColorStateList createColorStateList(String defaultColor,
			String pressColor) {
		final int[][] states = new int[][]{
		        new int[] { android.R.attr.state_pressed },
				new int[]{}};
		// Same ordering as the int version, with both strings parsed through ColorUtils.parseColor
		// and the pressed color first.
		int color[] = { ColorUtils.parseColor(pressColor),
				ColorUtils.parseColor(defaultColor) };
		return new ColorStateList(states, color);
	}

	/**
	 * 加载Drawable
	 * 
	 * @param inputStream
	 * @return
	 */
	public static Drawable decodeDrawable(Context ac, InputStream inputStream) {
		Drawable drawable = null;
		if (inputStream != null) {
			try {
				Rect rect = new Rect();
				// The rect receives nine-patch padding and is used only when the decoded bitmap
				// carries a chunk.
				Bitmap bmp = BitmapFactory.decodeStream(inputStream, rect, null);
				byte[] chunk = bmp.getNinePatchChunk();
				if (chunk == null) {
					drawable = new BitmapDrawable(bmp);
				} else {
					drawable = new NinePatchDrawable(ac.getResources(), bmp,
							chunk, rect, null);
				}
				// Any exception, including a null bitmap from an undecodable stream, is printed
				// and yields a null drawable.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}

	/**
	 * 从Rex资源目录下提取Drawable
	 * 
	 * @param fileName
	 * @return
	 */
	public static Drawable loadResourceDrawable(Context ac,
			final String fileName) {
		// Names are relative to LoginWidgetConst.RESOURCE_PATH in both the Rex and the local
		// lookups.
		final String resFile = LoginWidgetConst.RESOURCE_PATH + File.separator
				+ fileName;
		InputStream stream = null;
		// A missing local resource reports the event and then, off the main thread, blocks the
		// calling thread for 10 s; the returned drawable is null.
		if(forceUpdate){
			stream = openResourceStream(resFile);
			if(stream == null){
				StatsReporter.report("resource_force_exit_missed", new Logger.Callback() {
					
					@Override
					public void onSuccess() {
						HtmlUtils.showToast("资源更新完成，请重新进入游戏", 3500);
					}
					
					@Override
					public void onFailure() {
						HtmlUtils.showToast("资源更新完成，请重新进入游戏", 3500);
					}
				}, true);
				waitOffMainThread();
			}
		}
		else {
			try {
				stream = RexConfCtrl
						.openRexProjFile(resFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The flag is set before the local fallback, so later calls never try Rex again,
				// even if the file is found locally.
				forceUpdate = true;
				stream = openResourceStream(resFile);
				if(stream == null){
					StatsReporter.report("resource_force_exit_missed", new Logger.Callback() {
						
						@Override
						public void onSuccess() {
							HtmlUtils.showToast("资源更新完成，请重新进入游戏", 3500);
						}
						
						@Override
						public void onFailure() {
							HtmlUtils.showToast("资源更新完成，请重新进入游戏", 3500);
						}
					}, true);
					waitOffMainThread();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return decodeDrawable(ac, stream);
	}

	/**
	 * Holds the calling thread for 10 s after a missing resource is reported; on the main thread
	 * it returns at once, since the wait would freeze the app.
	 */
	private static void waitOffMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				Thread.currentThread();
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 加载Drawable，支持点触和焦点两种状态
	 * 
	 * @param ac
	 * @param defaultResName
	 * @param pressedReName
	 * @return
	 */
	public static Drawable loadStateDrawable(Context ac,
			String defaultResName, String pressedReName) {
		Drawable result = null;
		// Both names must be non-empty, or nothing is loaded and null is returned. Either drawable
		// may still be null if its load fails.
		if (StringUtils.isNotEmpty(pressedReName)&&StringUtils.isNotEmpty(defaultResName)) {
			Drawable defaultD = loadResourceDrawable(ac, defaultResName);
			Drawable pressedD = loadResourceDrawable(ac, pressedReName);
			result = createStateDrawable(defaultD, pressedD);
		}
		return result;
	}

	/**
	 * 两个Drawable组装为状态图片，一般后期使用Button状态图片请使用次方法
	 * 
	 * @param defaultDrawable
	 * @param pressedDrawable
	 * @return
	 */
	public static Drawable createStateDrawable(Drawable defaultDrawable,
			Drawable pressedDrawable) {
		StateListDrawable d = new StateListDrawable();
		// The first match wins, so a focused or pressed view shows pressedDrawable and any other
		// enabled view shows defaultDrawable.
		d.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);// 焦点
		d.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);// 点击
		d.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);// 默认
		return d;
	}

	/**
	 * 从应用files目录下的ucgamesdk目录打开资源文件流
	 * 
	 * @param path
	 * @return
	 */
	public static InputStream openResourceStream(String path) {
		FileInputStream inputStream = null;
		// The path is filesDir/ucgamesdk/ followed by the given relative path. A missing path or a
		// directory returns null rather than throwing.
		String filePath = GlobalVars.context.getFilesDir()
				.getAbsolutePath() + File.separator + "ucgamesdk"
				+ File.separator + path;
		try {
			File file = new File(filePath);
			if (file.isFile() && file.exists()) {
				inputStream = new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 设置View背景，只使用在无背景色的View中
	 * 
	 * @param view
	 * @param fileName
	 */
	public static void setBackground(View view, String fileName) {
		if (StringUtils.isNotEmpty(fileName)) {
			// A failed load yields null, which setBackgroundDrawable accepts by clearing the
			// background. Any existing background is replaced.
			Drawable drawable = loadResourceDrawable(view.getContext(),
					fileName);
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * 设置View点触、焦点背景，只能用在无背景色的View中
	 * 
	 * @param view
	 * @param defaultResName
	 * @param pressedReName
	 */
	public static void setStateBackground(View view, String defaultResName,
			String pressedReName) {
		// Empty names leave the view's background untouched.
		if (StringUtils.isNotEmpty(pressedReName)&&StringUtils.isNotEmpty(defaultResName)) {
			Drawable defaultDrawable = loadResourceDrawable(view.getContext(),
					defaultResName);
			Drawable pressedDrawable = loadResourceDrawable(view.getContext(),
					pressedReName);
			Drawable stateD = createStateDrawable(defaultDrawable,
					pressedDrawable);
			view.setBackgroundDrawable(stateD);
		}
	}

	/**
	 * 获取Asset目录下的Drawable
	 * 
	 * @param ac
	 * @param drawableName
	 * @return
	 */
	public static Drawable loadAssetDrawable(Context ac, String drawableName) {
		Drawable drawable = null;
		InputStream stream = null;
		try {
			// A missing asset is printed and gives null. Otherwise the stream is handed to
			// decodeDrawable.
			stream = ac.getAssets().open(drawableName);
		} catch (IOException e) {
			e.printStackTrace(); 
		}
		if (stream != null) {
			drawable = decodeDrawable(ac, stream);
		}

		return drawable;
	}

	/**
	 * 检查资源文件是否存在，先查Rex资源，再查本地资源目录
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean resourceExists(String fileName) {
		boolean resultFlag = true;
		final String resFile = LoginWidgetConst.RESOURCE_PATH + File.separator
				+ fileName;
		InputStream inputStream = null;
		try {
			// Unlike loadResourceDrawable, this check always tries Rex first and neither reads nor
			// sets forceUpdate. The local folder is consulted only on FileNotFoundException.
			try {
				inputStream = RexConfCtrl.openRexProjFile(resFile);
				if (inputStream == null) {
					resultFlag = false;
				}
			} catch (FileNotFoundException e) {
				inputStream = openResourceStream(resFile);
				if (inputStream == null) {
					resultFlag = false;
				}
			} catch (IOException e) {
				resultFlag = false;
				e.printStackTrace();
			}
		} finally {
			// Any opened stream is closed here, and a failure to close also reports the file as
			// missing.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					resultFlag = false;
				}
			}
		}

		return resultFlag;
	}

}
