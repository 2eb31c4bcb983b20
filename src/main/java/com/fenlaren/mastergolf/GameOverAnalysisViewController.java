/*
 * Declares a web view controller type that adds nothing to CommonWebViewController.
 */
package com.fenlaren.mastergolf;

import com.salama.android.webviewutil.CommonWebViewController;

public class GameOverAnalysisViewController extends CommonWebViewController{
}
