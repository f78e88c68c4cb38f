/*
 * Checks the first start: all 52 cards sit on the board, and a new game deals the standard layout.
 * A right-button release on the background must send it to the back of the scene.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

class StartTest extends FxTest {
	@Test
	void startShowsTheBoardAndDealsANewGame() {
		M = Fx.fresh();
		assertEquals(52, Fx.call(() -> M.B.getChildren().stream().filter(n -> n instanceof Card).count()));
		Fx.run(() -> { M.G.restart = false; M.newGame(); });
		Fx.settle(M.G);
		Game G = M.G;
		Fx.run(() -> {
			for (int col = 0; col < 7; col++) {
				ArrayList<Card> al = G.cols.get(col);
				assertEquals(col + 1, al.size());
				// In column `col` only the last card, at row == col, is face up. Column 3, for
				// instance, has rows 0 to 2 face down and row 3 face up.
				for (int row = 0; row <= col; row++) assertEquals(row == col, al.get(row).turned);
			}
			assertEquals(24, G.bank.size());
			assertTrue(G.bank.stream().noneMatch(c -> c.turned));
			assertEquals(Game.PLAYING, G.game_state);
			assertEquals(Integer.toString(G.gamenr), M.scorePanel.gamenr.getText());
		});
	}

	@Test
	void aRightButtonReleaseSendsTheBackgroundBehindTheBoard() {
		M = Fx.fresh();
		Fx.run(() -> M.bgImage.toFront());
		// With the background brought to front beforehand, index 0 after the release proves the
		// secondary button moved it behind everything.
		Fx.mouse(M.bgImage, MouseEvent.MOUSE_RELEASED, MouseButton.SECONDARY, 1, 0, 0);
		assertEquals(0, M.getChildren().indexOf(M.bgImage));
	}
}
