package tw.edu.lorvetia.UberBook;

import tw.edu.lorvetia.RWDWebView;

/**
 * OrderGo's web page: the same contract as RWDWebView (extras URL, pre_script, auth_method).
 */
public class UBRWDWebView extends RWDWebView {
}
