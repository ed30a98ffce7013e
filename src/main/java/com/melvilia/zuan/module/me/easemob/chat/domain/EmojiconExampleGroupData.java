/*
 * An empty class with no fields or methods.
 */
package com.melvilia.zuan.module.me.easemob.chat.domain;

public class EmojiconExampleGroupData {
}
