/*
 * Checks for, downloads, merges and installs UI resource packages. checkAndDownloadUpdate asks the
 * server through the CheckAndDownload dispatcher whether the current package is up to date. It
 * then fetches a patch or a full package and writes a one-line tag file with the package's path,
 * flag, version and MD5. checkResource later reads that record through getValidRecord, copies
 * jars, unzips the package into a new timestamped project directory, registers it in the project
 * table and removes the old project. getValidRecord, renameResourceZip and unzipResource are
 * synchronized on the class; the other methods are not.
 */
package cn.uc.gamesdk.core.update;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.so.SdkResPatch;
import cn.uc.gamesdk.core.res.ApkFileUtil;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.lib.res.model.ResProject;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.DbHelper;
import cn.uc.gamesdk.lib.db.dao.ErrorLogDbHelper;
import cn.uc.gamesdk.lib.db.dao.ResProjectDao;
import cn.uc.gamesdk.lib.db.dao.WebResDbHelper;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 检查和更新UI资源
 *
 */
public class ResourceUpdater {

	private static final String LOG_TAG = "UIRexUpdate";
	private static final String SDK_DIR = "ucgamesdk";
	private static final String JARS_DIR = "jars";
	private static final String UI_DIR = "ui";
	private static final String ODEX_DIR = "odex";
	// 合并的res包的正则表达式
	private static final String RES_PACKAGE_PATTERN = "^res_.*_.*_.*.zip$";
	/**
	 * This fixed tag-file path in the download cache directory is the one both readTagFile and
	 * writeTagFile open.
	 */
	public static final String TAG_FILE_PATH = ZipResChecker.cacheDir + "tagFile";
	private static boolean updating = false;

	/**
	 * This is evaluated when the class loads, so GlobalVars.context must already be set before the
	 * class is first used, or class initialization fails.
	 */
	private static final String ODEX_PATH = GlobalVars.context.getFilesDir()
			.getParent() + File.separator + SDK_DIR + File.separator + JARS_DIR
			+ File.separator + ODEX_DIR;

	/**
	 * 获取可用的资源记录
	 */
	public static synchronized ResourceRecord getValidRecord() {
		ResourceRecord record = readTagFile();
		// In this labeled block, a flag that matches GlobalVars.resFlag breaks out early and the
		// record is returned. A mismatch logs a warning and falls through to null. A missing or
		// invalid tag file already gives null from readTagFile.
		if_flag: if ( record != null ) {
			String zipRes = record.getResourceFlag();
			if ( StringUtils.isEqual( zipRes, GlobalVars.resFlag ) ) {
				break if_flag;
			} else {
				Logger.warn( LOG_TAG, "unzipResIfExist", "压缩文件所属资源标识: " +
						zipRes + " 与当前资源标识: " + GlobalVars.resFlag + " 不符" );
			}
			record = null;
		}
		return record;
	}

	/**
	 * 获取已合并的资源包
	 */
	public static String findResourcePackage( String resVersion ) {
		Logger.info( LOG_TAG, "getResPackage", "获取已合并的资源包" );
		File[] listFiles = GlobalVars.context.getFilesDir()
				.listFiles();
		// Any file named like res_a_2_ff.zip matches. The first match in listing order is
		// returned, and an empty string means no package was found.
		Pattern pattern = Pattern.compile( String.format( RES_PACKAGE_PATTERN,
				resVersion ) );
		for ( File file2 : listFiles ) {
			if ( file2.isFile() &&	pattern.matcher( file2.getName() ).find() ) {
				Logger.info( LOG_TAG, "getResPackage", "找到合适的资源包: " +
						file2.getAbsolutePath() );
				return file2.getAbsolutePath();
			}
		}
		return "";
	}

	/**
	 * 无资源记录时异步检查并下载资源更新
	 * @param callback 回调
	 */
	public static void unzipResourceAsync(
			final UniversalCallback<Boolean> callback){
		// readTagFile also deletes a tag file it cannot use, so a broken record leads to a fresh
		// check here.
		ResourceRecord record = readTagFile();
		// When a record already exists, nothing runs and the callback is never called. Otherwise
		// the check runs on a new thread, and the callback gets -2 together with whether a usable
		// package was prepared.
		if(record == null){
			Logger.info(LOG_TAG, "asyncUnZipResIfExist", "开始异步检查更新");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String localzip = findResourcePackage( GlobalVars.resFlag );
					boolean result = checkAndDownloadUpdate( 
							localzip, GlobalVars.resFlag, true );
					if ( callback != null ) {
						callback.callback( -2, result );
					}
				}
			}).start();
		}
	}

	/**
	 * 更名资源包
	 */
	public static synchronized void renameResourceZip(String resolved, ResourceRecord record) {
		// 删除旧的资源包
		deleteResourcePackages();
		File resoledFile = new File( resolved );
		// The new name takes the form res_<flag>_<version>_<md5>.zip, which checkAndDownloadUpdate
		// parses; for example, flag a, version 2 and md5 ff give res_a_2_ff.zip. Older matching
		// packages were deleted first, so at most this one remains.
		String scanedFilePath = GlobalVars.context.getFilesDir()
				+ File.separator + String.format( "res_%s_%s_%s.zip",
						record.getResourceFlag(), record.getResourceVersion(),
						record.getMd5() );
		Logger.info( LOG_TAG, "renameResourceZip", "资源包: " + resolved +
				" 改名为: " + scanedFilePath + ", 状态:" +
				resoledFile.renameTo( new File( scanedFilePath ) ) );
	}

	/**
	 * 检查并解压缩已下载的资源文件
	 */
	public static synchronized boolean unzipResource(ResourceRecord record, String projPath){
		// updating is true only while this call runs, and it is cleared on both the success and
		// the failure path.
		updating = true;
		Logger.info( LOG_TAG, "unzipResIfExist", "检查是否存在已下载更新" );
		boolean result = false;
		if ( record != null ) {
			String resolved = record.getPath();
			// On success the package is kept under its res_ name for later checks. On failure the
			// partly filled project directory is removed.
			if ( ZipResChecker.unzip( resolved, projPath) ) {
				renameResourceZip( resolved, record );
				updating = false;
				result = true;
			} else {
				Logger.warn( LOG_TAG, "unzipResIfExist",
						"解压资源文件: " + resolved + " 失败" );
				FileUtils.deletePath( projPath );
			}
			// Both branches then delete the downloaded file and the tag file, so a record is used
			// up once whether or not the unzip worked. After a successful rename the old path is
			// gone, so deleteFile returns false.
			record.deleteFile();
			record.deleteTagFile();
		}

		updating = false;
		return result;
	}


	/**
	 * 复制Jars
	 */
	private static boolean copyJars( String resPath, String projPath ) {
		// 工程目录下jar包不存在时，复制common下的jar包
		boolean copyJarResult;
		String resJarPath = resPath + File.separator + JARS_DIR;
		String projJarPath = projPath + File.separator + JARS_DIR;

		// If the new project has no jars directory, jars are copied from the bundled assets under
		// common/jars. Otherwise the jars under resPath are copied into it.
		if ( !new File(projJarPath).exists()){
			String listXmlRelPath = RexConfCtrl.getListXmlRelPath();
			String relPath = "common" + File.separator + JARS_DIR;
			copyJarResult = 
					HtmlUtils.copyAssets(relPath, projPath, listXmlRelPath, null);
			Logger.info("UIRexUpdate", "initChannelData", "复制jar结果：" + copyJarResult);
		}else {
			copyJarResult = FileUtils.copyDirectory( resJarPath, projJarPath, true );
			Logger.info("UIRexUpdate", "initChannelData", "复制jar结果：" + copyJarResult);
		}
		return copyJarResult;
	}

	/**
	 * 写资源记录文件
	 */
	private static boolean writeTagFile( String path,
			String resourceFlag, String resourceVersion, String tagFilePath ) {
		InputStream compressedIS = null;
		FileOutputStream out = null;
		boolean result = false;
		Logger.info( LOG_TAG, "writeTagFile", "写资源记录文件" );
		// The file at TAG_FILE_PATH is overwritten with one line that readTagFile later splits on
		// commas. On an IOException the tag file is deleted, so no half-written record is left
		// behind.
		File tag = new File( TAG_FILE_PATH );
		try {
			File file = new File( path );
			if ( file.exists() ) {
				compressedIS = new FileInputStream(file);
			}
			out = new FileOutputStream( tag, false );
			// For example, package /c/x.zip, flag a, version 2 and hash ff give the line
			// "/c/x.zip,a,2,ff".
			String info = String.format( "%s,%s,%s,%s", path, 
					resourceFlag, resourceVersion, ByteHasher.md5( compressedIS ) );
			out.write( info.getBytes() );
			out.flush();
			result = true;
		} catch ( IOException e ) {
			tag.delete();
		} finally {
			IoUtil.closeQuietly( (Closeable) compressedIS );
			IoUtil.closeQuietly( out );
		}
		return result;
	}

	/**
	 * 检查更新并且下载更新资源
	 * @param localzip 本地资源包路径
	 * @param resourceFlag 资源标识
	 * @param downLoadOlwysnew 是否总是更新标志位
	 * @return 是否新的资源可以使用
	 */
	public static boolean checkAndDownloadUpdate(final String localzip,
			final String resourceFlag, final boolean downLoadOlwysnew){

		Logger.info( LOG_TAG, "requestDownloadUpdate", "请求更新" );
		String currResVer = "";
		String resourceName = "";
		// 是否需要重新进行md5校验的标示位 
		boolean needValMD5 = true;
		// The local package gives the source flag and version only when its content hash equals
		// the MD5 in its name. For example, res_a_2_ff.zip gives flag a and version 2, and its
		// hash must equal ff. In every other case the default project's flag and version are used.
		File file = new File(localzip);
		if(file.exists()){
			String fname = file.getName();
			String[] res = fname.substring( 0,
					fname.lastIndexOf(".") ).split( "_" );
			// The name needs at least four underscore-separated parts. With fewer, needValMD5
			// stays true.
			if ( res.length >= 4) {
				// res_resFlag_resVer_md5.zip
				resourceName = res[1];
				currResVer = res[2];
				String zipMd5 = res[3];
				InputStream in = null;
				try {
					in = new FileInputStream( file );
					String md5 = ByteHasher.md5(in);
					if(StringUtils.isEqual(md5, zipMd5)){
						// 本地压缩包MD5校验通过
						needValMD5 = false;
					}

				} catch ( IOException e) {
					e.printStackTrace();
				}finally{
					IoUtil.closeQuietly((Closeable) in);
				}
			}
		}

		// True here means the local package is not verified. The request therefore describes the
		// default project, and any patching later starts from the base package.
		if(needValMD5){
			ResProject cuPro = RexConfCtrl.findDefaultProject();
			if(cuPro == null){
			 Logger.reportError("UIRexUpdate", "requestDownloadUpdate",
					"resource", "init_rexproj.xml中没有定义默认项目", null,
					2, "core_4.0.6");
				return false;
			}
			resourceName = cuPro.getResFlag();
			currResVer = cuPro.getResourceVersion();
		}

		// 检查更新
		IDispatcher con = CoreDispatcher.getInstance().getDispatcher(
				Commands.CheckAndDownload );
		// The check request uses type ordinal + 1 of the command, and the download request below
		// uses ordinal + 2.
		Bundle data = new Bundle();
		// 请求类型：检查更新
		data.putInt( "type", Commands.CheckAndDownload.ordinal() + 1 );

		Bundle cacheData = new Bundle();
		// 源UI资源标识
		cacheData.putString( "currResource", resourceName /** srcRex */
				);
		// 源UI资源版本
		cacheData.putString( "currResourceVer", currResVer);
		// 目标UI资源标识
		cacheData.putString( "upResource", resourceFlag /** dstRex */
				);
		data.putBundle( "data", cacheData );
		Logger.info( LOG_TAG, "requestDownloadUpdate",
				"检查更新：" + String.format("源资源标识=%s,源版本=%s,目标资源标识=%s",
						resourceName , currResVer , resourceFlag) );
		// A status of 1 means the check succeeded. Its data then holds resourceType, the download
		// URL and the new version.
		Bundle rst = con.invoke( Commands.CheckAndDownload, data, null, null );
		int status = rst.getInt( "status" );
		if ( status == 1 ) {
			Bundle result = rst.getBundle( "data" );
			int resourceType = result.getInt( "resourceType" );
			// 资源下载地址
			String resourceUrl = result.getString( "resourceUrl" );
			// 更新资源版本
			String resourceVer = result.getString( "resourceVer" );

			// Only types 2 and 3 send this request, which asks for the file at resourceUrl to be
			// saved in cacheDir.
			Bundle info = new Bundle();
			// 配置下载参数
			info.putInt( "type", Commands.CheckAndDownload.ordinal() + 2 );
			Bundle infoData = new Bundle();
			String cdir = ZipResChecker.cacheDir;
			infoData.putString( "urlPath", resourceUrl );
			infoData.putString( "savePath", cdir );
			info.putBundle( "data", infoData );
			switch (resourceType) {
			case 1: // 使用源资源
				Logger.info( LOG_TAG, "requestDownloadUpdate", "使用源资源" );
				// The source is kept only when the local package was verified and downLoadOlwysnew
				// is false; otherwise the method ends with false. unzipResourceAsync always passes
				// true, so that caller never takes this path.
				if( !needValMD5 && !downLoadOlwysnew){
					// 写资源包标识文件, 标识当前使用的UI资源
					if(!writeTagFile( localzip, resourceFlag, 
							resourceVer, cdir )){
						Logger.error("UIRexUpdate", "requestDownloadUpdate", "资源记录文件写入失败");
						return false;
					}
					return true;
				}
				break;
			case 2:// 增量包
				Logger.info( LOG_TAG, "requestDownloadUpdate", "准备下载增量包," +
						"下载url:" + resourceUrl + ",保存路径:" + cdir );
				Bundle rst2 = con.invoke(Commands.CheckAndDownload, info, null, null);
				int stats = rst2.getInt("status");
				String fileName = rst2.getString("fileName");
				if( stats == 1 ){
					String localUiZip; // 本地源资源包
					// The patch is saved in cacheDir under the returned fileName, and the merged
					// package goes beside it with .zip added; for example, cache/p1 gives
					// cache/p1.zip.
					String patch = cdir + fileName; // patch包路径
					String combinedZip = patch
							+ ".zip";// 合并后.zip包路径
					boolean isSuccessM = false;// 合并是否成功

					// 本地资源包不可用时使用基础资源包
					if (needValMD5) {
						// An unverified local package cannot be patched, so the base package is
						// used, copied from assets if needed. If neither exists, the update fails.
						if (ZipResChecker.zipExists() || ZipResChecker.copyAssetZip()) {
							localUiZip = ZipResChecker.zipPath;
						} else {
							Logger.error(LOG_TAG, "requestDownloadUpdate", "基础资源 " + ZipResChecker.zipPath + "不存在");
							return false;
						}
					} else { // 本地资源MD5验证成功
						localUiZip = localzip;
					}

					// 判断patch是否存在
					if (!new File(patch).exists()) {
						Logger.error(LOG_TAG, "requestDownloadUpdate", "patch文件 " + patch + "不存在");
						return false;
					}
					// 合并源资源与patch为最新的资源
					isSuccessM = SdkResPatch.applyPatch(localUiZip,
							combinedZip, patch);
					// 忽略合并结果，删除patch包
					new File( patch ).delete();
					// The patch has already been deleted at this point, so after a failed merge
					// the update needs a new download.
					if (!isSuccessM) {
						Logger.error(LOG_TAG, "requestDownloadUpdate", "资源 " + combinedZip + "增量合并失败");
						return false;
					}
					localUiZip = combinedZip; // 最新资源包路径

					// 写资源包标识文件, 标识当前使用的UI资源
							if (!writeTagFile(localUiZip, resourceFlag,
									resourceVer, cdir)) {
								// Without a tag file, later checks would not find the merged
								// package, so the package is deleted and the resource
								// configuration is cleared.
								Logger.error("UIRexUpdate", "requestDownloadUpdate", "资源记录文件写入失败");
								FileUtils.deletePath(localUiZip);
								// 清空资源配置数据
								RexController.clearRexData(false);
								return false;
							}
					return true;
				}
				Logger.error( LOG_TAG, "requestDownloadUpdate", "下载更新失败" );
				break;
			case 3:// 全量包
				Logger.info( LOG_TAG, "requestDownloadUpdate",
						"准备下载全量包,下载url:" + resourceUrl + ",保存路径:" + cdir );

				rst2 = con.invoke( Commands.CheckAndDownload, info, null, null);
				stats = rst2.getInt("status");
				fileName = rst2.getString("fileName");
				if( stats == 1 ){
					// The full package is recorded as downloaded, with no merge step.
					String localUiZip = cdir + fileName;
					// 写资源包标识文件

					if(!writeTagFile( localUiZip, resourceFlag,
							resourceVer, cdir )){
						Logger.error("UIRexUpdate", "requestDownloadUpdate", "资源记录文件写入失败");
						FileUtils.deletePath( localUiZip );
						RexController.clearRexData(false);
						return false;
					}
					return true;
				}
				Logger.error( LOG_TAG, "requestDownloadUpdate", "下载更新失败" );
				break;

			default:
				break;
			}
		}else{
			Logger.error( LOG_TAG, "requestDownloadUpdate", "检查更新资源失败" );
		}
		// The method ends here after a failed check, a failed download, type 1 without the
		// conditions above, or an unknown type.
		return false;
	}

	/**
	 * 读资源记录文件，记录文件无效时删除
	 */
	public static ResourceRecord readTagFile() {
		File file = new File( TAG_FILE_PATH );
		String info = "";
		ResourceRecord record = new ResourceRecord(TAG_FILE_PATH);
		InputStream compressedIS = null;
		// In this labeled block, every break and a missing file fall through to deleting the tag
		// file and returning null.
		readTag: if ( file.exists() ) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader( new FileReader( file ) );
				info = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				break readTag;
			} finally {
				IoUtil.closeQuietly( (Closeable) compressedIS );
				IoUtil.closeQuietly( reader );
			}
			// A line with fewer than four fields skips all checks, yet the record is still
			// returned with its fields unset.
			String[] infoArr = info.split( "," );
			try {
				if ( infoArr.length >= 4) {
					String path = infoArr[0];
					String resourceFlag = infoArr[1];
					String resourceVersion = infoArr[2];
					String md5 = infoArr[3];
					record.setPath( path );
					record.setResourceFlag( resourceFlag );
					record.setMd5( md5 );
					record.setResourceVersion( resourceVersion );
					File zipFile = new File( path );
					// The MD5 is checked only when the flag matches the current one and the
					// package exists. A wrong hash deletes the package and drops the record. A
					// different flag or a missing package returns the record unchecked, and
					// getValidRecord then rejects a flag that does not match.
					if ( StringUtils.isEqual( resourceFlag,
							GlobalVars.resFlag ) && zipFile.exists() ) {

						// 判断文件的MD5值
						compressedIS = new FileInputStream( zipFile );
						if ( !StringUtils.isEqual( md5,
								ByteHasher.md5( compressedIS ) ) ) {
							zipFile.delete();
							break readTag;
						}
					}
				}
				return record;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IoUtil.closeQuietly( (Closeable) compressedIS );
			}
		}
		file.delete();
		return null;
	}

	/**
	 * 判断是否正在更新资源
	 */
	public static boolean isUpdating() {
		return updating;
	}

	/**
	 * 检查并解压已下载的UI资源
	 * 
	 * @return false 无可用资源或解压失败
	 */
	public static boolean checkResource(){
		boolean result = true;
		// The current time names the new project directory. It also becomes the project timestamp
		// once the project row has been inserted.
		String timestamp = String.valueOf( System.currentTimeMillis() );
		String projPath = RexConfCtrl.getRexProjFilePath(timestamp, false);
		ResourceRecord record = getValidRecord();
		if ( null != record ) {
			ResProjectDao projDao = AccountCache.getResProjectDao();
			ResProject oldRex = projDao.queryProject( false );
			// With no old project, the jar source path passed to copyJars is empty.
			String resPath = oldRex != null ? oldRex.getName() : "";
			copyJars( resPath, projPath );
			// A failed unzip returns false before the project table changes, so the old project
			// stays current.
			boolean updateResult = unzipResource(record, projPath);
			if(updateResult){
				Logger.info( LOG_TAG, "checkResource",
						"资源解压成功" );
			}else{
				return false;
			}

			if(oldRex != null){
				projDao.delete( oldRex );
			}
			// 加入新的工程目录
			ResProject resProj = new ResProject();
			resProj.setName( timestamp );
			resProj.setDefault( false );
			resProj.setCurrent( true );
			resProj.setType(1);
			resProj.setInfo( FileUtils.readProjectInfo(projPath) );
			long errc = projDao.insert( resProj );
			// 升级渠道标识
			String chnFlag = FileUtils.readChannelFlag( RexConfCtrl.getRexProjFilePath(timestamp, false));
			AppState.setChannelFlag( chnFlag );
			// Only an insert result other than -1 updates the project timestamp, while the channel
			// flag above is set either way.
			if( errc != -1){
				AppState.setProjectTimestamp( timestamp );
			}
			// 删除旧的资源工程
			if(oldRex != null){
				// 删除旧工程目录
				String delOld = oldRex.getName();
				// 关闭对应工程的数据库连接
				DbHelper dbHelper = AccountCache.getDbHelper();
				// These three database helpers are closed before the old project directory and the
				// cached jars are deleted.
				WebResDbHelper webResDbHelper = AccountCache.getWebResDbHelper();
				ErrorLogDbHelper errorLogDbHelper = AccountCache.getErrorLogDbHelper();
				// 关闭数据库连接
				dbHelper.close();
				webResDbHelper.close();
				errorLogDbHelper.close();
				FileUtils.deletePath( RexConfCtrl.getRexProjFilePath(delOld, false) );
				FileUtils.deletePath( GlobalVars.context.getCacheDir() + File.separator +"jars");
			}
			// 处理jar目录并删除odex目录
			ApkFileUtil.processFiles( getJarPath(), ".jar" );
			// The odex directory is removed after the jars have been processed.
			FileUtils.deletePath( ODEX_PATH );
		}else{
			return false;
		}
		return result;
	}

	/**
	 * 删除合并的资源包
	 */
	private static void deleteResourcePackages() {
		File[] listFiles = GlobalVars.context.getFilesDir()
				.listFiles();
		// Every file in the files directory that matches the res_ package pattern is deleted.
		Pattern pattern = Pattern.compile( RES_PACKAGE_PATTERN );
		for ( File file2 : listFiles ) {
			if ( file2.isFile()
					&& pattern.matcher( file2.getName() ).find() ) {
				file2.delete();
			}
		}
	}

	/**
	 * 获取jar包路径
	 */
	private static String getJarPath() {
		// 设置jars的目录
		String resFlag = AppState.getResFlag();
		String path;
		// An empty resource flag selects the ucgamesdk/jars directory beside the files directory.
		// Otherwise the jars come from files/ucgamesdk/ui/<flag>/jars; for example, flag a gives
		// .../files/ucgamesdk/ui/a/jars.
		if ( StringUtils.isEmpty(resFlag) ) { // 资源标识为空时使用默认jar目录
			Logger.info( LOG_TAG, "setJarPath", "使用ucgamesdk目录jar" );
			path = GlobalVars.context.getFilesDir()
					.getParent()
					+ File.separator
					+ SDK_DIR
					+ File.separator + JARS_DIR;
		} else {
			Logger.info( LOG_TAG, "setJarPath", "使用资源目录jar" );
			path = GlobalVars.context.getFilesDir().getAbsolutePath() + File.separator
					+ SDK_DIR
					+ File.separator + UI_DIR + File.separator + resFlag
					+ File.separator + JARS_DIR;
		}
		return path;
	}
}
