package com.melvilia.tool.ease.library.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

/**
 * chat row provider, you can extend this to create your own chat rows
 *
 */
public interface EaseCustomChatRowProvider {
    /**
     * get total different chat row type
     */
    public int getCustomChatRowTypeCount();
    
    /**
     * get chat row type by message, this will determine which kind of chat row will show in list
     * please make sure return type <[0, getCustomChatRowTypeCount())
     */
    public int getCustomChatRowType(EMMessage message);
    
    /**
     * get chat row view
     */
    public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
