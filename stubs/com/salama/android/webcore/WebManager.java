// Stand-in for the Salama framework's WebManager (com.salama.android.webcore): static access to the
// one WebController.
package com.salama.android.webcore;

public class WebManager {

	private static final WebController _webController = new WebController();

	public static WebController getWebController() {
		return _webController;
	}
}
