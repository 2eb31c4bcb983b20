/*
 * Callback interface for reacting when the game-over analysis view closes.
 */
package com.fenlaren.mastergolf.ViewService;

public interface GameOverAnalysisViewDelegate {
	public void gameOverAnalysisDidClose();
}
