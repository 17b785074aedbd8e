/*
 * An empty public class that declares no fields or methods.
 */
package com.syvevex.weixin_pay;

public class QueryMyInfo {

}
