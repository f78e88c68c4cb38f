/*
 * Shows a background panel image with four caption/value rows: cards left, score, elapsed time and
 * game number, all read from the Game in G. The size index six, taken from M.six, picks column
 * offsets and row spacing from the four-entry arrays and chooses the 10 or 14 point font. M.sf
 * scales the panel image width. init builds everything once, setSize repositions it for a new
 * size, and the set methods copy current game values into the value labels.
 */
package application;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ScorePanel extends Pane {
	MainPane M;
	Game G;
	int six;
	double panW;
	/**
	 * Each array has one entry per size index 0 to 3. Rows sit at y = 20 + k*dY[six], so for six 2
	 * the rows fall at 20, 38.3, 56.6 and 74.9.
	 */
	double[] txtX = {7,14,24,30},valX = {110,118,131,140},dY = {13,15.0,18.3,20};
	ImageView panel;
	Label txt1 = new Label(), cleft = new Label("0"); 
	Label txt2 = new Label(), score = new Label("0") ;
	Label txt3 = new Label(), etime = new Label("0:00");
	Label txt4 = new Label(), gamenr = new Label(" ");
	Font font;
	Font font10 = Font.font("Comic Sans MS",FontWeight.NORMAL,10d);
	Font font14 = Font.font("Comic Sans MS",FontWeight.NORMAL,14d);
	Color colTxt = Color.web("#404040");
	Color colVal = Color.BLUE;

	public ScorePanel(MainPane m) {
		M = m;
		G = M.G;
		// A failure in init is only printed, and the panel keeps whatever children were added
		// before the failure.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() throws Exception {
		six = M.six;
		if (six < 2) font = font10;
		else		 font = font14;
		// Create panel
		Image panI = new Image(M.glib+"scorepanel.png");
		// The unscaled image width is kept so every later resize scales from the original size,
		// not from an already scaled one.
		panW = panI.getWidth();
		panel = new ImageView(panI);
		panel.setPreserveRatio(true);
		panel.setFitWidth(panW*M.sf);
		getChildren().add(panel);
		// Cards left
		txt1.setText(M.T.get(64));
		txt1.relocate(txtX[six],20);
		// Captions are 100 wide and right-aligned, so their text ends at txtX+100, just left of
		// the value column.
		txt1.setPrefWidth(100);
		txt1.setAlignment(Pos.CENTER_RIGHT);
		txt1.setFont(font);
		txt1.setTextFill(colTxt);
		getChildren().add(txt1);
		cleft.setFont(font);
		cleft.setTextFill(colVal);
		cleft.relocate(valX[six],20);
		getChildren().add(cleft);
		// Score
		txt2.setText(M.T.get(65));
		txt2.relocate(txtX[six],dY[six]+20);
		txt2.setPrefWidth(100);
		txt2.setAlignment(Pos.CENTER_RIGHT);
		txt2.setFont(font);
		txt2.setTextFill(colTxt);
		getChildren().add(txt2);
		score.setFont(font);
		score.setTextFill(colVal);
		score.relocate(valX[six],dY[six]+20);
		getChildren().add(score);
		// Time
		txt3.setText(M.T.get(66));
		txt3.relocate(txtX[six],dY[six]*2+20);
		txt3.setPrefWidth(100);
		txt3.setAlignment(Pos.CENTER_RIGHT);
		txt3.setFont(font);
		txt3.setTextFill(colTxt);
		getChildren().add(txt3);
		etime.setFont(font);
		etime.setTextFill(colVal);
		etime.relocate(valX[six],dY[six]*2+20);
		getChildren().add(etime);
		// Game no
		txt4.setText(M.T.get(67));
		txt4.setPrefWidth(100);
		txt4.setAlignment(Pos.CENTER_RIGHT);
		// The game-number row always uses the 10 point font at every size, and setSize leaves its
		// font unchanged.
		txt4.setFont(font10);
		txt4.setTextFill(colTxt);
		txt4.relocate(txtX[six],dY[six]*3+20);
		getChildren().add(txt4);
		gamenr.setFont(font10);
		gamenr.setTextFill(colVal);
		gamenr.relocate(valX[six],dY[six]*3+20);
		getChildren().add(gamenr);
	}

	// Set display size factor
	public void setSize(int six) {
		// Position and font come from M.six, the same source init uses, so M.six must hold the new
		// index before this is called.
		six = M.six;
		panel.setFitWidth(panW*M.sf);
		if (six < 2) font = font10;
		else		 font = font14;
		txt1.setFont(font);	txt1.relocate(txtX[six],20);
		cleft.setFont(font); cleft.relocate(valX[six],20);
		txt2.setFont(font);	txt2.relocate(txtX[six],dY[six]+20);
		score.setFont(font); score.relocate(valX[six],dY[six]+20);
		txt3.setFont(font);	txt3.relocate(txtX[six],dY[six]*2+20);
		etime.setFont(font); etime.relocate(valX[six],dY[six]*2+20);
		txt4.relocate(txtX[six],dY[six]*3+20);
		gamenr.relocate(valX[six],dY[six]*3+20);
	}

	// Clear all score panel displays
	public void clearAll() {
		// Empties only the value labels; the captions stay.
		cleft.setText(""); score.setText(""); etime.setText(""); gamenr.setText("");
	}

	// Set all score panel displays
	public void setAll() {
		setCleft(); setScore(); setTime();
		gamenr.setText(Integer.toString(G.gamenr));
	}

	// Set score and cards left displays
	public void setScore() {
		// Also refreshes cards left, so one call updates both values.
		score.setText(Integer.toString(G.score));
		cleft.setText(Integer.toString(G.cardsLeft));
	}

	// Set cards left display
	public void setCleft() {
		cleft.setText(Integer.toString(G.cardsLeft));
	}

	// Set elapsed time display
	public void setTime() {
		int secs = G.elapsedTime;
		// Splits whole seconds into minutes and a two-digit seconds part: 125 gives 2 and 5, shown
		// as 2:05. Minutes are not capped, so 3725 shows 62:05.
		int mins = secs / 60;
		secs = secs % 60;
		etime.setText(String.format("%d:%02d",mins,secs));
	}

}
