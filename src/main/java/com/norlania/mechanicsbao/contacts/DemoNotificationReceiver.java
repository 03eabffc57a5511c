/*
 * Handles push notification callbacks. Arrivals return false, and tapping a SYSTEM conversation
 * notification opens CommentActivity.
 */
package com.norlania.mechanicsbao.contacts;

import android.content.Context;
import android.content.Intent;

import com.norlania.mechanicsbao.ui.find.CommentActivity;

import io.rong.imlib.model.Conversation;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class DemoNotificationReceiver extends PushMessageReceiver {

    /*接收推送消息*/
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        return false;
    }


    /*点击推送消息*/
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        boolean flag = false;
        // Types are compared by enum name. Only SYSTEM sets the result to true; any other type
        // returns false without starting anything.
        if (message.getConversationType().name().equals(Conversation.ConversationType.SYSTEM.toString())) {
            flag = true;
            Intent inte = new Intent(context, CommentActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an activity.
            inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(inte);
        }
        return flag;
    }


}
