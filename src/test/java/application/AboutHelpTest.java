/*
 * Checks the about dialog's texts on a freshly started program, then that its Help button opens
 * the help window on the help_us page and the flag switches it to help_sv.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AboutHelpTest extends FxTest {
	void loaded(String page, String title) {
		// The page loads asynchronously, so its title is awaited before the location is checked.
		Fx.waitFor(() -> title.equals(M.help.engine.getTitle()));
		assertTrue(M.help.engine.getLocation().endsWith("/help/" + page));
	}

	@Test
	void aboutOpensTheHelpOfTheChosenLanguage() {
		M = Fx.fresh();
		Fx.press(M.aboutBtn);
		DialogAbout d = M.aboutDlg;
		assertTrue(d.isShowing());
		assertTrue(d.version.getText().contains(Game.VERSION));
		assertTrue(d.javaVer.getText().contains(Game.jv));
		assertEquals(M.T.get(41), d.txt1.getText());

		Fx.press(d.helpBtn);
		assertTrue(M.help.isShowing());
		loaded("help_us.html", "Klondike help");
		Fx.press(M.help.hFlag);
		loaded("help_sv.html", "Klondike hjälp");
	}
}
