/*
 * Adds nothing to the common web view controller it extends.
 */
package com.fenlaren.mastergolf;

import com.salama.android.webviewutil.CommonWebViewController;

public class ScoringCardWebViewController extends CommonWebViewController {

}
