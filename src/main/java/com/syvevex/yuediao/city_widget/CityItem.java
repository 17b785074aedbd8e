package com.syvevex.yuediao.city_widget;

/**
 * One city of the city picker: its Chinese name and its pinyin. The pinyin is the sort and index
 * key; the Chinese name is what the list shows and what the picker returns.
 */
public class CityItem implements ContactItemInterface {
	private String nickName;
	private String fullName;

	public CityItem(String nickName, String fullName) {
		this.nickName = nickName;
		this.fullName = fullName;
	}

	/** The Chinese name, e.g. "北京". */
	public String getNickName() {
		return nickName;
	}

	/** The pinyin, e.g. "Beijing". */
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getDisplayInfo() {
		return nickName;
	}

	@Override
	public String getItemForIndex() {
		return fullName;
	}
}
