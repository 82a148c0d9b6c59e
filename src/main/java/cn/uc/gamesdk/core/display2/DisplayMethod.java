/*
 * Base class for the ways a pushed message can be displayed. The constructor decodes the message
 * content, picks a DisplayMode template by full-screen flag and display mode, and builds the view
 * once if needsView() allows it. Subclasses implement show() and hide(). close() may be called
 * from any thread: it posts hide() and then a callback with code -2 to the handler, which hands
 * the message queue back.
 */
package cn.uc.gamesdk.core.display2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.view.View;

import cn.uc.gamesdk.core.display.DisplayLayout;
import cn.uc.gamesdk.core.display.DisplayMode;
import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.core.template.TemplateHelper;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 *  <p>以某种方式展示消息的类，是所有展示方式的基类</p>
 *  <p>
 *  由于各展示方式将来可能在各自的显示过程中，需要从父类（本类）中获取共同的信息（如Message对象本身）或执行共同的操作（如关闭当前展示方式），
 *  因此将本类独立出来。
 *  </p>
 *
 */
public abstract class DisplayMethod {
    
    private static final String TAG="DisplayMethod";
    
    /** 模板配置信息 */
    protected DisplayMode template;
    protected boolean isFullScreen;
    
    /** 该输出方式的推送信息相关数据 */
    protected MessageRequest message;
    /** 关闭通知，恢复消息队列 */
    protected UniversalCallback<String> callback;
    
    /** 待close的message的显示View */
    private View view;
    
    /** 实际显示操作的子线程Handler */
    private Handler handler;
    
    /** 该输出方式的具体执行函数 */
    public abstract void show();

    /** 根据输出方式执行隐藏操作 */
    abstract protected void hide();
    
    /**
     * Decodes the Base64 content in place on the message, so every later getContent() call, here
     * and in subclasses, sees the decoded text; empty content is left as is. createView() runs
     * from here, before any subclass constructor body or field initializer, so an override may
     * rely only on message, callback, handler, isFullScreen and template.
     */
    @SuppressLint("NewApi")
    public DisplayMethod(MessageRequest message,Handler handler, UniversalCallback<String> callback){
        String dataStr = message.getContent();
        if(StringUtils.isNotEmpty(dataStr)){
            // content为base64编码
            dataStr=new String(Base64.decode(dataStr, Base64.DEFAULT));
            message.setContent(dataStr);
        }
        
        this.message=message;
        this.callback=callback;
        this.handler=handler;
        // A display scene of 100 selects the full-screen template set; the same test is repeated
        // in close().
        isFullScreen = message.getDisplayScene() == 100;
        template = DisplayModeMgr.getInstance().getDisplayMode(isFullScreen,message.getDisplayMode());
        if (needsView()) {
            view = createView();
        }
    }
    
    /**
     * 根据模板数据、用户输入的content信息等构造实际显示的View<br/>
     * 
     * <p>
     *  根据传入的消息内容，分别执行下面动作：
     *  <ul>
     *      <li>解析模板</li>
     *       <li>根据模板要求的显示模式，将View增加各种必要的外壳（如标题等）</li>
     *      <li>根据模板要求的填充数据，即消息content中的各配置，填充至View的对应控件</li>
     *  </ul>
     * </p>
     * 
     */
    protected View createView() {
        // Returns null when the message or its content is missing, when no template matches, or
        // when the template loader returns null.
        View contentView = null;
        if (message != null) {
            String content = message.getContent();
            if (content == null) {
                Logger.error(TAG, "parseTemplate", "消息中缺少content配置");
            } else{
                if(template == null){//离开了模板等配置信息，谈什么都白搭
                    Logger.debug(TAG, "parseTemplate","缺少模板数据" + " display_mode:" + message.getDisplayMode());
                    return null;
                }
                String layoutName = template.layoutName;
                // Full-screen messages use loadTemplate and others use preloadTemplate. Either
                // result is wrapped in a DisplayLayout that holds this display method, and
                // configTemplate then fills it from content; its return value is the final view.
                if (isFullScreen){
                    contentView = TemplateHelper.loadTemplate(layoutName, content);
                } else {
                    contentView = TemplateHelper.preloadTemplate(layoutName, content);
                }
                if (contentView != null) {
                    Context context = contentView.getContext();
                    DisplayLayout wrapperLayout = new DisplayLayout(context, this);
                    wrapperLayout.addContent(contentView);
                    contentView = TemplateHelper.configTemplate(content, wrapperLayout);
                }
            }
        }
        return contentView;
    }
    
    /**
     * create view?
     * @return
     *      true if create view, else false
     */
    public boolean needsView() {
        // Subclasses that draw nothing themselves return false, so the constructor skips
        // createView and getView() stays null.
        return true;
    }
    
    /**
     * 返回构好的view，needsView为false或构造失败时为null
     */
    public View getView() {
        return view;
    }
    
    /**
     * 获取所向子线程Handler
     */
    final protected Handler getHandler() {
    	return handler;
    }
    
    /**
     * 关闭当前拦截到的消息，离开该栈  任意线程调用
     */
    final public void close() {
        Logger.debug(this.getClass().getSimpleName(), "close", "");
        // hide() and the close callback both run on the handler's thread, hide first, so the
        // display is removed before the queue owner is told.
        handler.post(new Runnable() {
            public void run() {
                hide();
                if ( null != callback && message!=null) {
                    StatsReporter.record(String.format("st_msg_close_%s", message.getMsgId()));
                    boolean isFull=message.getDisplayScene() == 100;
                    // The mode is looked up again and falls back to the template chosen in the
                    // constructor. The callback receives code -2 and that mode's dispType, or null
                    // if neither exists.
                    DisplayMode mode = DisplayModeMgr.getInstance().getDisplayMode(isFull,message.getDisplayMode());
                    if (mode == null) {
                        mode = template;
                    }
                    // -2: 通知已关闭
                    callback.callback(-2,mode != null ? mode.dispType : null);
                }
                
            }
        });
    }
    
    /**
     * 获取拥有此DisplayMethod的MessageRequest相关数据
     */
    public MessageRequest getMessage(){
    	return message;
    }
    
    /**
     * 是否为“不再提示”
     */
    protected boolean isNoMoreReminder() {
        if (message != null) {
            // Reads the stored copy by message id and ucid. Only a stored noRemind value of 1
            // counts; a missing record gives false.
            MessageRequest src = AccountCache.getMessageDao().findMessage(message.getMsgId(), message.getUcid());
            if (null != src && src.getNoRemind() == 1) {
                return true;
            }
        }
        return false;
    }
}
