package application;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/** Test helper: the FX toolkit, the program started as Main starts it, and a player's mouse. */
class Fx {
	// Run from target/classes, the program folder is target/
	static final File PROG = new File("target");
	static final File CFG = new File(PROG, Game.cfgFileName);
	static final File SAVED = new File(PROG, Game.gameFileName);

	static void init() throws IOException {
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException started) {
		}
		Platform.setImplicitExit(false);
		// The program's own res/ (logo, help pages) beside the classes, as beside the jar
		try (Stream<Path> files = Files.walk(Path.of("Klondike/res"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = PROG.toPath().resolve(Path.of("Klondike").relativize(p));
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static <T> T call(Callable<T> c) {
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		try {
			return task.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void run(Runnable r) {
		call(() -> { r.run(); return null; });
	}

	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (call(cond::getAsBoolean)) return;
			try { Thread.sleep(40); } catch (InterruptedException e) { }
		}
		fail("timed out");
	}

	/** Waits until every card animation has ended. */
	static void settle(Game G) {
		waitFor(() -> Stream.of(G.dealTimer1, G.spreadTimer, G.restTimer, G.dumpTimer, G.goTimer, G.mTimer, G.moveTimer)
				.allMatch(t -> t.getStatus() != Animation.Status.RUNNING));
	}

	/** Starts the program on the config and saved game in target/, and waits for the spread or restore. */
	static MainPane start() {
		MainPane M = call(() -> {
			MainPane m = new MainPane("", new Stage());
			m.stage.show();
			return m;
		});
		waitFor(() -> !M.G.spreadSw && !M.G.restart);
		settle(M.G);
		return M;
	}

	/** Starts with the default settings. */
	static MainPane fresh() {
		CFG.delete();
		SAVED.delete();
		return start();
	}

	/** Starts fresh and deals a new game with the New button. */
	static MainPane dealt() {
		MainPane M = fresh();
		press(M.newBtn);
		settle(M.G);
		return M;
	}

	static void close(MainPane M) {
		run(() -> {
			M.G.eTimer.stop();
			if (M.mediaPlayer != null) M.mediaPlayer.dispose();
			for (Stage s : new Stage[] {M.statDlg, M.settingsDlg, M.aboutDlg, M.help, M.stage})
				if (s != null) s.close();
		});
		CFG.delete();
		SAVED.delete();
	}

	static int nr(String card) {
		return "HSCD".indexOf(card.charAt(0)) * 13 + Integer.parseInt(card.substring(1)) - 1;
	}

	static Card card(MainPane M, String name) {
		return M.G.origdeck.get(nr(name));
	}

	/**
	 * Writes a saved game and starts the program on it. Cards are named as H05; a '#' before a
	 * column card puts it face down. Cards not named lie at the bottom of the preview.
	 */
	static MainPane restore(String bank, String preview, String dump, String... cols) throws IOException {
		CFG.delete();
		List<Integer> named = new ArrayList<>();
		String all = bank + " " + preview + " " + dump + " " + String.join(" ", cols);
		for (String c : all.replace("#", "").trim().split(" +")) named.add(nr(c));
		StringBuilder rest = new StringBuilder();
		for (int n = 0; n < 52; n++) if (!named.contains(n)) rest.append(';').append(n);
		List<String> lines = new ArrayList<>(List.of("4711", "1000", "0", "B" + nrs(bank), "P" + rest + nrs(preview)));
		for (int col = 0; col < 7; col++) {
			String line = "C;" + col;
			for (String c : cols[col].trim().split(" +"))
				if (!c.isEmpty()) line += ";" + nr(c.replace("#", "")) + (c.startsWith("#") ? ",0" : ",1");
			lines.add(line);
		}
		String dv = "DV";
		for (char s : "HSCD".toCharArray()) dv += ";" + dump.chars().filter(ch -> ch == s).count();
		lines.addAll(List.of(dv, "D" + nrs(dump), "0;-1"));
		Files.write(SAVED.toPath(), lines);
		return start();
	}

	private static String nrs(String cards) {
		String s = "";
		for (String c : cards.trim().split(" +")) if (!c.isEmpty()) s += ";" + nr(c);
		return s;
	}

	/** The dealt layout that the play tests start from. */
	static MainPane table() throws IOException {
		return restore("S13 H13 D13 C12 H12 S12", "", "",
				"#H02 S07", "#C03 H06", "", "#D04 C13 D12", "#S05 H01", "C01", "#D05 C02");
	}

	static void mouse(Node n, EventType<MouseEvent> type, MouseButton b, int clicks, double dx, double dy) {
		run(() -> {
			Point2D p = n.localToScene(5, 5);
			Event.fireEvent(n, new MouseEvent(type, p.getX() + dx, p.getY() + dy, 0, 0, b, clicks,
					false, false, false, false, b == MouseButton.PRIMARY, false, b == MouseButton.SECONDARY,
					false, false, false, null));
		});
	}

	static void press(Node n) {
		mouse(n, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 1, 0, 0);
	}

	static void doubleClick(Node n) {
		mouse(n, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 2, 0, 0);
	}

	/** A click on the bank: bank cards act on release. */
	static void release(Node n) {
		mouse(n, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 1, 0, 0);
	}

	/** Drags a card so that it lands with its top left corner at (x, y) on the board. */
	static void drag(Card c, double x, double y) {
		press(c);
		double dx = call(() -> x - c.getLayoutX()), dy = call(() -> y - c.getLayoutY());
		mouse(c, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 1, dx, dy);
		mouse(c, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 1, dx, dy);
	}

	/** Drags a card onto a column. */
	static void dragTo(MainPane M, Card c, int col) {
		drag(c, M.B.mx[col], M.B.colY[M.six] + 40);
		settle(M.G);
	}
}
