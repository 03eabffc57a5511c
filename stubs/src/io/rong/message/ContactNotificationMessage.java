// Stand-in for the RongCloud chat SDK: a contact (friend request) notification body.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {

    private String operation;
    private String sourceUserId;
    private String targetUserId;
    private String message;

    public static ContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId, String message) {
        ContactNotificationMessage content = new ContactNotificationMessage();
        content.operation = operation;
        content.sourceUserId = sourceUserId;
        content.targetUserId = targetUserId;
        content.message = message;
        return content;
    }

    public String getOperation() {
        return operation;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getMessage() {
        return message;
    }
}
