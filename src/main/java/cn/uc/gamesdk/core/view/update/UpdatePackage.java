/*
 * Describes one update package by its expected size, hash, CRC string, URL and file name, and
 * checks local data against them. verifyFile reads up to the last SAMPLE_SIZE bytes of a file and
 * compares their CRC32, as a decimal string, with crc. verifyFileHead reads up to the first
 * SAMPLE_SIZE bytes, trying two temporary file names when the file is missing, and compares
 * ByteHasher.hash of them with hash. matchesSize and checkUrl are separate checks that read only
 * the constructor's fields.
 */
package cn.uc.gamesdk.core.view.update;

import android.os.Build;

import cn.uc.gamesdk.lib.global.FeatureSwitch;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

public class UpdatePackage {

	/** 指定读取的文件尾长度（单位byte） **/
	public static final int SAMPLE_SIZE = 10 * 1024;

	private final String TAG = this.getClass().getSimpleName();

	private long size;

	private String hash;

	/**
	 * Holds the CRC32 as a decimal string. It is compared as text, so any other formatting never
	 * matches.
	 */
	private String crc;

	private String url;

	private String fileName;

	public UpdatePackage(long size, String hash, String crc, String url,
			String fileName) {
		this.size = size;
		this.hash = hash;
		this.crc = crc;
		this.url = url;
		this.fileName = fileName;
	}

	/**
	 * 校验文件 <br>
	 * 1.通过远程数据中提取的CRC值与本地计算的CRC值比较
	 * 
	 * @param data
	 * @return if data is null or empty, return false; else return
	 *         crc.equals(CRC32 of data);
	 */
	private boolean checkCrc(byte[] data) {
		if (data == null || data.length == 0)
			return false;
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		// Long.toString yields plain decimal digits with no hex or padding. For example, a CRC
		// value of 305419896 becomes "305419896".
		String result = Long.toString(crc32.getValue());
		return crc.equals(result);
	}

	/**
	 * 读取文件尾
	 * 
	 * @param file
	 */
	private byte[] readFileTail(File file) {
		byte[] bytes = null;
		RandomAccessFile raf = null;

		try {
			raf = new RandomAccessFile(file, "rw");
			// Example: a 25000-byte file gives offset 14760 and reads 10240 bytes. A 4000-byte
			// file gives a negative offset, so the code reads all 4000 bytes from offset 0.
			int offset = (int) (file.length() - SAMPLE_SIZE);
			int len = SAMPLE_SIZE;
			// 文件小于采样大小时，offset应为0
			if (offset < 0) {
				offset = 0;
				len = (int) file.length();
			}
			raf.seek(offset);

			bytes = new byte[len];
			raf.read(bytes);
		} catch (Exception e) {
			// If the file cannot be opened or sought, bytes stays null and checkCrc returns false.
			Logger.error(TAG, "readFileTail", "读取文件失败");
		}finally{
			IoUtil.closeQuietly(raf);
		}
		return bytes;
	}

	/**
	 * 读取文件头
	 * 
	 * @param file
	 * @param fileSize
	 */
	private byte[] readFileHead(File file, int fileSize) {
		byte[] result = null;
		FileInputStream fis = null;
		if (file != null) {
			// The requested length is capped at SAMPLE_SIZE. For example, 3000 reads 3000 bytes
			// and 50000 reads 10240. A request of 0 gives an empty array, which verifyHash
			// rejects.
			if (fileSize < SAMPLE_SIZE) {/**采样长度不可大于文件长度**/
                 
			} else {
				fileSize = SAMPLE_SIZE;
			}

			String filePath = file.getAbsolutePath();
			// Fallback order: for a path "a.apk" the code tries "a.apk", then "a.apk.tmp", then
			// "a.apktemp". It returns null if none of them exists.
			if (!file.exists()) {
				file = new File(filePath + ".tmp");
				if (!file.exists()) {
					file = new File(filePath + "temp");
					if (!file.exists()) {
						return result;
					}
				}
			}

			try {
				fis = new FileInputStream(file);
				result = new byte[fileSize];
				fis.read(result, 0, result.length);
			} catch (FileNotFoundException e) {
				Logger.error(TAG, "readFileHead", "找不到文件");
			} catch (IOException e) {
				Logger.error(TAG, "readFileHead", "文件读取失败");
			} finally {
				IoUtil.closeQuietly(fis);
			}
		}
		return result;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * 文件长度校验
	 * 
	 * @param fileSize
	 * @return 文件为空或长度错误都返回false
	 */
	public boolean matchesSize(int fileSize) {
		// Sizes of zero or less never match, even when the expected size is also zero.
		if (fileSize > 0 && size == fileSize) {
			return true;
		}
		return false;
	}

	public boolean verifyFile(File file) {
		return checkCrc(readFileTail(file));
	}

	public boolean verifyFileHead(File file, int fileSize) {
		return verifyHash(readFileHead(file, fileSize));
	}
	
	public boolean checkUrl(String url){
		// Returns true only when all of these hold: the API level is at least 14, the url is
		// non-empty, the switch is on, the url does not start with "https", and it equals the
		// stored url. Any other case returns false.
		if(Build.VERSION.SDK_INT >= 14 && StringUtils.isNotEmpty(url)){/** 防劫持 **/
			/** 判断防劫持开关是否开启 **/
			if(FeatureSwitch.isOn("antiHijackSwitch")){/** 已开启  **/
				/** 当前https的情况不防劫持 **/
				if(!url.startsWith("https") && url.equals(this.url)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 校验数据的hash值
	 * 
	 * @param data
	 */
	public boolean verifyHash(byte[] data) {
		// Null or empty data is rejected before hashing, so a failed file read never counts as a
		// match.
		if (data == null || data.length == 0)
			return false;
		String result = ByteHasher.hash(data);

		return hash.equals(result);
	}

	public String getUrl() {
		return url;
	}

}
