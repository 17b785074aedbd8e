/*
 * Carries one post's display data as ten String fields behind plain getters and setters, with no
 * logic of its own. pic and strPic are separate fields: setting one never changes the other, so
 * the code that fills the bean has to keep pic in step with the first entry of strPic.
 */
package com.syvevex.yuediao.bean;

/**
 * One 鱼泡 post for the grid. pic holds the first picture only; strPic the whole
 * comma-separated list. Counts such as praise and hits stay text.
 */
public class YupaoBean {
	private String circle_id;
	private String user_id;
	private String nickname;
	private String top_pic;
	private String title;
	private String pic;
	private String strPic;
	/**
	 * Counts that were never set stay null rather than "0", so a view showing praise or hits must
	 * allow for null.
	 */
	private String praise;
	private String hits;
	/**
	 * Kept as raw text; nothing here interprets its value.
	 */
	private String file_type;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getStrPic() {
		return strPic;
	}

	public void setStrPic(String strPic) {
		this.strPic = strPic;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
}
