/*
 * Checked exception that callers must declare or catch; message optional.
 */
package com.syvevex.yuediao.city_widget;

public class ContactItemException extends Exception{
    public ContactItemException(){}
    public ContactItemException(String msg){
        super(msg);
    }
}
