/*
 * Callback for a selected row in a record table, with the row's index.
 */
package com.fenlaren.mastergolf.MapView.view;

public interface RecordTableViewDelegate {
	public void recordTableViewDidSelectRowAtRowIndex(int rowIndex);
}
