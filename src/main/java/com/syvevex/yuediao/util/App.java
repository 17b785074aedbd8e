/*
 * Application subclass exposing one static string-to-long map, null until some code assigns it.
 */
package com.syvevex.yuediao.util;

import android.app.Application;

import java.util.Map;

public class App extends Application {

  public static Map<String, Long> map;
}
