/*
 * Checks the statistics kept by `recordState` and what the statistics dialog shows from them.
 * `record` sets a finished game's state and score, then records it, so several calls in a row
 * build up wins, losses, streaks, the high score and the win/loss trend. The `@BeforeEach` method
 * gives each test a freshly started table. `pixels()` lets a test tell whether the trend canvas
 * drew anything.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StatTest extends FxTest {
	Game G;

	@BeforeEach
	void start() { M = Fx.fresh(); G = M.G; }

	void record(int state, int score) {
		G.game_state = state;
		G.score = score;
		G.recordState();
	}

	/**
	 * The canvas snapshot is read row by row into one ARGB array: index i holds pixel (i % w, i /
	 * w). With w = 100, index 250 is pixel (50, 2).
	 */
	int[] pixels() {
		WritableImage img = M.statDlg.canvas.snapshot(null, null);
		int w = (int) img.getWidth(), h = (int) img.getHeight();
		int[] px = new int[w * h];
		PixelReader r = img.getPixelReader();
		for (int i = 0; i < px.length; i++) px[i] = r.getArgb(i % w, i / w);
		return px;
	}

	@Test
	void showStatFillsTheFiguresAndTheTrend() {
		Fx.run(() -> {
			M.showStat(false, "");
			// This is the drawing with no results, kept to compare against after two games are
			// recorded.
			int[] empty = pixels();
			record(Game.LOSS, 900);
			record(Game.WIN, 1200);
			M.showStat(false, "");
			DialogStat d = M.statDlg;
			assertEquals("1", d.wins.getText());
			assertEquals("1", d.losses.getText());
			assertEquals("1", d.streakWin.getText());
			assertEquals("1", d.streakLoss.getText());
			assertEquals(M.T.get(52) + "  1", d.streakCurr.getText());
			assertEquals("1200", d.scoreHigh.getText());
			// One win out of two games shows as "50 %".
			assertEquals("50 %", d.percentage.getText());
			assertFalse(Arrays.equals(empty, pixels()));
		});
	}

	@Test
	void withoutTheImagesFolderTheStatisticsStillShow() {
		Fx.run(() -> {
			// The image folder points nowhere, yet the dialog must still open and show zero wins.
			M.reslib = "nowhere/";
			M.showStat(false, "");
			assertTrue(M.statDlg.isShowing());
			assertEquals("0", M.statDlg.wins.getText());
		});
	}

	@Test
	void recordStateKeepsStreaksAndHighScore() {
		Fx.run(() -> {
			record(Game.WIN, 1100);
			assertFalse(G.newHigh);          // the first high score is not flagged new
			record(Game.WIN, 1000);
			assertFalse(G.newHigh);
			// Two wins in a row give a streak of 2. Losses then count the streak down as negative
			// values, reaching -3 after three.
			assertEquals(2, G.currStreak);
			record(Game.LOSS, 0);
			record(Game.LOSS, 0);
			record(Game.LOSS, 0);
			assertEquals(-3, G.currStreak);
			assertEquals(3, G.lossStreak);
			// 1150 beats the 1100 high score, so it is flagged new. The streak restarts at 1,
			// while the best win streak stays 2.
			record(Game.WIN, 1150);
			assertTrue(G.newHigh);
			assertEquals(1150, G.highScore);
			assertEquals(1, G.currStreak);
			assertEquals(2, G.winStreak);
			// Results are appended newest last, with 1 for a win and 0 for a loss.
			assertEquals("110001", G.wlTrend);
			// Only the last 100 results stay: the oldest goes first
			for (int i = 0; i < 95; i++) record(Game.LOSS, 0);
			// 6 + 95 = 101 results, so the oldest "1" is dropped and 100 characters remain.
			assertEquals("10001" + "0".repeat(95), G.wlTrend);
		});
	}
}
