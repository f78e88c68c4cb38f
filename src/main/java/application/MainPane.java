/*
 * Builds the main window of a Klondike patience game. It finds the resource folders from the
 * program's own location, creates the Game, a BoardPane, the icon buttons, the navigator, the
 * logo, the message label, the score panel, the background image and a video overlay, and lays
 * them out for one of four window sizes. Every layout position is kept in a per-size array indexed
 * by six: calcCoords fills sizes 0 to 2 from size 3, and resizeWindow moves every node when the
 * size changes. A single mouse handler sends each press, by the pressed node's id, to actions such
 * as new game, quit, statistics, settings, help, exit and moving the score panel. A finished game
 * goes from gameOver through fadeComplete to a win or lose video clip and the statistics dialog.
 */
package application;

import java.awt.Point;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Optional;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

public class MainPane extends Pane {
	Stage stage;
	Scene scene;
	Pane root;

	BoardPane B;      // The board is represented by a BoardPane
	Game G;           // The state of the game is represented by a Game
	Texts T = new Texts();
	
	String currlib;   // The candidate directories
	/**
	 * Set by setResources: glib and pglib are file: URLs for Image, while the others are plain
	 * paths joined with '/', and all but gameslib and proglib end in a '/'.
	 */
	String gameslib;
	String reslib;
	String proglib;
	String preslib;
	String glib;
	String pglib;
	String bglib;
	String vlib;
	String slib;
	String hlib;

	/**
	 * Each dialog is created on first use and then reused, with setup called before every show.
	 */
	DialogStat statDlg = null;
	DialogSettings settingsDlg = null;
	DialogAbout aboutDlg = null;

	Point wPos = new Point(100, 100);  // The position of the window
	/**
	 * Indexes every per-size array below; 3 is the base size whose values are written out, and
	 * setWinSize acts only when given a different index.
	 */
	int six = 3;                       // The current stage size
	double sf = 1.0;                                 // The current scale factor
	/**
	 * Indexed by six; index 3 is 1.0, so size 3 is the unscaled layout.
	 */
	double sfarr[] = {0.75, 0.8333, 0.9167, 1.0};    // The scale factors
	/**
	 * Only index 3 is given here; calcCoords fills 0 to 2 by multiplying with sfarr, so size 0 has
	 * width 1225 * 0.75 = 918.75.
	 */
	double sceneW[] = {0, 0, 0, 1225};       // The scene width
	double sceneH[] = {0, 0, 0, 835};        // The scene height
	/**
	 * All four entries are filled by calcCoords as the scene size plus 6 in width and plus 29 in
	 * height.
	 */
	double stageW[] = {0, 0, 0, 0};          // The window width
	double stageH[] = {0, 0, 0, 0};          // The window height
	// The coordinates of the panels, shifted for each scene width
	double buttY[] = {0, 0, 0, 12}; 
	double exitX[] = {0, 0, 0, 1145};
	double aboutX[] = {0, 0, 0, 1015};
	double settX[] = {0, 0, 0, 945};
	double statX[] = {0, 0, 0, 875};
	double messW[] = {0, 0, 0, 935};
	double logoX[] = {0, 0, 0, 970};
	double logoY[] = {0, 0, 0, 730};

	/**
	 * scoreX is the right-hand position and scoreX2 the left-hand one, and movePanel switches
	 * between them.
	 */
	double scoreX[] = {0, 0, 0, 448};
	double scoreX2[] = {0, 0, 0, 20};
	/**
	 * Unlike the x arrays, scoreY and videoY are written out for every size and are not scaled by
	 * calcCoords.
	 */
	double scoreY[] = {504, 564, 624, 684};
	double videoX[] = {0, 0, 0, 470};
	double videoX2[] = {0, 0, 0, 42};
	double videoY[] = {517, 578, 640, 699};
	double videoW[] = {0, 0, 0, 220};
	double videoH[] = {0, 0, 0, 86};
	// The coordinates of the Navigator panel for each scene width
	double navX[] = {270, 317, 364, 410};
	double navY[] = {9, 13, 21, 25};
	// The board coordinates
	double boardX[] = {0, 0, 0, 108};
	double boardY[] = {0, 0, 0, 83};

	/**
	 * These are the natural pixel widths of the loaded images, kept so that every resize can set
	 * the fit width to the natural width times sf.
	 */
	double newW;              // The image width of the button
	double quitW;
	double exitW;
	double helpW;
	double settW;
	double statW;
	double logoW;             // The width of the logo image

	double minStW = 841;      // The minimum stageW
	double minStH = 714;      // The minimum stageH
	double maxStW = 1500;     // The maximmum stageW
	double maxStH = 1000;     // The maximum stageH
	double minScW = minStW - 16;   // The minimum sceneW
	double minScH = minStH - 39;   // The minimum sceneH
	double maxScW = maxStW - 16;   // The maximum sceneW
	double maxScH = maxStH - 39;   // The maximum sceneH

	int iconsHeight = 74;     // The height of the icons panel
	Pane iconPanel;
	ImageView newBtn;
	/**
	 * Index 0 holds the English image and 1 the Swedish one; G.lang indexes this array, so it must
	 * be 0 or 1.
	 */
	Image quitImg[] = new Image[2];
	ImageView quitBtn;
	ImageView statBtn;
	ImageView settingsBtn;
	ImageView aboutBtn;
	ImageView exitBtn;
	Navigator navPanel;
	ImageView logo;
	Image logoI;
	Label message;
	Font textFont = Font.font("Helvetica", FontWeight.NORMAL, 14.0);
	
	ScorePanel scorePanel;
	/**
	 * True while the score panel and the video sit at the left-hand positions scoreX2 and videoX2.
	 */
	Boolean scoreMoved = false;
	
	Image bgi;
	ImageView bgImage = new ImageView();
	String bgThumbs[];
	ArrayList<Image> bgList = new ArrayList<>();
	
	Cursor hand = Cursor.HAND;
	Cursor nohand = Cursor.DEFAULT;
	String bgColor = "#c0c0c0";
	
	HelpWindow help;
	char lang = 'U';
	
	// Video variables
	Boolean videoSw = false;
	MediaPlayer mediaPlayer;
	MediaView mediaView;
	Rectangle2D videoSize;
	Media video;
	String winClips[];   
	String loseClips[]; 
	/**
	 * Index of the last win clip and last lose clip played; showVideo advances the index before
	 * use, so the random start clip plays only after a full cycle.
	 */
	int viw = 0;
	int vil = 0;
	int vt = 1;    // Alternates between win and lose clips when no kind is given
	int verr;
	
	Boolean testSw = false;
	// Console variables
	Console outStream;
	PrintStream ps;

	/**
	 * arg must not be null, because equals is called on it. Any exception from init is only
	 * printed, so the constructor still returns, possibly with a partly built pane.
	 */
	public MainPane(String arg, Stage primaryStage) {
		if (arg.equals("TEST")){
			testSw = true;
			System.out.println("arg[0]: "+arg);
		}
		stage = primaryStage;
		try {
			init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void init() throws Exception {
		root = this;
		this.setStyle("-fx-background-color: #808080;");	
		// Determine the directory holding the program
		String s = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		int li = s.lastIndexOf(File.separator);
		currlib = s.substring(0, li);
		
		// Create the Game first, so it can set the lang
		G = new Game(this);
		// setResources reads G.gameslib, and the card, back image and sound loads below need the
		// folders it builds, so this order must stay.
		setResources();
		T.setLang(G.lang);
		G.loadCardImages();
		G.loadBackImage();
		G.sound = new SoundPlayer(slib, G.sTypes);
		
		// Compute the coordinates for different scene widths
		calcCoords();
		// Determine a reasonable window size
		setWinSize(G.newsix, false);
		// Create a scene with this pane as root
		scene = new Scene(this, sceneW[six], sceneH[six]);
		
		// Set the local style sheet
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		
		// The user cannot drag the window to a new size; it changes only through setWinSize with
		// its preset sizes.
		stage.setScene(scene);
		stage.setResizable(false);

		stage.setX(wPos.x);
		stage.setY(wPos.y);
		
		// Create the icon panel at the top of the main pane, positioned at (0,0)
		iconPanel = new Pane();
		iconPanel.relocate(0, 0);
		this.getChildren().add(iconPanel);

		// Add the NEW icon button
		Image newi = new Image(glib+"btnnew.png");
		// The natural width is read before scaling so resizeWindow can rescale from it; with
		// preserveRatio set, the height follows the fit width.
		newW = newi.getWidth();
		newBtn = new ImageView(newi);
		newBtn.setPreserveRatio(true);
		newBtn.setFitWidth(newW*sf);
		// Each button has its own small y offset (-2, -1, +1, 0, +2), and resizeWindow repeats
		// these exactly, so any change here must be made there too.
		newBtn.relocate(25, buttY[six]-2);
		newBtn.setId("NEW");
		Tooltip.install(newBtn, new Tooltip(T.get(0)));
		newBtn.setCursor(hand);
		newBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		// NEW and QUIT share the spot at x 25 and both start hidden; newGame shows QUIT and hides
		// NEW, and gameOver hides QUIT.
		newBtn.setVisible(false);
		iconPanel.getChildren().add(newBtn);
		// Add the QUIT icon button
		quitImg[0] = new Image(glib+"btnquitE.png");  // Create an English button
		quitImg[1] = new Image(glib+"btnquitS.png");  // Create an Swedish button
		quitBtn = new ImageView(quitImg[G.lang]);
		quitW = quitImg[0].getWidth();
		quitBtn.setPreserveRatio(true);
		quitBtn.setFitWidth(quitW*sf);
		quitBtn.relocate(25, buttY[six]-1);
		quitBtn.setId("QUIT");
		Tooltip.install(quitBtn, new Tooltip(T.get(1)));
		quitBtn.setCursor(hand);
		quitBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		quitBtn.setVisible(false);
		iconPanel.getChildren().add(quitBtn);

		// Add the STAT icon button
		Image sti = new Image(glib+"btnstat.png");
		statW = sti.getWidth();
		statBtn = new ImageView(sti); 
		statBtn.setPreserveRatio(true);
		statBtn.setFitWidth(statW*sf);
		statBtn.relocate(statX[six], buttY[six]+1);
		statBtn.setId("STAT");
		Tooltip.install(statBtn, new Tooltip(T.get(2)));
		statBtn.setCursor(hand);
		statBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		iconPanel.getChildren().add(statBtn);
		
		// Add the SETTINGS icon button
		Image sei = new Image(glib+"btnsettings.png");
		settW = sei.getWidth();
		settingsBtn = new ImageView(sei); 
		settingsBtn.setPreserveRatio(true);
		settingsBtn.setFitWidth(settW*sf);
		settingsBtn.relocate(settX[six], buttY[six]);
		settingsBtn.setId("SETTINGS");
		Tooltip.install(settingsBtn, new Tooltip(T.get(3)));
		settingsBtn.setCursor(hand);
		settingsBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		iconPanel.getChildren().add(settingsBtn);
		
		// Add the HELP icon button
		Image hei = new Image(glib+"btnhelp.png");
		helpW = hei.getWidth();
		aboutBtn = new ImageView(hei); 
		aboutBtn.setPreserveRatio(true);
		aboutBtn.setFitWidth(helpW*sf);
		aboutBtn.relocate(aboutX[six], buttY[six]);
		aboutBtn.setId("ABOUT");
		Tooltip.install(aboutBtn, new Tooltip(T.get(4)));
		aboutBtn.setCursor(hand);
		aboutBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		iconPanel.getChildren().add(aboutBtn);
		
		// Add the EXIT icon 
		Image exi = new Image(glib+"btnexit.png");
		exitW = exi.getWidth();
		exitBtn = new ImageView(exi); 
		exitBtn.setPreserveRatio(true);
		exitBtn.setFitWidth(exitW*sf);
		exitBtn.relocate(exitX[six], buttY[six]+2);
		exitBtn.setId("EXIT");
		Tooltip.install(exitBtn, new Tooltip(T.get(5)));
		exitBtn.setCursor(hand);
		exitBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		iconPanel.getChildren().add(exitBtn);
		
		// Add the Navigator panel
		navPanel = new Navigator(this);
		navPanel.relocate(navX[six], navY[six]);
		navPanel.setVisible(false);
		iconPanel.getChildren().add(navPanel);

		// Add the logo (Klondike) 
		logoI = new Image(pglib+"Klondike.png");
		logoW = logoI.getWidth();
		logo = new ImageView(logoI);
		logo.setPreserveRatio(true);
		logo.setFitWidth(logoW*sf);
		logo.relocate(logoX[six], logoY[six]);
		// Add it as a child of MainPane
		this.getChildren().add(logo);
		
		// Add the BoardPane as a child of MainPane
		B = new BoardPane(this);
		B.relocate(boardX[six], boardY[six]);
		this.getChildren().add(B);

		// Add a message label at the row below board
		message = new Label();
	    message.setPrefSize(messW[six], 25);
	    // Placed 33 pixels above the scene bottom, so it follows sceneH when the size changes.
	    message.relocate(10, sceneH[six]-33);
	    message.getStyleClass().add("bevelLow"); 
	    message.setFont(textFont);
	    message.setPadding(new Insets(0,0,0,10));
	    message.setText(T.get(7));
	    this.getChildren().add(message);
	    
	    // Add the score panel after the message label
	    scorePanel = new ScorePanel(this);
		scorePanel.relocate(scoreX[six], scoreY[six]);
		Tooltip.install(scorePanel, new Tooltip(T.get(69)));
		scorePanel.setId("SCORE");
		// A press on the panel goes to the SCORE case, which switches it between the left and
		// right sides.
		scorePanel.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.getChildren().add(scorePanel);
		
		// Add the background image behind the other children of MainPane
		getBackgrounds();
		// Replaces the ImageView made at field setup; setBgImage loads an image only when
		// G.newbgnr differs from G.bgnr.
		bgImage = new ImageView();
		bgImage.setPreserveRatio(true);
		bgImage.relocate(0, 0);
		bgImage.setId("BG");
		bgImage.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		bgImage.addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
		setBgImage();
		bgImage.setFitWidth(sceneW[six]);
		this.getChildren().add(bgImage);
		// Sent behind all earlier children so the board and panels draw over it; the right-button
		// EXIT and BG cases bring it to the front or send it back.
		bgImage.toBack();

		// Create the MediaView to show the video as an overlay

		// If there are videoclips start at a random one
		File f = new File(vlib);
		// list returns null when vlib is not a readable directory, hence the null checks; the
		// random start index comes from G.rn.
		winClips = f.list(new WinFilter());
		if (winClips != null && winClips.length > 0) {
			viw = G.rn.nextInt(winClips.length);
		}
		loseClips = f.list(new LoseFilter());
		if (loseClips != null && loseClips.length > 0) {
			vil = G.rn.nextInt(loseClips.length);
		}

		mediaView = new MediaView();
		// The viewport shows only the top-left videoW by videoH pixels of the clip, and
		// resizeWindow rebuilds it for each size.
		videoSize = new Rectangle2D(0, 0, videoW[six], videoH[six]);
		mediaView.setViewport(videoSize);
		mediaView.relocate(videoX[six], videoY[six]);
		mediaView.setVisible(false);
		mediaView.setId("VIDEO");
		mediaView.setCursor(hand);
		// Clicking the shown video stops it, which fires videoHandler, and that hides the view.
		mediaView.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.getChildren().add(mediaView);

		// Initialize and start a game, showing the messages etc
		G.checkSaved();
		// Called after checkSaved, so the board is laid out from the game state that checkSaved
		// leaves; the start message appears only when G.restart is false.
		B.spreadCards(true);
		if (!G.restart) {
			this.showMessage(T.get(7));
		}
	} // end init

	/**
	 * Fills indices 0 to 2 of the layout arrays by scaling the index-3 values with sfarr, and sets
	 * each stage size to the scene size plus 6 and plus 29. For size 0, with factor 0.75, the
	 * scene is 918.75 by 626.25, the stage 924.75 by 655.25 and the exit button x is 858.75. It
	 * must run before setWinSize reads stageW and before any node is placed.
	 */
	public void calcCoords() {
		// Scale the coordinates for each dimension frome one based on six=3 (1225x835)
		stageW[3] = sceneW[3] + 6;
		stageH[3] = sceneH[3] + 29;
		// Scale the sizes and coordinates with the new scale factor for the size 
		for (int i = 0; i < 3; i++) {
			double f = sfarr[i];
			sceneW[i] = sceneW[3] * f;
			sceneH[i] = sceneH[3] * f;
			// Calculate the container sizes for this stage
			stageW[i] = sceneW[i] + 6;
			stageH[i] = sceneH[i] + 29;
			buttY[i] = buttY[3] * f;      // y coord of the iconPanel
			exitX[i] = exitX[3] * f;
			aboutX[i] = aboutX[3] * f;
			settX[i] = settX[3] * f;
			statX[i] = statX[3] * f;
			logoX[i] = logoX[3] * f;
			logoY[i] = logoY[3] * f;
			messW[i] = messW[3] * f;

			scoreX[i] = scoreX[3] * f;
			scoreX2[i] = scoreX2[3] * f;
			boardX[i] = boardX[3] * f;
			boardY[i] = boardY[3] * f;
			
			videoX[i] = videoX[3] * f;
			videoX2[i] = videoX2[3] * f;
			videoW[i] = videoW[3] * f;
			videoH[i] = videoH[3] * f;
		}
	}

	/**
	 * A non-empty G.gameslib wins, and the program folder is then its Klondike subfolder.
	 * Otherwise the games folder is the parent of currlib and the program folder is currlib
	 * itself, so a currlib of a/b/Klondike gives reslib a/b/resources/ and glib
	 * file:a/b/resources/images/.
	 */
	public void setResources() {
		if (!"".equals(G.gameslib)) {
			gameslib = G.gameslib;
			proglib = gameslib + "/Klondike";
		} else {
			// Same rule as in init: currlib must contain a path separator.
			int li = currlib.lastIndexOf(File.separator);
			gameslib = currlib.substring(0, li);
			proglib = currlib;
		}
		reslib = gameslib + "/resources/";
		preslib = proglib + "/res/";
		pglib = "file:" + preslib + "images/";
		hlib = preslib+"help/";
		glib = "file:" + reslib + "images/";
		bglib = reslib + "bg/";
		vlib = reslib + "video/";
		slib = reslib + "sounds/";
	}

	/**
	 * Lists the thumbnails that BgFilter accepts and loads each through a file: URL. Loading stops
	 * at the first image whose isError is set, so bgList can be shorter than bgThumbs but lines up
	 * with it from index 0. bgThumbs is indexed directly, so bglib must be a readable directory.
	 */
	public void getBackgrounds() {
		File f = new File(bglib);
		bgThumbs = f.list(new BgFilter());
		for (int i = 0; i < bgThumbs.length; i++) {
			String tbName = "file:" + bglib + bgThumbs[i];
			Image ibgt = new Image(tbName);
			if (ibgt.isError())
				break;
			bgList.add(ibgt);
		}
	}

	/**
	 * Returns at once when the requested number equals the one shown, and an out-of-range request
	 * falls back to 0. The full image is the thumbnail name without its first character, so
	 * tbg4.jpg loads bg4.jpg from the same folder. bgnr is updated last, so a second call with the
	 * same newbgnr does nothing.
	 */
	public void setBgImage() {
		if (G.newbgnr == G.bgnr)
			return;
		if (G.newbgnr > bgThumbs.length - 1)
			G.newbgnr = 0;
		// The full image name is the thumbnail name without its leading 't'
		String sbg = bgThumbs[G.newbgnr].substring(1);
		bgi = new Image("file:" + bglib + sbg);
		bgImage.setImage(bgi);
		bgImage.setVisible(true);
		G.bgnr = G.newbgnr;
	}

	public void noMoves() {
		// Play a sound
		G.playSound(Game.S_ATTENTION, false);
	}

	/**
	 * updateScore runs first and recordState after the sound and message, then the state is set to
	 * GAMEOVER and the in-game controls are hidden. A state other than LOSS or WIN leaves id empty
	 * and plays no sound.
	 */
	public void gameOver() {
		String id = "";
		// Update the score and play the game over sound
		G.updateScore(0);
		switch (G.game_state) {
			case Game.LOSS:
				id = "F";
				// nextInt(100)+1 gives 1 to 100, so 80 of the 100 values take this branch; a draw
				// of 80 gives 81 and takes the other branch.
				if ((G.rn.nextInt(100)+1) <= 80) {
					G.playSound(Game.S_LOSS, false);
					showMessage(T.get(9));
				}else {
					G.playSound(Game.S_LOSSMORE, false);
					showMessage(T.get(10));
				}
				break;
			case Game.WIN:
				id = "S";
				G.playSound(Game.S_WIN, false);
				showMessage(T.get(8));
				break;
		}
		G.recordState();
		G.game_state = Game.GAMEOVER;
		navPanel.setVisible(false);
		quitBtn.setVisible(false);
		fadeComplete(id);
	}

	/**
	 * The final message is set after showStat and replaces the one gameOver showed; an id other
	 * than F or S changes no message.
	 */
	public void fadeComplete(String id) {
		// Show the clip and the stats
		showVideo(id);
		showStat(true,id);
		// Show the final message again after showing the stat
		switch(id){
			case "F":
				showMessage(T.get(12));
				break;
			case "S":
				showMessage(T.get(11));
				break;
		}
	}

	/**
	 * markNr is reset to -1 before initGame only when G.restart is false, and the navigator
	 * buttons are reset only if markNr is still -1 after initGame returns.
	 */
	public void newGame() {
		newBtn.setVisible(false);
		quitBtn.setVisible(true);
		navPanel.setVisible(true);
		
		if (!G.restart)
			G.markNr = -1;
		G.initGame();
		if (G.markNr == -1) {
			navPanel.setButtons();
			navPanel.setVisible(true);
		}
	}

	/**
	 * Only an OK answer continues; closing the dialog gives an empty or cancel result and leaves
	 * the game running. On OK the update timer stops, the state becomes LOSS and goTimer starts,
	 * and the method then ends.
	 */
	public void quitGame() {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setContentText(T.get(13));
		// The offsets 475 and 335 are counted from the window's top-left corner, not the screen;
		// gameExit uses the same offsets.
		alert.setX(stage.getX()+475);
		alert.setY(stage.getY()+335);
		Optional<ButtonType> result = alert.showAndWait();
		if (result.isPresent())
			if (result.get() == ButtonType.OK) {
				// Make the game quit
				G.eTimer.stop();     // Stop the update timer
				G.game_state = Game.LOSS;
				G.goTimer.play();
			}
	}

	/**
	 * The STAT button passes false and an empty id, and fadeComplete passes true and the id it got
	 * from gameOver.
	 */
	public void showStat(boolean gameOver, String id) {
		if (statDlg == null)
			statDlg = new DialogStat(this);
		statDlg.setup(gameOver, id);
		statDlg.show();
	}
	
	public void showSettings() {
		if (settingsDlg == null)
			settingsDlg = new DialogSettings(this);
		settingsDlg.setup();
		settingsDlg.show();
	}
	
	public void showAbout() {
		if (aboutDlg == null)
			aboutDlg = new DialogAbout(this);
		aboutDlg.setup();
		aboutDlg.show();
	}
	

	/**
	 * With a game_state other than PLAYING, it writes the config and exits without asking;
	 * System.exit does not return, so the rest runs only while PLAYING. The score is updated
	 * before the question, so it is updated even when the user cancels.
	 */
	public void gameExit() {
		if (G.game_state != Game.PLAYING ) { // no game in progress: exit at once
			G.writeConfig();
			System.exit(0);
		}
		G.updateScore(0);
		
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setHeaderText(T.get(14));
		alert.setTitle(T.get(15));
		alert.setContentText(T.get(16));
		alert.setX(stage.getX()+475);
		alert.setY(stage.getY()+335);

		ButtonType yesBtn = new ButtonType(T.get(17), ButtonBar.ButtonData.YES);
		ButtonType noBtn = new ButtonType(T.get(18), ButtonBar.ButtonData.NO);
		ButtonType cancelBtn = new ButtonType(T.get(19), ButtonBar.ButtonData.CANCEL_CLOSE);
		
		alert.getButtonTypes().setAll(yesBtn, noBtn, cancelBtn);

		Optional<ButtonType> result = alert.showAndWait();
		if (result.isPresent()) {
			// YES stops the update timer, saves the game and writes the config; NO writes only the
			// config; cancel or closing the dialog leaves everything running.
			if (result.get() == yesBtn) {
				// YES:   save and exit
				G.eTimer.stop();
				G.saveGame();
				G.writeConfig();
				System.exit(0);
			}else 
			if( result.get() == noBtn) {
				// NO:    exit without saving
				G.writeConfig();
				System.exit(0);	
			}
		}
	}

	public void showMessage(String s) {
		// Set the message label to the value specified by the string argument
		message.setText(s);
	}

	public void showHelp() {
		if (help == null) help = new HelpWindow(this);
		help.setup(G.lang);
		help.show();
	}
	
	/**
	 * Moves the score panel and the video together between the right side (scoreX, videoX) and the
	 * left side (scoreX2, videoX2). At size 3 the right side is x 448 and 470 and the left side is
	 * x 20 and 42, with y unchanged.
	 */
	public void movePanel() { 
		if (scoreMoved) {
			scorePanel.relocate(scoreX[six], scoreY[six]);
			mediaView.relocate(videoX[six], videoY[six]);
		}else {
			scorePanel.relocate(scoreX2[six], scoreY[six]);
			mediaView.relocate(videoX2[six], videoY[six]);
		}
		scoreMoved = !scoreMoved;
	}
	
	/**
	 * If either clip list is empty it returns at once, and a call made while a clip is playing
	 * only stops that clip. An id of one space alternates the kind through vt: vt starts at 1, so
	 * the first such call plays a win clip and sets vt to 0. W and S (a won game) pick a win
	 * clip; any other id, including an empty one, picks a lose clip.
	 */
	public void showVideo(String id) {
		String url, name = vlib;
		File vfile;
		if (winClips == null || loseClips == null || winClips.length == 0 || loseClips.length == 0) {
			System.out.println("No videos"); 
			return;
		}
		// Stop any video
		if (mediaPlayer != null) 
			if (mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING){
				mediaPlayer.stop();
				return;
			}
		if (id.equals(" ")){
			if (vt == 0){
				vt = 1;
				id = "L";
			}else{
				vt = 0;
				id = "W";
			}
		}
		if (id.equals("W") || id.equals("S")) {       // Win video 
			// The index advances before use and wraps at the end: with 3 clips and viw 2 it
			// becomes 3, wraps to 0 and plays winClips[0].
			viw++;
			if (viw >= winClips.length)
				viw = 0;
			name = name + winClips[viw];
		}else {                     // Lose video
			vil++;
			if (vil >= loseClips.length)
				vil = 0;
			name = name + loseClips[vil];
		}
		// Create a Media with the names of the clip
		try {
			vfile = new File(name);
			url = vfile.toURI().toURL().toString();
			video = new Media(url);
		}catch(Exception e) {
			System.err.println(e.toString());
			return;
		}
		
		// Create a MediaPlayer with the Media
		mediaPlayer = new MediaPlayer(video);
		mediaPlayer.setAutoPlay(true);
		mediaPlayer.setCycleCount(5);
		mediaPlayer.setOnError(videoError);
		mediaPlayer.setOnStopped(videoHandler);
		mediaPlayer.setOnEndOfMedia(videoHandler);

		// Show the clip in the MediaView
		if (scoreMoved)
			mediaView.relocate(videoX2[six], videoY[six]);
		else
			mediaView.relocate(videoX[six], videoY[six]);
		// Placed on the current side of the score panel, then raised above all other children.
		mediaView.setVisible(true);
		mediaView.setMediaPlayer(mediaPlayer);
		mediaView.toFront();
	}

	/**
	 * Prints the type of the media error; it reads mediaPlayer when it runs, so it reports the
	 * newest player.
	 */
	Runnable videoError = new Runnable() {
		public void run() {
			MediaException mex = mediaPlayer.getError();
			System.out.println(String.format("%d Video error: %s ",verr, mex.getType().toString()));
		}
	};
	
	/**
	 * Registered for both stop and end of media. Clearing mediaPlayer makes the next showVideo
	 * call start a new clip instead of stopping one.
	 */
	Runnable videoHandler = new Runnable() {
		public void run() {
			if (mediaPlayer == null) { return; }
			if (mediaPlayer.getStatus() == MediaPlayer.Status.STOPPED ||
				  mediaPlayer.getCurrentCount() == 5) {				
				mediaView.setVisible(false);
				mediaPlayer.dispose();
				mediaPlayer = null;
			}
		}
	};

	/**
	 * Does nothing when ws equals the current size, so at start, with six at 3, asking for size 3
	 * leaves the stage size as it is. sw is false in init because the nodes that resizeWindow
	 * moves do not exist yet. ws must be 0 to 3 to index the arrays.
	 */
	public void setWinSize(int ws, Boolean sw) {	// ws = 0,1,2 or 3 sw=TRUE => do non initial resize
		if (ws == six)
			return;
		six = ws;
		sf = sfarr[six];
		stage.setWidth(stageW[six]);
		stage.setHeight(stageH[six]);
		if (sw) 
			resizeWindow();
		System.out.println(String.format("six=%d scene=%.0fx%.0f stage=%.0fx%.0f",
				six, sceneW[six],sceneH[six],stageW[six],stageH[six]));
	}

	/**
	 * Reapplies every width and position from init for the current six, with the same per-button
	 * offsets, keeps the score panel and video on the side given by scoreMoved, then passes six to
	 * scorePanel.setSize and B.resizeBoard.
	 */
	private void resizeWindow(){
		bgImage.setFitWidth(sceneW[six]);
		newBtn.setFitWidth(newW*sf);
		newBtn.relocate(25, buttY[six]-2);
		quitBtn.setFitWidth(quitW*sf);
		quitBtn.relocate(25, buttY[six]-1);
		statBtn.setFitWidth(statW*sf);
		statBtn.relocate(statX[six], buttY[six]+1);
		settingsBtn.setFitWidth(settW*sf);
		settingsBtn.relocate(settX[six], buttY[six]);
		aboutBtn.setFitWidth(helpW*sf);
		aboutBtn.relocate(aboutX[six], buttY[six]);
		exitBtn.setFitWidth(exitW*sf);
		exitBtn.relocate(exitX[six], buttY[six]+2);
		navPanel.relocate(navX[six], navY[six]);
		if (scoreMoved) { // the scorePanel is to the left
			scorePanel.relocate(scoreX2[six], scoreY[six]);
			mediaView.relocate(videoX2[six], videoY[six]);
		}else{
			scorePanel.relocate(scoreX[six], scoreY[six]);
			mediaView.relocate(videoX[six], videoY[six]);
		}
		scorePanel.setSize(six);
		videoSize = new Rectangle2D(0, 0, videoW[six], videoH[six]);
		mediaView.setViewport(videoSize);
		
		message.setPrefSize(messW[six], 25);
		message.relocate(10, sceneH[six]-33);
		logo.setFitWidth(logoW*sf);
		logo.relocate(logoX[six], logoY[six]);
		B.relocate(boardX[six], boardY[six]);
		B.resizeBoard(six);
	}
	
	/**
	 * Reached by a right press on STAT; prints the current scene width.
	 */
	public void testFunc2() {  // Command to test some code
		String s = String.format("  sceneW=%.0f",sceneW[six]);
		System.out.println(s);
	}

	// ======================= Handlers for mouse events
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		// Dispatches on the pressed node's id, so every node using this handler needs a non-null
		// id, since a switch on a null string throws NullPointerException. The second press of a
		// double click is consumed and does nothing, so a double click runs the action only once.
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			String id = source.getId();   // This is the id of the pressed image
			if (e.getClickCount() > 1 && !e.isConsumed()) {
				e.consume();
			}else
			if (e.getButton() == MouseButton.PRIMARY) {
				switch (id) {
					case "DUMP":
						G.sendToDump(true);
						break;
					case "FLIP":
						G.renewBank(false);
						break;
					case "NEW":
						G.restart = false;
						newGame();
						break;
					case "QUIT":
						quitGame();
						break;
					case "STAT":
						showStat(false,"");
						break;
					case "SCORE":
						movePanel();
						break;
					case "SETTINGS":
						showSettings();
						break;
					case "ABOUT":
						showAbout();
						break;
					case "EXIT":
						gameExit();
						break;
					case "VIDEO":
						// JavaFX sends no mouse events to an invisible node, so this runs only
						// while the view is shown; the stop then fires videoHandler.
						mediaPlayer.stop();
						break;
				}				
			}else
			if (e.getButton() == MouseButton.SECONDARY) {  // Right button: test and background commands
				switch (id){	
					case "STAT":
						testFunc2();
						break;
					case "BG":
						bgImage.toBack();
						break;
					case "ABOUT":
						G.showMoves();
						break;
					case "EXIT":
						bgImage.toFront();
						break;
				}
			}
		}
	};

	/**
	 * Acts only on right-button releases over BG and sends the background behind the other
	 * children, as the BG press case does.
	 */
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			String id = source.getId();
			if (e.getButton() == MouseButton.SECONDARY) { // On background: hide bgImage
				switch (id) {
					case "BG":
						bgImage.toBack();
						break;
				}
			}
		}
	};

	/**
	 * Accepts thumbnail names such as tbg12.jpg; setBgImage gets the full image name by dropping
	 * the leading t.
	 */
	public class BgFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			return name.matches("tbg[0-9]*.jpg");
		}
	}
	
	/**
	 * Needs exactly two digits, so win07.mp4 is listed but win7.mp4 is not.
	 */
	public class WinFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			return name.matches("win[0-9]{2}.mp4");
		}
	}

	/**
	 * Same two-digit rule as WinFilter, for names such as lose03.mp4.
	 */
	public class LoseFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			return name.matches("lose[0-9]{2}.mp4");
		}
	}


	/**
	 * Appends each written byte to the text area as one character, so only single-byte characters
	 * appear as written, and a multi-byte sequence shows up as separate characters.
	 */
	public static class Console extends OutputStream {
		private TextArea output;

		public Console(TextArea ta) {
			this.output = ta;
		}

		@Override
		public void write(int i) throws IOException {
			output.appendText(String.valueOf((char) i));
		}
	}
	
}
