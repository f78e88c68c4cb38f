package application;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** A test of the started program: the toolkit once, and the program closed after each test. */
abstract class FxTest {
	MainPane M;

	@BeforeAll
	static void toolkit() throws Exception { Fx.init(); }

	@AfterEach
	void close() { Fx.close(M); }
}
