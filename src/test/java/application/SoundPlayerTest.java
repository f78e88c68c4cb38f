/*
 * Checks that the sound player builds one clip per sound type. Each index of `files` is a type
 * number, and the type must hold that one file and return its exact bytes. The second half loads a
 * folder in which one clip cannot be read, and the type after it must still load.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SoundPlayerTest extends FxTest {
	@Test
	void eachSoundTypeHoldsItsOwnClip() throws Exception {
		M = Fx.fresh();
		SoundPlayer sound = M.G.sound;
		String[] files = {"T1", "S1", "D1", "C1", "U1", "W1", "L01", "LM1", "E1", "dump1", "A1", "load1"};
		for (int type = 0; type < files.length; type++) {
			File f = new File("resources/sounds/" + files[type] + ".wav");
			// dump1.wav starts like D1.wav but belongs to the dump type alone
			assertEquals(1, sound.nameList.get(type).size(), files[type]);
			assertEquals(f.getAbsoluteFile(), new File(sound.nameList.get(type).get(0)).getAbsoluteFile());
			assertArrayEquals(Files.readAllBytes(f.toPath()), sound.getSound(type).readAllBytes());
		}
		// A clip that cannot be read stops no other from loading
		File lib = Files.createTempDirectory("sounds").toFile();
		// A directory named like a clip stands where type 0's file would be. Type 1 must still
		// return the copied S1 bytes.
		new File(lib, "T1.wav").mkdir();
		Files.copy(new File("resources/sounds/S1.wav").toPath(), new File(lib, "S1.wav").toPath());
		sound = new SoundPlayer(lib.getPath(), M.G.sTypes);
		assertArrayEquals(Files.readAllBytes(new File(lib, "S1.wav").toPath()), sound.getSound(1).readAllBytes());
	}
}
