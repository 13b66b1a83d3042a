/*
 * An empty generic holder. The splash screen passes one to onPreloadFinish.
 */
package cn.drabevex.easyandroid.eventbus.bean;

public class EasyListEvent<T> {
}
