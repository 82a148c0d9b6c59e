/*
 * Builds one fixed-size account row for the QQ login dialog. A background container holds a
 * two-line text column, with the nickname in black above a grey hint line, and an arrow image
 * pinned to the right whose click reports code 0 to the callback given at construction. The arrow
 * drawable is loaded once and cached in a static field that every instance shares. bindUserInfo
 * turns a QqAccount into the two label strings and hands them to setLabels. The static itemHeight
 * is read only while an item is being built, so setItemHeight affects only items constructed after
 * the call.
 */
package cn.uc.gamesdk.core.view.widget.qqlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 有历史记录时登录布局中的账号输入框
 */
@SuppressLint("ViewConstructor")
public class LoginHistoryItem extends RelativeLayout
{
	private static final String TAG = "LoginHistoryItem";
	private static final String ARROW_ICON_FILE = "input_icon_Arrow.9.png";
	/**
	 * The text column is placed with a LEFT_OF rule on this id, so the arrow view must keep it,
	 * and it must stay different from NAME_ID and SUB_ID.
	 */
	private static final int ICON_ID = 1;
	private static final int NAME_ID = 3;
	private static final int SUB_ID = 4;
	
	/**
	 * Unscaled design height; it is passed through DimenUtils.scale when the container is added,
	 * so the default 74 becomes scale(74).
	 */
	public static int itemHeight = 74;
	/**
	 * Shared by all instances; the first constructor to run fills it, and later items reuse that
	 * drawable instead of loading the file again.
	 */
	private static Drawable arrowDrawable = null;
	
	private Context context;
	private RelativeLayout container = null;
	private RelativeLayout.LayoutParams arrowParams;
	private ImageView arrowView;
	private RelativeLayout.LayoutParams textParams;
	private TextView nameView;
	private TextView subView;
	
	public LoginHistoryItem(Context context, Callback<Integer> callback)
	{
		super(context);
		this.context = context;
		this.container = new RelativeLayout(this.context);
		
		this.container.setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(this.context, "input_bg.9.png"));
		
		LinearLayout.LayoutParams infoParams  = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT
				, LayoutParams.WRAP_CONTENT
				, 17.0f
				);
		this.arrowView = new ImageView(this.context);
		this.arrowView.setId(ICON_ID);
		this.nameView = new TextView(this.context);
		this.nameView.setLayoutParams(infoParams);
		this.nameView.setGravity(Gravity.LEFT);
		this.nameView.setId(NAME_ID);
		this.nameView.setSingleLine();
		this.nameView.setTextColor(Color.BLACK);
		this.subView = new TextView(this.context);
		this.subView.setLayoutParams(infoParams);
		this.subView.setId(SUB_ID);
		this.subView.setGravity(Gravity.LEFT);
		this.subView.setTextColor(Color.GRAY);		
		// Lazy load: only the first item pays for reading the arrow file, using that item's
		// context.
		if (arrowDrawable == null)
		{
			arrowDrawable = WidgetDrawableUtil.loadResourceDrawable(this.context,ARROW_ICON_FILE);
		
		}
		// The arrow is a scaled 75 units wide, fills the row height, and sits at the right edge;
		// FIT_XY stretches the image to that box.
		this.arrowParams = new RelativeLayout.LayoutParams(DimenUtils.scale(75), LayoutParams.MATCH_PARENT);
		this.arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.arrowView.setImageDrawable(arrowDrawable);
		this.arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The owning layout passes its shared callback here, so code 0 is how it learns that the
		// arrow was tapped.
		arrowView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View listener) {
				callback.onResult(0, null);
			}
		});
		
		
		this.container.addView(this.arrowView,this.arrowParams);
		LinearLayout textLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams infoParamsLayout  = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT
				, LayoutParams.WRAP_CONTENT
				);
		
		infoParamsLayout.gravity = Gravity.LEFT;
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_VERTICAL);

		// Design sizes 24 and 18 are scaled first and then converted with the screen density into
		// the value setTextSize expects.
		this.nameView.setTextSize( DimenUtils.toTextSize(DimenUtils.scale(24), DimenUtils.getDensity()) );
		this.subView.setTextSize( DimenUtils.toTextSize(DimenUtils.scale(18), DimenUtils.getDensity()) );
		
		textLayout.addView(this.nameView,infoParamsLayout);
		textLayout.addView(this.subView,infoParamsLayout);
		
		this.textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The text column fills the width left of the arrow; its left margin of 24 is used as
		// given, unlike the scaled sizes elsewhere.
		this.textParams.addRule(RelativeLayout.LEFT_OF, ICON_ID);
		this.textParams.leftMargin = 24;
		this.container.addView(textLayout,this.textParams);
		// The visible row is a scaled 460 by itemHeight box inside this RelativeLayout, whatever
		// size the parent gives the item.
		this.addView(this.container,new LayoutParams(DimenUtils.scale(460), DimenUtils.scale(itemHeight)));
	}
	
	/**
	 * Only items built after this call use the new height, because the value is read in the
	 * constructor.
	 */
	public static void setItemHeight(int height){
		LoginHistoryItem.itemHeight = height;
	}
	
	public void bindUserInfo(QqAccount userInfo)
	{
        String showName = userInfo.getNickName();
        String uid = userInfo.getLoginName();
        // Concatenation turns the numeric id into text, so an id of 0 becomes the string "0"
        // tested below.
        String showHint = "" + userInfo.getUcid();
        
        // An empty nickname falls back to the fixed player label "玩家".
        if (StringUtils.isEmpty(showName))
        {
            showName = userInfo.getNickName();
            if (StringUtils.isEmpty(showName))
            {
                showName = "玩家";
            }
        }
        // Example: blank login name with id 12345 gives "未设置UC用户名(12345)", blank name with id 0
        // gives "未设置UC用户名", and login name "abc" gives "UC用户名：abc".
        if (StringUtils.isBlank(uid))// no UC user name set
        {
        	if (showHint.equals("0"))
        	{
        		showHint = "未设置UC用户名";
        	}
        	else
        	{
        		showHint = "未设置UC用户名(" + showHint + ")";
        	}
        }
        else
        {
        	showHint = "UC用户名：" + uid;
        }
        setLabels(showName, showHint);
	}
	
	public void setLabels(String name, String showhint)
	{
		this.nameView.setText(name);
		this.subView.setText(showhint);
	}

	/**
	 * Takes a View visibility constant such as View.GONE; only the arrow changes, the labels stay
	 * visible.
	 */
	public void setArrowVisibility(int visibility)
	{
		this.arrowView.setVisibility(visibility);
	}

}
