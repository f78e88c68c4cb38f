/*
 * Checks the settings dialog in two ways. The first test presses each control in turn and asserts
 * its effect on the live table before the dialog closes: flip count, deck, card back, background,
 * auto dump, window size and language. The second test sets the same fields directly, writes the
 * config, restarts and asserts they come back. It then writes a shorter config to see that missing
 * lines keep their defaults.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

class SettingsTest extends FxTest {
	ImageView image(java.util.List<ImageView> list, String id) {
		// `findFirst().get()` throws if no image carries that id, so a renamed thumbnail fails the
		// test here rather than later.
		return list.stream().filter(iv -> iv.getId().equals(id)).findFirst().get();
	}

	String url(Card c) {
		return Fx.call(() -> c.getImage().getUrl());
	}

	@Test
	void eachSettingActsAtOnce() {
		M = Fx.dealt();
		Game G = M.G;
		Fx.press(M.settingsBtn);
		DialogSettings d = M.settingsDlg;
		assertTrue(d.isShowing());

		Fx.press(d.flipBtn[0]);
		// With the first flip option chosen, releasing the top bank card moves exactly one card to
		// the preview, so the bank goes from 24 to 23.
		Fx.release(G.bank.get(G.bank.size() - 1));
		Fx.settle(G);
		assertEquals(1, G.preview.size());
		assertEquals(23, G.bank.size());

		// `up` is the face-up card at the bottom of column 0 and `down` is a face-down bank card.
		// The deck change must repaint `up` and the back change must repaint `down`.
		Card up = G.cols.get(0).get(0), down = G.bank.get(0);
		assertTrue(url(up).contains("deck_01/"));
		Fx.press(image(d.deckImgs, "DECK:deck_02"));
		assertTrue(url(up).contains("deck_02/"));
		Fx.press(image(d.backImgs, "BACK:B01"));
		assertTrue(url(down).endsWith("backs/B01.png"));

		// This picks the other of backgrounds 0 and 1; with `bgnr` at 0 it presses thumbnail 1.
		int other = 1 - G.bgnr;
		Fx.press(d.bgImgs.get(other));
		// The thumbnail name minus its first character is expected as the file name under bg/.
		assertTrue(M.bgImage.getImage().getUrl().endsWith("bg/" + M.bgThumbs[other].substring(1)));

		Fx.press(d.dumpBox);
		assertTrue(G.autoDump);
		assertFalse(M.B.btnDump.isVisible());

		double room = M.B.cardSpace;
		Fx.press(d.sizeBtn[0]);
		assertEquals(M.stageW[0], M.stage.getWidth(), 1);
		// Card space shrinks by the chosen scale factor. For example, a room of 500 with a factor
		// of 0.8 must come out within 1 of 400.
		assertEquals(room * M.sfarr[0], M.B.cardSpace, 1);   // columns keep clear of the bottom area
		assertEquals(M.B.cardW[0], up.getFitWidth());

		// Language 1 must relabel the tooltips, the score panel and the dialog's own title and
		// button at once, without reopening anything.
		Fx.press(d.langBtn[1]);
		Tooltip tip = (Tooltip) M.newBtn.getProperties().get("javafx.scene.control.Tooltip");
		assertEquals("Starta ett nytt spel", tip.getText());
		assertEquals("Kort kvar:", M.scorePanel.txt1.getText());
		assertEquals("Spelet", d.getTitle());
		assertEquals("Stäng", d.closeBtn.getText());

		Fx.press(d.closeBtn);
		assertFalse(d.isShowing());
	}

	@Test
	void writtenSettingsAreReadBack() throws Exception {
		M = Fx.fresh();
		Game G = M.G;
		Fx.run(() -> {
			M.B.changeLang(1);
			G.nPrev = 1;
			G.markSw = false;
			G.autoDump = true;
			G.soundsw = false;
			M.B.changeDeck("deck_02");
			M.B.changeBack("B01");
			G.newbgnr = 1;
			M.setBgImage();
			// Size 1 is expected back both in `newsix` and in the live `six`, which the fourth and
			// fifth entries of `read` check.
			M.setWinSize(1, true);
			G.wins = 3;
			G.wlTrend = "101";
			G.writeConfig();
			G.eTimer.stop();
			M.stage.close();
		});
		M = Fx.start();
		Game R = M.G;
		int[] read = {R.lang, R.nPrev, R.newbgnr, R.newsix, M.six, R.wins};
		assertArrayEquals(new int[] {1, 1, 1, 1, 1, 3}, read, Arrays.toString(read));
		assertFalse(R.markSw);
		assertTrue(R.autoDump);
		assertFalse(R.soundsw);
		assertEquals("deck_02", R.deckName);
		assertEquals("B01", R.backName);
		assertEquals("101", R.wlTrend);
		assertEquals("Kort kvar:", M.scorePanel.txt1.getText());

		// A shorter config, as an older version wrote it: what is there is read, the rest keeps its default
		Fx.run(() -> { M.G.eTimer.stop(); M.stage.close(); });
		// The file has nine lines and ends at the deck name, so the back name and the trend fall
		// back to "B00" and an empty string.
		java.nio.file.Files.write(Fx.CFG.toPath(), java.util.List.of("1;", "0;3;0;0;0;0", "100;100", "1", "1", "0", "3", "0", "deck_02"));
		M = Fx.start();
		assertEquals("deck_02", M.G.deckName);
		assertEquals("B00", M.G.backName);
		assertEquals("", M.G.wlTrend);
	}
}
