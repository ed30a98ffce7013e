package com.prirenia.startmanager;

import com.prirenia.beans.WallAppUser;

/** 积分墙用户，与 WallAppUser 同一份数据。 */
public class WallUser extends WallAppUser {
}
