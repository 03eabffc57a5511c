/*
 * Static helpers ask the chat client to pin a conversation or set its notification mode. Both
 * calls return at once, and the outcome arrives later in a callback. Success does nothing; failure
 * shows a "设置失败" toast through the given context, which is why the context is captured as final.
 */
package com.norlania.mechanicsbao.base;

import android.content.Context;

import com.norlania.mechanicsbao.tools.LogTools;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 会话置顶和消息免打扰
 */
public class OperationRong {

	/**
	 * state true pins the conversation to the top and false unpins it; only a failure is reported
	 * to the user.
	 */
	public static void setConversationTop(final Context context, Conversation.ConversationType type,
			String targetId, boolean state) {
		RongIM.getInstance().getRongIMClient().setConversationToTop(type, targetId, state,
				new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean aBoolean) {
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						LogTools.showToast(context, "设置失败");
					}
				});
	}

	/** state true: do not disturb; false: notify */
	public static void setConverstionNotif(final Context context, Conversation.ConversationType type,
			String targetId, boolean state) {
		Conversation.ConversationNotificationStatus status = state
				? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
				: Conversation.ConversationNotificationStatus.NOTIFY;
		RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(type, targetId, status,
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus s) {
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						LogTools.showToast(context, "设置失败");
					}
				});
	}
}
