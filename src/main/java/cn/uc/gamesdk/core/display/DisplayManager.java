/*
 * Routes incoming messages to per-type display queues and shows them through two threads.
 * displayMessage resolves a DisplayMode for each message. An immediate message (scene 100) goes to
 * the tail of the queue for the mode's dispType, a message replayed by showDelayed goes to its
 * head, and any other message is parked in a per-scene DelayStack until showDelayed runs for that
 * scene. DispatchThread walks the template keys round-robin and hands each queue head to
 * ShowThread, which builds the DisplayMethod on its own Looper. pendingIds keeps a non-concurrent
 * type from dispatching again until its completion callback clears the key.
 */
package cn.uc.gamesdk.core.display;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.core.display2.DialogDisplay;
import cn.uc.gamesdk.core.display2.DisplayMethod;
import cn.uc.gamesdk.core.display2.FloatButtonDisplay;
import cn.uc.gamesdk.core.display2.IndependentIconDisplay;
import cn.uc.gamesdk.core.display2.NotificationDisplay;
import cn.uc.gamesdk.core.display2.RedDotDisplay;
import cn.uc.gamesdk.core.display2.TipsDisplay;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.UniversalCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 消息显示管理,负责接收消息,分发及调用方法展示
 */
public class DisplayManager {

	private static final String tag = "DisplayMessage";
	/**
	 * 模板名称和模板类的映射
	 */
	private HashMap<String, Class<? extends DisplayMethod>> templateClasses = new HashMap<String, Class<? extends DisplayMethod>>() {
		{
			put("0", TipsDisplay.class);
			put("1", DialogDisplay.class);
			put("3", NotificationDisplay.class);
			put("4", IndependentIconDisplay.class);
			put("2", FloatButtonDisplay.class);
			put("5", RedDotDisplay.class);

		}
	};

	/** 显示分发线程 */
	private DispatchThread dispatchThread = null;

	/** 展示消息线程 */
	private ShowThread showThread = null;

	/** 单例 */
	private static DisplayManager instance = null;

	private Map<Integer, DelayStack> delayStacks = new HashMap<Integer, DelayStack>();
	private Map<String, DisplayQueue> queues = new HashMap<String, DisplayQueue>();
	/**
	 * Display types whose current non-concurrent message is still showing. It is guarded by its
	 * own monitor, and a key present here blocks further dispatch from that queue.
	 */
	private Set<String> pendingIds = null;

	/**
	 * 显示消息
	 * 
	 * @param msgReq
	 *            消息体
	 * @param isDelayed
	 *            是否来自缓存
	 */
	private void displayMessage(MessageRequest msgReq, boolean isDelayed) {
		Logger.debug(tag, "display", "显示消息:msgId=" + msgReq.getMsgId());

		if (msgReq != null) {
			boolean immediate = msgReq.getDisplayScene() == 100;

			DisplayMode displayMode = DisplayModeMgr.getInstance().getDisplayMode(immediate,
					msgReq.getDisplayMode());
			if (displayMode != null) {
				DisplayQueue queue = queues.get(displayMode.dispType);
				if (queue == null) {
					queue = new DisplayQueue(displayMode.dispType);
					queues.put(displayMode.dispType, queue);
				}

				if (isDelayed) {
					Logger.debug(tag, "display", "延迟消息高优先插入:msgId=" + msgReq.getMsgId());
					queue.pushToHead(msgReq);

					// 唤醒调度线程
					dispatchThread.wake();
				} else if (immediate) {
					Logger.debug(tag, "display", "消息立即显示:msgId=" + msgReq.getMsgId());
					queue.addToTail(msgReq);
					dispatchThread.wake();
				} else {
					Logger.debug(tag, "display", "延迟消息插入:msgId=" + msgReq.getMsgId());
					postToDelay(msgReq);
				}
			} else {
				// When no mode resolves, an immediate message is dropped here, while a delayed one
				// is parked for a later try; the non-immediate lookup has already started an async
				// template refresh.
				if (!immediate) {
					Logger.debug(tag, "display", "延迟消息插入:msgId=" + msgReq.getMsgId());
					postToDelay(msgReq);
				}
			}
		}
	}

	/**
	 * 获取单例
	 * 
	 * @return 单例对象
	 */
	public static synchronized DisplayManager getInstance() {
		if (instance == null) {
			instance = new DisplayManager();
		}
		return instance;
	}

	/**
	 * 启动展示线程和调度线程
	 */
	public void startThreads() {
		if (!showThread.isAlive()) {
			showThread.start();
		}
		if (!dispatchThread.isAlive()) {
			dispatchThread.start();
		}
	}

	/**
	 * 展示延迟消息
	 * 
	 * @param scene
	 *            展示点
	 */
	public void showDelayed(int scene) {
		Logger.debug(tag, "display", "延迟消息显示:scene=" + scene);
		// Popping drains the stack newest-first and pushToHead reverses that again. Stacked A, B,
		// C pop as C, B, A, and putting each at the head in turn leaves the queue as A, B, C, so
		// the earliest parked message shows first.
		synchronized (delayStacks) {
			if (delayStacks.containsKey(scene)) {
				Stack<MessageRequest> stack = delayStacks.get(scene);

				ArrayList<MessageRequest> delayQueue = new ArrayList<MessageRequest>();
				// The stack is emptied into a list before any message is displayed, so a message
				// that fails to resolve and is parked again on the same stack is not re-read in
				// this pass.
				while (!stack.isEmpty()) {
					delayQueue.add(stack.pop());
				}

				for (MessageRequest msgReq : delayQueue) {
					displayMessage(msgReq, true);
				}
			}
		}
	}

	/**
	 * 显示某条消息
	 * 
	 * @param msgReq
	 *            消息体
	 */
	public void display(MessageRequest msgReq) {
		displayMessage(msgReq, false);
	}

	/**
	 * 构造方法,初始化配置参数
	 */
	private DisplayManager() {
		delayStacks = new HashMap<Integer, DelayStack>();
		queues = new HashMap<String, DisplayQueue>();
		pendingIds = new HashSet<String>();

		initQueues();

		dispatchThread = new DispatchThread();
		dispatchThread.setPriority(Thread.MIN_PRIORITY);
		showThread = new ShowThread();

		startThreads();
	}

	private void postToDelay(MessageRequest msgReq) {
		int scene = msgReq.getDisplayScene();
		synchronized (delayStacks) {
			DelayStack delayStack = delayStacks.get(scene);
			if (delayStack == null) {
				delayStack = new DelayStack(scene);
				delayStacks.put(scene, delayStack);
			}

			if (delayStack.pushIfAbsent(msgReq) == null) {
				Logger.debug(tag, "postToDelay", "缓存中已经存在该消息:msgId=" + msgReq.getMsgId());
			}

		}
	}

	/**
	 * 初始化显示模板对应队列
	 */
	private void initQueues() {
		for (String templateName : templateClasses.keySet()) {
			DisplayQueue queue = new DisplayQueue(templateName);
			queues.put(templateName, queue);
		}
	}

	/**
	 * 消息展示线程,负责单条消息展示
	 */
	private class ShowThread extends Thread {

		private Handler handler = null;
		private Looper looper = null;
		/**
		 * Written by DispatchThread just before show() and copied into the message's data at that
		 * moment, so each queued message carries the key of the type it came from.
		 */
		private String dispatchKey = null;

		public void quitLooper() {
			if (looper != null) {
				looper.quit();
				looper = null;
			}
		}

		public void show(MessageRequest msgReq) {
			Logger.debug(tag, "show", "");

			if (msgReq != null) {
				Message msg = Message.obtain();
				msg.obj = msgReq;
				msg.getData().putString("key", dispatchKey);
				// The handler exists only once run() has prepared the looper, so show() waits
				// until that point.
				synchronized (this) {
					while (handler == null) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				handler.sendMessage(msg);

				StatsReporter.record(String.format("st_msg_show_%s",
						msgReq.getMsgId()));
			}
		}

		@Override
		public void run() {
			Looper.prepare();
			looper = Looper.myLooper();

			handler = new android.os.Handler(looper) {
				@Override
				public void handleMessage(Message msg) {

					Logger.debug(tag, "ShowThread`handleMessage", "msg:" + msg.toString());

					MessageRequest msgReq = (MessageRequest) msg.obj;

					// The mode is looked up again on this thread. When it no longer resolves, a
					// non-immediate message returns to its scene's delay stack, and the type's
					// pending key is released so dispatch continues.
					boolean immediate = msgReq.getDisplayScene() == 100;

					DisplayMode displayMode = DisplayModeMgr.getInstance().getDisplayMode(immediate,
							msgReq.getDisplayMode());
					if (displayMode == null) {
						if (!immediate) {
							postToDelay(msgReq);
						}
						synchronized (pendingIds) {
							pendingIds.remove(msg.getData().getString("key"));
							dispatchThread.wake();
						}
					} else {
						try {
							Class<? extends DisplayMethod> cls = templateClasses
									.get(displayMode.dispType);
							// Every mapped class must expose a public constructor taking
							// (MessageRequest, Handler, UniversalCallback); the display method
							// receives this looper's handler.
							Constructor<? extends DisplayMethod> constructor = cls
									.getConstructor(MessageRequest.class,
											Handler.class,
											UniversalCallback.class);
							DisplayMethod method = constructor.newInstance(
									msgReq,
									this,
									new UniversalCallback<String>() {
										// Completion removes the string the display method passes
										// as its data from pendingIds, then wakes the dispatcher
										// so the next message of that type can go out.
										public void onFinished(Integer code, String data) {
											synchronized (pendingIds) {
												pendingIds.remove(data);
												dispatchThread.wake();
											}
										}

										@Override
										public void callback(Integer state, String obj) {
											onFinished(state, obj);
										}
									});
							if (method != null) {
								if (method.getView() == null && method.needsView()) {
									Logger.error("DisplayMessage", "ShowThread.run", "配置出错close此消息展示");
									method.close();
								} else {
									method.show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			// Releases any show() call waiting for the handler. This must come before
			// Looper.loop(), which does not return until the looper quits.
			synchronized (this) {
				notifyAll();
			}

			Looper.loop();
		}
	
	}

	/**
	 * 显示调度线程.负责调度各队列的消息的分发显示
	 */
	private class DispatchThread extends Thread {
		/**
		 * Counts consecutive passes that dispatched nothing; wake() resets it so the thread keeps
		 * cycling after new work arrives.
		 */
		private volatile int skipCount = 0;

		public void wake() {
			skipCount = 0;
			synchronized (this) {
				notifyAll();
			}
		}

		@Override
		public void run() {
			Iterator<String> iterator = templateClasses.keySet().iterator();
			while (true) {

				DisplayQueue queue = queues.get(iterator.next());
				String key = queue.getKey();

				synchronized (pendingIds) {
					// The pendingIds check and the poll happen under the same lock, so a
					// completion callback cannot free a key between the check and the add.
					if (!pendingIds.contains(key) && !queue.isEmpty()) {
						MessageRequest m = queue.pollHead();

						// 非并行展示的类型在展示结束前不再分发
						if (!DisplayTypes.isConcurrent(key)) {
							pendingIds.add(key);
						}
						showThread.dispatchKey = key;
						showThread.show(m);

						skipCount = 0;
					} else {
						skipCount++;
					}
				}
				if (!iterator.hasNext()) {
					iterator = templateClasses.keySet().iterator();
				}

				// Once more empty passes than there are queues have gone by, every queue has been
				// checked without success, so the thread sleeps for up to five seconds or until
				// wake().
				if (skipCount > queues.size()) {
					try {
						synchronized (this) {
							wait(1000 * 5);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
}
