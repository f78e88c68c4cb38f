/*
 * Checks that a win plays the win clip and a loss the lose clip, and that clicking a playing clip
 * stops and hides it.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VideoTest extends FxTest {
	@Test
	void aWinPlaysAWinClipAndALossALoseClip() {
		M = Fx.fresh();
		Fx.run(() -> M.showVideo("S"));
		assertTrue(M.video.getSource().endsWith("/video/win01.mp4"));
		assertTrue(M.mediaView.isVisible());
		// A click on the playing clip stops and hides it
		Fx.waitFor(() -> M.mediaPlayer.getStatus() == javafx.scene.media.MediaPlayer.Status.PLAYING);
		Fx.press(M.mediaView);
		Fx.waitFor(() -> M.mediaPlayer == null && !M.mediaView.isVisible());
		Fx.run(() -> M.showVideo("F"));
		assertTrue(M.video.getSource().endsWith("/video/lose01.mp4"));
	}
}
