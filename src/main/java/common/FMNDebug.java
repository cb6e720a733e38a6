/*
 * Log sink for the package; its empty body drops every message.
 */
package common;

public class FMNDebug {
	
	public static void Log(final String tag, final String msg) {
	}
}
