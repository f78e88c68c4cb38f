/*
 * Builds a 260 by 40 strip of six image buttons that move the game through its recorded move
 * history. Each button carries an id string, and one shared mouse-pressed filter switches on that
 * id to call the matching go or mark method. Those methods hand the move replay to the Game in G
 * and then call setButtons. setButtons shows or hides each button from G.moveNr, G.moveList and
 * G.markNr, so only possible moves stay visible. G and B are copied from the MainPane at
 * construction, so M must already hold them.
 */
package application;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class Navigator extends Pane {
	static final long serialVersionUID = 10L;
	/**
	 * Game shared with MainPane; its moveNr, markNr and moveList drive every button state below.
	 */
	Game G;
	MainPane M;
	BoardPane B;
	ImageView resetBtn,backBtn,forwardBtn,markBtn,gomarkBtn,resumeBtn;
	Cursor hand = Cursor.HAND;
	/**
	 * Background region styled by the navPane CSS class; it is added first so the buttons draw on
	 * top of it.
	 */
	Region rect = new Region();

    public Navigator(MainPane m) {
    	M = m;
    	G = M.G;
    	B = M.B;
    	init();
	}
	
	private void init() {		
		setWidth(260);
		setHeight(40);
		rect.getStyleClass().add("navPane");
		getChildren().add(rect);
		// Initialize navigator buttons
		resetBtn = new ImageView(new Image(M.glib+"navrestart1.png"));
		// The buttons sit on one row at y 4: restart, back, mark, return, forward, end. Their
		// tooltips are Texts entries 58 to 63 in the same order.
		resetBtn.relocate(20,4);
		// The id is the key the pressedHandler switch matches, so changing it here means changing
		// the case label too.
		resetBtn.setId("RESTART");
		Tooltip.install(resetBtn, new Tooltip(M.T.get(58)));
		resetBtn.setCursor(hand);
		resetBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(resetBtn);
		backBtn = new ImageView(new Image(M.glib+"navbackward1.png"));
		backBtn.relocate(56,4);
		backBtn.setId("BACK");
		Tooltip.install(backBtn, new Tooltip(M.T.get(59)));
		backBtn.setCursor(hand);
		backBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(backBtn);
		markBtn = new ImageView(new Image(M.glib+"navmark1.png"));
		markBtn.relocate(96,4);
		markBtn.setId("MARK");
		Tooltip.install(markBtn, new Tooltip(M.T.get(60)));
		markBtn.setCursor(hand);
		markBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(markBtn);
		gomarkBtn = new ImageView(new Image(M.glib+"navreturn1.png"));
		gomarkBtn.relocate(136,4);
		gomarkBtn.setId("RETURN");
		Tooltip.install(gomarkBtn, new Tooltip(M.T.get(61)));
		gomarkBtn.setCursor(hand);
		gomarkBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(gomarkBtn);
		forwardBtn = new ImageView(new Image(M.glib+"navforward1.png"));
		forwardBtn.relocate(178,4);
		forwardBtn.setId("FORWARD");
		Tooltip.install(forwardBtn, new Tooltip(M.T.get(62)));
		forwardBtn.setCursor(hand);
		forwardBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(forwardBtn);
		resumeBtn = new ImageView(new Image(M.glib+"navresume1.png"));
		resumeBtn.relocate(210,4);
		resumeBtn.setId("GOEND");
		Tooltip.install(resumeBtn, new Tooltip(M.T.get(63)));
		resumeBtn.setCursor(hand);
		resumeBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(resumeBtn);
	}

	// Return to initial position
	public void goRestart() {
		G.undoAllMoves();
		setButtons();
	}
	// Backward to previous move
	public void goBackward() {
	   	G.undoMove(true);
		setButtons();
	}
	// Activate return-to-mark button
	public void setMark() {
		// Stores the current move number. goMark later hands it to G.returnMark, and setButtons
		// keeps the return button visible while markNr is not -1.
		G.markNr = G.moveNr;			// Set current position mark
		gomarkBtn.setVisible(true);
	}
	// Return to mark
	public void goMark() {
		G.returnMark();
		setButtons();
	}
	// Forward to next move from current
	public void goForward() {
		G.redoMove(true);
		setButtons();
	}
	// Forward to the last move
	public void goEnd() {
		// Already at the last recorded move: with five moves in moveList, moveNr 4 leaves nothing
		// to redo, so the redo and the button refresh are both skipped.
		if (G.moveNr == G.moveList.size()-1) return;
		G.redoAllMoves();
		setButtons();
	}
	// Set state for navigation buttons
	public void setButtons() {
		// moveNr -1 is the starting position before any move, so restart and back are hidden there
		// and shown from move 0 on.
		if (G.moveNr >= 0) {
			resetBtn.setVisible(true);
			backBtn.setVisible(true);
		}
		else {
			resetBtn.setVisible(false);
			backBtn.setVisible(false);
		}
		// Forward and to-end show only while moves remain after the current one. With moveList
		// size 3 they show for moveNr up to 1 and hide at 2.
		if (G.moveNr < G.moveList.size()-1) {
			forwardBtn.setVisible(true);
			resumeBtn.setVisible(true);
		}
		else {
			forwardBtn.setVisible(false);
			resumeBtn.setVisible(false);
		}
		// A markNr of -1 means no mark is set.
		if (G.markNr == -1) gomarkBtn.setVisible(false);
		else gomarkBtn.setVisible(true);
	}
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent e) {
        	// All six buttons share this handler, so the pressed node's id picks the action; an id
        	// not listed matches no case and does nothing.
        	Node source = (Node)e.getSource();
        	String sid = source.getId();
	 		switch (sid) {
        		case "RESTART": goRestart();	break;
				case "BACK":	goBackward();	break;
				case "MARK":	setMark();		break;
				case "RETURN":	goMark();		break;
				case "FORWARD":	goForward();	break;
				case "GOEND":	goEnd();		break;
        	}
        }
	};
}
