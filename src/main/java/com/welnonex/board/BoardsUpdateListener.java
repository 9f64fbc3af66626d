/*
 * Abstract callback reporting a board's new-message count change by type and id.
 */
package com.welnonex.board;

public abstract class BoardsUpdateListener {
	public abstract void onBoardNewMessagesCountChanged(Board.BoardType boardType, long boardId);
}
