// Stand-in for the RongCloud chat SDK: IMKit context with the registered providers/listeners and the user and group info caches (providers asked on a worker thread).
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {

    private static RongContext sInstance;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RongWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    static RongIM.UserInfoProvider sUserInfoProvider;
    static boolean sCacheUserInfo;
    static RongIM.GroupInfoProvider sGroupInfoProvider;
    static boolean sCacheGroupInfo;
    static RongIM.ConversationBehaviorListener sConversationBehaviorListener;
    static RongIM.ConversationListBehaviorListener sConversationListBehaviorListener;
    static RongIM.OnSendMessageListener sSendMessageListener;
    static RongIMClient.OnReceiveMessageListener sReceiveMessageListener;
    static InputProvider.MainInputProvider sPrimaryInputProvider;
    static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> sExtendProviders =
            new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();

    private final Map<String, UserInfo> userCache = new ConcurrentHashMap<String, UserInfo>();
    private final Map<String, Group> groupCache = new ConcurrentHashMap<String, Group>();
    private final Set<String> fetching = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    volatile UserInfo currentUserInfo;
    volatile boolean messageAttachedUserInfo;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        sInstance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return sInstance;
    }

    public UserInfo getUserInfoFromCache(final String userId) {
        UserInfo userInfo = userCache.get(userId);
        final RongIM.UserInfoProvider provider = sUserInfoProvider;
        if (userInfo == null && provider != null && fetching.add("user/" + userId)) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserInfo fetched = provider.getUserInfo(userId);
                        if (fetched != null) {
                            if (sCacheUserInfo) {
                                userCache.put(userId, fetched);
                            }
                            showInConversation(Conversation.ConversationType.PRIVATE, userId, fetched.getName(), fetched.getPortraitUri());
                        }
                    } finally {
                        fetching.remove("user/" + userId);
                    }
                }
            });
        }
        return userInfo;
    }

    public Group getGroupInfoFromCache(final String groupId) {
        Group group = groupCache.get(groupId);
        final RongIM.GroupInfoProvider provider = sGroupInfoProvider;
        if (group == null && provider != null && fetching.add("group/" + groupId)) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Group fetched = provider.getGroupInfo(groupId);
                        if (fetched != null) {
                            if (sCacheGroupInfo) {
                                groupCache.put(groupId, fetched);
                            }
                            showInConversation(Conversation.ConversationType.GROUP, groupId, fetched.getName(), fetched.getPortraitUri());
                        }
                    } finally {
                        fetching.remove("group/" + groupId);
                    }
                }
            });
        }
        return group;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return sConversationBehaviorListener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return sConversationListBehaviorListener;
    }

    public InputProvider.MainInputProvider getPrimaryInputProvider() {
        return sPrimaryInputProvider;
    }

    public InputProvider.ExtendProvider[] getRegisteredExtendProviders(Conversation.ConversationType type) {
        return sExtendProviders.get(type);
    }

    void putUserInfo(UserInfo userInfo) {
        userCache.put(userInfo.getUserId(), userInfo);
        showInConversation(Conversation.ConversationType.PRIVATE, userInfo.getUserId(), userInfo.getName(), userInfo.getPortraitUri());
    }

    void putGroupInfo(Group group) {
        groupCache.put(group.getId(), group);
        showInConversation(Conversation.ConversationType.GROUP, group.getId(), group.getName(), group.getPortraitUri());
    }

    void fillConversation(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.PRIVATE) {
            UserInfo userInfo = getUserInfoFromCache(targetId);
            if (userInfo != null) {
                showInConversation(type, targetId, userInfo.getName(), userInfo.getPortraitUri());
            }
        } else if (type == Conversation.ConversationType.GROUP) {
            Group group = getGroupInfoFromCache(targetId);
            if (group != null) {
                showInConversation(type, targetId, group.getName(), group.getPortraitUri());
            }
        }
    }

    /**
     * Only sets the title and portrait on the Conversation object handed to the callback, and
     * posts no refresh event. The IMKit context instead notifies its views through its event bus
     * when user or group info arrives, so screens here do not redraw on their own after a fetch.
     */
    private void showInConversation(Conversation.ConversationType type, String targetId, final String name, final Uri portrait) {
        RongIMClient.getInstance().getConversation(type, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation != null) {
                    conversation.setConversationTitle(name);
                    conversation.setPortraitUrl(portrait == null ? null : portrait.toString());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
