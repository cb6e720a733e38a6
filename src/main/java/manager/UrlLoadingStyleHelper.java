/*
 * Holds one URL's loading style, Other by default, and its sub-value, empty by default; other
 * packages create it through newInstance.
 */
package manager;

import common.FMNWebView;

public class UrlLoadingStyleHelper {

    public FMNWebView.UrlLoadingStyle style = FMNWebView.UrlLoadingStyle.Other;

    public String subValue = "";

    UrlLoadingStyleHelper() {

    }

    public static UrlLoadingStyleHelper newInstance() {
        UrlLoadingStyleHelper helper = new UrlLoadingStyleHelper();
        return helper;
    }
}
