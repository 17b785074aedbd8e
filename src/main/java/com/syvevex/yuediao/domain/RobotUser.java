/*
 * Chat user whose username is lower-cased before it is passed to EaseUser.
 */
package com.syvevex.yuediao.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

    public RobotUser(String username) {
        // A null username throws NullPointerException here.
        super(username.toLowerCase());
    }

}
