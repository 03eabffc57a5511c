// Stand-in for the RongCloud chat SDK: a push notification as handed to PushMessageReceiver.
package io.rong.push.notification;

import java.io.Serializable;

import io.rong.imlib.model.Conversation;

public class PushNotificationMessage implements Serializable {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String pushContent;

    public PushNotificationMessage(Conversation.ConversationType conversationType, String targetId, String pushContent) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.pushContent = pushContent;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getPushContent() {
        return pushContent;
    }
}
