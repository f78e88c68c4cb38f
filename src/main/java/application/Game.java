/*
 * Runs a Klondike solitaire session: it keeps the heaps (bank, preview, seven columns and four
 * suit piles on the dump), checks and applies moves made by drag-and-drop or double-click, and
 * animates cards with JavaFX Timelines whose handlers advance one step per tick. Every applied
 * move goes through addMove into moveList, and undoMove and redoMove walk moveNr back and forth
 * over that list, treating a multi-card move as one group through the prev/next flags. Settings
 * and statistics live in a semicolon-separated config file that is written on shutdown. A game in
 * progress can be saved to a text file and rebuilt by loadSaved. Layout coordinates come from
 * arrays on B indexed by M.six.
 */
package application;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.util.Duration;

public class Game {
	
	// ===== GAME BASICS =====
		
	MainPane M;
	/**
	 * The constructor never assigns this, so it has to be set before boardInit, loadSaved or any
	 * move code runs.
	 */
	BoardPane B;

	Texts T;
	
	static final String progName = "Klondike";
	
	static final String cfgFileName = "Klondike.cfg";
	static final String gameFileName = "Klondike.game";
	static final String jv = System.getProperty("java.version");
	static final String VERSION = "2.3";
	static final String DATE = "Apr 2026";
	
	/**
	 * Values held in game_state; sendToDump does nothing unless it is PLAYING, and gameoverTiming
	 * branches on WIN, LOSS and PLAYING.
	 */
	static final int NOT_STARTED = 0;
	static final int PLAYING = 1;
	static final int LOSS = 2;
	static final int WIN = 3;
	static final int QUIT = 4;
	static final int GAMEOVER = 9;
	static final int TEST = 99;
	
	/**
	 * Card colour codes, also used as indexes into ccol; WHITE marks an empty column in lastcc, so
	 * no card's colour ever equals it.
	 */
	static final int BLACK = 0;
	static final int RED = 1;
	static final int WHITE = 2;
	
	int game_state = NOT_STARTED;
	boolean exitDone = false;
	
	/**
	 * Suit order fixes the index of each front image (suit i, value j is at i*13+j); checkDump
	 * also scans suits in this order.
	 */
	char[] cardsuit = {'H','S','C','D'};
	String[] cardvalue = {"01","02","03","04","05","06","07","08","09","10","11","12","13"};
	char[] ccol = {'B','R','-'};
	
	String deckName = "deck_01";
	String backName = "B00";
	
	ArrayList<Image> fronts = new ArrayList<Image>();
	Image backside;
	
	/**
	 * All 52 cards in fixed order. Saved files and Move records hold card.nr and look it up with
	 * origdeck.get, so each card's nr must equal its index here.
	 */
	ArrayList<Card> origdeck = new ArrayList<Card>();
	ArrayList<Card> deck = new ArrayList<Card>();
	/**
	 * Face-down draw pile; its top is the last element.
	 */
	ArrayList<Card> bank = new ArrayList<Card>();
	/**
	 * Face-up cards drawn from the bank; only the last one is playable.
	 */
	ArrayList<Card> preview = new ArrayList<Card>();
	/**
	 * Cards on the suit piles in arrival order; a size of 52 means the game is won.
	 */
	ArrayList<Card> dump = new ArrayList<Card>();
	/**
	 * Seven columns; index 0 of each list is the deepest card and the last element is the exposed
	 * one.
	 */
	ArrayList<ArrayList<Card>> cols = new ArrayList<ArrayList<Card>>();
	/**
	 * Cached colour and value of each column's last card, refreshed by checkAllColumns; an empty
	 * column holds colour 2 (WHITE) and value 0.
	 */
	int[] lastcc = new int[8];
	int[] lastcv = new int[8];
	
	Timeline dealTimer1, spreadTimer, restTimer, dumpTimer, eTimer, goTimer, mTimer, moveTimer;
	
	Random rn = new Random();
	/**
	 * Chooses Collections.shuffle or the manual draw loop; both are seeded by gamenr, but the same
	 * number gives a different deal with each choice.
	 */
	Boolean javaShuffle = false;
	int gamenr;
	
	File gameFile;
	boolean restart = false;
	
	/**
	 * readConfig loads the saved background into newbgnr, while writeConfig saves bgnr.
	 */
	int bgnr = -1;
	int newbgnr = 19; // default background pattern
	String gameslib = "";
	int lang = 0;
	boolean markSw = true;
	boolean autoDump = false;
	int nPrev = 3; // number of cards dealt from bank
	int dealSw = 0;
	float volume = -10;
	boolean soundsw = true;
	/**
	 * Loaded from the config, while writeConfig saves M.six in that slot.
	 */
	int newsix = 3;
	
	int cardsLeft;
	int startScore = 1000;
	int score;
	int points;
	int elapsedTime;
	int lastScore = 0;
	int highScore = 0;
	int wins = 0;
	int losses = 0;
	/**
	 * currStreak is positive for a run of wins and negative for a run of losses; winStreak and
	 * lossStreak keep the best run of each.
	 */
	int winStreak = 0;
	int lossStreak = 0;
	int currStreak = 0;
	
	String wlTrend = ""; // keep track of Win/Loss trends (100 last games)
	boolean newHigh;
	
	// deal cards - from bank to columns
	Card dCard;
	/**
	 * Ticks left for the card now being dealt.
	 */
	int dCount;
	double dealX, dealY;
	ArrayList<Card> cardsToDeal = new ArrayList<Card>();
	
	// initial shuffle/spread of cards to bank/dump
	Card sCard;
	int sCount;
	Point sP;
	ArrayList<Card> cardsToSpread = new ArrayList<Card>();
	boolean spreadSw = false;
	
	// clear before new game start
	char[] dumpSuit = {'H','S','C','D'};
	/**
	 * Highest value on each suit pile, indexed by card.si; 0 means empty, so a card fits when its
	 * value equals dumpValue + 1.
	 */
	int[] dumpValue = new int[4];
	/**
	 * Queue of cards that dumpTiming flies to the suit piles one at a time.
	 */
	ArrayList<Card> toDump = new ArrayList<Card>();
	/**
	 * Ticks left and total ticks for the card now flying to its pile.
	 */
	int stepCount=0;
	int stepMax=5;
	double dpX=475, dpY=15;
	double ddistX, ddistY;
	Card dcard=null;
	/**
	 * Set when a column gives a card to the dump, so dumpTiming re-lays out the columns once after
	 * the batch ends.
	 */
	Boolean checkSw=false;
	
	// move cards w/timer
	int mCount;
	double mpX, mpY;
	Card mCard;
	ArrayList<Card> cardsToMove = new ArrayList<Card>();
	
	// drag&drop
	int dragCol, dropCol;
	char dragHeap;
	ArrayList<Card> draglist = new ArrayList<Card>();
	
	
	SoundPlayer sound;
	Thread sthread;
	
	static final int S_TEST = 0;
	static final int S_SHUFFLE = 1;
	static final int S_DEAL = 2;
	static final int S_CARD = 3;
	static final int S_SUITE = 4;
	static final int S_WIN = 5;
	static final int S_LOSS = 6;
	static final int S_LOSSMORE = 7;
	static final int S_EFFECT = 8;
	static final int S_DUMP = 9;
	static final int S_ATTENTION = 10;
	static final int S_LOAD = 11;


	/**
	 * Holds one entry per S_ constant, in the same index order.
	 */
	final String[] sTypes = {"T","S","D","C","U","W","L0","LM","E","dump","A","load"};
		
	/**
	 * Move history; moveNr is the index of the last applied move (-1 means none), and the entries
	 * after it can be redone.
	 */
	ArrayList<Move> moveList = new ArrayList<Move>();
	int moveNr;
	Move lastMove;
	/**
	 * A remembered history position that returnMark goes back to; -1 means no mark.
	 */
	int markNr;
	
	boolean testsw = false;
	
    /**
     * Builds the timers without starting them; each repeats until its own handler stops it. Ends
     * by reading the config, so settings are in place before images or a game are loaded.
     */
    public Game(MainPane m) {
    	M = m;
    	T = M.T;
    	    	
    	// Saves the config when the JVM exits unless writeConfig has already run, because
    	// writeConfig sets exitDone.
    	Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run(){
            	if (!exitDone) writeConfig();
            	}
        });
    	
    	// 15 ms per tick and 5 ticks per card, so each dealt card flies for about 75 ms.
    	dealTimer1 = new Timeline(new KeyFrame(Duration.millis(15), dealTiming1));
    	dealTimer1.setCycleCount(Timeline.INDEFINITE);
    	
    	spreadTimer = new Timeline(new KeyFrame(Duration.millis(80), spreadTiming));
    	spreadTimer.setCycleCount(Timeline.INDEFINITE);
    	
    	restTimer = new Timeline(new KeyFrame(Duration.millis(50), restoreTiming));
    	restTimer.setCycleCount(Timeline.INDEFINITE);
    	
    	dumpTimer = new Timeline(new KeyFrame(Duration.millis(20), dumpTiming));
    	dumpTimer.setCycleCount(Timeline.INDEFINITE);
    	
    	// One tick a second; every 3 seconds lowers the score by a point in updateScore.
    	eTimer = new Timeline(new KeyFrame(Duration.millis(1000), elapsedTiming));
    	eTimer.setCycleCount(Timeline.INDEFINITE);
    	
    	goTimer = new Timeline(new KeyFrame(Duration.millis(300), gameoverTiming));
    	goTimer.setCycleCount(Timeline.INDEFINITE);
    	
    	mTimer = new Timeline(new KeyFrame(Duration.millis(20), moveTiming));
    	mTimer.setCycleCount(Timeline.INDEFINITE);
    	
    	moveTimer = new Timeline(new KeyFrame(Duration.millis(60), moveCollTiming));
    	moveTimer.setCycleCount(Timeline.INDEFINITE);
    	
    	// START
    	
    	readConfig();
	}
	
	// ===== IMAGES =====
	
    public void loadCardImages() {
    	// M.reslib is joined straight to deckName, so it has to end with a path separator.
    	String dirname = "file:" + M.reslib;
    	String filename;
    	fronts.clear();
    	// Fills fronts suit-major: for example suit 'S' (i=1) with value "01" (j=0) is loaded as
    	// S01.png and lands at index 13.
    	for( int i = 0; i < 4; i++) {
    		for ( int j = 0; j < 13; j++) {
    			filename = dirname + deckName + "/" + cardsuit[i] + cardvalue[j] + ".png";
    	    	Image icon = new Image(filename);
    			fronts.add(icon);
    		}
    	}
    }
   
    public void loadBackImage() {
    	String filename = "file:" + M.reslib + "backs/" + backName + ".png";
    	backside = new Image(filename);
    }

	// ==== INITIALISATION
	
	public void readConfig() {
		// Reads lines in the exact order writeConfig writes them. Fields are positional, so a new
		// setting has to be added to both methods at the same place. If the file is missing, all
		// defaults are kept.
		BufferedReader in;
		try {
			in = new BufferedReader(new FileReader(M.currlib + "/" + cfgFileName));
		} catch (FileNotFoundException ex1) {
			return;
		}
		try {
			String line = in.readLine();
			String[] wpos = line.split(";");
			lang = Integer.parseInt(wpos[0]);
			// A first line of "0;" splits into one element because trailing empty strings are
			// dropped, so gameslib stays empty.
			if (wpos.length == 2) gameslib = wpos[1];
			line = in.readLine();
			wpos = line.split(";");
			// Statistics are taken only when all six fields are present; otherwise they keep their
			// defaults.
			if (wpos.length == 6) {
				highScore = Integer.parseInt(wpos[0]);
				wins = Integer.parseInt(wpos[1]);
				losses = Integer.parseInt(wpos[2]);
				winStreak = Integer.parseInt(wpos[3]);
				lossStreak = Integer.parseInt(wpos[4]);
				currStreak = Integer.parseInt(wpos[5]);				
				}
			line = in.readLine();
			wpos = line.split(";");
			if (wpos.length == 2) {
				M.wPos.x = Integer.parseInt(wpos[0]);	
				M.wPos.y = Integer.parseInt(wpos[1]);
				}
			// From here each line holds one setting. A non-numeric or missing line ends the
			// reading there, and the settings after it keep their defaults.
			newsix = Integer.parseInt(in.readLine());
			// Only an explicit 0 turns markers off and only 1 turns auto-dump on; any other number
			// keeps the default.
			if (Integer.parseInt(in.readLine()) == 0) markSw = false; 
			if (Integer.parseInt(in.readLine()) == 1) autoDump = true; 
			nPrev = Integer.parseInt(in.readLine());
			newbgnr = Integer.parseInt(in.readLine());
			deckName = Objects.requireNonNull(in.readLine());
			backName = Objects.requireNonNull(in.readLine());
			if (Integer.parseInt(in.readLine()) == 0) soundsw = false; 
			volume = Float.parseFloat(in.readLine());
			wlTrend = Objects.requireNonNull(in.readLine());
			in.close();
		} catch (Exception ex) {
			// The message label does not exist yet while the Game is being built.
			System.out.println("Cannot read setup file");
		}
	}
	
	public void writeConfig() {
		// Takes the window position from the stage first, so the position saved is the current
		// one.
		File sf = new File(M.currlib + "/" + cfgFileName);
		M.wPos.x = (int) M.stage.getX();
		M.wPos.y = (int) M.stage.getY();
		try {
			PrintWriter out = new PrintWriter(new FileWriter(sf));
			out.println(String.format("%d;%s", lang, gameslib));
			String line = String.format("%d;%d;%d;%d;%d;%d", highScore, wins, losses, winStreak, lossStreak,currStreak);
			out.println(line);
			out.println(M.wPos.x + ";" + M.wPos.y);
			out.println(Integer.toString(M.six));
			if (markSw) out.println("1"); else out.println("0");
			if (autoDump) out.println("1"); else out.println("0");
			out.println(Integer.toString(nPrev));
			out.println(Integer.toString(bgnr));
			out.println(deckName);
			out.println(backName);
			if (soundsw) out.println("1"); else out.println("0");
			out.println(Float.toString(volume));
			out.println(wlTrend);
			out.close();
		} catch (IOException e) {	// silently
		}
		exitDone = true;
	}
	
	public void checkSaved() {
		// If a saved game exists, restart is set, and initGame then restores that game instead of
		// dealing.
		gameFile = new File(M.currlib + "/" + gameFileName);
		if (gameFile.exists()) restart = true;
	}
	
	public void loadSaved() {
		// Each heap line lists card numbers that are resolved through origdeck. Every card gets a
		// target (tX, tY) and is queued in cardsToMove so that moveCollTiming slides them all
		// together. The history is rebuilt through addMove, counting up from the moveNr of -1 that
		// initGame set.
		BufferedReader in = null;
		String line;

		M.showMessage("Loading saved game...");
		try {
			in = new BufferedReader(new FileReader(gameFile));
			gamenr = Integer.parseInt(in.readLine());
			score = Integer.parseInt(in.readLine());
			elapsedTime = Integer.parseInt(in.readLine());
			points = score - startScore + elapsedTime/3;
			line = in.readLine(); // bank
			String[] sa = line.split(";");
			// Starts at 1 to skip the heap tag; for example "B;12;40" puts cards 12 and 40 on the
			// bank.
			for (int i = 1; i < sa.length; i++) {
				int nr = Integer.parseInt(sa[i]);
				Card card = origdeck.get(nr);
				bank.add(card);
				card.heap = 'B';
				card.moveable = false;
				card.tX = B.bankX[M.six];
				card.tY = B.cardY[M.six];
				card.toFront();
				cardsToMove.add(card);
			}
			line = in.readLine(); // preview
			sa = line.split(";");
			for (int i = 1; i < sa.length; i++) {
				int nr = Integer.parseInt(sa[i]);
				Card card = origdeck.get(nr);
				preview.add(card);
				card.heap = 'P';
				card.tX = B.colX[M.six];
				card.tY = B.cardY[M.six];
				card.toFront();
				card.turn(true,true);
				cardsToMove.add(card);
			}
			for (int col = 0; col < 7; col++) {
				ArrayList<Card> al = cols.get(col);
				line = in.readLine(); // column cards
				sa = line.split(";");
				// The column starts as empty (value 0, WHITE), and the cache follows each card
				// read, so it ends on the exposed card.
				lastcv[col] = 0;
				lastcc[col] = WHITE;
				// For example "C;3;17,0;22,1" puts card 17 face down at row 0 and card 22 face up
				// at row 1 of column 3.
				for (int i = 2; i < sa.length; i++) { // skip 'C' and column number
					String[] sa2 = sa[i].split(",");
					int nr = Integer.parseInt(sa2[0]);
					Card card = origdeck.get(nr);
					al.add(card);
					card.heap = 'C';
					card.col = col;
					if (sa2[1].equals("1")) card.turn(true,true); else card.turn(false,true);
					int row = i - 2;
					card.tX = B.dX[M.six] * col + B.colX[M.six];
					card.tY = B.defdY[M.six] * row + B.colY[M.six];
					card.toFront();
					cardsToMove.add(card);
					lastcv[col] = card.value;
					lastcc[col] = card.color;
				}
			}
			line = in.readLine(); // dump values
			sa = line.split(";");
			// sa[1] to sa[4] are the four pile values in suit index order.
			for (int i = 1; i < 5; i++) dumpValue[i-1] = Integer.parseInt(sa[i]);
			line = in.readLine(); // dump cards
			sa = line.split(";");
			for (int i = 1; i < sa.length; i++) {
				int nr = Integer.parseInt(sa[i]);
				Card card = origdeck.get(nr);
				dump.add(card);
				card.heap = 'D';
				int suit = card.si;
				card.tX = B.dX[M.six] * suit + B.dumpX[M.six];
				card.tY = B.cardY[M.six];
				card.turn(true,true);
				card.toFront();
				cardsToMove.add(card);
			}
			cardsLeft = 52 - dump.size();
			line = in.readLine(); // moves
			sa = line.split(";");
			// The header holds the number of move records and the saved moveNr.
			int n = Integer.parseInt(sa[0]);
			int mn = Integer.parseInt(sa[1]);
			for (int i = 0; i < n; i++) {
				line = in.readLine();
				sa = line.split(":");
				char fh = sa[0].charAt(0);
				char th = sa[1].charAt(0);
				int fc = Integer.parseInt(sa[2]);
				int tc = Integer.parseInt(sa[3]);
				// sa[5] is 2 for a record that continues a group and 1 otherwise. Passed as n, it
				// makes the new Move set prev and set next on the record before it.
				lastMove = addMove(fh,th,fc,tc,Integer.parseInt(sa[4]),Integer.parseInt(sa[5]));
			}
			// Sets moveNr back to the saved position, so the records after it stay redoable.
			moveNr = mn;
			if (moveNr > -1) {
				lastMove = moveList.get(moveNr);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			// A new game is dealt in place of the one that cannot be read.
			restart = false;
			cardsToMove.clear();
			initGame();
			M.showMessage("Cannot read saved game file!");
			return;
		}
		// The file is deleted only after a successful read, so the next start does not restore the
		// same game again.
		if (!gameFile.delete()) System.out.println("Delete failed");
		game_state = PLAYING;
		M.scorePanel.gamenr.setText(Integer.toString(gamenr));
		// 20 ticks of 60 ms; while restart is still true, the end of moveCollTiming calls
		// restoreFix to begin play.
		mCount = 20;
		moveTimer.play();
	}
	
	public void saveGame() {
		// Writes the layout loadSaved expects: three numbers, then tagged lines for the bank, the
		// preview, each column as nr,faceUp pairs, the dump values and the dump cards, then a
		// count/position header and one colon-separated line per move.
		try {
			gameFile = new File(M.currlib + "/" + gameFileName);
			PrintWriter out = new PrintWriter(gameFile);
			out.println(gamenr);
			out.println(score);
			out.println(elapsedTime);
			String line = "B";
			for (int i = 0; i < bank.size(); i++){
				Card card = bank.get(i);
				line = line + ";" + card.nr;
			}
			out.println(line); // bank
			line = "P";
			for (int i = 0; i < preview.size(); i++){
				Card card = preview.get(i);
				line = line + ";" + card.nr;
			}		
			out.println(line); // preview
			for (int col = 0; col < 7; col++) {
				line = "C;" + col;
				ArrayList<Card> al = cols.get(col);
				for (int row = 0; row < al.size(); row++){
					Card card = al.get(row);
					int t;
					if (card.turned) t = 1; else t = 0;
					line = line + ";" + card.nr + "," + t;
				}
				out.println(line); // column cards
			}
			line = "DV";
			for (int i = 0; i < 4; i++) line = line + ";" + dumpValue[i];
			out.println(line); // dump values
			line = "D";
			for (int i = 0; i < dump.size(); i++){
				Card card = dump.get(i);
				line = line + ";" + card.nr;
			}	
			out.println(line); // dump cards
			line = String.format("%d;%d",moveList.size(),moveNr);
			out.println(line); // move list
			// Records are removed from moveList as they are written, so the history in memory is
			// empty after a save.
			while (moveList.size() > 0) {
				Move m = moveList.remove(0);
				int p;
				// prev is stored as 2 and otherwise 1, matching the n argument addMove takes on
				// reload.
				if (m.prev) p = 2; else p = 1;
				line = String.format("%c:%c:%d:%d:%s:%d", m.fromHeap, m.toHeap, m.fromCol, m.toCol, m.cnr, p);
				out.println(line); // move record
			}
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			M.showMessage("Cannot write saved game file!");
		}
	}
	
	public void initGame() {
		// Order matters: shuffleDeck clears dump and moveList, boardInit empties the heaps, and
		// then loadSaved or dealCards fills them.
		shuffleDeck();
		score = startScore;
		points = 0;
		cardsLeft = 52;
		// -1 means no moves yet; the next addMove makes it 0.
		moveNr = -1;
		markNr = -1;
		lastMove = null;
		boardInit();
		if (restart) { // from disk
			loadSaved();
		} else {
			dealCards();		
		}
	}
	
	public void shuffleDeck() {
		deck.clear();
		dump.clear();
		moveList.clear();
		int n;
		if (!restart) {
			// A new game draws gamenr from a time-seeded generator. Reseeding with gamenr then
			// makes the deal reproducible from the game number alone.
			rn.setSeed(System.currentTimeMillis());
			gamenr = rn.nextInt(99999999);
		}
		rn.setSeed(gamenr);
		if (javaShuffle) {
			for (int i = 0; i < 52; i++) deck.add(origdeck.get(i));
			Collections.shuffle(deck, rn);
		} else {
			ArrayList<Card> myDeck = new ArrayList<Card>();
			for (int i = 0; i < 52; i++) myDeck.add(origdeck.get(i));
			while (myDeck.size() > 0) {
				n = rn.nextInt(myDeck.size());
				deck.add(myDeck.remove(n));
			}
		}
		M.scorePanel.gamenr.setText(Integer.toString(gamenr));		
	}
	
	public void boardInit() {
		cols.clear();
		for (int col = 0; col < 7; col++) {
			ArrayList<Card> al = new ArrayList<Card>();
			cols.add(al);
			lastcc[col] = WHITE;
			lastcv[col] = 0;
		}
		updateScore(0);
		if (markSw) B.clearMarkers();
		bank.clear();
		preview.clear();
		dump.clear();
		for (int i = 0; i < 4; i++) dumpValue[i] = 0;
		// On restore, loadSaved places the cards, so none go to the bank here.
		if (restart) return;
		for (int i = 0; i < 52; i++){
			Card c = deck.get(i);
			if (i < 24) c.moveable = false; // don't move card
			// All 52 go to the bank in deck order, so deck index 51 is on top. dealCards takes
			// from the top, so deck cards 24 to 51 form the columns and 0 to 23 stay in the bank.
			cardToBank(c);
		}
	}
	
	public void dealCards() {
		game_state = NOT_STARTED;
		M.showMessage("");
		for (int col = 0; col < 7; col++) {
			// Column col gets col+1 cards, 28 in all. Each shares the column's top y because
			// cardToColumn works out the real row offset when the card arrives.
			for (int row = 0; row <= col; row++) {
				Card c = bank.remove(bank.size() - 1);
				c.tX = B.dX[M.six] * col + B.colX[M.six];
				c.tY = B.colY[M.six];
				c.col = col;
				c.heap = 'C';
				cardsToDeal.add(c);
			}
		}
		dealTimer1.playFromStart();
	}
	
	public void restoreFix() {
		// Leaves restore mode and computes move hints for the rebuilt board.
		restart = false;
		game_state = PLAYING;
		checkAll();
	}
	
	// ===== CARD MOVES =====
	
	public void cardToBank(Card c) {
		// Places the card at once without animation, face down and not movable.
		bank.add(c);
		c.heap = 'B';
		c.turn(false,true);
		c.moveable = false;
	    c.setCursor(M.hand);
	    c.cX = B.bankX[M.six];
	    c.cY = B.cardY[M.six];
		c.relocate(c.cX, c.cY);
	    c.toFront();
	}
	
	public void cardToColumn(Card c) {
		// c.col must be set first. The card is appended to that column, and its y is the number of
		// cards already there times the column spacing; the fourth card, for example, sits 3*coldY
		// below colY.
		ArrayList<Card> al = cols.get(c.col);
		c.heap = 'C';
		c.cX = B.mx[c.col];
		c.cY = al.size() * B.coldY[c.col] + B.colY[M.six];
		c.relocate(c.cX, c.cY);
		c.toFront();
		al.add(c);
	}
	
	public void cardToPreview(Card c, boolean sw) {
		// Preview cards share one spot, so only the last added shows; it is made movable.
		preview.add(c);
		c.heap = 'P';
		c.col = 0;
		c.turn(true,false);
		c.moveable = true;
	    c.setCursor(M.hand);
		c.cX = B.colX[M.six];
	    c.cY = B.cardY[M.six];
		c.relocate(c.cX, c.cY);
		c.toFront();
	}
	
	public void cardFromPreview(Card c) {
		preview.remove(c);
	}
	
	public void cardToDump(Card c) {
		// The caller must already have raised dumpValue for this suit. This only places the card,
		// counts it off cardsLeft and adds 25 points.
		dump.add(c);
		c.turn(true,false);
		c.moveable = false;
	    c.setCursor(M.nohand);
		c.cX = c.si * B.dX[M.six] + B.dumpX[M.six];
	    c.cY = B.cardY[M.six];
		c.relocate(c.cX, c.cY);
		c.heap = 'D';
		c.toFront();
		cardsLeft--;
		updateScore(25);
	}
	
	public void cardFromDump(Card c) {
		// Undoes cardToDump's bookkeeping and also lowers dumpValue, which cardToDump leaves
		// alone.
		dump.remove(c);
		dumpValue[c.si]--;
		cardsLeft ++;
		updateScore(-25);
	}
	
	// *** Preview
	
	public void previewCards(boolean redo) {
		// Queues up to nPrev cards from the bank's top for moveTiming, which animates them one at
		// a time; fewer are taken if the bank runs low.
		int n = nPrev;
		while (bank.size() > 0 && n > 0) {
			Card card = bank.remove(bank.size()-1);
			card.heap = 'P';
			card.tX = B.colX[M.six];
			card.tY = B.cardY[M.six];
			cardsToMove.add(card);
			n--;
		}
		if (cardsToMove.size() > 0) {
			// Recorded as one move whose fromCol is the number of cards drawn (for example 2 when
			// only 2 were left), which undo and redo use as the count. A redo passes redo=true, so
			// nothing new is recorded.
			if (!redo) lastMove = addMove('B','P',cardsToMove.size(),0,-1,1);
			// Clearing mCard makes moveTiming pick up the first queued card.
			mCard=null;
			mTimer.play();
		}
		if (bank.size()==0) {
			B.bankFlip.setVisible(true);
		}
	}
	
	public void renewBank(boolean redosw) {
		Card c = null;
	    // Works only once the bank is empty and the preview has cards.
	    if (bank.size() > 0 || preview.size() == 0) return;
	    if (!redosw) lastMove = addMove('P','B',preview.size(),0,-1,1);
	    // Popping from the preview's end restores the bank's order; for example bank [a,b,c] drawn
	    // as preview [c,b,a] goes back to [a,b,c].
	    while (preview.size() > 0) {
	    	c = preview.remove(preview.size()-1);
	    	cardToBank(c);
	    }
	}
	
	// ==== VALIDATIONS
	
	public void checkAll() {
		// Old markers are cleared so only current hints show, and nothing is checked once all 52
		// cards are on the dump. Columns go first because that refreshes lastcc and lastcv, which
		// the later checks read.
		B.clearMarkers();
		if (dump.size() == 52) return;
		checkAllColumns();
		checkPreview();
		checkDump();
		if (testsw) System.out.println("\ncheckAll done...");
	}
	
	public Boolean checkDump() {
		boolean rc = false;
		Card c = null;
		int n;
		for (int i = 0; i < 4; i++) {
			// Searching from the end finds the newest card of suit i, which is the top of that
			// pile.
			for (n = dump.size()-1; n >= 0; n--) {
				c = dump.get(n);
				if (c.suit == cardsuit[i]) break;
			}
			if (n < 0) continue;
			rc = findMove(c,0,false);
			if (rc) {
				c.moveable = true;
			    c.setCursor(M.hand);
			} else {
				c.moveable = false;
			    c.setCursor(M.nohand);
			}
		}
		if (testsw) System.out.println("\ncheckDump done...");
		return rc;
	}
	
	public Boolean checkPreview() {
		boolean rc = false;
		if (preview.size() == 0) return false;
		// Only the top preview card can move. It is movable if it fits a column (a king on an
		// empty one, or one lower and a different colour, such as a red 6 on a black 7) or, with
		// auto-dump off, its suit pile.
		Card c = preview.get(preview.size()-1);
		for (int i = 0; i < 7; i++) {
			ArrayList<Card> al = cols.get(i);
			if (al.size() == 0) {
				if (c.value == 13) rc = true;
			} else {
				if (c.value == lastcv[i]-1 && c.color != lastcc[i]) {
					rc = true;
				}
			}
		}
		if (autoDump==false) {
			if (c.value == dumpValue[c.si]+1) {
				rc = true;
			}
		}
		if (rc) {
			c.moveable = true;
		    c.setCursor(M.hand);
		}
		if (testsw) System.out.println("\ncheckPreview done...");
		return rc;
	}
	
	public boolean checkAllColumns() {
		boolean rc;
		boolean gotMoves = false;
		for (int i = 0; i < 7;i++) {
			ArrayList<Card> al = cols.get(i);
			int n = al.size();
			// Refreshes the cache from each column's last card, or marks the column empty.
			if (n == 0) {
				lastcc[i] = WHITE;
				lastcv[i]=0;
			} else {
				Card card = al.get(n-1);
				lastcc[i] = card.color;
				lastcv[i] = card.value;
			}
			if (testsw) System.out.println(String.format("col=%d size=%d lastcc=%c lastcv=%02d", i, n, ccol[lastcc[i]],lastcv[i]));
		}
		for (int col = 0; col < 7; col++) {
			// Empty columns have nothing to move and are skipped.
			if (lastcv[col] != 0) {
				rc = checkColumn(col);
				gotMoves |= rc;
			}
		}
		if (testsw) System.out.println("\ncheckAllColumns done...");
		return gotMoves;
	}
	
	public Boolean checkColumn(int col) {
		Boolean rc = false;
		ArrayList<Card> al = cols.get(col);
		int row;
		Card card;
		// Scans upward from the exposed card through the face-up run and stops at the first
		// face-down card.
		for (row = al.size()-1; row >= 0; row--) {
			card = al.get(row);
			if (!card.turned) break;
			if (findMove(card,row,false)) {
				card.moveable = true;
			    card.setCursor(M.hand);
			    rc = true;
			} else {
				card.moveable = false;
			    card.setCursor(M.nohand);
			}
		}
		// Every card above the face-up run is made unmovable.
		while (row >= 0) {
			card = al.get(row);
			card.moveable = false;
		    card.setCursor(M.nohand);
		    row--;
		}
		if (markSw && rc) B.marker1[col].setVisible(true);
		return rc;
	}
	
	public boolean findMove(Card card, int row, boolean mark) {
		boolean hasMove = false;
		// A king already at row 0 of a column gets no column targets.
		if (!(card.value == 13 && card.heap == 'C' && row == 0)) {
			for (int col = 0; col < 7; col ++) {
				// A column card is never checked against its own column.
				if (!(card.heap == 'C' && card.col == col)) {
					boolean found = false;
					ArrayList<Card> al = cols.get(col);
					if (al.size() == 0) {
						if (card.value == 13) found = true;
					} else {
						// For example a black 9 fits a column whose last card is a red 10 (lastcv
						// 10, colour different).
						if (card.value == lastcv[col]-1 && card.color != lastcc[col]) found = true;
					}
					if (found) {
						hasMove = true;
						if (markSw && mark) B.marker2[col].setVisible(true);
					}
				}
			}
		}
		// Suit-pile route: the card must equal the cached last value of column card.col and be one
		// above its pile's top. The mark flag only controls marker2 and never changes the result.
		if (card.heap != 'D') {
			int col = card.col;
			if (card.value == lastcv[col] && card.value == dumpValue[card.si] + 1) hasMove = true;
		}
		return hasMove;
	}
	
	// ==== DRAG & DROP
	
	public void dcDump(Card card) {
		// Double-click path: the single card is tried for its suit pile only.
		Boolean success = false;
		draglist.add(card);
		success = dropInDump();
		if (success) {
			sendToDump(false);
		} else {
			draglist.clear();
			M.showMessage("Not a legal move!");
		}		
	}
	
	/**
	 * With dsw false and auto-dump off, it only re-checks hints. Otherwise it keeps sweeping
	 * column ends and the preview top, moving every card that fits its pile, until a sweep finds
	 * none; so a 3 and then a 4 of one suit go in a single call.
	 */
	public void sendToDump(boolean dsw) {
		Card card;
		boolean found;
		int ant = 0;
		boolean turn = false;
		if (game_state != PLAYING) return;
		if (autoDump) dsw = true;
		if (!dsw) {
			checkAll();
			return;
		}
		do {
			found = false;
			for (int col = 0; col < 7;col++) {
				ArrayList<Card> al = cols.get(col);
				int row = al.size();
				if (row != 0) {
					card = al.get(row-1);
					if(card.value == dumpValue[card.si] + 1) {
						found = true;
						// dumpValue is raised now, before any animation, so later checks in the
						// same sweep see the new top; dumpTiming places the card later.
						dumpValue[card.si]++;
						toDump.add(card);
						ant++;
						al.remove(card);
						checkSw = true;
						if (al.size() > 0) {
							Card turncard = al.get(al.size()-1);
							// The newly exposed card is turned face up; only a face-down one is
							// recorded as turned.
							if(!turncard.turned) {
								turncard.turn(true,true);
								turn = true;
							}
						}
						// With auto-dump on, these moves are recorded only once moveNr is at least
						// 0.
						if (moveNr >= 0 || !autoDump) {
							if (turn) {
								// col+10 records that a card was turned face up, so undoMove turns
								// it back down.
								lastMove =addMove('C','D',col+10,card.si,card.nr,1);
								turn = false;
							} else {
								lastMove =addMove('C','D',col,card.si,card.nr,1);
							}
						}
					}
				}
			}
	    	if (preview.size() > 0) {
	    		card = preview.get(preview.size()-1);
				if (card != null && card.value == dumpValue[card.si] + 1) {
					found = true;
					cardFromPreview(card);
					dumpValue[card.si]++;
					toDump.add(card);
					ant++;
					if (moveNr >= 0 || !autoDump) {
						lastMove =addMove('P','D',0,card.si,card.nr,1);		    	
					}
				}
			}
		} while(found);
		// Refreshes the score with the elapsed time.
		if (ant > 0) updateScore(0); // update score with elapsed time
		if (toDump.size() > 0) {
			dumpTimer.play();
		} else {
			checkAll();
		}
	}

	public void createDragList(Card card) {
		// From a column, the clicked card and every card below it are dragged together; from other
		// heaps a single card is dragged. sX and sY keep the start positions for snapping back.
		draglist.clear();
		if (dragHeap == 'C') {
			ArrayList<Card> al = cols.get(dragCol);
			int i = al.indexOf(card);
			if (i < 0) return;
			while (i < al.size()) {
				Card dc = al.get(i);
				dc.sX = (int) dc.getLayoutX();
				dc.sY = (int) dc.getLayoutY();
				draglist.add(dc);
				dc.toFront();
				i++;
			}
		} else {
			card.sX = (int) card.getLayoutX();
			card.sY = (int) card.getLayoutY();
			draglist.add(card);
			card.toFront();
		}					
	}
	
	public void dropCards(double cX, double cY) {
		Boolean success = false;
		// Drop zone comes from the pointer position: high on the board near the suit piles goes to
		// the dump (only with auto-dump off), and lower within the column span picks a column.
		if (!autoDump && cY < 125 && cX > B.dumpX[M.six] - 100) {
			success = dropInDump();
		} else {
			if (cY > 135 && cX > B.colX[M.six] - 40 && cX < B.endcolX[M.six]) {
				dropCol = 0;
				// Rounds to the nearest column; for example a drop 1.6 column widths right of colX
				// gives 2.1, so column 2.
				double c = (cX - B.colX[M.six]) / B.dX[M.six] + 0.5;
				dropCol = (int) c;
				if (B.droppable[dropCol]) {
					success = true;
					dropInColumn();
				}				
			}
		}
		if (!success) {
			// A refused drop returns every dragged card to where it started.
			while (draglist.size() > 0) {
				Card card = draglist.remove(0);
				card.cX = card.sX;
				card.cY = card.sY;
				card.relocate(card.cX,card.cY);
			}
			M.showMessage("Not a legal move!");
		}
		// Always re-checks afterwards, which also refreshes the hints.
		sendToDump(false);			
	}

	private boolean dropInDump() {
		boolean rc = false;
		boolean turn = false;
		// Only a single card can go to a suit pile.
		if (draglist.size() > 1) return rc;
		Card c = draglist.get(0);
		if (c.value == dumpValue[c.si] + 1) {
			dumpValue[c.si]++;
			toDump.add(c);
			draglist.clear();
			dumpTimer.play();
			if (c.heap == 'C'){
				ArrayList<Card> al = cols.get(c.col);
				al.remove(c);
				checkSw = true;
				if (al.size() > 0) {
					Card turncard = al.get(al.size()-1);
					if(!turncard.turned) {
						turncard.turn(true,true);
						turn = true;
					}
				}
			} else if (c.heap == 'P') {
				preview.remove(c);
			}
			if (turn){
				// c.heap still names the source heap here, because only cardToDump later sets it
				// to 'D'.
				lastMove = addMove(c.heap,'D',c.col+10,c.si,c.nr,1);
			} else {
				lastMove = addMove(c.heap,'D',c.col,c.si,c.nr,1);
			}
			rc = true;
		}
		return rc;
	}

	private void dropInColumn() {
		// n numbers the records of one group; 1 starts the chain.
		int n=1;
		boolean turn = false;
		// Each drop into a column costs one point.
		updateScore(-1);
		Card card = draglist.get(0);
		// The source heap comes from the first dragged card.
		switch (card.heap) {
		case 'C': {
			ArrayList<Card> al = cols.get(dragCol);
			for (int i=0; i < draglist.size(); i++) {
				card = draglist.get(i);
				al.remove(card);
			}
			if (al.size() > 0) {
				Card turncard = al.get(al.size()-1);
				if(!turncard.turned) {
					turncard.turn(true,true);
					turn = true;
				}
			}
			B.adjustCardSpace(dragCol);
			break;
		}
		case 'D':
			cardFromDump(card);
			break;
		case 'P':
			cardFromPreview(card);
			break;
		}
		playSound(S_CARD, false);
		ArrayList<Card> al = cols.get(dropCol);
		// Cards are appended in drag order, so the run keeps its sequence.
		for (int i=0; i < draglist.size(); i++) {
			card = draglist.get(i);
			card.col = dropCol;
			cardToColumn(card);
		}
		B.adjustCardSpace(dropCol);
		// Records go from the last dragged card backwards. With [a,b,c], c gets n=1 (prev false)
		// and b and a get prev true, each setting next on the record before. undoMove pops a, b, c
		// until prev is false and puts them back in order; redoMove gathers c, b, a while next is
		// set.
		while (draglist.size() > 0) {
			card = draglist.remove(draglist.size()-1);
			lastMove = addMove(dragHeap,'C',dragCol,dropCol,card.nr,n);
			n++;
		}
		// The turn flag goes on the last record (the run's first card), which undo handles first,
		// so the exposed card is turned down before the run returns.
		if(turn) lastMove.fromCol = lastMove.fromCol + 10;
		M.showMessage("");			
	}

	// ===== MISC
	
	public void updateScore(int p) {
		// For example 4 cards dumped (+100) and one column drop (-1) after 90 s gives 1000 + 99 -
		// 30 = 1069; the score never goes below 0.
		points += p;
		score = startScore + points - (elapsedTime/3);
		if (score < 0) score = 0;
		M.scorePanel.setScore();
	}
	
	public void recordState() {
		if (game_state == WIN) {
			wins++;
			wlTrend += '1';
			newHigh = false;
			if (score > highScore) {
				// The first high score ever set is not flagged as new.
				if (highScore > 0) newHigh = true;
				highScore = score;
			}
			// After two losses currStreak is -2, and a win resets it to 1.
			if (currStreak >= 0) currStreak++;
			else currStreak = 1;
			if (currStreak > winStreak) winStreak = currStreak;
		} else {
			losses++;
			score = 0;
			wlTrend += '0';
			if (currStreak <= 0) currStreak--;
			else currStreak = -1;
			if (0 - currStreak > lossStreak) lossStreak = 0 - currStreak;
		}
		// Keeps only the latest 100 results by dropping the oldest character.
		if (wlTrend.length() > 100) wlTrend = wlTrend.substring(1);
		lastScore = score;
	}
	
	public void playSound(int type, boolean wait) {
		if (soundsw) sthread = sound.play(type,wait,volume);
	}

	public void collectCards() {
		// Sends every card face down toward the bank slot, and moveCollTiming moves them together
		// over 20 ticks.
		for (int i = 0; i < origdeck.size(); i++) {
			Card card = origdeck.get(i);
			card.tX = B.bankX[M.six];
			card.tY = B.cardY[M.six];
			card.turn(false,true);
			cardsToMove.add(card);
		}
		dump.clear();
		M.newBtn.setVisible(true);
		M.quitBtn.setVisible(false);
		mCount = 20;
		moveTimer.play();				
	}
	
	public void showDraglist(){
		int size = draglist.size();
		String s = "\ndraglist:";
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				Card c = draglist.get(i);
				s = s + " " + c.cval;
			}
		} else {
			s = s + " empty";
		}
		System.out.println(s);
	}
	
	public void testFunc1(){
	}
	
	// ***** TIMING

	EventHandler<ActionEvent> dealTiming1 = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			// Takes the next queued card and sets up its 5-tick flight.
			if (dCard == null) {
				dCard = cardsToDeal.remove(0);
				dCard.toFront();
				dCount = 5;
				dealX = dCard.tX;
				dealY = dCard.tY;
			}
	    	// Each tick covers 1/dCount of the remaining distance; with dCount 5, 4, 3, 2, 1 the
	    	// steps are equal fifths, and the last lands exactly on the target.
	    	dCard.cX -= (dCard.cX - dealX) / dCount;
	    	dCard.cY -= (dCard.cY - dealY) / dCount;
			dCard.relocate(dCard.cX, dCard.cY);
			dCount--;
			if (dCount == 0) {
				ArrayList<Card> cl = cols.get(dCard.col);
				playSound(S_CARD, false);
				cardToColumn(dCard);
				// Only the last card dealt to a column (size equal to col+1) is turned face up.
				if (cl.size() == dCard.col+1) dCard.turn(true,true);
				dCard = null;
				// After the final card the clock restarts from zero and hints are computed.
				if (cardsToDeal.size() == 0) {
					dealTimer1.stop();
					game_state = PLAYING;
					B.bankFlip.setVisible(false);
					elapsedTime = 0;
					eTimer.play();
					checkAll();
				}
			}
	    }
	};  
		
	EventHandler<ActionEvent> spreadTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			// Pausing during the work and replaying afterwards keeps ticks from overlapping.
			spreadTimer.pause();
			// The shuffle sound plays only on the tick where sCount is 20.
			if (sCount == 20) {
				playSound(S_SHUFFLE, false);
			}
			for (int i = 0; i < cardsToSpread.size(); i++) {
				sCard = cardsToSpread.get(i);
		    	sCard.cX -= (sCard.cX - sCard.tX) / sCount;
		    	sCard.cY -= (sCard.cY - sCard.tY) / sCount;
				sCard.relocate(sCard.cX, sCard.cY);
			}
			sCount--;
			if (sCount == 0) {
				cardsToSpread.clear();
				spreadSw = false;
				// In restore mode the spread leads straight into a new game; otherwise the player
				// is asked to start one.
				if (restart) {
					M.newGame();
				} else {
					M.newBtn.setVisible(true);
					M.showMessage("Click button at upper left to start a new game");
				}
			} else {
		    	spreadTimer.setDelay(Duration.millis(80));
				spreadTimer.play();
			}
		}
	};

	EventHandler<ActionEvent> restoreTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			restTimer.pause();
			// Advances one step each 50 ms while moves remain after moveNr, then ends restore
			// mode.
			M.navPanel.goForward();
			if (moveNr < moveList.size()-1) {
				restTimer.play();
			} else {
				restTimer.stop();
				restart = false;
				game_state = PLAYING;
				checkAll();
			}
		}
	};

	EventHandler<ActionEvent> dumpTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			dumpTimer.pause();
			// stepCount 0 means the previous card has arrived, or that no card has been taken yet
			// because dcard is null.
			if (stepCount == 0){ // new card
				if (dcard != null) {
					cardToDump(dcard);
				}
				if (toDump.size() == 0){ // done for now
					dumpTimer.stop();
					dcard=null;
					// All 52 cards dumped means a win, and goTimer then reports it.
					if (dump.size() == 52) {
						game_state = WIN;
						goTimer.play();
					} else {
						checkAll();
					}
					if (checkSw)  {
						B.adjustColumns();
						checkSw = false;
					}	
					return;
				} else if (toDump.size() > 5) {
					stepMax = 3;
				} else {
					stepMax = 5;
				}
				playSound(S_DUMP,false);
				dcard = toDump.remove(0);
				dpX = dcard.si * B.dX[M.six] + B.dumpX[M.six];
				dpY = B.cardY[M.six];
				ddistX = dpX - dcard.cX;
				ddistY = dpY - dcard.cY;
				stepCount = stepMax;
			}
			stepCount--;
			// Linear path: with stepMax 5 the card is 20%, 40% and so on of the way, reaching the
			// target when stepCount hits 0.
			dcard.relocate(dpX - ddistX*stepCount/stepMax, dpY - ddistY*stepCount/stepMax);
			dumpTimer.play();			
		}
	};
	
    EventHandler<ActionEvent> elapsedTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			elapsedTime++;
			M.scorePanel.setTime();
		}
	};

	EventHandler<ActionEvent> gameoverTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			goTimer.stop();
			eTimer.stop();
			// With PLAYING still set, it reports that no moves are left instead of ending the
			// game.
			switch (game_state) {
			case WIN:
				M.gameOver();
				break;
			case LOSS:
				M.gameOver();
				break;
			case PLAYING:
				M.noMoves();
				break;
			}
		}
	};

	EventHandler<ActionEvent> moveTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			// Cards move one at a time, each turned face up when it starts; cardToBank turns bank
			// cards back down on arrival.
			if (mCard == null) {
				mCard = cardsToMove.remove(0);
				mCard.turn(true, true);
				mCard.toFront();
				mCount = 5;
				mpX = mCard.tX;
				mpY = mCard.tY;
			}
    		mCard.cX -= (mCard.cX - mpX) / mCount;
    		mCard.cY -= (mCard.cY - mpY) / mCount;
			mCard.relocate(mCard.cX, mCard.cY);
			mCount--;
			if (mCount == 0) {
				switch (mCard.heap) {
				case 'B':
					cardToBank(mCard);
					playSound(S_CARD, false);
					break;
				case 'C':
					cardToColumn(mCard);
					playSound(S_CARD, false);
					break;
				case 'P':
					cardToPreview(mCard,false);
					playSound(S_CARD, false);
					break;
				case 'D':
					cardToDump(mCard);
					playSound(S_CARD, false);
					// A card that lands on the dump this way is recorded as a column-to-dump move.
					lastMove = addMove('C','D',mCard.col,0,mCard.nr,1);
					break;
				}
				mCard = null;
				// Once the queue is empty, the timer stops and hints are recomputed.
				if (cardsToMove.size() == 0) {	
					mTimer.stop();
					checkAll();
				}
			}
		}
	};

	EventHandler<ActionEvent> moveCollTiming = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			moveTimer.pause();
			// All queued cards move together, each covering 1/mCount of its remaining distance, so
			// the caller must set mCount first.
			for (int i = 0; i < cardsToMove.size(); i++) {
				mCard = cardsToMove.get(i);
		    	mCard.cX -= (mCard.cX - mCard.tX) / mCount;
		    	mCard.cY -= (mCard.cY - mCard.tY) / mCount;
				mCard.relocate(mCard.cX, mCard.cY);
			}
			mCount--;
			if (mCount == 0) {
				moveTimer.stop();
				cardsToMove.clear();
				// In restore mode this is where play resumes: buttons, bank flip, clock and score
				// are set up.
				if(restart) {
					M.navPanel.setButtons();
					if (bank.size() > 0) {
						B.bankFlip.setVisible(false);
					} else {
						B.bankFlip.setVisible(true);
					}
					restoreFix();
					eTimer.play();
					updateScore(0);
					B.adjustColumns();
				}
		    } else {
		    	moveTimer.play();
		    }
		}
	};
 
	// ===== MOVES ===== 
	
	public class Move {
		/**
		 * nr is moveNr at creation; cnr is a card number, or -1 for bank/preview moves that carry
		 * a count in fromCol.
		 */
		int nr, cnr;
		char fromHeap, toHeap;
		int fromCol, toCol;
		boolean next, prev;
		/**
		 * When n > 1, lastMove must be the record just before this one, because its next flag is
		 * set.
		 */
		public Move(char fs, char ts, int fc, int tc, int cnr, int n){
			nr = moveNr;
			this.cnr = cnr;
			fromHeap = fs;
			toHeap = ts;
			fromCol = fc;
			toCol = tc;
			if (n > 1 ) {
				prev = true;
				lastMove.next = true;
			} else {
				prev = false;
			}
			next = false;
		}
	}
	
	public Move addMove(char fs, char ts, int fc, int tc, int cnr, int n) {			
		// A new move drops all redoable records; for example with moveNr 4 in a list of 8, moveNr
		// becomes 5, the list is cut to 5 and the new move is stored at index 5.
		moveNr++;
		while (moveList.size() > moveNr) moveList.remove(moveList.size()-1);
		Move move = new Move(fs, ts, fc, tc, cnr,n);
		moveList.add(move);
		M.navPanel.resetBtn.setVisible(true);
		M.navPanel.backBtn.setVisible(true);
		M.navPanel.forwardBtn.setVisible(false);
		M.navPanel.resumeBtn.setVisible(true);
		if (moveNr < markNr) M.navPanel.gomarkBtn.setVisible(false);
		return move;			
	}

	public void undoAllMoves() {
		while (moveNr >= 0) {
			undoMove(false);
		}
		lastMove = null;
		sendToDump(false);
		checkAll();	
	}
	
	public void undoMove(boolean check) {
		Move move;
		ArrayList<Move> undoList = new ArrayList<Move>();
		Card card;
		
		if (moveNr < 0) return;
		// Collects the whole group, stopping at the record whose prev is false.
		do {
			move = moveList.get(moveNr);
			undoList.add(move);
			moveNr--;
		} while(move.prev);
		while (undoList.size() > 0) {
			move = undoList.remove(0);
			// Bank and preview moves have no single card.
			if (move.cnr <0) {
				card = null;
			} else {
				card = origdeck.get(move.cnr);
			}
			
			switch (move.toHeap) { // undo the 'to' heap
			case 'C':
				ArrayList<Card> al = cols.get(move.toCol);
				al.remove(card);
			    B.adjustCardSpace(move.toCol);
				break;
			// Undoing a bank renewal moves the bank cards back to the preview.
			case 'B':
				while (bank.size() > 0) {
					card = bank.remove(bank.size()-1);
					cardToPreview(card,true);
				}
				break;
			case 'P':
				// fromCol is the number of cards drawn, and that many go back to the bank.
				for (int i = 0; i < move.fromCol; i++) {
					card = preview.remove(preview.size()-1);
					cardToBank(card);
				}
				break;
			case 'D':
				cardFromDump(card);
				break;
			}
			switch (move.fromHeap) { // restore the 'from' heap
			case 'C':
				int fromCol = move.fromCol;
				// Strips the +10 turn flag to get the real column, then turns its exposed card
				// face down.
				if (fromCol >=10) fromCol = fromCol -10;
				ArrayList<Card> al = cols.get(fromCol);
				if (move.fromCol >= 10 && al.size() > 0) {
					Card c = al.get(al.size()-1);
					c.turn(false, true);
					c.moveable=false;
					c.setCursor(M.nohand);
				}
				card.col = fromCol; // move.fromCol could be 10+colnr
				cardToColumn(card);
				B.adjustCardSpace(fromCol);
				break;
			case 'D':
				// cardToDump does not raise dumpValue, so it is raised here.
				dumpValue[card.si]++;
				cardToDump(card);
				break;
			case 'P':
				// For a preview-to-bank move, the 'B' case has already rebuilt the preview.
				if (move.toHeap != 'B') cardToPreview(card,true);
				break;
			}
		}
		// With auto-dump on, each undone record that went to the dump triggers one more undo,
		// recursively.
		if (autoDump) {
			if (move.toHeap == 'D'){
				undoMove(false);
			}
		}
		if (check) sendToDump(false);
		updateScore(0);
	}
	
	public void redoAllMoves() {
		while (moveNr < moveList.size()-1) {
			redoMove(false);
		}
		lastMove = null;
		checkAll();
	}
	
	public void redoMove(boolean check) {
		Move move;
		ArrayList<Move> redoList = new ArrayList<Move>();
		Card card;
		int turnCol = -1;
		
		if (moveNr == moveList.size()-1) return;
		// Collects the group forward while next is set.
		do {
			moveNr++;
			move = moveList.get(moveNr);
			redoList.add(move);
		} while(move.next);
		while (redoList.size() > 0) {
			move = redoList.remove(redoList.size()-1);			
			if (move.cnr <0) {
				card = null;
			} else {
				card = origdeck.get(move.cnr);
			}
			
			int col = move.fromCol;
			switch (move.fromHeap) { // remove from 'from' heap
			case 'C':
				// The turn flag is remembered, so the exposed card is turned up after the whole
				// group is placed.
				if (col >= 10) {
					col = col - 10;
					turnCol = col;
				}
				ArrayList<Card> al = cols.get(col);
				al.remove(card);
			    B.adjustCardSpace(col);
				break;
			case 'B':
				// fromCol is the number of cards to draw again.
				for (int i = 0; i < col; i++) {
					card = bank.remove(bank.size()-1);
					cardToPreview(card,true);
				}
				break;
			case 'P':
				if (move.toCol != 66) {
					preview.remove(card);
				}
				break;
			case 'D':
				cardFromDump(card);
				break;
			}
			col = move.toCol;
			switch (move.toHeap) { // add to 'to' heap
			case 'C':
				card.col = col;
				cardToColumn(card);
			    B.adjustCardSpace(col);
				break;
			case 'B':
				// renewBank(true) rebuilds the bank without recording a new move.
				renewBank(true);
				break;
			case 'D':
				card.col = col;
				dumpValue[card.si]++;
				cardToDump(card);
				break;
			}
		}
		if (turnCol >= 0) {
			ArrayList<Card> al = cols.get(turnCol);
			Card turncard = al.get(al.size()-1);
			turncard.turn(true,true);
		}
		updateScore(0);
		sendToDump(false);
	}
	
	public void showMoves() {
		Card c;
		String s;
		
		System.out.println("\n--- Moves ---");
		System.out.println(String.format("move nr=%d moves=%d",moveNr, moveList.size()));
		for (int i = 0; i < moveList.size(); i++) {
			Move m = moveList.get(i);
			if (m.cnr >= 0) {
				c = origdeck.get(m.cnr);
				s = String.format(" %c%d", c.suit, c.value);
			} else s = "";
			System.out.println(String.format("move nr %d: %c %c %2d %d %d %b %b %s", i, m.fromHeap, m.toHeap, m.fromCol, m.toCol, m.cnr, m.prev, m.next, s));
		}
	}
	
	public void returnMark() {
		// Does nothing when no valid mark is set.
		if (markNr < 0 || markNr >= moveList.size()) return;
		if (markNr < moveNr) {
			// Steps back one group at a time until the mark is reached, then re-checks.
			while (markNr < moveNr) {
				undoMove(false);
			}
			sendToDump(false);
		} else {
			while (moveNr < markNr) {
				redoMove(false);
			}
		}
	}
	
}
