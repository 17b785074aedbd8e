package com.syvevex.yuediao.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the current upload, shared by the screens (process-wide).
 */
public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
