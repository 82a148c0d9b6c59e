/*
 * Adds a checked flag and a visibile field, default false, that hides the inherited field of the
 * same name.
 */
package cn.uc.gamesdk.core.view.widget.config;

public class CheckBoxConfig extends TextConfig {
	public boolean checked;
	public boolean visibile = false;
}
