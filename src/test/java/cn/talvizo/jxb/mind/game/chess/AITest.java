/*
 * Checks that a fifth stone in a row both reports the player's win and stays on the board.
 */
package cn.talvizo.jxb.mind.game.chess;

import static org.junit.Assert.assertEquals;

import cn.talvizo.jxb.mind.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AITest {

    @Test
    public void theWinningStoneStandsOnTheBoard() throws Exception {
        // Loading Engine first brings in the library the AI needs.
        Class.forName(Engine.class.getName()); // the engine's library holds the AI
        AI ai = AI.getInstance();
        ai.start();
        for (int x = 0; x < 4; x++) {
            ai.placeChess(ChessMapRating.ROLE_PLAYER, x, 0);
        }
        // Stones at x 0 to 3 in row 0 plus this one at x 4 make five in a row.
        assertEquals(AI.CHESS_STATUS_PLAYER_WIN, ai.placeChess(ChessMapRating.ROLE_PLAYER, 4, 0));
        assertEquals(ChessMapRating.ROLE_PLAYER, ai.getChessMap()[4][0]);
    }
}
