/*
 * Holds settings for a row of platform icons with a caption, a switch tip, and switch-to and
 * switch-back icons. Size and margin ints come from JSON and are converted by the adapt methods,
 * which also forward to the two text configs. IconSetting objects with paths and click listeners
 * are added only through the setters, because parseJson skips fields whose JSON value is an array
 * or object of another type.
 */
package cn.uc.gamesdk.core.view.widget.config;

import android.view.View.OnClickListener;

import java.util.ArrayList;

public class ThirdPartyConfig extends BaseConfig {
	public TextConfig captionConfig = new TextConfig();
	public TextConfig switchTipConfig = new TextConfig();
	public boolean isSwitch;
	public int iconWidth;
	public int iconHeight;
	/**
	 * Positive defaults, so the adapt methods convert them like parsed values.
	 */
	public int switchIconWidth = 5;
	public int switchIconHeight = 9;
	public int iconMargin;
	public int switchIconMargin;
	
	/**
	 * Each addPlatformIcon call appends in call order, and duplicates are kept.
	 */
	public ArrayList<IconSetting> platformIcon = new ArrayList<IconSetting>();
	public IconSetting switchToIcon;

	public IconSetting switchBackIcon;
	
	public void clearPlatformIcons() {
		platformIcon.clear();
	}
	
	public void setSwitchToIcon(String icon, String pressedIcon, OnClickListener listener) {
		this.switchToIcon = new IconSetting(icon, pressedIcon, listener);
	}
	
	public void addPlatformIcon(String icon, OnClickListener listener) {
		IconSetting iconSet = new IconSetting(icon, listener);
		this.platformIcon.add(iconSet);
	}
	
	public void setSwitchBackIcon(String icon, String pressedIcon, OnClickListener listener) {
		this.switchBackIcon = new IconSetting(icon, pressedIcon, listener);
	}
	
	public int getSwitchIconWidth() {
		return switchIconWidth;
	}

	public void setSwitchIconWidth(int switchIconWidth) {
		this.switchIconWidth = switchIconWidth;
	}
	
	public int getSwitchIconHeight() {
		return switchIconHeight;
	}

	public void setSwitchIconHeight(int switchIconHeight) {
		this.switchIconHeight = switchIconHeight;
	}

	
	public int getSwitchIconMargin() {
		return switchIconMargin;
	}

	public void setSwitchIconMargin(int switchIconMargin) {
		this.switchIconMargin = switchIconMargin;
	}

	/**
	 * 用于平台icon的设置
	 */
	public class IconSetting {
		/**
		 * IconSetting is an inner class, so it can only be created with an enclosing
		 * ThirdPartyConfig, as the set and add methods here do.
		 */
		private String iconPath;
		private String iconPressedPath;
		
		private OnClickListener _onClickListener;
		
		public IconSetting(String iconPath, String iconPressedPath, OnClickListener onClickListener) {
			super();
			this.iconPath = iconPath;
			this.iconPressedPath = iconPressedPath;
			this._onClickListener = onClickListener;
		}
		
		/**
		 * Leaves the pressed path null; platform icons are built this way, while switch icons get
		 * both paths.
		 */
		public IconSetting(String iconPath, OnClickListener onClickListener) {
			super();
			this.iconPath = iconPath;
			this._onClickListener = onClickListener;
		}

		public String getIconPath() {
			return iconPath;
		}
		
		public void setIconPath(String iconPath) {
			this.iconPath = iconPath;
		}
		
		public String getIconPressedPath() {
			return iconPressedPath;
		}
		
		public void setIconPressedPath(String iconPressedPath) {
			this.iconPressedPath = iconPressedPath;
		}
		
		public OnClickListener getClickListener() {
			return _onClickListener;
		}
		
		public void setClickListener(OnClickListener onClickListener) {
			this._onClickListener = onClickListener;
		}
		
	}
	
	@Override
	@Deprecated
	public void resolutionAdapt() {
		// The text configs are converted here because the base walk touches only int fields;
		// calling this again converts every value again.
		this.captionConfig.resolutionAdapt();
		this.switchTipConfig.resolutionAdapt();
		super.resolutionAdapt();
	}
	
	@Override
	public void resolutionAdapt_dp2px() {
		this.captionConfig.resolutionAdapt_dp2px();
		this.switchTipConfig.resolutionAdapt_dp2px();
		super.resolutionAdapt_dp2px();
	}
	
}
