/*
 * Holds the delayed messages for one display scene as a last-in-first-out stack that rejects
 * duplicate message ids. msgIds mirrors the ids currently on the stack, and every push and pop
 * runs under the stack's own lock so the two stay in step.
 */
package cn.uc.gamesdk.core.display;

import cn.uc.gamesdk.lib.model.MessageRequest;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * 延迟消息管理栈
 */
public class DelayStack extends Stack<MessageRequest> {
	private static final long serialVersionUID = 668702193029734798L;

	private int scene;
	private Set<String> msgIds;

	public DelayStack(int scene) {
		super();
		this.scene = scene;
		msgIds = new HashSet<String>();
	}

	public int getScene() {
		return scene;
	}

	/**
	 * Returns null, not the argument, when the id is already stacked; postToDelay logs that case.
	 */
	public MessageRequest pushIfAbsent(MessageRequest msgReq) {
		synchronized (this) {
			MessageRequest result = null;
			if (!msgIds.contains(msgReq.getMsgId())) {
				msgIds.add(msgReq.getMsgId());
				result = super.push(msgReq);
			}
			return result;
		}
	}

	/**
	 * Unlike Stack.pop, this returns null on an empty stack instead of throwing.
	 */
	public MessageRequest popMessage() {
		synchronized (this) {
			MessageRequest bean = null;

			if (!this.isEmpty()) {
				bean = super.pop();
				msgIds.remove(bean.getMsgId());
			}

			return bean;
		}
	}

	@Override
	public MessageRequest pop() {
		return this.popMessage();
	}

	@Override
	public MessageRequest push(MessageRequest e) {
		return this.pushIfAbsent(e);
	}
}
