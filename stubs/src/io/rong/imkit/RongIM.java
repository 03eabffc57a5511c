// Stand-in for the RongCloud chat SDK: IMKit entry point; opens no chat screen, only keeps the last screen asked for as a rong:// Uri.
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.util.List;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static RongIM sInstance;

    private static final RongIMClient.OnReceiveMessageListener kitReceiver = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            RongContext context = RongContext.getInstance();
            UserInfo attached = message.getContent().getUserInfo();
            if (attached != null) {
                context.putUserInfo(attached);
            } else if (message.getSenderUserId() != null) {
                context.getUserInfoFromCache(message.getSenderUserId());
            }
            context.fillConversation(message.getConversationType(), message.getTargetId());
            return RongContext.sReceiveMessageListener != null
                    && RongContext.sReceiveMessageListener.onReceived(message, left);
        }
    };

    private Uri lastStarted;

    private RongIM() {
    }

    public static void init(Context context) {
        RongIMClient.init(context);
        RongContext.init(context);
        RongIMClient.setOnReceiveMessageListener(kitReceiver);
        sInstance = new RongIM();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.sUserInfoProvider = provider;
        RongContext.sCacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongContext.sGroupInfoProvider = provider;
        RongContext.sCacheGroupInfo = isCacheGroupInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.sConversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.sConversationListBehaviorListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongContext.sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        RongContext.sPrimaryInputProvider = provider;
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        RongContext.sExtendProviders.put(type, providers);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        RongContext.sSendMessageListener = listener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().putUserInfo(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        RongContext.getInstance().putGroupInfo(group);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        RongContext.getInstance().currentUserInfo = userInfo;
    }

    public void setMessageAttachedUserInfo(boolean state) {
        RongContext.getInstance().messageAttachedUserInfo = state;
    }

    public Uri getLastStarted() {
        return lastStarted;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        lastStarted = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        RongIMClient.getInstance().openConversation(type, targetId, title);
        RongContext.getInstance().fillConversation(type, targetId);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    public void startConversationList(Context context) {
        lastStarted = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist").build();
    }

    /**
     * Only records the Uri, where RongIM opens the public service profile screen.
     */
    public void startPublicServiceProfile(Context context, Conversation.ConversationType type, String targetId) {
        lastStarted = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("publicServiceProfile").appendPath(type.name().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();
    }

    public void createDiscussionChat(final Context context, List<String> targetUserIds, final String title,
                                     final RongIMClient.CreateDiscussionCallback callback) {
        RongIMClient.getInstance().createDiscussion(title, targetUserIds, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
                callback.onSuccess(discussionId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIdList, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().addMemberToDiscussion(discussionId, userIdList, callback);
    }

    public void sendMessage(Message message, final RongIMClient.ResultCallback<Message> callback) {
        final OnSendMessageListener listener = RongContext.sSendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                return;
            }
        }
        RongContext context = RongContext.getInstance();
        if (context.currentUserInfo != null) {
            message.setSenderUserId(context.currentUserInfo.getUserId());
            if (context.messageAttachedUserInfo) {
                message.getContent().setUserInfo(context.currentUserInfo);
            }
        }
        // In this stub, onSent is called only after a successful send, always with a null error
        // code; IMKit also reports failed sends through the SentMessageErrorCode argument.
        RongIMClient.getInstance().sendMessage(message, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message sent) {
                if (listener != null) {
                    listener.onSent(sent, null);
                }
                if (callback != null) {
                    callback.onSuccess(sent);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
        context.fillConversation(message.getConversationType(), message.getTargetId());
    }

    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public enum SentMessageErrorCode {
        NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
    }

    public interface UserInfoProvider {

        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {

        Group getGroupInfo(String groupId);
    }

    public interface OnSendMessageListener {

        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public interface ConversationBehaviorListener {

        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {

        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }
}
