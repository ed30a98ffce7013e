/*
 * Loads the chat SDK's conversations, drops those with no messages, and sorts the rest newest
 * first for display in EaseConversationList. The customer-service conversation is never listed:
 * each load passes it to the registered OnKeFuMessageListener instead. setUpView hands the widget
 * the same conversationList object this fragment keeps. refresh therefore only clears and refills
 * that list in place and then asks the widget to redraw. onConnectionDisconnected and
 * onConnectionConnected show or hide the error bar in errorItemContainer.
 */
package com.melvilia.tool.ease.library.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.melvilia.tool.R;
import com.melvilia.tool.ease.library.EaseConstant;
import com.melvilia.tool.ease.library.widget.EaseConversationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表页:按最后一条消息时间倒序列出会话;客服会话不在列表中,交给 OnKeFuMessageListener 显示
 */
public class EaseConversationListFragment extends Fragment {
    protected String uid;
    protected FrameLayout errorItemContainer;
    protected EaseConversationList conversationListView;
    /**
     * The widget's adapter reads this exact list instance, so it must be changed in place and
     * never reassigned, or the widget would keep drawing the old list.
     */
    protected List<EMConversation> conversationList = new ArrayList<EMConversation>();
    private OnKeFuMessageListener onKeFuMessageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool2_ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because setUpView uses the conversationListView it finds.
        initView();
        setUpView();
    }

    protected void initView() {
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        conversationListView = (EaseConversationList) getView().findViewById(R.id.list);
        errorItemContainer = (FrameLayout) getView().findViewById(R.id.fl_error_item);
    }

    protected void setUpView() {
        conversationList.addAll(loadConversationList());
        // Passes the list by reference; later refreshes depend on the widget keeping this same
        // object.
        conversationListView.init(conversationList);
    }

    /** 与聊天服务器断开时显示错误条 */
    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }

    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    public void refresh() {
        // Clearing and refilling, rather than assigning a new list, is what lets the adapter's
        // shared reference see the new contents.
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        // refresh can be called before onActivityCreated has found the widget; the list is still
        // reloaded, and the widget picks it up when setUpView runs.
        if (conversationListView != null) {
            conversationListView.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated, so the first resume reloads again. refresh clears
        // first, so the entries added by setUpView are not doubled.
        if (conversationListView != null) {
            refresh();
        }
    }

    protected List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // The listener is called on every load, whether or not this conversation has messages.
            // With no listener the conversation is simply skipped.
            if (EaseConstant.DUO_YOU_KE_FU_USERNAEM.equals(conversation.getUserName())) {
                if (onKeFuMessageListener != null) {
                    onKeFuMessageListener.onKeFuMessageListener(conversation);
                }
            } else if (conversation.getMsgCount() != 0) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.getLastMessage().getMsgTime(), tb = b.getLastMessage().getMsgTime();
                // Compares instead of subtracting, which avoids overflow when a long difference is
                // turned into an int. For example, ta=2000 and tb=1000 return -1, so a comes first
                // and the newest conversation sits on top.
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }

    /**
     * Set this before the fragment's first load in onActivityCreated, or that load will not report
     * the customer-service conversation.
     */
    public void setOnKeFuMessageListener(OnKeFuMessageListener listener) {
        onKeFuMessageListener = listener;
    }

    /** 客服会话有新消息 */
    public interface OnKeFuMessageListener {
        void onKeFuMessageListener(EMConversation conversation);
    }
}
