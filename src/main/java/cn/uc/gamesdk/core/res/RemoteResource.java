/*
 * Loads an external APK so the running app can use its layouts, drawables and strings. The
 * constructor checks its arguments and then runs four steps in a fixed order: it builds a
 * DexClassLoader over the APK, then a Resources object on an AssetManager pointed at the APK path,
 * then a restricted context whose resources and class loader are swapped by reflection, and
 * finally a name-to-id map read from the APK's R class. Each step logs and swallows its own
 * failure and leaves fields null, which the constructor's last check turns into an exception. The
 * getters then look ids up in the map and read them through the built Resources.
 */
package cn.uc.gamesdk.core.res;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import cn.uc.gamesdk.lib.log.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 远程资源工具类
 * 
 * 远程资源的R文件命名规则:id,layout,drawable, String
 * 创建RemoteResource对象的流程是1.createClassLoader; 2.createResources;
 * 3.createContext; 4.loadResourceIds;
 * 创建RemoteResource对象后,使用各种get方法取资源
 */
public class RemoteResource {
	private static final String TAG = "RemoteResource";

	// 资源id
	private Map<String, Integer> resourceIds;

	// apk包信息，包含apk的路径+apk名称
	private ResApkInfo apkInfo;

	private Application application = null;

	// 资源对象：通过反射创建AssetManager实列后，调用addAssetPaths（）添加的远程资源文件中找到对应的资源文件，最后创建完整的本地Resources
	private Resources resources = null;

	// 远程资源类加载器：用于把资源指向APK文件地址，创建class加载实列；
	private DexClassLoader classLoader = null;

	// 上下文环境：用于创建View（Layout）
	private Context context = null;

	/**
	 * @param apkFile
	 *            远程apk文件
	 * @param odexDir
	 *            远程apk优化后Dex文件存放路径。
	 * @param app
	 *            当前应用
	 */
	public RemoteResource(File apkFile, String odexDir, Application app) throws Exception {

		// All checks run before any field is set, so a bad argument leaves nothing half built.
		if (odexDir == null || app == null || apkFile == null) {
			throw new IllegalArgumentException("创建resource失败,传入参数有误");
		}

		if (!apkFile.exists()) {
			throw new IOException("创建resource失败,apk文件不存在");
		}

		// apkInfo must be set before the steps below, because each of them reads the APK path or
		// name from it.
		this.apkInfo = new ResApkInfo(apkFile);
		this.resourceIds = new HashMap<String, Integer>();
		this.application = app;

		// 1. create classloader
		createClassLoader(odexDir);

		// 2.create resources
		createResources();

		// 3.创建context
		createContext();

		// This runs even if context creation failed, since it needs only the class loader.
		loadResourceIds();

		// This is the only place a failed step reaches the caller. resourceIds may still be empty
		// when this check passes.
		if (resources == null || classLoader == null || context == null) {
			throw new RuntimeException("创建resource失败,环境创建失败");
		}

	}

	/**
	 * 读取资源文件的R文件内容，创建资源名——资源id的映射,资源名的格式： R类中的内部类名+"."+属性名
	 */
	private void loadResourceIds() {
		if (classLoader == null) {
			return;
		}
		String apkName = apkInfo.getApkName();
		try {
			// The R class is looked up in a package built from the APK name. For a file named
			// skin.apk, this loads cn.uc.gamesdk.res.skin.R.
			String clsR = String.format("%s.%s.R", "cn.uc.gamesdk.res", apkName);
			Class localClass = classLoader.loadClass(clsR);// 先加载最外层的R类

			// 取R类中的内部类（id, layout, drawable等）
			Class[] classes = localClass.getDeclaredClasses();

			for (Class cls : classes) {
				String clsname = cls.getName();
				Class clsInner = classLoader.loadClass(clsname);// 加载内层类

				Field[] fields = clsInner.getDeclaredFields();
				for (Field field : fields) {
					String fldName = field.getName();// 资源名
					// For the field main in R$layout, getSimpleName gives layout, so the key is
					// layout.main. This is the same form that getId builds from its type and name.
					String fldKey = clsInner.getSimpleName() + "." + fldName;// 资源名的格式为：R类中的类名+"."+属性名
					// R fields are static, so the object passed here is ignored.
					int fldVal = field.getInt(clsInner.getClass());// 静态字段，传入的对象参数不起作用
					this.resourceIds.put(fldKey, fldVal);
				}
			}
		} catch (ClassNotFoundException e) {
			// A missing class stops the whole scan, but entries already added are kept.
			Logger.log(TAG, "generateFiledName2IDValueMap", "INNER", "解析R文件失败，类找不到", e, 2,
					"core_4.0.6");
		} catch (IllegalAccessException e) {
			Logger.log(TAG, "generateFiledName2IDValueMap", "INNER", "解析R文件失败，成员访问错误", e, 2,
					"core_4.0.6");
		}
	}

	/**
	 * 创建远程资源类加载器
	 * 
	 * @param odexDir
	 *            优化后Dex文件存放路径
	 */
	private void createClassLoader(String odexDir) {
		// The odex directory must exist before DexClassLoader is built. If it cannot be created,
		// classLoader stays null and every later step is skipped.
		File baseFile = new File(odexDir);
		if (!baseFile.exists()) {
			if (!baseFile.mkdirs()) {
				return;
			}
		}
		String apkPath = apkInfo.getApkPath();
		// The parent is this class's own loader, so classes are first looked up through the SDK's
		// loader before the APK.
		this.classLoader = new DexClassLoader(apkPath, odexDir, null, this.getClass().getClassLoader());

	}

	/**
	 * 装载远程资源文件，创建本地资源文件；
	 */
	private void createResources() {
		try {
			String[] assetPaths = new String[1];
			assetPaths[0] = apkInfo.getApkPath();
			// AssetManager is created by reflection and pointed at the APK through addAssetPaths,
			// which is reached by reflection as well.
			AssetManager assetManager = AssetManager.class.newInstance();
			Method method = assetManager.getClass().getMethod("addAssetPaths", new Class[] { String[].class });
			method.invoke(assetManager, (Object) assetPaths);
			Resources localResources = application.getResources();
			// Reusing the host's display metrics and configuration makes density and locale
			// selection match the host app.
			this.resources = new Resources(assetManager, localResources.getDisplayMetrics(), localResources.getConfiguration());
		} catch (Exception e) {
			Logger.log(TAG, "createResources", "INNER", "创建resource失败", e, 2,
					"core_4.0.6");
		}
	}

	/**
	 * 创建资源上下文
	 */
	private void createContext() {
		if (resources != null && classLoader != null) {
			try {
				String packageName = application.getPackageName();
				// context is assigned before the reflective edits below, so a failure partway
				// leaves it non-null with only some fields replaced.
				this.context = application.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
				// 替换上下文中的mResources为远程资源
				Field resField = context.getClass().getDeclaredField("mResources");
				resField.setAccessible(true);
				resField.set(context, resources);

				// 修改mPackageInfo对象的mClassLoader字段值为新建的类加载器
				Field packageInfoField = context.getClass().getDeclaredField("mPackageInfo");
				packageInfoField.setAccessible(true);
				Object loadedApkObj = packageInfoField.get(context);

				Field loaderField = loadedApkObj.getClass().getDeclaredField("mClassLoader");
				loaderField.setAccessible(true);
				loaderField.set(loadedApkObj, classLoader);

				Field appField = loadedApkObj.getClass().getDeclaredField("mApplication");
				appField.setAccessible(true);
				appField.set(loadedApkObj, application);

			} catch (Exception e) {
				Logger.log(TAG, "createConext", "INNER", "创建context失败", e, 2,
						"core_4.0.6");
			}
		}
	}

	/**
	 * 根据资源类型和资源名取资源id
	 */

	public int getId(String type, String name) {
		// Builds the same key format as loadResourceIds: ("drawable", "icon") becomes
		// drawable.icon. A key missing from the map makes the unboxing of the null Integer throw
		// NullPointerException.
		String fieldName = type + "." + name;
		Integer integer = this.resourceIds.get(fieldName);
		return integer.intValue();
	}

	/**
	 * 取一个drawable资源
	 */
	public Drawable getDrawable(String type, String name) {
		Drawable drawable = null;
		if (resources != null) {
			int id = getId(type, name);
			drawable = resources.getDrawable(id);
		}
		return drawable;
	}

	/**
	 * 创建一个layout View
	 */
	public View inflateLayout(String type, String name) {
		View view = null;
		if (this.resources != null && context != null) {
			int id = getId(type, name);
			// The parser reads the layout from the APK's resources, and inflation goes through the
			// patched context. With a null root, the view comes back unattached and its root
			// layout params are dropped.
			XmlResourceParser parser = resources.getLayout(id);
			try {
				view = LayoutInflater.from(context).inflate(parser, null);
			} catch (Exception e) {
				Logger.log(TAG, "createLayout", "INNER", "创建layout失败", e, 2,
						"core_4.0.6");
			}
		}
		return view;
	}

	/**
	 * 取String资源
	 */
	public String getString(String type, String name) {
		String retStr = null;
		if (resources != null) {
			int id = getId(type, name);
			retStr = resources.getString(id);
		}
		return retStr;
	}

	@Override
	public String toString() {
		return resourceIds.toString();
	}
}
