// Stand-in for the Hyphenate UI kit (com.hyphenate.easeui): the intent extras of a chat screen.
package com.hyphenate.easeui;

public class EaseConstant {

	/** Extra: whom the chat is with, a user name or a group id. */
	public static final String EXTRA_USER_ID = "userId";
	/** Extra: CHATTYPE_SINGLE or CHATTYPE_GROUP. */
	public static final String EXTRA_CHAT_TYPE = "chatType";

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
}
