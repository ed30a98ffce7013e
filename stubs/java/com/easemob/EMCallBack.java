// Stand-in for the Easemob IM 2.x SDK: the listener of a send; the app passes none, so it has no members here.
package com.easemob;

public interface EMCallBack {
}
