/*
 * Connects the app to the RongIM chat kit as a single process-wide object. It acts as the kit's
 * listener for received and sent messages, chat and conversation-list clicks, and connection
 * status, and as its provider of user and group info. `init` must run once before `getInstance`
 * returns anything but null; the constructor stores the context in a static field and registers
 * every listener. Kick-offline and new-review events are posted as codes 0 and 1 to the `handler`,
 * which does the follow-up work. User and group lookups try local sources first, then make a
 * blocking HTTP call whose callback writes into the `fetchedUserInfo` or `group` field before the
 * caller reads it.
 */
package com.norlania.mechanicsbao.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norlania.mechanicsbao.contacts.ContactUserInfoActivity;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.entity.Friend;
import com.norlania.mechanicsbao.entity.GroupInfoEntity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.ui.index.WarningActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云Cloud的事件集合类。 <br>
 * <br>
 * getUserInfo：获取用户信息实现。 <br>
 * getGroupInfo：获取群组信息实现。 <br>
 * onReceived：接收消息的监听器。 <br>
 *
 */
public final class RongCloudEvent implements
        RongIMClient.OnReceiveMessageListener, RongIM.OnSendMessageListener,
        RongIM.ConversationBehaviorListener, RongIM.UserInfoProvider,
        RongIM.GroupInfoProvider, RongIMClient.ConnectionStatusListener,
        RongIM.ConversationListBehaviorListener, Handler.Callback {

    private static final String TAG = "RongCloudEvent";

    /**
     * Set once by `init` and never cleared, so `getInstance` returns null until `init` has run.
     */
    private static RongCloudEvent mRongCloudInstance;

    /**
     * Static and shared by every method. Only the context passed to the first successful `init` is
     * kept, because later `init` calls never reach the constructor.
     */
    private static Context mContext;

    /**
     * Result slot for `getUserinfos`. The anonymous response handler writes it and then publishes
     * it to the application's global map.
     */
    private UserInfo fetchedUserInfo = null;// 返回的联系人

    /**
     * This `Handler` is built without a `Looper`, so it binds to the looper of the thread that
     * constructs the instance. That means `init` must be called on a thread that has one, such as
     * the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 comes from `onChanged` when this account is kicked offline. Code 1 comes from
            // `onReceived` when the review notice text arrives.
            switch (msg.what) {
                case 0:
                    //被其他设备挤下线，打开警告界面
                    setother();
                    break;

                case 1:
                    // The flag is written before `Utils.GetComment` runs, so anything that code
                    // reads from preferences already sees `DEFAULT_NOTIFACATION` as true.
                    SharedPreferencesConfig.saveBoolConfig2(mContext, "DEFAULT_NOTIFACATION", true);
                    Utils.GetComment(mContext);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    private RongCloudEvent(Context context) {
        // Listeners are registered only here, so registration happens once per process, for the
        // single instance that `init` creates.
        mContext = context;
        initDefaultListener();
        setOtherListener(); // 会话界面相关的监听
    }

    /**
     * 初始化。
     *  融云SDK事件监听处理。
     *  该类包含的监听事件有：
     *  1、用户信息的提供者：UserInfoProvider。
     *  2、群组信息的提供者：GroupInfoProvider。
     *  3、会话界面操作的监听器:ConversationBehaviorListener。
     *  4、连接状态监听器，以获取连接相关状态：ConnectionStatusListener。
     *  5、消息列表界面操作的监听器：ConversationListBehaviorListener。
     * @param context  上下文。
     */
    public static void init(Context context) {

        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing callers from both creating an instance and registering listeners
        // twice.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 获取 RongCloud 实例。
     *
     * @return RongCloud。
     */
    public static RongCloudEvent getInstance() {

        return mRongCloudInstance;
    }

    /**
     * 设置默认的监听器。
     */
    private void initDefaultListener() {
        RongIM.setUserInfoProvider(this, true);// 设置用户信息的提供者
        RongIM.setGroupInfoProvider(this, true) ;// 设置获取群组信息的回调
        RongIM.setConversationBehaviorListener(this);// 会话界面操作的的事件监听器
        RongIM.setConversationListBehaviorListener(this);

        // Unlike the static setters above, the send listener is attached to the kit instance
        // returned by `RongIM.getInstance()`.
        RongIM.getInstance().setSendMessageListener(this);// 设置消息的事件监听器
    }

    /**
     * 为RongIM 设置好其他的监听器以实现我们想要的功能
     */
    public void setOtherListener() {

        RongIM.setOnReceiveMessageListener(this);// 设置消息接收监听器

        RongIM.setConnectionStatusListener(this);// 监听连接状态

        // 设置文字输入面板
        final TextInputProvider textInputProvider = new TextInputProvider(RongContext.getInstance());
        RongIM.setPrimaryInputProvider(textInputProvider);


        // Private chats get their own image and camera providers. Discussion, group and
        // customer-service chats all share the `provider1` array instances.
        final InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),// 图片
                new CameraInputProvider(RongContext.getInstance()),// 相机
        };
        final InputProvider.ExtendProvider[] provider1 = {
                new ImageInputProvider(RongContext.getInstance()),// 图片
                new CameraInputProvider(RongContext.getInstance()),
        };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider1);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider1);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, provider1);
    }

    /**
     *  当接收到消息的时候执行。
     *
     * @param message  收到的消息实体。
     * @param left   剩余未拉取消息数目。
     * @return  收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
     */

    @Override
    public boolean onReceived(final io.rong.imlib.model.Message message, int left) {
        // Only text messages cause any action; image, voice and rich-content messages are just
        // logged.
        final MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            textMessage.getExtra();
            // Only an exact match of this text triggers code 1, and the work is handed to the
            // `handler` rather than done on the receiving thread.
            if (textMessage.getContent().equals("您有新的评价信息")) {
                //收到新的评价信息
                handler.sendEmptyMessage(1);
            }

        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        }

        // Returning false on every path leaves ringtone and notification handling to the kit's
        // default.
        return false;
    }
    /**
     * 当发送消息的时候执行。
     *
     * @param message 发送的消息实体。
     * @return 消息。
     */
    @Override
    public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof TextMessage) {// 文本消息
            TextMessage textMessage = (TextMessage) messageContent;
        }
        // The same message object is returned, so every outgoing message is sent as the caller
        // built it.
        return message;
    }

    /**
     * 消息发送后的状态
     * @param message 消息实体
     * @param sentMessageErrorCode 错误码
     * @return true 处理了该事件，false没有处理，默认显示错误码。
     */
    @Override
    public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        // Returning false lets the kit show its default error for failed sends.
        return false;
    }

    //如果使用消息携带用户信息，会更新会话列表和聊天界面上的头像和用户名，但是不会把用户信息存储到本地数据库
    public void setUserInfo(Context mContext) {
        // Reads the logged-in user from shared preferences. The name falls back to the user id,
        // and a missing portrait becomes an empty string.
        if (mContext != null) {
            String userid = SharedPreferencesConfig.getStringConfig3(mContext, "username");
            String name = SharedPreferencesConfig.getStringConfig3(mContext, "nickname");
            String hdimg = SharedPreferencesConfig.getStringConfig3(mContext, "hdimg");
            if (userid != null) {
            if (name == null || name.equals("")) name = userid;
            if (hdimg != null && !hdimg.equals("")) {
                if (hdimg.length() < 50 && hdimg.length() > 5)
                    hdimg = "http://api.example" + hdimg;
            } else {
                hdimg = "";
            }
            // The kit's cache is refreshed only when it already holds an entry for this user; a
            // user not yet cached is not added here.
            UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(userid);
            if (userInfo != null) {
                if (!hdimg.equals(userInfo.getPortraitUri()) || !name.equals(userInfo.getName())) {
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(userid, name, Uri.parse(hdimg)));
                }
            }
            if (RongIM.getInstance() != null) {
                // 把当前用户信息显示在界面上
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid, name, Uri.parse(hdimg)));
            }
            // Enables attaching the current user's info to messages. As the comment above notes,
            // this updates names and portraits in the UI without storing them in the local
            // database.
            RongIM.getInstance().setMessageAttachedUserInfo(true);
            }
        }
    }
    /**
     * 设置用户信息的提供者，供 RongIM 调用获取用户名称和头像信息。<br>
     * <br>
     * 注意：每次刷新用户信息都要返回有值的UserInfo对象，否则不会更新用户信息。<br>
     * 由于不会主动更新用户信息，当使用userinfo时，最好保证数据已经提前获取到或者保证同步返回。
     *
     * @param userId 被获取用户信息的用户Id。
     * @return 用户信息。
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        // The kit calls this whenever it needs a user's name and portrait. The current user's
        // values are read here, and `setUserInfo` also runs on every call, refreshing the kit's
        // record of the current user as a side effect.
        UserInfo info = null;
        String userid = SharedPreferencesConfig.getStringConfig3(mContext, "username");
        String name = SharedPreferencesConfig.getStringConfig3(mContext, "nickname");
        String hdimg = SharedPreferencesConfig.getStringConfig3(mContext, "hdimg");
        setUserInfo(mContext);
        if (userId != null && mContext != null) {
            if (userId.equals(userid)) {//当前用户

                if (TextUtils.isEmpty(name)) name = userid;
                // For the current user, the prefix window here is 4 to 49 characters, while
                // `setUserInfo` uses 6 to 49. So a 4- or 5-character path like "/a/b" is prefixed
                // here but not there.
                if (!TextUtils.isEmpty(hdimg) && hdimg.length() < 50 && hdimg.length() > 3)
                    hdimg = "http://api.example" + hdimg;
                info = new UserInfo(userid, name, Uri.parse(hdimg));

            } else {//其他用户，需要从DB里去取
                // Other users are looked up first in the local cache database by the requested id.
                Friend ContactFriends = CaCheDBManager.getInstance(mContext).selectFriendIDs(userId);

                if (ContactFriends == null) {

                    // This call blocks until the request finishes or times out. When the server
                    // reply parses but has a state other than 1, the map entry for this id is set
                    // to null, so null is returned.
                    getUserinfos(userId);//本地没有，则从网上同步拉取
                    //从应用程序全局数据中读取拉取到的用户信息
                    UserInfo cacheUser = (UserInfo) MechanicsApplication.getInstance().get(userId);
                    if (cacheUser != null) {
                        Log.d("dd", cacheUser.getPortraitUri() + "===" + cacheUser.getUserId());
                    }
                    // If the request failed or the body was empty, the map is left untouched, so
                    // any earlier entry for this id is returned instead.
                    info = (UserInfo) MechanicsApplication.getInstance().get(userId);
                } else // 这里获取到UserInfo
                {
                    // Setting a null portrait to an empty string keeps the length checks below
                    // from throwing. This changes the `Friend` object the database returned.
                    if (ContactFriends.getPortraitUri() == null) {
                        ContactFriends.setPortraitUri("");
                    }

                    // The display name is chosen in this order: remark, then user name, then user
                    // id.
                    String niKeName = ContactFriends.getRemark();
                    if (TextUtils.isEmpty(niKeName)) {
                        niKeName = ContactFriends.getUserName();
                        if (TextUtils.isEmpty(niKeName)) {
                            niKeName = ContactFriends.getUserId();
                        }
                    }
                    if (ContactFriends.getPortraitUri().length() < 50 && ContactFriends.getPortraitUri().length() > 2) {
                        info = new UserInfo(ContactFriends.getUserId(), niKeName, Uri.parse("http://api.example" + ContactFriends.getPortraitUri()));
                    } else {
                        info = new UserInfo(ContactFriends.getUserId(), niKeName, Uri.parse(ContactFriends.getPortraitUri()));
                    }
                }
            }


        }
        // Null is returned when `userId` or the context is null, or when neither the database nor
        // the network produced an entry.
        return info;
    }
    // 同步从网络获取用户信息
    private void getUserinfos(String userid) {
        // Clearing first means a failed or non-1 reply can't store the previous user's result
        // under this id.
        fetchedUserInfo = null;
        // `SyncHttpClient` runs the response callbacks on the calling thread before `post`
        // returns, which is why `getUserInfo` can read the global map right after this call. The
        // 2000 ms timeout bounds that wait.
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(2000);
        RequestParams params = new RequestParams();
        params.put("username", userid);

        client.post("http://api.example/index.php?m=mmapi&c=member&a=userinfo", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // An empty body skips parsing entirely and leaves the global map
                        // unchanged.
                        String result = new String(responseBody);
                        boolean s = result.equals("");
                        try {
                            if (s != true) {

                                JSONObject jsonObject = new JSONObject(new String(
                                        responseBody));
                                int stateCode = jsonObject.getInt("state");
                                if (stateCode == 1) {
                                    String h = jsonObject.getString("hdimg");
                                    // Portrait values longer than 200 characters are dropped. What
                                    // remains is prefixed only when it is 3 to 49 characters long;
                                    // longer values are used as they are.
                                    if (h.length() > 200) {
                                        h = "";
                                    }
                                    if (TextUtils.isEmpty(h)) h = "";
                                    if (h.length() < 50 && h.length() > 2)
                                        fetchedUserInfo = new UserInfo(
                                                userid,
                                                jsonObject.getString("nickname"),
                                                Uri.parse("http://api.example" + h));
                                    else
                                        fetchedUserInfo = new UserInfo(
                                                userid,
                                                jsonObject.getString("nickname"),
                                                Uri.parse(h));
                                }
                                //将获取到的用户信息放入应用程序全局数据中,方便快速读取
                                MechanicsApplication.getInstance().put(userid, fetchedUserInfo);
                            }
                        } catch (JSONException e) {

                        }
                    }

                    // On failure nothing is written, so `getUserInfo` falls back to whatever the
                    // global map already holds.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                    }
                });
    }


    /**
     * 用户头像点击事件
     * @param context  上下文
     * @param conversationType  会话类型
     * @param user  被点击的用户的信息
     * @return  true 走开发者邏輯,false 走默認邏輯
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        // For a null user, or a public-service chat, this returns false, so the kit's default
        // handling also runs even after the public-service profile has been opened.
        if (user != null) {

            if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                RongIM.getInstance().startPublicServiceProfile(mContext, conversationType, user.getUserId());
            } else {

                    Intent intent = new Intent(context, ContactUserInfoActivity.class);
                    String name = "";
                    // Appending to an empty string turns the portrait `Uri` into text for the
                    // `hdimg` extra.
                    name+=user.getPortraitUri();
                    if (TextUtils.isEmpty(name)) name = "";
                    intent.putExtra("userid", user.getUserId());
                    intent.putExtra("hdimg", name);
                    intent.putExtra("nikename", user.getName());
                    intent.putExtra("model", "conver");
                    context.startActivity(intent);
                    // Returning true stops the kit's default profile handling after the contact
                    // screen is opened.
                    return true;
            }
        }
        return false;
    }
    /**
     * 用户头像长按事件
     * @param context  上下文
     * @param conversationType  会话类型
     * @param userInfo  被点击的用户的信息
     * @return  true 走开发者邏輯,false 走默認邏輯
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        Log.e(TAG, "----onUserPortraitLongClick");
        // A long press is consumed here with only a log entry, so the kit does nothing further.
        return true;
    }

    /**
     * 消息点击事件
     * @param context   上下文
     * @param view  触发点击的View
     * @param message   被点击的消息的实体信息
     * @return  true 走开发者邏輯,false 走默認邏輯
     */
    @Override
    public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
        Log.e(TAG, "----onMessageClick");
        if (message.getContent() instanceof ImageMessage) {

        } else if (message.getContent() instanceof LocationMessage) {

        } else if (message.getContent() instanceof RichContentMessage) {// 图文消息点击

        } else {

        }
        // Every message type falls through to false, so the kit's default click handling always
        // applies.
        return false;
    }
    /**
     * 当点击链接消息时执行。
     *
     * @param context 上下文
     * @param link  被点击的链接。
     * @return true 走开发者邏輯,false 走默認邏輯
     */
    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    /**
     * 消息长按事件
     * @param context   上下文
     * @param view  触发点击的View
     * @param message   被点击的消息的实体信息
     * @return  true 走开发者邏輯,false 走默認邏輯
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
        Log.e(TAG, "----onMessageLongClick");
        return false;
    }

    /**
     * 账号在其他设备登录时的提示
     */
    private void setother() {
        Intent inte = new Intent(mContext, WarningActivity.class);
        // `FLAG_ACTIVITY_NEW_TASK` is needed because `mContext` is whatever context `init`
        // received, which may not be an `Activity`.
        inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         mContext.startActivity(inte);
    }

    // 连接状态的变化
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Only the kicked-by-another-client status is acted on. It is posted to the `handler` so
        // the warning screen is started from the handler's thread, not the SDK callback thread.
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {// 被其他设备挤下线
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 点击会话列表 item 后执行。
     * @param context  上下文。
     * @param view 触发点击的 View。
     * @param uiConversation 被点击的会话条目。
     * @return true 走开发者邏輯,false 走默認邏輯
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        MessageContent content = uiConversation.getMessageContent();
        if (mContext != null) {
            // The current user's name and portrait are pushed to the kit again on every
            // conversation click.
            RongCloudEvent.getInstance().setUserInfo(mContext);
        }
        Log.e(TAG, "--------onConversationClick-------");
        if (content instanceof TextMessage) {// 文本消息
            final TextMessage textMessage = (TextMessage) content;
            textMessage.getExtra();

        }
        else if (content instanceof ContactNotificationMessage) {// 联系人信息通知

            Log.e(TAG, "---onConversationClick--ContactNotificationMessage-");
            // Contact notification items are consumed so the kit opens no chat for them.
            return true; // 信息提示不要执行后续的点击事件
        }
        return false;
    }

    /**
     * 长按会话列表 item 后执行。
     * @param context 上下文。
     * @param view 触发点击的 View。
     * @param uiConversation 长按时的会话条目。
     * @return true 走开发者邏輯,false 走默認邏輯
     */
    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }
    // 处理消息
    @Override
    public boolean handleMessage(Message message) {
        // Returns false, meaning the message is reported as not handled.
        return false;
    }
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }
    /**
     * Result slot for `getGroupInfos`, written by its synchronous response callback in the same
     * way as `fetchedUserInfo`.
     */
    private Group group = null;

    @Override
    public Group getGroupInfo(String groupId) {
        GroupInfoEntity group1 = CaCheDBManager.getInstance(mContext).selectGroupInfo(groupId);
        if (group1 == null) {
            return getGroupInfos(groupId);
        } else {
            // A cached group's image path is always prefixed with the API host, with no length
            // window as user portraits have.
            return new Group(group1.getId(), group1.getTitle(), Uri.parse("http://api.example" + group1.getG_images()));
        }
    }

    private Group getGroupInfos(String id) {
        // Cleared first so that an offline device, a failed request or a non-1 state all lead to
        // null rather than a group from an earlier lookup.
        group = null;
        //本地没有，从网络同步拉取
        if (NetworkUtil.isOnline(mContext)) {
            SyncHttpClient client = new SyncHttpClient();
            // This sets only the connect timeout, to 5000 ms, whereas `getUserinfos` uses
            // `setTimeout` with 2000 ms.
            client.setConnectTimeout(5000);
            RequestParams params = new RequestParams();
            params.put("groupid", id);
            client.post("http://api.example/index.php?m=mmapi&c=talk&a=getgroupinfo", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(
                                responseBody));
                        // A group is built only when the state is 1. Parse errors are printed and
                        // leave the `group` field null.
                        if (jsonObject.getInt("state") == 1) {
                            String data = jsonObject.getString("data");
                            JSONArray jsonArray = new JSONArray(data);
                            // Only the first element of data is used. An empty array throws
                            // JSONException, which is caught, leaving the group field null.
                            JSONObject jsonObjectdata = jsonArray.getJSONObject(0);

                            group = new Group(jsonObjectdata.getString("id"), jsonObjectdata.getString("title"), Uri.parse("http://api.example" + jsonObjectdata.getString("g_images")));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
        //返回拉取后的群对象
        if (group != null) {
            return group;
        } else {
            return null;
        }
    }
    /**
     * Passes the group straight to the kit's cache refresh, so chat screens can show updated group
     * details without waiting for the next provider call.
     */
    public void refresshGroupInfoCache(Group group){
        RongIM.getInstance().refreshGroupInfoCache(group);
    }
}
