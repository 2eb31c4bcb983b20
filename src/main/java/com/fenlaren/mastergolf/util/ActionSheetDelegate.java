package com.fenlaren.mastergolf.util;

/**
 * ActionSheet calls this once for each dismiss.
 */
public interface ActionSheetDelegate {

	/**
     * called when the sheet is dismissed, with the tag index of the tapped button,
     * or CANCEL_BUTTON_INDEX if no button was tapped
     */
	void didDismissWithButtonIndex(ActionSheet actionSheet,Integer buttonIndex);
}
