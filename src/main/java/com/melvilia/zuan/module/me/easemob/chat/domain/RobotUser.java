/*
 * A user type that adds nothing beyond EaseUser's username constructor.
 */
package com.melvilia.zuan.module.me.easemob.chat.domain;

import com.melvilia.tool.ease.library.domain.EaseUser;

public class RobotUser extends EaseUser{

    public RobotUser(String username) {
        super(username);
        
    }
    
    
}
