/*
 * Declares one callback, scoringCardDidClose, which takes a single boolean flag.
 */
package com.fenlaren.mastergolf.ViewService;

public interface ScoringCardViewDelegate {

	public void scoringCardDidClose(boolean isOpen);
}
