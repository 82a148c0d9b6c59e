/*
 * Puts the message view as a button into the root FrameLayout of every activity registered in
 * ActivityDialogRegistry.floatViews, positioned below that activity's float view, and then
 * suspends the float. All view additions and removals are posted to GlobalVars.globalHandler. Each
 * button carries VIEW_ID, which hide() uses to find and remove it. The message is marked shown
 * when at least one button was queued; with no registered activity or no view, the display closes
 * at once.
 */
package cn.uc.gamesdk.core.display2;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.callback.ActivityDialogRegistry;
import cn.uc.gamesdk.core.view.floater.ActivityFloatView;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以浮动按钮展现。
 * 
 *
 */
public class FloatButtonDisplay extends DisplayMethod {

	private static final String TAG = "DisplayInFloatButton";

	private static final int TEXT_MAX_LENGTH = 10;

	/**
	 * Fixed id given to every added button, so removeFloatView can find it by findViewById.
	 */
	public static final int VIEW_ID = 37780;// View id

	/**
	 * 构造方法，保存传入参数值
	 */
	public FloatButtonDisplay(MessageRequest message, Handler handler,
			UniversalCallback<String> callback) {
		super(message, handler, callback);
	}

	/**
	 * 从容器中移除浮动窗口
	 * 
	 * @param parent
	 *            容器
	 * @param vid
	 *            浮动窗口的id
	 */
	private void removeFloatView(final ViewGroup parent, final int vid) {
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				View target = parent.findViewById(vid);
				if (null != parent && null != target) {
					parent.removeView(target);
				}
			}
		});
	}

	/**
	 * 将浮动按钮放入容器
	 * 
	 * @param contentView
	 *            容器
	 * @param v
	 *            浮动按钮
	 * @param top
	 *            padding上边距（该边距为按钮ImageView到父标题栏底部的边距）
	 */
	private void addFloatView(final FrameLayout contentView, final View v,
			final int top) {
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != contentView && null != v) {
					// Sizes are derived from the float height top. With 16dp equal to 32px,
					// padding/2 is 16, so a top of 100 gives a frame 55dp wide and 116px tall with
					// 84px of top padding, which leaves the visible content 32px tall.
					int padding = DimenUtils.dipToPx(16);
					int width = DimenUtils.dipToPx(55);

					int height = top + padding / 2;
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
							width, height);
					v.setPadding(0, top - padding / 2, 0, 0);
					contentView.addView(v, fl);
				}
			}
		});
	}

	@Override
	public void show() {
		boolean shown = false;

		Map<Activity, ActivityFloatView> map = ActivityDialogRegistry.floatViews;
		Set<Activity> keys = map.keySet();

		// Each registered activity gets its own button; the view built in the constructor goes to
		// the first one, and every later activity gets a new view because the earlier one is already
		// taken in this call or has a parent.
		for (Object key : keys) {
			final ActivityFloatView afv = map.get((Activity) key);
			// The float view's layout height becomes the top value passed to addFloatView.
			int top = afv.getFloatView().getLayoutParams().height;// 获取浮标高度
			View v = getView();
			if (v == null) {
				break;
			}
			// 避免重复show时的重复新增
			if (v.getParent() != null || shown) {
				v = createView();
			}
			v.setId(VIEW_ID);
			addFloatView(afv.getRootLayout(), v, top);
			shown = true;

			GlobalVars.globalHandler.post(new Runnable() {

				@Override
				public void run() {
					afv.suspendFloat();
				}
			});
		}

		if (shown) {
			AccountCache.getMessageDao().markShown(message.getMsgId(), message.getUcid());
		} else {
			close();
		}
	}

	@Override
	public void hide() {
		
		Map<Activity, ActivityFloatView> map = ActivityDialogRegistry.floatViews;
		Set<Activity> keys = map.keySet();

		for (Object key : keys) {
			ActivityFloatView afv = map.get((Activity) key);
			// Removal is by VIEW_ID in each registered root layout, so it also reaches buttons
			// created by later loop rounds of show().
			removeFloatView(afv.getRootLayout(), VIEW_ID);
		}
	}

	/**
	 * 根据模板数据、用户输入的content信息等构造实际显示的View<br/>
	 * 
	 * <p>
	 * 根据传入的消息内容，分别执行下面动作：
	 * <ul>
	 * <li>截取消息text至最多10个字</li>
	 * <li>解析模板</li>
	 * <li>根据模板要求的显示模式，将View增加各种必要的外壳（如标题等）</li>
	 * </ul>
	 * </p>
	 */
	@Override
	protected View createView() {
		View result;

		// The first element's text is passed through StringUtils.truncate with TEXT_MAX_LENGTH,
		// and the whole array is written back into the message, so the template sees the shortened
		// text. A missing text becomes an empty string, and unparseable content is left unchanged.
		if (message != null && StringUtils.isNotEmpty(message.getContent())) {
			try {
				JSONArray contentArray = new JSONArray(message.getContent());
				JSONObject contentJson = contentArray.getJSONObject(0);
				String text = contentJson.optString("text", "");
				text = StringUtils.truncate(text, TEXT_MAX_LENGTH);
				contentJson.put("text", text);
				message.setContent(contentArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		result = super.createView();
		
		return result;
	}

}
