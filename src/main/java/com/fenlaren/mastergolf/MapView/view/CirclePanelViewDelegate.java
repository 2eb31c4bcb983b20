/*
 * Callbacks from CirclePanelView: the center button's release, and a sector click with its index.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.view.View;

public interface CirclePanelViewDelegate {
	public void circlePanelViewCenterBtnClick(View sender);
	public void circlePanelViewSectorBtnClick(View sender, int btnIndex);
}
