/*
 * Per-display-type queue of messages that ignores any message whose id is already queued. msgIds
 * tracks the ids present, and the add and poll paths update it under the queue's own lock.
 */
package cn.uc.gamesdk.core.display;

import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 显示消息队列
 */
public class DisplayQueue extends LinkedList<MessageRequest> {
	private static final String TAG = "DisplayQueue";
	private static final long serialVersionUID = -864412421428464722L;

	private String key;
	private Set<String> msgIds;

	public DisplayQueue(String key) {
		super();
		this.key = key;
		msgIds = new HashSet<String>();
	}

	public String getKey() {
		return key;
	}

	/**
	 * Used for replayed delayed messages, so they show before anything already waiting.
	 */
	public void pushToHead(MessageRequest msgReq) {
		synchronized (this) {
			if (!msgIds.contains(msgReq.getMsgId())) {
				msgIds.add(msgReq.getMsgId());
				this.add(0, msgReq);
			} else {
				Logger.debug(TAG, "pushToHead", "显示队列中已经存在msgId=" + msgReq.getMsgId());
			}
		}
	}

	public MessageRequest pollHead() {
		synchronized (this) {
			MessageRequest msgReq = null;
			if (!this.isEmpty()) {
				msgReq = super.poll();
				msgIds.remove(msgReq.getMsgId());
			}
			return msgReq;
		}
	}

	public void addToTail(MessageRequest msgReq) {
		synchronized (this) {
			if (!msgIds.contains(msgReq.getMsgId())) {
				msgIds.add(msgReq.getMsgId());
				this.add(msgReq);
			} else {
				Logger.debug(TAG, "pushToHead", "显示队列中已经存在msgId=" + msgReq.getMsgId());
			}
		}
	}

	@Override
	public MessageRequest poll() {
		// Returns null on an empty queue and drops the id, so the same message can be queued again
		// later.
		return this.pollHead();
	}

	@Override
	public void push(MessageRequest e) {
		this.addToTail(e);
	}

}
