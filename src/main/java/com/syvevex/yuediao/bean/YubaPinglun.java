/*
 * Holds one reply as eight String fields, each set and read through its own getter and setter with
 * no checks or conversion. Times and counts such as createtime and hits therefore stay the text
 * they were given, and any parsing or formatting is left to whoever reads the bean.
 */
package com.syvevex.yuediao.bean;

/**
 * One comment on a forum post, as 3002 (type "1") returns it.
 */
public class YubaPinglun {
	private String c_id;
	private String circle_id;
	private String user_id;
	private String nickname;
	private String top_pic;
	private String body;
	/**
	 * Unparsed; its format is whatever the setter received.
	 */
	private String createtime;
	/**
	 * A count that was never set stays null, not "0".
	 */
	private String hits;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(String circle_id) {
		this.circle_id = circle_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTop_pic() {
		return top_pic;
	}

	public void setTop_pic(String top_pic) {
		this.top_pic = top_pic;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}
}
