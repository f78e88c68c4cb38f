/*
 * Drives the play jobs with simulated presses, drags and releases and checks the piles afterwards.
 * Most tests start from the saved game that Fx.table writes, so their card names refer to that
 * layout. Fx.settle is awaited wherever an animation moves cards.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

/** The play jobs, from the table that Fx.table deals. */
class PlayTest extends FxTest {
	Game G;

	void table() throws Exception {
		M = Fx.table();
		G = M.G;
	}

	/** A heap as card names, a face-down card with a '#' before it. */
	static String names(List<Card> heap) {
		return heap.stream().map(c -> (c.turned ? "" : "#") + c.cval).collect(Collectors.joining(" "));
	}

	String col(int col) {
		return Fx.call(() -> names(G.cols.get(col)));
	}

	/**
	 * Sums up every pile as bank, preview and dump counts plus all seven columns by name, so two
	 * calls compare equal only for the same position.
	 */
	String state() {
		return Fx.call(() -> {
			String s = "B" + G.bank.size() + " P" + G.preview.size() + " D" + G.dump.size();
			for (int c = 0; c < 7; c++) s += " | " + names(G.cols.get(c));
			return s;
		});
	}

	Card card(String name) {
		return Fx.card(M, name);
	}

	/**
	 * The top bank card is the last in G.bank; the release draws from it.
	 */
	void clickBank() {
		Fx.release(G.bank.get(G.bank.size() - 1));
		Fx.settle(G);
	}

	@Test
	void theBankDrawsAndTheFlipBringsThePreviewBack() throws Exception {
		table();
		// The bank holds S13 H13 D13 C12 H12 S12 with S12 on top, so a draw of three takes S12,
		// H12 and C12 in that order.
		clickBank();
		assertEquals("#S13 #H13 #D13", names(G.bank));
		assertTrue(names(G.preview).endsWith("S12 H12 C12"));
		clickBank();
		assertEquals(0, G.bank.size());
		assertTrue(M.B.bankFlip.isVisible());
		List<Card> preview = new ArrayList<>(G.preview);
		// The preview now ends S12 H12 C12 D13 H13 S13, so the reversed bank starts at its bottom
		// with S13 H13 D13 C12 H12 S12, face down.
		Fx.press(M.B.bankFlip);
		Collections.reverse(preview);
		assertEquals(preview, G.bank);
		assertTrue(names(G.bank).startsWith("#S13 #H13 #D13 #C12 #H12 #S12"));
		assertEquals(0, G.preview.size());
	}

	@Test
	void dragsMoveRunsAndTurnUpTheUncoveredCard() throws Exception {
		table();
		Card h6 = card("H06");
		double x = h6.getLayoutX(), y = h6.getLayoutY();
		Fx.dragTo(M, h6, 5);       // not on a black 3
		assertEquals("Not a legal move!", M.message.getText());
		assertEquals(x, h6.getLayoutX());
		assertEquals(y, h6.getLayoutY());
		assertEquals("#C03 H06", col(1));

		Fx.dragTo(M, h6, 0);       // a red 6 on a black 7
		assertEquals("#H02 S07 H06", col(0));
		assertEquals("C03", col(1));
		Fx.dragTo(M, card("C13"), 2);  // a king with its queen to an empty column
		assertEquals("C13 D12", col(2));
		// Moving the king with its queen uncovers D04, and the legal moves clear the earlier
		// message.
		assertEquals("D04", col(3));
		assertEquals("", M.message.getText());
	}

	@Test
	void aDoubleClickSendsACardToItsSuitPileAlsoAfterAnIllegalOne() throws Exception {
		table();
		// S07 fits no suit pile, and the failed try must not block the next double click.
		Fx.doubleClick(card("S07"));
		assertEquals("Not a legal move!", M.message.getText());
		Fx.doubleClick(card("H01"));
		Fx.settle(G);
		assertEquals("H01", names(G.dump));
		assertEquals("S05", col(4));
		assertEquals(51, G.cardsLeft);
	}

	@Test
	void theDumpButtonSweepsEveryCardThatFits() throws Exception {
		table();
		Fx.press(M.B.btnDump);
		Fx.settle(G);
		// C02 fits only after C01 reaches its pile; D05 and S05 are turned up.
		assertEquals("H01 C01 C02", names(G.dump));
		assertEquals("S05", col(4));
		assertEquals("", col(5));
		assertEquals("D05", col(6));
		assertEquals(49, G.cardsLeft);
	}

	@Test
	void undoOfASweepTurnsDownOnlyACardItTurnedUp() throws Exception {
		// Only H02 fits, on H01; S03 was face up before the sweep, so undo leaves it up and S05
		// down.
		M = Fx.restore("S13", "", "H01", "#D08 S07", "#D09 H06", "", "", "#S05 S03 H02", "", "");
		G = M.G;
		Fx.press(M.B.btnDump);
		Fx.settle(G);
		assertEquals("#S05 S03", col(4));
		Fx.press(M.navPanel.backBtn);
		Fx.settle(G);
		assertEquals("#S05 S03 H02", col(4));
	}

	@Test
	void aRestoredBankCardIsNotDraggedButDrawn() throws Exception {
		table();
		Card top = G.bank.get(G.bank.size() - 1);
		double x = top.getLayoutX(), y = top.getLayoutY();
		int preview = G.preview.size();
		Fx.press(top);
		// A drag of 60 by 90 pixels leaves the card in place; the release still draws three.
		Fx.mouse(top, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 1, 60, 90);
		assertEquals(x, top.getLayoutX());
		assertEquals(y, top.getLayoutY());
		clickBank();
		assertEquals(preview + 3, G.preview.size());
	}

	@Test
	void autoRemoveSweepsAfterEachMove() throws Exception {
		table();
		G.autoDump = true;
		Fx.dragTo(M, card("H06"), 0);   // uncovers C03, which fits after C02
		Fx.settle(G);
		assertEquals("H01 C01 C02 C03", names(G.dump));
	}

	@Test
	void theNavigatorUndoesRedoesAndReturnsToTheMark() throws Exception {
		table();
		Navigator nav = M.navPanel;
		String deal = state();
		Fx.dragTo(M, card("H06"), 0);
		Fx.press(nav.markBtn);
		String marked = state();
		Fx.dragTo(M, card("C13"), 2);
		String run = state();
		clickBank();
		String end = state();

		Fx.press(nav.backBtn);
		assertEquals(run, state());
		Fx.press(nav.backBtn);     // the king and queen go back as one move
		assertEquals(marked, state());
		assertEquals("#D04 C13 D12", col(3));
		Fx.press(nav.forwardBtn);
		assertEquals(run, state());
		// Reset returns to the deal, resume to the last step, gomark to the mark.
		Fx.press(nav.resetBtn);
		assertEquals(deal, state());
		Fx.press(nav.resumeBtn);
		assertEquals(end, state());
		Fx.press(nav.gomarkBtn);
		assertEquals(marked, state());
	}

	@Test
	void theScorePanelShowsScoreAndTimeAndMovesAside() throws Exception {
		table();
		Fx.press(M.B.btnDump);              // 3 cards: +75
		Fx.settle(G);
		Fx.dragTo(M, card("H06"), 0);       // a drop: -1
		Fx.run(() -> {
			G.eTimer.stop();
			while (G.elapsedTime < 125) G.elapsedTiming.handle(null);
			G.updateScore(0);               // 125 s: -41
		});
		// From the restored 1000: 1000 + 75 - 1 - 41 = 1033; 125 s show as 2:05.
		assertEquals("1033", M.scorePanel.score.getText());
		assertEquals("49", M.scorePanel.cleft.getText());
		assertEquals("2:05", M.scorePanel.etime.getText());

		Fx.press(M.scorePanel);
		assertEquals(M.scoreX2[M.six], M.scorePanel.getLayoutX());
		assertEquals(M.videoX2[M.six], M.mediaView.getLayoutX());
		Fx.press(M.scorePanel);
		assertEquals(M.scoreX[M.six], M.scorePanel.getLayoutX());
		assertEquals(M.videoX[M.six], M.mediaView.getLayoutX());
	}

	@Test
	void quitEndsTheGameAsALoss() throws Exception {
		table();
		Fx.run(() -> {   // what quitGame does on OK
			G.eTimer.stop();
			G.game_state = Game.LOSS;
			G.goTimer.play();
		});
		// The game-over timer runs on alone, counts the loss and shows the statistics dialog.
		Fx.waitFor(() -> G.game_state == Game.GAMEOVER);
		assertEquals(1, G.losses);
		assertEquals(M.T.get(12), M.message.getText());
		assertFalse(M.quitBtn.isVisible());
		assertTrue(M.statDlg.isShowing());
		Fx.press(M.statDlg.OKBtn);
		Fx.settle(G);
		assertTrue(M.newBtn.isVisible());
		assertEquals(Game.NOT_STARTED, G.game_state);
	}

	@Test
	void allCardsOnTheSuitPilesWin() throws Exception {
		String dump = "";
		// n from 0 to 50 names H01 to D12, leaving only D13, alone in column 0.
		for (int n = 0; n < 51; n++) dump += " " + "HSCD".charAt(n / 13) + String.format("%02d", n % 13 + 1);
		M = Fx.restore("", "", dump, "D13", "", "", "", "", "", "");
		G = M.G;
		// Sending the last card up ends the game as a win, with the win message and video.
		Fx.doubleClick(card("D13"));
		Fx.waitFor(() -> G.game_state == Game.GAMEOVER);
		assertEquals(1, G.wins);
		assertEquals(M.T.get(11), M.message.getText());
		assertTrue(M.video.getSource().endsWith("win01.mp4"));
	}
}
