/*
 * Receives broadcasts and takes no action on any intent it is given.
 */
package com.norlania.mechanicsbao.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoticeReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
