/*
 * Shows and edits one chat group's settings, identified by the "TargetId" extra. The group record
 * comes from the local cache database, or from the server when nothing is cached. The member list
 * is then fetched and checked for the current user before the member grid is built. Network
 * callbacks never touch the screen directly: they post integer codes to the shared Handler, which
 * reloads data (1), checks membership (2), clears and removes the local conversation after a
 * dismiss or quit (3, 4), or redraws the grid (5). The creator can rename the group, change its
 * image, add or remove members and dismiss it; other members can only quit. Pin and do-not-disturb
 * switches and message clearing go straight to RongIM.
 */
package com.norlania.mechanicsbao.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.base.OperationRong;
import com.norlania.mechanicsbao.base.RongCloudEvent;
import com.norlania.mechanicsbao.config.ConfigUrl;
import com.norlania.mechanicsbao.db.CaCheDBManager;
import com.norlania.mechanicsbao.entity.Friend;
import com.norlania.mechanicsbao.entity.GroupInfoEntity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.BitMapBase64;
import com.norlania.mechanicsbao.tools.BitmapUtil;
import com.norlania.mechanicsbao.tools.LoadingImg;
import com.norlania.mechanicsbao.tools.LogTools;
import com.norlania.mechanicsbao.tools.SharedPreferencesConfig;
import com.norlania.mechanicsbao.tools.Utils;
import com.norlania.mechanicsbao.view.MyGridView;
import com.norlania.mechanicsbao.view.RoundImageView;
import com.norlania.mechanicsbao.view.SelectPicPopupWindow;
import com.norlania.mechanicsbao.view.switchbutton.SwitchButton;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Group;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both switches report to onCheckedChanged below. Views registered with setOnClickListener(this)
 * reach the onClick override, which also passes every click on to BaseActivity.
 */
public class GroupInfoActivity extends BaseActivity implements
		OnCheckedChangeListener {

	/**
	 * Pin and do-not-disturb switches. Their starting state is read asynchronously from RongIM in
	 * initView.
	 */
	private SwitchButton discuTop, discuNof;// 置顶
	private Button deleteDiscussion;
	private AsyncHttpClient httpClient;
	private TextView tvLeftText, tvHeadrigth, memberSize;
	private ImageView tvHeadLeft;
	private MyGridView gridview;
	private TextView newGroupName;
	private LinearLayout discuClean;
	private String discussionName, targetId;
	/**
	 * isCreated becomes true when the group record's user_id matches the stored username; it picks
	 * the grid layout, the quit-or-dismiss wording and the action taken. isHear is set only by
	 * Handler case 2, from the member list.
	 */
	private boolean isCreated,isHear=false;// 是否是创建者
	private RoundImageView groupHdimg;
	private RelativeLayout relaGroupInfo, relaGrouphdimg;
	private String username;// 用户名
	private Bitmap bitmap;
	/**
	 * Camera, gallery and crop results share onActivityResult with request codes 1 (remove
	 * members) and 2 (add members), so these values must stay distinct from 1 and 2.
	 */
	private static final int CAMERA_REQUEST_CODE = 11;
	private static final int IMAGE_REQUEST_CODE = 12;
	private static final int CROP_PHOTO_CODE = 21;
	private SelectPicPopupWindow selectPicPopupWindow;
	private Dialog seletePlaceDialog;
	/**
	 * One file serves as the camera output and the crop output; initFile creates it and its path
	 * is kept in fileName.
	 */
	private File tempFile;
	/**
	 * The grid adapter holds this same list object, so clearing or appending here changes what the
	 * grid shows on its next redraw. It is set to null in onDestroy.
	 */
	private List<Friend> memberList = new ArrayList<Friend>();
	private GroupInfoEntity groupInfoEntity;
	private GridAdapter adapter;
	/**
	 * User ids handed to groupQuit. It is never cleared after a request, so each confirm in the
	 * quit dialog appends the username again.
	 */
	private List<String> quitList = new ArrayList<String>();
	/**
	 * Created on the thread that builds the activity, so every case runs on the UI thread even
	 * when an HTTP or RongIM callback posts the code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted after the group record is fetched, renamed or given a new image: it refetches
			// members and redraws name and image.
			case 1:
				getAllDate();
				setGropInfo();
				break;
			// Posted when the member fetch gets a parseable reply. It is also posted when the
			// group lookup fails with a non-1 state, in which case the list is empty and the user
			// is asked to leave.
			case 2:
				//判断当前用户是否已经在群里
				for (int i = 0; i < memberList.size(); i++) {
					if(memberList.get(i).getUserId().equals(username)){
						isHear=true;
					}
				}
				// An empty list forces "not a member" even if an earlier check had set isHear.
				if(memberList.isEmpty()){
					isHear=false;
				}
				if(isHear){
					initData();
				}else{
					// Confirming only removes the local conversation via case 4 and closes the
					// screen; no server request is made on this path.
					showDialog(GroupInfoActivity.this, "你已经不在该群是否退出", new DialogCallBack() {
						
						@Override
						public void updatePassword(String oldPassword, String newPassword) {
							
						}
						
						@Override
						public void exectEvent() {
							// Keeps quitList to just the current user before the local cleanup.
							if(!quitList.isEmpty()){
								quitList.clear();
							}
							quitList.add(username);
							handler.sendEmptyMessage(4);
							finish();
						}
						
						@Override
						public void exectEditEvent(String editText) {
							
						}
					});
					
				}
					
				break;
			// Runs after a successful dismiss. It first fetches the conversation, then clears its
			// messages and, once clearing succeeds, removes it from the list. Each error is
			// ignored, and the fetched conversation is not inspected before clearing.
			case 3:
				RongIM.getInstance().getConversation(
						Conversation.ConversationType.GROUP, targetId,
						new RongIMClient.ResultCallback<Conversation>() {
							@Override
							public void onSuccess(Conversation conversation) {
								RongIM.getInstance().clearMessages(
										Conversation.ConversationType.GROUP,
										targetId,
										new ResultCallback<Boolean>() {
											@Override
											public void onSuccess(
													Boolean aBoolean) {
												RongIM.getInstance()
														.removeConversation(
																Conversation.ConversationType.GROUP,
																targetId, null);

											}

											@Override
											public void onError(
													ErrorCode errorCode) {

											}
										});
							}

							@Override
							public void onError(ErrorCode e) {

							}
						});

				break;
			// Same cleanup chain as case 3, posted after this user quits or after the not-a-member
			// dialog is confirmed.
			case 4:
				RongIM.getInstance().getConversation(
						Conversation.ConversationType.GROUP, targetId,
						new RongIMClient.ResultCallback<Conversation>() {
							@Override
							public void onSuccess(Conversation conversation) {
								RongIM.getInstance().clearMessages(
										Conversation.ConversationType.GROUP,
										targetId,
										new ResultCallback<Boolean>() {
											@Override
											public void onSuccess(Boolean aBoolean) {
												RongIM.getInstance().removeConversation(
																Conversation.ConversationType.GROUP,
																targetId, null);
											}
											@Override
											public void onError(
													ErrorCode errorCode) {
											}
										});
							}
							@Override
							public void onError(ErrorCode e) {

							}
						});

				break;
			// Redraws the grid and the count label from the shared memberList after an add or
			// remove.
			case 5:
				adapter.updateListView(memberList);
				memberSize.setText("讨论组成员(" + memberList.size() + ")");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Stays empty until initFile builds the avatar path, and initFile only builds it while this is
	 * still empty.
	 */
	private String fileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		// Without a group id none of the views are looked up or wired.
		targetId = getIntent().getStringExtra("TargetId");
		username = SharedPreferencesConfig.getStringConfig3(this, "username");
		if (!TextUtils.isEmpty(targetId)) {
			initView();
			initFile();
			// 查询本地数据库中有无数据
			groupInfoEntity = CaCheDBManager.getInstance(this).selectGroupInfo(
					targetId);
			if (groupInfoEntity == null) {
				getGroupInfos(targetId);
			} else {
				getAllDate();
			}
			// Does nothing while the record is still being fetched; case 1 repeats this call once
			// it arrives.
			setGropInfo();
		}
	}

	/**
	 * 设置群信息
	 */
	private void setGropInfo() {
		// Applies the group record to the header. An image path is appended to the server base URL
		// before loading. The creator also sees the rename and image rows and gets dismiss wording
		// on the button. The result is then pushed into the RongIM group cache.
		if (groupInfoEntity != null) {
			if (!TextUtils.isEmpty(groupInfoEntity.getG_images())) {
				ConfigUrl.loadingImg.displayImage("http://server.example"
						+ groupInfoEntity.getG_images(), groupHdimg,
						LoadingImg.option2);
			}
			if (groupInfoEntity.getUser_id().equals(
					SharedPreferencesConfig.getStringConfig3(this, "username"))) {
				isCreated = true;
				deleteDiscussion.setText("解散群组");
				relaGroupInfo.setVisibility(View.VISIBLE);
				relaGrouphdimg.setVisibility(View.VISIBLE);

			}
			newGroupName.setText(groupInfoEntity.getTitle());
			refreshGroupInfo();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvHeadLeft = (ImageView) findViewById(R.id.head_left);
		tvLeftText = (TextView) findViewById(R.id.head_left_text);
		tvHeadrigth = (TextView) findViewById(R.id.head_right);
		tvHeadLeft.setVisibility(View.VISIBLE);
		tvLeftText.setVisibility(View.VISIBLE);
		tvHeadLeft.setOnClickListener(this);
		tvLeftText.setText("群聊详情");
		relaGroupInfo = (RelativeLayout) findViewById(R.id.rela_group_info);

		relaGrouphdimg = (RelativeLayout) findViewById(R.id.rela_group_hdimg);
		groupHdimg = (RoundImageView) findViewById(R.id.group_hdimg);
		relaGroupInfo.setOnClickListener(this);
		relaGrouphdimg.setOnClickListener(this);
		newGroupName = (TextView) findViewById(R.id.group_name);
		memberSize = (TextView) findViewById(R.id.discu_member_size);
		gridview = (MyGridView) findViewById(R.id.discu_gridview);
		discuTop = (SwitchButton) findViewById(R.id.sw_discu_top);
		discuNof = (SwitchButton) findViewById(R.id.sw_discu_notfaction);
		discuClean = (LinearLayout) findViewById(R.id.discu_clean);
		deleteDiscussion = (Button) findViewById(R.id.discu_quit);
		discuTop.setOnCheckedChangeListener(this);
		discuNof.setOnCheckedChangeListener(this);
		discuClean.setOnClickListener(this);
		deleteDiscussion.setOnClickListener(this);
		// Utils.getMask2 returns a list whose element 1 is the loading Dialog. That Dialog is
		// shown and dismissed around every HTTP call in this class.
		seletePlaceDialog = (Dialog) Utils
				.getMask2(this, R.layout.de_ui_dialog_loading).get(1);
		seletePlaceDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		// Reads the pin flag from RongIM. A null conversation leaves the switch as the layout set
		// it.
		RongIM.getInstance().getConversation(
				Conversation.ConversationType.GROUP, targetId,
				new RongIMClient.ResultCallback<Conversation>() {
					@Override
					public void onSuccess(Conversation conversation) {
						if (conversation != null) {
							if (conversation.isTop()) {
								discuTop.setChecked(true);
							} else {
								discuTop.setChecked(false);
							}
						}

					}

					@Override
					public void onError(ErrorCode errorCode) {
					}
				});
		RongIM.getInstance().getConversationNotificationStatus(
				Conversation.ConversationType.GROUP, targetId,
				new RongIMClient.ResultCallback<ConversationNotificationStatus>() {

					@Override
					public void onSuccess(ConversationNotificationStatus status) {
						// Only DO_NOT_DISTURB turns the switch on; any other status turns it off.
						if (status == ConversationNotificationStatus.DO_NOT_DISTURB) {
							discuNof.setChecked(true);
						} else {
							discuNof.setChecked(false);
						}
					}

					@Override
					public void onError(ErrorCode errorCode) {
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Goes back into the group chat, titled from the record, before closing. Without a record
		// the screen only closes.
		if (groupInfoEntity != null) {
			RongIM.getInstance().startGroupChat(this, targetId,
					groupInfoEntity.getTitle());
		}
		finish();
		super.onBackPressed();
	}

	/**
	 * Runs only after case 2 finds the user among the members. It repeats the creator check, sets
	 * the count label, and builds the adapter on first use or swaps its data afterwards. An empty
	 * list leaves the grid untouched.
	 */
	private void initData() {
		if (groupInfoEntity != null) {
			if (groupInfoEntity.getUser_id().equals(
					SharedPreferencesConfig.getStringConfig3(this, "username"))) {
				isCreated = true;
				deleteDiscussion.setText("解散群组");
				relaGroupInfo.setVisibility(View.VISIBLE);
				relaGrouphdimg.setVisibility(View.VISIBLE);

			}

			memberSize.setText("讨论组成员(" + memberList.size() + ")");
			if (memberList != null && memberList.size() > 0) {
				if (adapter == null) {
					adapter = new GridAdapter(this, memberList);
					gridview.setAdapter(adapter);
				} else {
					adapter.updateListView(memberList);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_group_hdimg://群组头像
			// The popup's buttons go to itemsOnClick, shown 80 px below the image row.
			selectPicPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
			selectPicPopupWindow.showAsDropDown(relaGrouphdimg, 1, 80);

			break;
		case R.id.rela_group_info://群组名称
			showEditDialog(this, "新的群组昵称", "确认", new DialogCallBack() {
				@Override
				public void exectEvent() {
				}
				@Override
				public void exectEditEvent(String editText) {
					// Empty input is ignored. The trimmed name must be 2 to 10 characters: "ab" is
					// accepted, "a" gets a toast. The label changes before the server replies.
					if (!TextUtils.isEmpty(editText)) {
						if (editText.length() < 2 || editText.length() > 10) {
							LogTools.showToast(GroupInfoActivity.this,
									"群名称应为 2-10 字");
						} else {
							newGroupName.setText(editText);
							updateGroupName(editText);
						}
					}
				}

				@Override
				public void updatePassword(String oldPassword,
						String newPassword) {

				}
			});
			break;
		// Clears only the locally stored messages through RongIM; no server request is made.
		case R.id.discu_clean:// 清除消息
			showDialog(GroupInfoActivity.this, "是否清除聊天记录？",
					new DialogCallBack() {
						@Override
						public void exectEvent() {
							if (RongIM.getInstance() != null) {
								RongIM.getInstance()
										.clearMessages(
												Conversation.ConversationType.GROUP,
												targetId,
												new ResultCallback<Boolean>() {
													@Override
													public void onSuccess(
															Boolean aBoolean) {
														LogTools.showToast(
																GroupInfoActivity.this,
																"清除成功");
													}

													@Override
													public void onError(
															ErrorCode errorCode) {
														LogTools.showToast(
																GroupInfoActivity.this,
																"清除失败");
													}
												});
							}
						}

						@Override
						public void updatePassword(String oldPassword,
								String newPassword) {

						}

						@Override
						public void exectEditEvent(String editText) {

						}
					});

			break;
		case R.id.discu_quit:// 退出或解散群
			String s = "是否退出并删除当前群聊?";
			// The creator dismisses the whole group; anyone else removes only themselves through
			// groupQuit.
			if (isCreated) {
				s = "是否解散当前群组?";
			}
			showDialog(GroupInfoActivity.this, s, new DialogCallBack() {
				@Override
				public void exectEvent() {
					if (isCreated) {
						groupDismiss();
					} else {//退出单个群
						quitList.add(SharedPreferencesConfig.getStringConfig3(GroupInfoActivity.this, "username"));
						groupQuit(quitList);
					}

				}

				@Override
				public void updatePassword(String oldPassword, String newPassword) {

				}

				@Override
				public void exectEditEvent(String editText) {

				}
			});

			break;
		case R.id.head_left:
			GroupInfoActivity.this.onBackPressed();
			break;
		}
		super.onClick(v);
	}

	/**
	 * 对话框
	 * 
	 * @param context
	 * @param titleInfo
	 * @param callBack
	 */
	public void showDialog(Context context, String titleInfo,
			final DialogCallBack callBack) {
		// Confirm runs exectEvent and cancel just closes; the dialog can also be dismissed by back
		// or an outside tap.
		AlertDialog.Builder alterDialog = new AlertDialog.Builder(context);
		alterDialog.setMessage(titleInfo);
		alterDialog.setCancelable(true);
		alterDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callBack.exectEvent();
							}
						});
		alterDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alterDialog.show();
	}

	/**
	 * Callback shared by both dialogs. showDialog calls only exectEvent and showEditDialog calls
	 * only exectEditEvent; updatePassword is never called in this class.
	 */
	public interface DialogCallBack {
		void exectEvent();

		void updatePassword(String oldPassword, String newPassword);
		
		void exectEditEvent(String editText);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Forwards each switch's new state unchanged to OperationRong for this group conversation.
		switch (buttonView.getId()) {
		case R.id.sw_discu_top:// 置顶
			if (isChecked) {
				OperationRong.setConversationTop(this,
						Conversation.ConversationType.GROUP, targetId, true);
			} else {
				OperationRong.setConversationTop(this,
						Conversation.ConversationType.GROUP, targetId, false);
			}
			break;
		case R.id.sw_discu_notfaction:// 免打扰
			if (isChecked) {
				OperationRong.setConverstionNotif(this,
						Conversation.ConversationType.GROUP, targetId, true);
			} else {
				OperationRong.setConverstionNotif(this,
						Conversation.ConversationType.GROUP, targetId, false);
			}
			break;
		}
	}

	/**
	 * Grid cells hold the members first, then an add tile, then, for the creator only, a remove
	 * tile.
	 */
	private class GridAdapter extends BaseAdapter {
		Context context;
		private List<Friend> list;
		/**
		 * These fields are overwritten each time a cell is bound, so a click handler cannot rely
		 * on bean still holding its own row.
		 */
		private String nikename;
		private String hdimg;
		private Friend bean;

		public GridAdapter(Context context, List<Friend> list) {
			super();
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Counts the extra tiles. With 3 members, the creator gets 5 cells (0–2 members, 3
			// add, 4 remove); anyone else gets 4 (3 is add).
			return isCreated ? list.size() + 2 : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Cells are recycled, so each branch below sets its own image, text and click
			// listener.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.social_chatsetting_gridview_item, null);
			}
			RoundImageView iv_avatar = (RoundImageView) convertView
					.findViewById(R.id.iv_avatar);
			TextView tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			ImageView badge_delete = (ImageView) convertView
					.findViewById(R.id.badge_delete);

			// The remove tile sends the full member list to ContactsGroupChat. The chosen ids come
			// back under request code 1.
			if (position == getCount() - 1 && isCreated) {// 显示减号图片
				tv_username.setText("");
				badge_delete.setVisibility(View.GONE);
				iv_avatar.setImageResource(R.drawable.icon_btn_deleteperson);
				iv_avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(GroupInfoActivity.this,
								ContactsGroupChat.class);
						intent2.putExtra("deleteDiscuMember",
								(Serializable) memberList);
						intent2.putExtra("groupName",
								groupInfoEntity.getTitle());
						intent2.putExtra("deleteDiscuId", targetId);
						startActivityForResult(intent2, 1);
					}
				});

			} else if ((isCreated && position == getCount() - 2)
					|| (!isCreated && position == getCount() - 1)) {// 显示加号图片
				// The add tile is the last cell for non-creators and the second to last for the
				// creator. It sends the current members and comes back under request code 2.
				tv_username.setText("");
				badge_delete.setVisibility(View.GONE);
				iv_avatar.setImageResource(R.drawable.jy_drltsz_btn_addperson);
				iv_avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(GroupInfoActivity.this,
								ContactsGroupChat.class);
						intent2.putExtra("addDiscuMember",
								(Serializable) memberList);
						intent2.putExtra("addDiscuId", targetId);
						startActivityForResult(intent2, 2);
					}
				});
			} else {
				// Display name falls back from remark to user name to user id, taking the first
				// one that is not empty.
				bean = list.get(position);
				nikename = bean.getRemark();
				if (TextUtils.isEmpty(nikename)) {
					nikename = bean.getUserName();
					if (TextUtils.isEmpty(nikename)) {
						nikename = bean.getUserId();
					}
				}
				//判断当前登陆名是否自己
				if (bean.getUserId().equals(SharedPreferencesConfig.getStringConfig3(GroupInfoActivity.this, "username"))) {
					// The signed-in user's own cell shows the stored nickname, or the username
					// when the nickname is empty. The stored avatar is written into that Friend
					// object.
					if (SharedPreferencesConfig.getStringConfig3(GroupInfoActivity.this, "nickname").equals("")) {
						nikename = SharedPreferencesConfig.getStringConfig3(GroupInfoActivity.this, "username");
					} else {
						nikename = SharedPreferencesConfig.getStringConfig3(GroupInfoActivity.this, "nickname");
					}
					bean.setPortraitUri(SharedPreferencesConfig.getStringConfig3(GroupInfoActivity.this, "hdimg"));
				}
				//昵称
				tv_username.setText(nikename);
				hdimg = bean.getPortraitUri();
				if (hdimg != null && !hdimg.equals("")) {
					// Portraits of 6 to 49 characters are taken as server-relative paths and
					// prefixed with the base URL. A 30-character path gets the prefix; a
					// 60-character value is loaded as it stands.
					if (hdimg.length() < 50 && hdimg.length() > 5) {
						ConfigUrl.loadingImg.displayImage("http://server.example"
								+ hdimg, iv_avatar, LoadingImg.option3);
					} else {
						ConfigUrl.loadingImg.displayImage(hdimg, iv_avatar,
								LoadingImg.option3);
					}
				} else {
					// A missing or empty portrait shows the default avatar.
					hdimg = "";
					iv_avatar.setImageResource(R.drawable.ic_my_abnormal);
				}
				iv_avatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Re-reads the row from the captured position, because the shared bean
						// field may hold another row by the time of the click.
						bean=list.get(position);
						Intent intent = new Intent(GroupInfoActivity.this,
								ContactUserInfoActivity.class);
						intent.putExtra("userid", bean.getUserId());
						intent.putExtra("nikename", bean.getUserName());
						intent.putExtra("hdimg",
								bean.getPortraitUri() == null ? ""
										: bean.getPortraitUri());
						intent.putExtra("model", "groupifo");
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		/**
		 * Replaces the adapter's list reference and redraws. Callers pass memberList itself.
		 */
		public void updateListView(List<Friend> list) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Matching members are collected first and then removed, so the index loop is not run
			// over a list that is shrinking. The grid is redrawn only after groupQuit's reply,
			// through case 5.
			case 1:// 删除讨论组成员
				List<String> deleMember = (List<String>) data
						.getSerializableExtra("deleteDiscuMember");
				List<Friend> filtered = new ArrayList<Friend>();
				for (String id : deleMember) {
					for (int i = 0; i < memberList.size(); i++) {
						if (memberList.get(i).getUserId().equals(id)) {
							filtered.add(memberList.get(i));
						}
					}
				}
				for (Friend userInfo : filtered) {
					memberList.remove(userInfo);
				}
				// 退出服务器
				groupQuit(deleMember);
				break;
			// The join request is sent first. Each added id is then looked up in the local friend
			// cache, the results are appended, and the grid is redrawn immediately; a successful
			// join redraws it again.
			case 2:// 添加讨论组成员
				List<String> addMember = (List<String>) data
						.getSerializableExtra("addDiscuMember");
				// 加入群组
				groupJoin(addMember);
				filtereds = new ArrayList<Friend>();
				for (String id : addMember) {
					filtereds.add(CaCheDBManager.getInstance(this).selectFriendIDs(id));
				}
				memberList.addAll(filtereds);
				handler.sendEmptyMessage(5);
				break;
			// The camera wrote into tempFile, so that file's URI goes to the cropper.
			case CAMERA_REQUEST_CODE:
				cropPhoto(Uri.fromFile(tempFile));
				break;
			case IMAGE_REQUEST_CODE:// 获取图库图片
				cropPhoto(data.getData());
				break;
			// The cropper wrote to tempFile, whose path is fileName. It is decoded at full size
			// (inSampleSize 1) and uploaded; a null decode is skipped silently.
			case CROP_PHOTO_CODE:
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					bitmap = BitmapFactory.decodeFile(fileName, options);
					if (bitmap == null) {
					} else {
						if (bitmap != null) {
							updateGroupImg(bitmap);

						}
					}
				} catch (Exception e) {
					MyToast.showToast(this, "头像修改不成功，换个姿势试试吧");
				}
				break;
			}
		}
	}

	/**
	 * Friends added by the latest add-member result.
	 */
	private List<Friend> filtereds;

	/**
	 * 命名讨论组
	 * 
	 * @param list
	 * @return
	 */
	private String titleName(List<Friend> list) {
		// Joins the members' display names with commas, using the same remark, user name, user id
		// fallback as the grid. A remark "A" and a user name "B" give "A,B". An empty list returns
		// null.
		String title = null;
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).getRemark();
			if (name == null || name.equals("")) {
				if (list.get(i).getUserName() == null
						|| list.get(i).getUserName().equals("")) {
					name = list.get(i).getUserId();
				} else {
					name = list.get(i).getUserName();
				}
			}
			if (i == 0) {
				title = name;
			} else {
				title = title + "," + name;
			}
		}
		return title;
	}

	/**
	 * 显示自定义对话框
	 * @param context
	 * @param hintText
	 * @param OKText
	 * @param callBack
	 */
	public void showEditDialog(Context context, String hintText,
			String OKText, final DialogCallBack callBack) {

		// Inflates dialog_view for one text field. Confirm passes its trimmed text to
		// exectEditEvent; cancel only closes.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 取得自定义View
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_view, null);
		dialog.setView(layout);// 自定义dialog
		final EditText et_search = (EditText) layout.findViewById(R.id.searchC);
		et_search.setHint(hintText);
		dialog.setPositiveButton(OKText, new DialogInterface.OnClickListener() { // 按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.exectEditEvent(et_search.getText().toString().trim());
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		dialog.show();
	}

	private void refreshGroupInfo() {
		// Requires a non-null groupInfoEntity; setGropInfo checks this before calling. Builds a
		// RongIM Group with the full image URL so the IM layer shows the current name and image.
		Group group = new Group(targetId, groupInfoEntity.getTitle(),
				Uri.parse("http://server.example" + groupInfoEntity.getG_images()));
		RongCloudEvent.getInstance().refresshGroupInfoCache(group);
	}

	/**
	 * 获取群成员
	 */
	private void getAllDate() {
		// Does nothing while offline. The list is cleared before the request so that the reply
		// appends a fresh set. Requests use a 5-second connect timeout, and httpClient keeps only
		// the most recent client, which onDestroy cancels.
		if (NetworkUtil.isOnline(this)) {
			httpClient = new AsyncHttpClient();
			if(!memberList.isEmpty()){
				memberList.clear();
			}
			httpClient.setConnectTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("groupid", targetId);
			httpClient.post(this, "http://server.example/index.php?m=mmapi&c=talk&a=getgroupuer", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// The loading dialog may already be up from getGroupInfos, so it is
							// shown only if not already visible.
							if (seletePlaceDialog != null
									&& !seletePlaceDialog.isShowing()) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								if (seletePlaceDialog != null) {
									seletePlaceDialog.dismiss();
								}
								//用户信息
								if (jsonObject.getInt("state") == 1) {
									JSONArray array = new JSONArray(jsonObject.getString("data"));
									for (int j = 0; j < array.length(); j++) {
										JSONObject jsonObjectdata = array
												.getJSONObject(j);
										// Entries without a username are skipped. A cached Friend
										// is preferred; otherwise one is built from the server's
										// nickname (or username when empty) and image path.
										if (!TextUtils
												.isEmpty(jsonObjectdata
														.getString("username"))) {
											String nikename;
											if (TextUtils.isEmpty(jsonObjectdata.getString("nickname"))) {
												nikename=jsonObjectdata.getString("username");
											} else {
												nikename=jsonObjectdata.getString("nickname");
											}
											Friend smriend = CaCheDBManager
													.getInstance(
															GroupInfoActivity.this)
													.selectFriendIDs(
															jsonObjectdata
																	.getString("username"));
											if (smriend != null) {
												memberList.add(smriend);
											} else {
												Friend friend = new Friend(
														jsonObjectdata
																.getString("username"),
														nikename,
														"",
														jsonObjectdata.getString("hdimg"),
														null, null);
												memberList.add(friend);
											}
										}
									}
								}
								handler.sendEmptyMessage(2);
							} catch (JSONException e) {
								if (seletePlaceDialog != null) {
									seletePlaceDialog.dismiss();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
							LogTools.showToast(GroupInfoActivity.this, "请检查网络重试");
						}
					});
		}
	}

	/**
	 * 修改群名字
	 */
	private void updateGroupName(final String groupname) {
		// The reply body is not inspected: any success response updates the record, saves it to
		// the cache database, and posts case 1 to reload members and redraw the header.
		if (NetworkUtil.isOnline(this)) {
			httpClient = new AsyncHttpClient();
			httpClient.setConnectTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("id", targetId);
			params.put("groupname", groupname);
			httpClient.post(this, "http://server.example/index.php?m=mmapi&c=talk&a=updgroupname", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
							groupInfoEntity.setTitle(groupname);
							CaCheDBManager.getInstance(GroupInfoActivity.this)
									.updateGropInfo(groupInfoEntity);
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							LogTools.showToast(GroupInfoActivity.this,
									"修改失败，请检查网络重试");
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * 修改群头像
	 */
	private void updateGroupImg(Bitmap bitmap) {
		if (NetworkUtil.isOnline(this)) {
			httpClient = new AsyncHttpClient();
			httpClient.setConnectTimeout(5000);
			RequestParams params = new RequestParams();
			// The cropped bitmap is sent as a Base64 string.
			String photo = BitMapBase64.bitmapToBase64(bitmap);
			params.put("id", targetId);
			params.put("groupimg", photo);
			httpClient.post(this, "http://server.example/index.php?m=mmapi&c=talk&a=updgroupimg", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								// Here state is compared as the string "1". The returned image
								// path is stored, cached and redrawn through case 1.
								if (jsonObject.getString("state").equals("1")) {
									groupInfoEntity.setG_images(jsonObject
											.getString("headimg"));
									CaCheDBManager
											.getInstance(GroupInfoActivity.this)
											.updateGropInfo(groupInfoEntity);
									handler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							LogTools.showToast(GroupInfoActivity.this,
									"修改失败，请检查网络重试");
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * 获取群信息
	 */
	private void getGroupInfos(String id) {
		// Builds the record from the first element of "data" but does not store it in the cache
		// database. On success the loading dialog stays up; getAllDate, started from case 1,
		// reuses it and closes it.
		if (NetworkUtil.isOnline(this)) {
			httpClient = new AsyncHttpClient();
			httpClient.setConnectTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("groupid", id);
			httpClient.post(this, "http://server.example/index.php?m=mmapi&c=talk&a=getgroupinfo", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								//用户信息
								if (jsonObject.getInt("state") == 1) {
									JSONArray array = new JSONArray(jsonObject.getString("data"));
									JSONObject jsonObjectdata = array
											.getJSONObject(0);
									groupInfoEntity = new GroupInfoEntity(
											jsonObjectdata.getString("id"),
											jsonObjectdata.getString("title"),
											jsonObjectdata.getString("g_images"),
											jsonObjectdata
													.getString("user_id"));
									handler.sendEmptyMessage(1);
								} else {
									// A reply that is not state 1 posts case 2 with an empty list,
									// which leads to the leave dialog.
									handler.sendEmptyMessage(2);
									if (seletePlaceDialog != null) {
										seletePlaceDialog.dismiss();
									}
								}
							} catch (JSONException e) {
								if (seletePlaceDialog != null) {
									seletePlaceDialog.dismiss();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}

	
	/**
	 * 接口说明:解散群组  
	 * 请求方式:POST 请求参数:
	 *  userid	用户id 
	 *  groupid 	群id
	 *  groupname	群名称
	 */
	private void groupDismiss() {
			// Needs the group record for the creator id, group id and title. Success is judged by
			// "code" 200, not by "state". The cached record is then deleted, case 3 clears the
			// local conversation, and the screen closes.
			if(groupInfoEntity!=null){
				if (NetworkUtil.isOnline(this)) {
					httpClient = new AsyncHttpClient();
					httpClient.setConnectTimeout(5000);
					RequestParams params = new RequestParams();
					params.put("userid", groupInfoEntity.getUser_id());
					params.put("groupid", groupInfoEntity.getId());
					params.put("groupname", groupInfoEntity.getTitle());

					httpClient.post(this, "http://server.example/index.php?m=mmapi&c=talk&a=groupDismiss", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									super.onStart();
									if (seletePlaceDialog != null) {
										seletePlaceDialog.show();
									}
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									if (seletePlaceDialog != null) {
										seletePlaceDialog.dismiss();
									}
									try {
										JSONObject jsonObject = new JSONObject(new String(responseBody));
										if(jsonObject.getInt("code")==200){
											CaCheDBManager.getInstance(GroupInfoActivity.this).deleteGrop(targetId);
											handler.sendEmptyMessage(3);
											finish();
										}else{
											LogTools.showToast(GroupInfoActivity.this, "解散群组请求失败，请检查网络");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									LogTools.showToast(GroupInfoActivity.this,
											"修改失败，请检查网络重试");
									if (seletePlaceDialog != null) {
										seletePlaceDialog.dismiss();
									}
								}
							});
				}
		
		}
	}
	/**
	接口说明:退出群组 
	请求方式:POST 请求参数:
	userid	需要退出群的用户id集合,数组
	groupid 	群id	
	 * @param userid 
	 */
	
	private void groupQuit(final List<String> userid) {
		// Used both by a member leaving (their own id) and by the creator removing members (the
		// chosen ids). The outcome depends on isCreated: the creator gets a grid redraw; others
		// get the cached group deleted, the local conversation removed through case 4, and the
		// screen closed.
		if (NetworkUtil.isOnline(this)) {
			httpClient = new AsyncHttpClient();
			httpClient.setConnectTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("groupid", targetId);
			
			httpClient.post(this, "http://server.example/index.php?m=mmapi&c=talk&a=groupQuit", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
							try {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								if(jsonObject.getInt("code")==200){
									if (isCreated) {//创建者移除成员,刷新列表
										handler.sendEmptyMessage(5);
									}else{
										CaCheDBManager.getInstance(GroupInfoActivity.this).deleteGrop(targetId);
										handler.sendEmptyMessage(4);
										finish();
									}
								}else{
									LogTools.showToast(GroupInfoActivity.this, "修改失败，请检查网络重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							LogTools.showToast(GroupInfoActivity.this,
									"修改失败，请检查网络重试");
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}
	
	/**
	 * 接口说明:加入群组 
	请求方式:POST 请求参数:
	userid	用户id集合 数组
	groupid 	群id
	groupname	群名称
	 * @param userid 
	 */
	
	private void groupJoin(final List<String> userid) {
		// Requires groupInfoEntity for the title. Success with code 200 redraws the grid through
		// case 5; the members were already appended in onActivityResult.
		if (NetworkUtil.isOnline(this)) {
			httpClient = new AsyncHttpClient();
			httpClient.setConnectTimeout(5000);
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("groupid", targetId);
			params.put("groupname", groupInfoEntity.getTitle());
			httpClient.post(this, "http://server.example/index.php?m=mmapi&c=talk&a=groupJoin", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (seletePlaceDialog != null) {
								seletePlaceDialog.show();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
							try {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								if(jsonObject.getInt("code")==200){
									handler.sendEmptyMessage(5);
								}else{
									LogTools.showToast(GroupInfoActivity.this, "加入群组失败，请检查网络");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							LogTools.showToast(GroupInfoActivity.this,
									"加入群组失败，请检查网络重试");
							if (seletePlaceDialog != null) {
								seletePlaceDialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Closes the popup and makes sure the temp file exists first. When initFile cannot create it,
	 * for example with no external storage, neither picker is started.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			selectPicPopupWindow.dismiss();
			initFile();
			if (tempFile == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照获取图片
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
					MyToast.showToast(GroupInfoActivity.this, "请确认已经插入SD卡");
					return;
				} else {
					// 获取图片
					Intent intents = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					intents.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(intents, CAMERA_REQUEST_CODE);
				}
				break;
			case R.id.btn_pick_photo:
				// 图片选取
				Intent intent = new Intent(Intent.ACTION_PICK);
				// Picks from the shared image store; the result comes back as a content URI in the
				// returned Intent's data.
				intent.setDataAndType(
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

				startActivityForResult(intent, IMAGE_REQUEST_CODE);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 存储空间足够且有SD卡时，初始化头像临时文件
	 */
	private void initFile() {
		// Builds the path only once. It requires BitmapUtil.freeSpaceOnSd() to report at least 1
		// and external storage to be mounted. The fixed name friendhdimg.jpg means each new image
		// overwrites the last one.
		if (fileName.equals("")) {
			if (1 <= BitmapUtil.freeSpaceOnSd()) {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 判断sdcard是否存在
					fileName = Utils.getFileRoot(this)
							+ File.separator
							+ "friendhdimg"+".jpg";
							tempFile = new File(fileName);
				} else {
					MyToast.showToast(GroupInfoActivity.this, "请插入SD卡");
				}
			}
		}
	}

	/**
	 * 调用系统裁剪图片的方法
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Asks the crop activity for a 1:1 square scaled to 400x400, written into tempFile. The
		// result returns under CROP_PHOTO_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("crop", true);
		// 输出图片的大小

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		startActivityForResult(intent, CROP_PHOTO_CODE);
	}

	@Override
	protected void onDestroy() {
		// Cancels in-flight requests on the last client and closes the loading dialog so it is not
		// left attached to a destroyed window. memberList is then dropped, and the exit uses a
		// fade-out animation.
		if (httpClient != null) {
			httpClient.cancelRequests(this, true);
		}
		if (seletePlaceDialog != null) {
			seletePlaceDialog.dismiss();
		}
		memberList = null;
		overridePendingTransition(0, R.anim.fade_out);
		super.onDestroy();
	}
}
