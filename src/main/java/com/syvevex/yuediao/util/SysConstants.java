/*
 * Shared constants: storage paths nested under PATH_ROOT, reminder and broadcast keys, response
 * codes and a page size.
 */
package com.syvevex.yuediao.util;

public interface SysConstants {
  public static final String CHARSET = "utf-8";

  public static final String PATH_ROOT = "/ridiao/";
  /**
   * Each folder path starts and ends with a slash, so SDTool can join the storage root, the folder
   * and a file name directly.
   */
  public static final String PATH_IMAGE = PATH_ROOT + "image/";
  public static final String PATH_DATABASE = PATH_ROOT + "database/";
  public static final String PATH_DOWNLOAD = PATH_ROOT + "download/";
  public static final String PATH_TEMP = PATH_ROOT + "temp/";
  public static final String PATH_UPIMAGE = PATH_ROOT + "upimage/";
  public static final String SIGN_REMIND = "SIGN_REMIND";
  public static final String SIGN_REMIND_IN_TIME = "SIGN_REMIND_IN_TIME";
  public static final String SIGN_REMIND_OUT_TIME = "SIGN_REMIND_OUT_TIME";

  public static final int COMMON_POST_RESPONSE_FAILURE = -1;
  public static final int COMMON_POST_RESPONSE_SUCCESS = 0;
  // 广播
  public final static String BROADCAST_ACTION = "com.gyjw.BROADCAST";
  public final static String EXTENDED_DATA_STATUS = "com.gyjw.STATUS";
  public final static String EXTENDED_DATA = "com.gyjw.DATA";
  
  /**
   * Interface fields are implicitly static and final, so pageSize is a constant even without the
   * final keyword.
   */
  public static int pageSize = 30;// 一页数目
}
