/*
 * A modal statistics window built once by the constructor and refreshed by setup before each
 * showing. init lays out four panels (score, trend graph, streaks, history) and the OK and reset
 * buttons over a background image. setup centres the window over the main stage, steps to the next
 * background, fills the labels from the Game fields via getStat, redraws the trend canvas and
 * starts a delayed blink of a randomly chosen header text. One mouse handler, dispatched on node
 * ids, serves the background and both buttons. OK closes the window and may end the round; reset
 * zeroes the Game statistics and reruns setup.
 */
package application;

import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.text.NumberFormat;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class DialogStat extends Stage {
	/**
	 * All four are copied from the MainPane in the constructor; G's statistic fields are read by
	 * getStat and written by OK and reset.
	 */
	MainPane M;
	BoardPane B;
	Game G;
	Texts T;
	
	Stage stage;
	Pane pane = new Pane();

	/**
	 * Used both for the scene size and for centring the window in setup.
	 */
	Dimension wSize = new Dimension(494, 367);
	File f;
	/**
	 * Background file names in the order File.list returns them; bgix indexes into this array.
	 */
	String[] bgNames;
	ImageView statBg;
	Image imageBg;
	/**
	 * Picked at random once in init, then decremented by every setup call with wraparound. With 3
	 * files and a start of 1, successive showings use 0, 2, 1, 0 and so on.
	 */
	int bgix;
	
	Timeline blinkTimer;
	/**
	 * Ticks left before blinkTiming stops the blink timeline.
	 */
	int bCtr;
	Label header = new Label("");
	int textnr;
	
	Pane scorePanel = new Pane();
	Label lblA = new Label();
	Text a1Label = new Text();
	Text a2Label = new Text();
	Text scoreHigh = new Text();
	Text scoreLast = new Text();
	
	Pane streakPanel = new Pane();
	Label lblS = new Label();
	Text s1Label = new Text();
	Text s2Label = new Text();
	Text s3Label = new Text();
	Text streakWin = new Text();
	Text streakLoss = new Text();
	Text streakCurr = new Text();
	
	Pane histPanel = new Pane();
	Label lblH = new Label();
	Text h1Label = new Text();
	Text h2Label = new Text();
	Text h3Label = new Text();
	Text wins = new Text();
	Text losses = new Text();
	Text percentage = new Text();
	
	Pane trendPanel = new Pane();
	Label lblT = new Label();
	TrendCanvas canvas = new TrendCanvas(this);
	
	Button OKBtn = new Button("OK");
	Button resetBtn = new Button();
	
	Font comic12 = Font.font("Comic Sans MS", FontWeight.NORMAL, 12);
	Font comic12b = Font.font("Comic Sans MS", FontWeight.BOLD, 12);
	Font comic13 = Font.font("Comic Sans MS", FontWeight.NORMAL, 13);
	Font comic13b = Font.font("Comic Sans MS", FontWeight.BOLD, 13);
	Font comic30b = Font.font("Comic Sans MS", FontWeight.BOLD, 30);
	Cursor hand = Cursor.HAND;
	
	/**
	 * Stored by setup so that reset can call setup again with the same arguments.
	 */
	boolean gameOver = false;
	String fade = "";
	
	public DialogStat(MainPane m) {
		super(StageStyle.UTILITY);
		M = m;
		G = M.G;
		B = M.B;
		T = M.T;
		stage = this;
		// Exceptions from init are only printed, so the window can still exist with a partly built
		// layout.
		try { init(); } catch(Exception e) {e.printStackTrace();}
	}
	
	private void init() throws Exception {
		setTitle(T.get(2));
		Scene scene = new Scene(pane, wSize.width, wSize.height);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);
		
		pane.getStyleClass().add("statScene");

		f = new File(M.reslib+"images");
		bgNames = f.list(new ImgFilter());
		if (bgNames == null) bgNames = new String[0];	// no images folder: no background
		if(bgNames.length > 0) {
			// Reseeds the shared G.rn from the clock, and bgix starts anywhere in [0, length).
			G.rn.setSeed(System.currentTimeMillis());
			bgix = G.rn.nextInt(bgNames.length);
		}
		
		statBg = new ImageView();
		// Pressing the secondary button on the background brings it in front of the panels, and
		// releasing sends it back. Holding the button therefore shows the whole image.
		statBg.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		statBg.addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
		statBg.setId("BG");
		statBg.relocate(2,0);
		pane.getChildren().add(statBg);
	
		// Each 150 ms tick runs blinkTiming, and the cycle count is unbounded because the handler
		// stops the timeline itself.
		blinkTimer = new Timeline(new KeyFrame(Duration.millis(150), blinkTiming));
		blinkTimer.setCycleCount(Timeline.INDEFINITE);

		header.relocate(20,15);
		header.setPrefWidth(454);
		header.setAlignment(Pos.CENTER);
		header.setFont(comic30b);
		header.setTextFill(Color.BLACK);
		pane.getChildren().add(header);

		///SCORE PANEL
		scorePanel.setPrefSize(225, 89);
		scorePanel.relocate(15,95);
		scorePanel.getStyleClass().add("statPane");
		pane.getChildren().add(scorePanel);
		
		lblA.setText(T.get(44));
		lblA.setPrefWidth(185);
		lblA.setAlignment(Pos.CENTER);
		lblA.relocate(20,2);
		lblA.setFont(comic13b);
		scorePanel.getChildren().add(lblA);
		
		a1Label.setText(T.get(45));
		a1Label.relocate(10,30);
		a1Label.setFont(comic12);
		scorePanel.getChildren().add(a1Label);
		
		a2Label.setText(T.get(46));
		a2Label.relocate(10,53);
		a2Label.setFont(comic12);
		scorePanel.getChildren().add(a2Label);
		
		scoreLast.relocate(100,30);
		scoreLast.setFill(Color.BLUE);
		scoreLast.setFont(comic13b);
		scorePanel.getChildren().add(scoreLast);
		
		scoreHigh.relocate(100,53);
		scoreHigh.setFill(Color.BLUE);
		scoreHigh.setFont(comic13b);
		scorePanel.getChildren().add(scoreHigh);
		
		///TREND PANEL
		trendPanel.setPrefSize(225, 89);
		trendPanel.relocate(253,95);
		trendPanel.getStyleClass().add("statPane");
		pane.getChildren().add(trendPanel);
		
		lblT.setText(T.get(55));
		lblT.setPrefWidth(185);
		lblT.setAlignment(Pos.CENTER);
		lblT.relocate(20,2);
		lblT.setFont(comic13b);
		trendPanel.getChildren().add(lblT);
		
		canvas.relocate(10,28);
		trendPanel.getChildren().add(canvas);
		
		///STREAK PANEL
		streakPanel.setPrefSize(225, 80);
		streakPanel.relocate(15,214);
		streakPanel.getStyleClass().add("statPane");
		pane.getChildren().add(streakPanel);
		
		lblS.setText(T.get(47));
		lblS.setPrefWidth(185);
		lblS.setAlignment(Pos.CENTER);
		lblS.relocate(20,2);
		lblS.setFont(comic13b);
		streakPanel.getChildren().add(lblS);
		
		s1Label.setText(T.get(48));
		s1Label.relocate(10,22);
		s1Label.setFont(comic12);
		streakPanel.getChildren().add(s1Label);
		
		s2Label.setText(T.get(49));
		s2Label.relocate(10,39);
		s2Label.setFont(comic12);
		streakPanel.getChildren().add(s2Label);
		
		s3Label.setText(T.get(50));
		s3Label.relocate(10,56);
		s3Label.setFont(comic12);
		streakPanel.getChildren().add(s3Label);
		
		streakWin.relocate(125,22);
		streakWin.setFont(comic12);
		streakWin.setFill(Color.BLUE);
		streakPanel.getChildren().add(streakWin);
		
		streakLoss.relocate(125,39);
		streakLoss.setFont(comic12);
		streakLoss.setFill(Color.RED);
		streakPanel.getChildren().add(streakLoss);
		
		streakCurr.relocate(125,56);
		streakCurr.setFont(comic12);
		streakPanel.getChildren().add(streakCurr);

		///HISTORY PANEL
		histPanel.setPrefSize(225, 80);
		histPanel.relocate(253,214);
		histPanel.getStyleClass().add("statPane");
		pane.getChildren().add(histPanel);
		
		lblH.setText(T.get(51));
		lblH.setPrefWidth(185);
		lblH.setAlignment(Pos.CENTER);
		lblH.relocate(20,2);
		lblH.setFont(comic13b);
		histPanel.getChildren().add(lblH);
		
		h1Label.setText(T.get(52));
		h1Label.relocate(10,22);
		h1Label.setFont(comic12);
		histPanel.getChildren().add(h1Label);
		
		h2Label.setText(T.get(53));
		h2Label.relocate(10,39);
		h2Label.setFont(comic12);
		histPanel.getChildren().add(h2Label);
		
		h3Label.setText(T.get(54));
		h3Label.relocate(10,56);
		h3Label.setFont(comic12);
		histPanel.getChildren().add(h3Label);
		
		wins.relocate(125,22);
		wins.setFont(comic12);
		wins.setFill(Color.BLUE);
		histPanel.getChildren().add(wins);
		
		losses.relocate(125,39);
		losses.setFont(comic12);
		losses.setFill(Color.RED);
		histPanel.getChildren().add(losses);
		
		percentage.relocate(125,56);
		percentage.setFont(comic12);
		histPanel.getChildren().add(percentage);

		OKBtn.setPrefWidth(55);
		OKBtn.relocate(178,327);
		OKBtn.setCursor(hand);
		OKBtn.setId("OK");
		OKBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(OKBtn);
		
		resetBtn.setText(T.get(56));
		resetBtn.setPrefWidth(62);
		resetBtn.relocate(258,327);
		resetBtn.setCursor(hand);
		resetBtn.setId("RESET");
		resetBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(resetBtn);
	}
	
	public void setup (boolean gO, String id) {
		// Centres the window over the current scene size. For example, a scene width of 1000 gives
		// an offset of (1000-494)/2 = 253 from the main stage's x.
		setX(((M.sceneW[M.six] - wSize.width) / 2.0) + M.stage.getX());
		setY(((M.sceneH[M.six] - wSize.height) / 2.0) + M.stage.getY());
		
		gameOver = gO;
		fade = id;
		
		if(bgNames.length > 0) {
			bgix--;
			if(bgix < 0) {
				bgix = bgNames.length - 1;
			}
			// The glib prefix and file name are passed to the Image constructor as a URL string.
			imageBg = new Image(M.glib+bgNames[bgix]);
			statBg.setImage(imageBg);
		}
		
		// Labels are refreshed from G before the graph is redrawn, so both show the same
		// statistics.
		getStat();
		canvas.drawGraph();
		
		// nextInt(10) gives 0 to 9, so "S" picks text 70 to 79, "F" picks 80 to 89, and any other
		// id picks 90 to 92.
		if(fade.equals("S")) {
			textnr = 70 + G.rn.nextInt(10);
		}
		else if (fade.equals("F")) {
			textnr = 80 + G.rn.nextInt(10);
		}
		else {
			textnr = 90 + G.rn.nextInt(3);
		}
		header.setText(T.get(textnr));
		header.setVisible(true);
		
		// The blink starts after a 4000 ms delay. Ticks with bCtr from 9 down to 1 toggle
		// visibility nine times, and the tick reaching 0 stops the timeline. A header that starts
		// visible therefore ends hidden.
		bCtr = 10; //blinker cycle count
		blinkTimer.setDelay(Duration.millis(4000));
		blinkTimer.play();
	}
	
	public void getStat() {
		float f;
		NumberFormat nf = NumberFormat.getInstance();
		
		// When G.newHigh is set, the text T.get(57) is appended directly after the last score.
		if(G.newHigh) {
			scoreLast.setText(Integer.toString(G.lastScore) + T.get(57));
		}
		else {
			scoreLast.setText(Integer.toString(G.lastScore));
		}
		scoreHigh.setText(Integer.toString(G.highScore));
		
		wins.setText(Integer.toString(G.wins)); 
		losses.setText(Integer.toString(G.losses));
		
		streakWin.setText(Integer.toString(G.winStreak));
		streakLoss.setText(Integer.toString(G.lossStreak));
		
		// Cleared first so that a current streak of 0 shows nothing. Positive values are shown as
		// a blue win count and negative values as a red loss count, each with the history row
		// texts as prefix.
		streakCurr.setText("");
		if(G.currStreak > 0) {
			streakCurr.setText(T.get(52)+"  "+Integer.toString(G.currStreak));
			streakCurr.setFill(Color.BLUE);
		}
		if(G.currStreak < 0) {
			streakCurr.setText(T.get(53)+"  "+Integer.toString(-G.currStreak));
			streakCurr.setFill(Color.RED);
		}
		
		// Zero games is handled separately to avoid dividing by zero.
		if((G.wins + G.losses) == 0) {
			f = 0;
		}
		else {
			// wins*100 is multiplied as an int before being stored in the float. For example, 2
			// wins and 1 loss give 200/3 = 66.666…, which the formatter shows as 66.67 in the
			// default locale.
			f = G.wins*100;
			f /= (G.wins + G.losses);
		}
		nf.setMaximumFractionDigits(2);
		// Exactly 50 % counts as blue.
		if(f >= 50.0) {
			percentage.setFill(Color.BLUE);
		}
		else {
			percentage.setFill(Color.RED);
		}
		percentage.setText(nf.format(f) + " %");
	}
	
	public class ImgFilter implements FilenameFilter {
		@Override
	    public boolean accept(File dir, String name) {
	        // String.matches requires the whole name to match, for example statbg12.jpg.
	        return(name.matches("statbg[0-9]*.jpg"));
	    }
	}

	
	/**
	 * Shared by the background, OK and reset nodes, and it acts on the source node's id.
	 */
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent e) {
			Node source = (Node)e.getSource() ;
			String id = source.getId();
			if(e.getButton() == MouseButton.SECONDARY && id == "BG") {
				statBg.toFront();
			}
			switch(id) {
			case "OK":
				// GAMEOVER is put back to NOT_STARTED and the main buttons and message are updated
				// before the window hides.
				if(G.game_state == Game.GAMEOVER) {
					G.game_state = Game.NOT_STARTED;
					M.newBtn.setVisible(true);
					M.quitBtn.setVisible(false);
					M.showMessage(T.get(7));
				}
				stage.hide();
				// Only when setup was called with gO true is the main media player stopped and
				// G.collectCards called.
				if(gameOver) {
					if(M.mediaPlayer != null) {
						M.mediaPlayer.stop();
					}
					G.collectCards();
				}
				break;
			case "RESET":
				// showAndWait blocks until the user answers, and only YES clears the statistics.
				// NO and CANCEL change nothing.
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION, T.get(68), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
				alert.showAndWait();
				if (alert.getResult() == ButtonType.YES) {
				    G.highScore = 0;
				    G.wins = 0;
				    G.losses = 0;
				    G.winStreak = 0;
				    G.lossStreak = 0;
				    G.currStreak = 0;
				    G.wlTrend = "";
				    // Rerunning setup redraws labels and graph from the cleared fields. It also
				    // advances the background, picks a new header and restarts the blink.
				    setup(gameOver, fade);
				} 
			    break;
			}
		}
	 };

	 EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				Node source = (Node)e.getSource() ;
				// Only the background reacts to release, undoing the bring-to-front done on press.
				if(source.getId() != "BG") return;
				if(e.getButton() == MouseButton.SECONDARY) {
					statBg.toBack();
				}
			}
	 };
	
	EventHandler<ActionEvent> blinkTiming = new EventHandler<ActionEvent>() {
		 public void handle(ActionEvent e) {
			 // Decrementing before the test means a start value of 10 yields nine toggles and then
			 // a stop.
			 bCtr--;
			 if(bCtr == 0) {
				 blinkTimer.stop();
			 }
			 else {
				 if(header.isVisible()) {
					 header.setVisible(false);
				 }
				 else {
					 header.setVisible(true);
				 }
			 }
		 }
	};
}
