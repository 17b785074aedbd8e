/*
 * Holds one trip with no logic of its own: private fields, each with a getter and a setter. The
 * field names follow the server's snake_case keys exactly, so renaming a field breaks its mapping
 * to the reply. Every field but diao_id keeps the server's text as a String. The class is
 * Serializable with a fixed version id so it can travel between screens.
 */
package com.syvevex.yuediao.bean;

import java.io.Serializable;

/**
 * One trip (约钓) as the list call 2002 returns it; Gson fills the fields by name and the
 * detail screen receives it as an intent extra. Times are "yyyy-MM-dd HH:mm:ss" text.
 */
public class IndexBean implements Serializable {
	/**
	 * Fixed so the serialized form does not get a different computed id when members are added or
	 * changed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The only field held as a number; the others stay as text even when their values are numeric.
	 */
	private int diao_id;
	private String user_id;
	private String nickname;
	private String sex;
	private String level;
	private String score;
	private String top_pic;
	private String title;
	private String body;
	private String type;
	private String fish_mode;
	private String start_time;
	private String end_time;
	private String cope_mode;
	private String cope;
	private String add_ids;
	private String pic;
	private String groupid;

	public int getDiao_id() {
		return diao_id;
	}

	/**
	 * Gson sets fields directly through reflection rather than through these setters, so logic
	 * added to a setter would not run while parsing.
	 */
	public void setDiao_id(int diao_id) {
		this.diao_id = diao_id;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTop_pic() {
		return top_pic;
	}

	public void setTop_pic(String top_pic) {
		this.top_pic = top_pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFish_mode() {
		return fish_mode;
	}

	public void setFish_mode(String fish_mode) {
		this.fish_mode = fish_mode;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getCope_mode() {
		return cope_mode;
	}

	public void setCope_mode(String cope_mode) {
		this.cope_mode = cope_mode;
	}

	public String getCope() {
		return cope;
	}

	public void setCope(String cope) {
		this.cope = cope;
	}

	public String getAdd_ids() {
		return add_ids;
	}

	public void setAdd_ids(String add_ids) {
		this.add_ids = add_ids;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
}
