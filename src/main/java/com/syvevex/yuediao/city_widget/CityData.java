/*
 * Builds the city picker's data from a fixed table: getSampleContactList turns each row into a
 * CityItem, Chinese name first and pinyin second, and sorts the result with ContactItemComparator
 * before returning it. Each call builds a new list, so a caller can filter or reorder it without
 * affecting the table or another caller's list.
 */
package com.syvevex.yuediao.city_widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cities the city picker offers: Chinese name and pinyin. Names carry no trailing "市", as
 * IndexFragment drops it from the located city name too.
 */
public class CityData {

	/**
	 * Each row is {Chinese name, pinyin}. Row order here has no effect on the result because the
	 * list is sorted afterwards, and the pinyin's first letter decides the index letter a city
	 * falls under, e.g. "Xian" under X.
	 */
	private static final String[][] CITIES = {
			{"北京", "Beijing"},
			{"上海", "Shanghai"},
			{"天津", "Tianjin"},
			{"重庆", "Chongqing"},
			{"广州", "Guangzhou"},
			{"深圳", "Shenzhen"},
			{"杭州", "Hangzhou"},
			{"南京", "Nanjing"},
			{"武汉", "Wuhan"},
			{"成都", "Chengdu"},
			{"西安", "Xian"},
			{"沈阳", "Shenyang"},
			{"大连", "Dalian"},
			{"哈尔滨", "Haerbin"},
			{"长春", "Changchun"},
			{"吉林", "Jilin"},
			{"大庆", "Daqing"},
			{"济南", "Jinan"},
			{"青岛", "Qingdao"},
			{"烟台", "Yantai"},
			{"威海", "Weihai"},
			{"潍坊", "Weifang"},
			{"临沂", "Linyi"},
			{"郑州", "Zhengzhou"},
			{"洛阳", "Luoyang"},
			{"长沙", "Changsha"},
			{"株洲", "Zhuzhou"},
			{"岳阳", "Yueyang"},
			{"南昌", "Nanchang"},
			{"九江", "Jiujiang"},
			{"合肥", "Hefei"},
			{"芜湖", "Wuhu"},
			{"福州", "Fuzhou"},
			{"厦门", "Xiamen"},
			{"泉州", "Quanzhou"},
			{"南宁", "Nanning"},
			{"桂林", "Guilin"},
			{"北海", "Beihai"},
			{"昆明", "Kunming"},
			{"大理", "Dali"},
			{"贵阳", "Guiyang"},
			{"遵义", "Zunyi"},
			{"兰州", "Lanzhou"},
			{"西宁", "Xining"},
			{"银川", "Yinchuan"},
			{"乌鲁木齐", "Wulumuqi"},
			{"拉萨", "Lasa"},
			{"呼和浩特", "Huhehaote"},
			{"包头", "Baotou"},
			{"太原", "Taiyuan"},
			{"石家庄", "Shijiazhuang"},
			{"保定", "Baoding"},
			{"唐山", "Tangshan"},
			{"秦皇岛", "Qinhuangdao"},
			{"海口", "Haikou"},
			{"三亚", "Sanya"},
			{"苏州", "Suzhou"},
			{"无锡", "Wuxi"},
			{"常州", "Changzhou"},
			{"徐州", "Xuzhou"},
			{"扬州", "Yangzhou"},
			{"南通", "Nantong"},
			{"宁波", "Ningbo"},
			{"温州", "Wenzhou"},
			{"绍兴", "Shaoxing"},
			{"嘉兴", "Jiaxing"},
			{"舟山", "Zhoushan"},
			{"佛山", "Foshan"},
			{"东莞", "Dongguan"},
			{"珠海", "Zhuhai"},
			{"中山", "Zhongshan"},
			{"汕头", "Shantou"},
			{"惠州", "Huizhou"},
			{"宜昌", "Yichang"},
			{"襄阳", "Xiangyang"},
			{"绵阳", "Mianyang"},
			{"丹东", "Dandong"},
			{"鞍山", "Anshan"},
			{"香港", "Xianggang"},
			{"澳门", "Aomen"},
			{"台北", "Taibei"},
	};

	/** A new list of all cities as CityItem, sorted by pinyin with ContactItemComparator. */
	public static List<ContactItemInterface> getSampleContactList() {
		List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
		for (String[] city : CITIES) {
			// city[0] becomes the shown name and city[1] the index key; swapped, every city would
			// fall under "#", since getSection only maps A to Z.
			list.add(new CityItem(city[0], city[1]));
		}
		Collections.sort(list, new ContactItemComparator());
		return list;
	}
}
