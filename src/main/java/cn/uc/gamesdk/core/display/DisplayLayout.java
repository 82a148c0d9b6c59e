package cn.uc.gamesdk.core.display;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.display2.DisplayMethod;

/**
 * 显示布局
 * 
 */
public class DisplayLayout extends LinearLayout {
	
	/** 对象的显示方法 */
	private DisplayMethod item = null;
	
	
	/** 
	 * 构造方法
	 * @param context LinearLayout的父View的上下文
	 * @param item 显示方式对象
	 */	
	public DisplayLayout(Context context, DisplayMethod item) {
		super(context);
		// Kept for later lookup through getItem; the layout itself never reads it.
		this.item = item;
	}

	/** 
	 * 获取显示方式对象
	 * @return DisplayMethod 显示方式对象
	 */	
	public DisplayMethod getItem(){
		return this.item;
	}
	
	/** 
	 * 添加内容
	 * @param view 添加到LinearLayout的View
	 */	
	public void addContent(View view){
		// Children are stacked along the layout's orientation at their own measured size, so each
		// content view keeps its natural width and height.
		this.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	
	}
	
	
}
