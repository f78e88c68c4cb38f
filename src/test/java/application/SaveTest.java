/*
 * Checks that a saved game survives a restart. `state()` flattens every pile, the counters and the
 * score panel labels into one string, so a single equality check compares the whole table before
 * saving and after the next start. The first test plays a few moves, forces the elapsed time to 90
 * and saves. The second test leaves an unreadable save and expects a fresh deal.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SaveTest extends FxTest {
	String state() {
		Game G = M.G;
		return Fx.call(() -> {
			// Piles are read in this order: bank, preview, dump, then the seven columns. Each
			// column is set off by " | " so that a card moving between neighbours changes the
			// string.
			String s = "B " + PlayTest.names(G.bank) + " P " + PlayTest.names(G.preview) + " D " + PlayTest.names(G.dump);
			for (int c = 0; c < 7; c++) s += " | " + PlayTest.names(G.cols.get(c));
			return s + String.format(" nr %d score %d left %d time %d moves %d/%d panel %s %s", G.gamenr, G.score,
					G.cardsLeft, G.elapsedTime, G.moveNr, G.moveList.size(), M.scorePanel.score.getText(), M.scorePanel.cleft.getText());
		});
	}

	@Test
	void aSavedGameComesBackAtTheNextStart() throws Exception {
		M = Fx.table();
		Game G = M.G;
		Fx.doubleClick(Fx.card(M, "H01"));
		Fx.settle(G);
		Fx.dragTo(M, Fx.card(M, "H06"), 0);
		Fx.release(G.bank.get(G.bank.size() - 1));
		Fx.settle(G);
		Fx.run(() -> {
			// The timer is stopped first so that only the loop's direct `handle(null)` calls
			// advance `elapsedTime`. This makes the score depend on exactly 90 ticks.
			G.eTimer.stop();
			while (G.elapsedTime < 90) G.elapsedTiming.handle(null);
			G.updateScore(0);
		});
		String saved = state();
		// After the two moves and 90 time units, the score must read 994 with 51 cards left. Only
		// then is the snapshot worth comparing after the restart.
		assertTrue(saved.contains("score 994 left 51"), saved);
		Fx.run(() -> { G.saveGame(); M.stage.close(); });

		M = Fx.start();
		assertEquals(saved, state());
		// The save file must be gone once it has been read back.
		assertFalse(Fx.SAVED.exists());
		Fx.press(M.navPanel.backBtn);      // takes back the bank draw
		assertEquals(6, M.G.bank.size());
	}

	@Test
	void aSavedGameThatCannotBeReadLeavesANewDeal() {
		Fx.CFG.delete();
		Fx.SAVED.delete();
		// A directory in place of the save file makes reading fail. The config is deleted too, so
		// the start has nothing else to restore.
		assertTrue(Fx.SAVED.mkdir());
		M = Fx.start();
		assertEquals("Cannot read saved game file!", M.message.getText());
		assertEquals(Game.PLAYING, M.G.game_state);
		// These are the sizes of a new deal: seven cards in the last column and 24 left in the
		// bank.
		assertEquals(7, M.G.cols.get(6).size());
		assertEquals(24, M.G.bank.size());
	}
}
