/*
 * Callback from DigitalPanelView when a cell is tapped, with the cell's zero-based position.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.view.View;

public interface DigitalPanelViewDelegate {
	public void digitalPanelViewButtonClick(View sender, int btnIndex);
}
