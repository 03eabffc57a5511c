// Stand-in for the share service SDK: start-up call; nothing to set up here
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
