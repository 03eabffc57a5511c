// Stand-in for the RongCloud chat SDK: IMLib client keeping conversations in memory; deliverMessage/setConnectionStatus play the cloud, results come on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClient {

    private static RongIMClient sInstance;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static ConnectionStatusListener sConnectionStatusListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<String, Conversation.ConversationNotificationStatus>();
    private final Map<String, List<String>> discussions = new HashMap<String, List<String>>();
    /**
     * The status starts as CONNECTED, and this stub has no connect call at all, whereas the SDK
     * client stays disconnected until connect succeeds with a token.
     */
    private volatile ConnectionStatusListener.ConnectionStatus connectionStatus = ConnectionStatusListener.ConnectionStatus.CONNECTED;

    private RongIMClient() {
    }

    public static void init(Context context) {
        sInstance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return connectionStatus;
    }

    /**
     * This only sets the in-memory status and notifies the listener, while the SDK's logout also
     * disconnects from the server and stops push.
     */
    public void logout() {
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void setConnectionStatus(final ConnectionStatusListener.ConnectionStatus status) {
        connectionStatus = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sConnectionStatusListener != null) {
                    sConnectionStatusListener.onChanged(status);
                }
            }
        });
    }

    public void deliverMessage(final Message message, final int left) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                obtainConversation(message.getConversationType(), message.getTargetId(), message.getTargetId())
                        .setLatestMessage(message.getContent());
                if (sReceiveMessageListener != null) {
                    sReceiveMessageListener.onReceived(message, left);
                }
            }
        });
    }

    /**
     * Sending never fails here and onError is never called, while the SDK sends over the network
     * and can report errors.
     */
    public void sendMessage(final Message message, final ResultCallback<Message> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                obtainConversation(message.getConversationType(), message.getTargetId(), message.getTargetId())
                        .setLatestMessage(message.getContent());
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    public void openConversation(final Conversation.ConversationType type, final String targetId, final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                obtainConversation(type, targetId, title).setConversationTitle(title);
            }
        });
    }

    public void getConversation(final Conversation.ConversationType type, final String targetId, final ResultCallback<Conversation> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(conversations.get(key(type, targetId)));
            }
        });
    }

    public void clearMessages(final Conversation.ConversationType type, final String targetId, final ResultCallback<Boolean> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Conversation conversation = conversations.get(key(type, targetId));
                if (conversation != null) {
                    conversation.setLatestMessage(null);
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    public void removeConversation(final Conversation.ConversationType type, final String targetId, final ResultCallback<Boolean> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean removed = conversations.remove(key(type, targetId)) != null;
                if (callback != null) {
                    callback.onSuccess(removed);
                }
            }
        });
    }

    public void setConversationToTop(final Conversation.ConversationType type, final String targetId, final boolean isTop, final ResultCallback<Boolean> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Conversation conversation = conversations.get(key(type, targetId));
                if (conversation != null) {
                    conversation.setTop(isTop);
                }
                if (callback != null) {
                    callback.onSuccess(conversation != null);
                }
            }
        });
    }

    public void getConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Conversation.ConversationNotificationStatus status = notificationStatus.get(key(type, targetId));
                // A conversation whose status was never set reads as NOTIFY.
                callback.onSuccess(status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status);
            }
        });
    }

    public void setConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
                                                  final Conversation.ConversationNotificationStatus status,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notificationStatus.put(key(type, targetId), status);
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }
        });
    }

    /**
     * The discussion id is a random UUID made locally and creation never fails, while the SDK
     * creates the discussion on the server.
     */
    public void createDiscussion(final String name, final List<String> userIdList, final CreateDiscussionCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String discussionId = UUID.randomUUID().toString();
                discussions.put(discussionId, new ArrayList<String>(userIdList));
                callback.onSuccess(discussionId);
            }
        });
    }

    public void addMemberToDiscussion(final String discussionId, final List<String> userIdList, final OperationCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> members = discussions.get(discussionId);
                if (members == null) {
                    callback.onError(ErrorCode.NOT_IN_DISCUSSION);
                    return;
                }
                for (String userId : userIdList) {
                    if (!members.contains(userId)) {
                        members.add(userId);
                    }
                }
                callback.onSuccess();
            }
        });
    }

    private Conversation obtainConversation(Conversation.ConversationType type, String targetId, String title) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null) {
            conversation = Conversation.obtain(type, targetId, title);
            conversations.put(key(type, targetId), conversation);
        }
        return conversation;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    /**
     * This enum holds a single code, while the SDK's ErrorCode has many.
     */
    public enum ErrorCode {
        NOT_IN_DISCUSSION
    }

    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {

        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class CreateDiscussionCallback {

        public abstract void onSuccess(String discussionId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {

        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {

        /**
         * This enum has only three states, while the SDK's enum also has states such as CONNECTING
         * and NETWORK_UNAVAILABLE.
         */
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }
}
