/*
 * Holds one record's values as plain strings, each read and written through its own getter and
 * setter pair with no checks or conversion. Every field starts null and stays null until its
 * setter runs, so callers must handle null and parse numeric-looking values such as praise or hits
 * themselves.
 */
package com.syvevex.yuediao.bean;

public class XianyuBean {
	
	private String circle_id;
	private String pic ;
	private String praise ;
	private String title ;
	private String nickname;
	private String top_pic ;
	/**
	 * Stored as a single string; the accessors never split or validate it.
	 */
	private String coordinates ;
	private String c_type;
	/**
	 * Distinct from strpic below even though the names differ only by case; getStrPic and
	 * getStrpic read different fields.
	 */
	private String strPic;
	private String hits ;
	private String city_name ;             
	private String file_type ;             
	private String user_id ;             
	/**
	 * Written only through setStrpic, so values passed to setStrPic never appear here.
	 */
	private String strpic ;   
	
	/**
	 * Kept as text rather than a date type, so ordering by time needs parsing first.
	 */
	private String createtime;

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getCircle_id() {
		return circle_id;
	}
	
	public void setCircle_id(String circle_id) {
		this.circle_id = circle_id;
	}
	
	public String getPic() {
		return pic;
	}
	
	public void setPic(String pic) {
		this.pic = pic;
	}
	
	public String getPraise() {
		return praise;
	}
	
	public void setPraise(String praise) {
		this.praise = praise;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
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
	
	public String getCoordinates() {
		return coordinates;
	}
	
	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}
	
	public String getC_type() {
		return c_type;
	}
	
	public void setC_type(String c_type) {
		this.c_type = c_type;
	}
	
	public String getStrPic() {
		return strPic;
	}
	
	public void setStrPic(String strPic) {
		this.strPic = strPic;
	}
	
	public String getHits() {
		return hits;
	}
	
	public void setHits(String hits) {
		this.hits = hits;
	}
	
	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getStrpic() {
		return strpic;
	}

	public void setStrpic(String strpic) {
		this.strpic = strpic;
	}
	


}
