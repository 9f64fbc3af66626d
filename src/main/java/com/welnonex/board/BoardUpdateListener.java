/*
 * Abstract callback with one no-argument method signalling a board change.
 */
package com.welnonex.board;

public abstract class BoardUpdateListener {

    public abstract void onBoardChanged();
}
