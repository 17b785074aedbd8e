/*
 * Global statics shared across screens: an activity list and mutable image-count settings.
 */
package com.syvevex.yuediao.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
    public static List<Activity> activityList = new ArrayList<Activity>();
    public static int num = 9;// 图片个数
    public static int num3 = 3;// 单行图片个数

    public static int num1 = 1;// 单个图片个数
}
