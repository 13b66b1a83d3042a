/*
 * An empty class, used only as the type parameter of the splash screen's preload event.
 */
package cn.drabevex.android.preload;

public class Preload {
}
