/*
 * Extends the library conversation list with a header row for customer service, an inline
 * connection-error message, taps that open a chat, and swipe-to-delete. setUpView adds the header
 * before running the parent setup, then wires the clicks and the swipe menu. The header row is
 * filled through a listener registered with the parent class, which hands it the customer-service
 * conversation. initView puts the error row into the parent's container, and
 * onConnectionDisconnected later fills in its text.
 */
package com.melvilia.zuan.module.me.easemob.chat.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.common.util.DensityUtil;
import com.melvilia.tool.ease.library.ui.EaseConversationListFragment;
import com.melvilia.tool.ease.library.utils.EaseCommonUtils;
import com.melvilia.tool.ease.library.utils.EaseSmileUtils;
import com.melvilia.tool.ease.library.utils.EaseUserUtils;
import com.melvilia.tool.view.listview.swipemenulistview.SwipeMenu;
import com.melvilia.tool.view.listview.swipemenulistview.SwipeMenuCreator;
import com.melvilia.tool.view.listview.swipemenulistview.SwipeMenuItem;
import com.melvilia.tool.view.listview.swipemenulistview.SwipeMenuListView;
import com.melvilia.zuan.R;
import com.melvilia.zuan.module.me.easemob.chat.db.InviteMessgeDao;
import com.melvilia.zuan.module.me.login.utils.UserInfo;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.easemob.util.NetUtils;

import java.util.Date;

public class ConversationListFragment extends EaseConversationListFragment {

    private TextView errorText;
    
    @Override
    protected void initView() {
    	super.initView();
    	// The inflated error row goes into the inherited container, and its text view is kept so
    	// onConnectionDisconnected can change the message later.
    	View errorView = (LinearLayout) View.inflate(getActivity(),R.layout.em_chat_neterror_item, null);
    	errorItemContainer.addView(errorView);
    	errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
    }
	private View headerView, kefuLayout;
	private TextView kefuTime, kefuMessage;
	private ImageView kefuImg, kefuUnreadLabel, remindUnrendLabel, noticeUnrendLabel;
	private View noticeLayout;
	private View remindLayout;
	private TextView remindTime;
	private TextView remindMessage;
	private ImageView remindImg;
	private TextView noticeTime;
	private TextView noticeMessage;
	private ImageView noticeImg;
	@Override
	protected void setUpView() {
		// The header is added to the list before the parent setup runs, so every conversation row
		// sits one position below its index in the data.
		headerView = getActivity().getLayoutInflater().inflate(R.layout.em_conversation_list_header_view, null);
		conversationListView.addHeaderView(headerView);
		super.setUpView();

		// Stores the current user's id in the inherited uid field.
		uid = UserInfo.getInstance().getUid();
		// 注册上下文菜单
		registerForContextMenu(conversationListView);
		// 多游客服图标
		initHeaderView(headerView);

		// 列表第一项是头部视图，所以位置要减一
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int position, long id) {
				// Position 0 is the header and is ignored; for example, tapping position 3 opens
				// the conversation at data index 2.
				if (position - 1 >= 0 && (position - 1) < conversationListView.getAdapter().getCount()) {
					EMConversation typeMsg = conversationListView.getItem(position - 1);
					Log.i("username","conversation username = "+typeMsg.getUserName());
					// Any user name containing "admin" opens with a fixed title and the notice icon
					// as avatar instead of ones read from the last message.
					if(typeMsg.getUserName().contains("admin")){
						ChatActivity.gotoActivity(getActivity(),typeMsg.getUserName(), "系统消息-临时", String.valueOf(R.drawable.mail_center_notice));
					}else {
						// Other conversations take the title and avatar from their last message,
						// through EaseUserUtils.
						EMMessage lastEMMessate = typeMsg.getLastMessage();
						ChatActivity.gotoActivity(
								getActivity(),
								typeMsg.getUserName(),
								EaseUserUtils.getToNicknameFromMessage(lastEMMessate),
								EaseUserUtils.getToAvatarFromMessage(lastEMMessate));
					}
				}
			}
		});

		//侧滑删除
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The swipe menu has a single delete item, so it arrives as index 0 in the menu
				// click handler below.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		conversationListView.setMenuCreator(creator);
		conversationListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

				switch (index) {
					case 0:
						EMConversation conversationItem =conversationListView.getItem(position);
						//删除和某个user会话，如果需要保留聊天记录，传false
						EMChatManager.getInstance().deleteConversation(conversationItem.getUserName(), conversationItem.isGroup(), true);
						// Also removes the invite records stored under the same user name, then
						// reloads the list so the deleted row disappears.
						new InviteMessgeDao(getActivity()).deleteMessage(conversationItem.getUserName());
						refresh();break;
				}
				return false;
			}
		});

		// Neither swipe start nor swipe end needs any handling.
		conversationListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});

	}

	/**
	 * Makes the header's customer-service row open a fixed chat, and registers the listener that
	 * updates that row's preview.
	 */
	private void initHeaderView(View view) {
		kefuLayout = view.findViewById(R.id.kefu_layout);
		kefuLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the chat with a fixed account id, title and the customer-service icon as
				// avatar rather than data from a conversation.
				ChatActivity.gotoActivity(getActivity(), "duoyouserver", "多游客服", String.valueOf(R.drawable.icon_kefu_xq));
			}
		});
		// The listener below captures these local views; the fields with the same names are not
		// assigned here.
		final TextView kefuMessage = (TextView) view.findViewById(R.id.kefu_message);
		final TextView kefuTime = (TextView) view.findViewById(R.id.kefu_time);
		final TextView kefuUnreadLabel = (TextView) view.findViewById(R.id.kefu_unread_msg_number);
		final ImageView msgState = (ImageView) view.findViewById(R.id.msg_state);

		setOnKeFuMessageListener(new OnKeFuMessageListener() {
			@Override
			public void onKeFuMessageListener(EMConversation conversation) {
				// The callback can arrive after the fragment is detached or its activity is
				// closing, and getResources would then fail, so the update is skipped.
				if(getActivity() == null || getActivity().isFinishing()) return;

				// With no messages the row keeps its layout defaults.
				if (conversation.getMsgCount() != 0) {
					// 把最后一条消息的内容作为item的message内容
					EMMessage lastMessag = conversation.getLastMessage();
					// The digest of the last message is rendered with emoji spans, so the text is
					// set as SPANNABLE.
					kefuMessage.setText(
						EaseSmileUtils.getSmiledText(getContext(),
							EaseCommonUtils.getMessageDigest(lastMessag, (getActivity()))),
							TextView.BufferType.SPANNABLE);
					kefuTime.setText(DateUtils.getTimestampString(new Date(lastMessag.getMsgTime())));
					// An unread last message shows its preview in orange; a read one shows it in
					// gray.
					if (lastMessag.isUnread()) {
						kefuMessage.setTextColor(getResources().getColor(R.color.tool_orange_dark));
					} else {
						kefuMessage.setTextColor(getResources().getColor(R.color.tool_gray_dark));
					}

					// The failure icon appears only for a message this user sent whose status is
					// FAIL; received messages never show it.
					if (lastMessag.direct == EMMessage.Direct.SEND && lastMessag.status == EMMessage.Status.FAIL) {
						msgState.setVisibility(View.VISIBLE);
					} else {
						msgState.setVisibility(View.GONE);
					}

					// 未读数
					if (conversation.getUnreadMsgCount() > 0) {
						kefuUnreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
						kefuUnreadLabel.setVisibility(View.VISIBLE);
					} else {
						kefuUnreadLabel.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();
		// With a network present, the message blames the chat server; without one, it reports that
		// there is no network.
		if (NetUtils.hasNetwork(getActivity())){
			errorText.setText(R.string.can_not_connect_chat_server_connection);
		} else {
			errorText.setText(R.string.the_current_network);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Long-pressing a row shows the delete menu from resources.
		getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true, so any selection counts as handled; no action depends on the item id.
		item.getItemId();
		return true;
	}
}
