package cn.uc.gamesdk.lib.consts;

/**
 * Constants of the login widgets.
 */
public class LoginWidgetConst {

	/** Relative directory of the login-widget images, inside a resource project and under the files dir. */
	public static final String RESOURCE_PATH = "loginwidget";
}
