package cn.uc.gamesdk.lib.util;

/**
 * 内置资源文件在 assets 中的位置（UI 资源目录 ucgamesdk/ui 下）。
 */
public class ResourceUtil {

	private static final String UI_ASSET_DIR = "ucgamesdk/ui/";

	/**
	 * 内置文件的 assets 相对路径，如 "ucgamesdk/ui/&lt;baseName&gt;.zip"
	 */
	public static String getAssetPath(String fileName) {
		// A null name gives the directory path "ucgamesdk/ui/" itself.
		return UI_ASSET_DIR + (fileName == null ? "" : fileName);
	}
}
