/*
 * Builds and scales the solitaire board: a bank flip area, a preview placer, four dump placers,
 * seven column placers with two marker sets, a dump button and the 52 cards. Positions live in
 * four-entry arrays indexed by the size index six, where entry 3 holds base values and calcXY
 * fills entries 0 to 2 from M.sfarr. The constructor registers the pane with the game and builds
 * every node in init. resizeBoard later moves those nodes and, during play, the cards in each
 * heap. setTargets and clearMarkers decide and show legal drop columns, adjustCardSpace fits
 * columns to the height, and the change methods swap card images and texts.
 */
package application;

import java.util.ArrayList;

import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class BoardPane extends Pane {
	MainPane M;
	Game G;
	Texts T;
	
	// board size index; index 3 holds the base values the others are scaled from
	int six = 3;
	/**
	 * Scale factor for the current size, copied from M.sf; applied to image fit widths, while
	 * positions come from the per-size arrays.
	 */
	double sf = 1.0;
	
    double[] bankX =    {0,0,0,6};
    double[] colX =     {0,0,0,116};
    double[] colY =     {0,0,0,155};
	double[] dumpX =    {0,0,0,670};
	double[] cardY =    {0,0,0,5};
	double[] cardW =    {0,0,0,75};
	double[] dX =       {0,0,0,110};
	double[] pdX =      {0,0,0,6};
	double[] pdY =      {0,0,0,5};
	double[] mdX =      {0,0,0,33};
	double[] mdY =      {0,0,0,16};
	double[] spreadX =  {75,117,150,190};
	double[] spreadY =  {0,0,0,450};
	double[] endcolX =  {0,0,0,860};
	double[] defdY =    {0,0,0,25};
	double[] spdX =     {0,0,0,5};
	double[] spdY =     {0,0,0,1.8};
	double[] compY =    {0,0,0,145};

	/**
	 * X position of each column's cards, recomputed by setCoords from dX and colX for the current
	 * size.
	 */
	double[] mx = new double[8];
	/**
	 * Current vertical step between cards in each column; starts at defdY and is shrunk by
	 * adjustCardSpace when a column gets long.
	 */
	double[] coldY = new double[7];

	
	double placeW;
	double btnDW;
	
	double bWidth = 980;
	double bHeight;
	double diffW;
	double diffH;
	/**
	 * Vertical room for a column's stack: board height minus colY minus compY, set by setCoords.
	 */
	double cardSpace;
	
	ImageView btnDump;
	ImageView[] marker1 = new ImageView[7];
	ImageView[] marker2 = new ImageView[7];
	ImageView bankFlip;
	ImageView pPlacer;
	ImageView[] dPlacer = new ImageView[4];
	ImageView[] cPlacer = new ImageView[7];
	/**
	 * True for each column the dragged card may land on; set by setTargets and reset by
	 * clearMarkers.
	 */
	boolean droppable[] = new boolean[7];
	
	ArrayList<Card> dealHeap;
	boolean faceup;
	int dealcol;
	boolean dealing;
	

	public BoardPane(MainPane m) {
		M = m;
		G = M.G;
		T = M.T;
		G.B = this;

		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception  {
		six = M.six;
		sf = M.sf;
		
		// calcXY must come before setCoords, because setCoords reads dX[six] and colX[six], which
		// stay zero for sizes 0 to 2 until scaled.
		calcXY();
		setCoords();
		
		bWidth = M.sceneW[six];
		bHeight = M.sceneH[six]-M.boardY[six];
		setCoords();
		setId("BOARD");
		
		// create placers
		Image picon1 = new Image(M.glib+"placer1B.png");
		Image picon2 = new Image(M.glib+"placer2.png");
		// Unscaled image width; every placer is fitted to placeW*sf, so resizeBoard can rescale
		// from the same base.
		placeW = picon2.getWidth();
		bankFlip = new ImageView();
		bankFlip.setImage(picon1);
		bankFlip.setPreserveRatio(true);
		bankFlip.setFitWidth(placeW*sf);
		// Placers sit pdX left of and pdY above the card spot they frame.
		bankFlip.relocate(bankX[six]-pdX[six],cardY[six]-pdY[six]);
		bankFlip.setId("FLIP");
		bankFlip.setCursor(M.hand);
		Tooltip.install(bankFlip, new Tooltip(T.get(94)));

		bankFlip.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
		getChildren().add(bankFlip);

		pPlacer = new ImageView(picon2);
		pPlacer.setPreserveRatio(true);
		pPlacer.setFitWidth(placeW*sf);
		pPlacer.relocate(colX[six]-pdX[six],cardY[six]-pdY[six]);
		getChildren().add(pPlacer);
		
		for (int i=0;i<4;i++) {
			ImageView placer = new ImageView(picon2);
			placer.setPreserveRatio(true);
			placer.setFitWidth(placeW*sf);
			// Dump placers step dX apart from dumpX; at size 3, i=2 gives 2*110+670-6 = 884.
			placer.relocate(i*dX[six]+dumpX[six]-pdX[six],cardY[six]-pdY[six]);
			getChildren().add(placer);
			dPlacer[i] = placer;
		}
		for (int col=0;col<7;col++) {
			// At size 3, column 6 sits at 6*110+116 = 776.
			mx[col] = col*dX[six]+colX[six];
			coldY[col] = defdY[six];
			ImageView placer = new ImageView(picon2);
			placer.setPreserveRatio(true);
			placer.setFitWidth(placeW*sf);
			placer.relocate(mx[col]-pdX[six],colY[six]-pdY[six]);
			getChildren().add(placer);	
			cPlacer[col] = placer;
		}
		// create markers
		Image mi = new Image(M.glib+"marker1.jpg");
		for (int col=0;col<7;col++) {
			marker1[col] = new ImageView(mi);
			marker1[col].relocate(mx[col]+mdX[six],colY[six]-mdY[six]);
			getChildren().add(marker1[col]);
		}
		mi = new Image(M.glib+"marker2.jpg");
		for (int col=0;col<7;col++) {
			marker2[col] = new ImageView(mi);
			marker2[col].relocate(mx[col]+mdX[six],colY[six]-mdY[six]);
			getChildren().add(marker2[col]);		
			// marker2 starts hidden and is shown by setTargets only on columns that accept the
			// dragged card.
			marker2[col].setVisible(false);
		}
		Image bdi = new Image(M.glib+"btndump2.png");
		btnDW = bdi.getWidth();
		btnDump = new ImageView(bdi);
		btnDump.setPreserveRatio(true);
		btnDump.setFitWidth(btnDW*sf);
		// At size 3 the button sits at x 670-75 = 595, one card width left of the first dump
		// placer, and y 5+33 = 38.
		btnDump.relocate(dumpX[six]-cardW[six],cardY[six]+mdX[six]);
		btnDump.setId("DUMP");
		btnDump.setCursor(M.hand);
		Tooltip.install(btnDump, new Tooltip(T.get(93)));
		btnDump.addEventFilter(MouseEvent.MOUSE_PRESSED, M.pressedHandler);
		// The button is shown only when automatic dumping is off.
		btnDump.setVisible(!G.autoDump);

		getChildren().add(btnDump);
		
		// create original deck
		int nr = 0;
		for (int i=0;i<4;i++) {
			for (int j=0;j<13;j++) {
				// Cards are numbered suit by suit, nr = i*13+j, so G.origdeck always holds exactly
				// 52 cards, which the fixed 52-card loops in this class depend on.
				Card card = new Card(this,nr,G.cardsuit[i],G.cardvalue[j]);
				card.setPreserveRatio(true);
				card.setFitWidth(cardW[six]);
				G.origdeck.add(card);
				nr++;
			}
		}

		// place cards in spread position
		for (int i=0;i<52;i++) {
			Card card = G.origdeck.get(i);
			card.cX = spreadX[six];
			card.cY = spreadY[six];
			card.relocate(spreadX[six],spreadY[six]);
			getChildren().add(card);
		}
	}
	
	/**
	 * Fills entries 0 to 2 of each listed array by multiplying entry 3 by M.sfarr[s]; with a
	 * factor of 0.8, dX becomes 88 and cardW 60. Entry 3 itself is never changed.
	 */
	public void calcXY() {
		for (int s=0;s<3;s++) {
			double f = M.sfarr[s];
		    bankX[s] = bankX[3]*f;
		    colX[s] = colX[3]*f;
		    colY[s] = colY[3]*f;
			dumpX[s] = dumpX[3]*f;
			cardY[s] = cardY[3]*f;
			cardW[s] = cardW[3]*f;
			dX[s] = dX[3]*f;
			defdY[s] = defdY[3]*f;
			pdX[s] = pdX[3]*f;
			pdY[s] = pdY[3]*f;
			mdX[s] = mdX[3]*f;
			mdY[s] = mdY[3]*f;
			spreadY[s] = spreadY[3]*f;
			endcolX[s] = endcolX[3]*f; 
			compY[s] = compY[3]*f;

		}		
	}
	
	/**
	 * Uses the current six, so it must run after six changes and before anything reads mx or
	 * cardSpace.
	 */
	public void setCoords() {
		for (int col=0;col<7;col++) 
			mx[col] = col*dX[six]+colX[six];
		
		bHeight = M.sceneH[six] - M.boardY[six]; 
		cardSpace = bHeight - colY[six] - compY[six];	
	}
	
	/**
	 * six and sf are switched first and setCoords run before any relocation, since every position
	 * below reads mx and the arrays at the new index.
	 */
	public void resizeBoard(int ws) {
		
		six = ws;
		sf = M.sfarr[six];
		setCoords();
		bankFlip.relocate(bankX[six]-pdX[six],cardY[six]-pdY[six]);
		bankFlip.setFitWidth(placeW*sf);
		pPlacer.relocate(colX[six]-pdX[six],cardY[six]-pdY[six]);
		pPlacer.setFitWidth(placeW*sf);
		for (int i=0;i<4;i++) {
			dPlacer[i].relocate(i*dX[six]+dumpX[six]-pdX[six],cardY[six]-pdY[six]);
			dPlacer[i].setFitWidth(placeW*sf);
		}
		btnDump.relocate(dumpX[six]-cardW[six],cardY[six]+mdX[six]);
		btnDump.setFitWidth(btnDW*sf);
		for (int i=0;i<7;i++) {
			cPlacer[i].relocate(mx[i]-pdX[six],colY[six]-pdY[six]);
			cPlacer[i].setFitWidth(placeW*sf);
			marker1[i].relocate(mx[i]+mdX[six],colY[six]-mdY[six]);			
			marker2[i].relocate(mx[i]+mdX[six],colY[six]-mdY[six]);			
		}
		for (int i=0;i<52;i++) {
			Card c = G.origdeck.get(i);
			c.setFitWidth(cardW[six]);
		}
		
		
		// During play only the x of bank, preview and dump cards is recomputed, and they keep
		// their current y.
		if (G.game_state==Game.PLAYING) {
		    // relocate cards
			for (int i=0;i<G.bank.size();i++) {
				Card c = G.bank.get(i);
				c.cX = bankX[six];
				c.relocate(c.cX, c.cY);
			}
			for (int i=0;i<G.preview.size();i++) {
				Card c = G.preview.get(i);
				c.cX = colX[six];
				c.relocate(c.cX, c.cY);
			}		
			for (int i=0;i<G.dump.size();i++) {
				Card c = G.dump.get(i);
				// Each suit has its own dump pile, chosen by the card's suit index si, so a heart
				// with si 0 lands at dumpX.
				c.cX = c.si*dX[six]+dumpX[six];
				c.relocate(c.cX, c.cY);
			}

			for (int col=0;col<7;col++) {
				ArrayList<Card> al = G.cols.get(col);
				for (int i=0;i<al.size();i++) {
					Card c = al.get(i);
					c.cX = mx[c.col];	
					// Column cards are restacked from colY using that column's current step coldY.
					c.cY = i*coldY[c.col] + colY[six];
					c.relocate(c.cX, c.cY);
				}
				// adjustCardSpace may then shrink the step; it relocates nothing when the step is
				// unchanged.
				adjustCardSpace(col);
			}
		} else {
			// Outside play, cards are laid back in the spread unless a spread animation is
			// running, which spreadSw marks.
			if (!G.spreadSw)
				spreadCards(false);
		}
	}
	
	/**
	 * Returns whether any column accepts the card. An empty column (WHITE) takes only value 13;
	 * otherwise the card must be one lower than the column's last card and of the other color, so
	 * a red 6 (color 1) fits on a black 7 (color 0). A card from a column heap 'C' skips its own
	 * column, and markers appear only when markSw is set.
	 */
	public boolean setTargets(Card card) {
		boolean candrop = false;
		clearMarkers();
		
		for (int dcol=0;dcol<7;dcol++) {
			if (card.heap=='C' && dcol==card.col)
				continue;
			if (G.lastcc[dcol]==Game.WHITE) { // no card in column
				if (card.value==13) {
					if (G.markSw) marker2[dcol].setVisible(true);
					droppable[dcol]=true;
					candrop=true;
				}
			} else {
				if (card.value+1==G.lastcv[dcol] && card.color!=G.lastcc[dcol]) {
					if (G.markSw) marker2[dcol].setVisible(true);
					droppable[dcol]=true;
					candrop=true;
				}
			}
		}
		return candrop;
	}
	
	/**
	 * setTargets calls this first, so targets left from an earlier drag never remain droppable.
	 */
	public void clearMarkers() {
		for (int col=0;col<7;col++) {
			marker1[col].setVisible(false);			
			marker2[col].setVisible(false);			
			droppable[col]=false;
		}
	}

	public void adjustColumns() {
		for (int col=0;col<7;col++)
			adjustCardSpace(col);
	}	
	/**
	 * Spacing is cardSpace divided by the card count, capped at defdY; with cardSpace 300, 15
	 * cards give 20, while 10 cards give 30, capped to 25. An empty column is skipped, and an
	 * unchanged spacing returns before any relocation.
	 */
	public void adjustCardSpace(int col) {
		ArrayList<Card> al = G.cols.get(col);
		int antal = al.size();
		
		if (antal==0)
			return;
		double dY = cardSpace / antal;
		
		if (dY>defdY[six])
			dY=defdY[six];
			
		if (dY==coldY[col])
			return; // no need to adjust
		coldY[col] = dY;

		double y = colY[six];
			for (int i=0;i<antal;i++) {
				Card card = al.get(i);
				card.cX = col*dX[six]+colX[six];	
				card.cY = y;	
				card.relocate(card.cX, card.cY);
				y+=dY;
			}		
	}
		
	/**
	 * Cards fan 10 px apart; y falls by 2 per card until card 26, then rises by 2, so card 26 sits
	 * 52 above the start and card 51 ends 2 above it.
	 */
	public void spreadCards(boolean sw) {
		// if sw true, animate the 52 cards into their spread positions
		// else, only place them where they belong
		double x = spreadX[six];
		double y = spreadY[six];
		double dy = -2;
		
		// The animated path only sets targets tX and tY, turns cards face down, raises each to
		// front so later cards overlap earlier ones, and queues them for G.spreadTimer, which
		// starts after one second. spreadSw blocks resizeBoard from re-laying the cards meanwhile.
		if (sw) {
			for (int i=0;i<52;i++) {
				Card card = G.origdeck.get(i);
				card.turn(false,false);
				card.tX = x;
				card.tY = y;
				card.toFront();
				G.cardsToSpread.add(card);
				if (i==26)
					dy = 2;
				x+=10;
				y+=dy;
			}
			G.sCard=null;
			G.sCount=20;
			G.spreadSw = true;

			G.spreadTimer.setDelay(Duration.millis(1000));
			G.spreadTimer.play();
		} else {
			// The static path places cards at once and leaves their face state as it is.
			for (int i=0;i<52;i++) {
				Card card = G.origdeck.get(i);
				card.cX = x;
				card.cY = y;
				card.relocate(x,y);
				if (i==26)
					dy = 2;
				x+=10;
				y+=dy;
			}		
		}
	}
	
	/**
	 * Face-up cards are redrawn with always set, because turn otherwise returns early when the
	 * card is already face up.
	 */
	public void changeDeck(String newDeck) {
		G.deckName = newDeck;
		G.loadCardImages();
		for (int i=0;i<52;i++) {
			Card card = G.origdeck.get(i);
			card.setFront();
			if (card.turned) // show new front right away
				card.turn(true,true);
		}
	}
	/**
	 * Only face-down cards are redrawn; face-up ones get the new back the next time they are
	 * turned down.
	 */
	public void changeBack(String newBack) {
		G.backName = newBack;
		G.loadBackImage();
		for (int i=0;i<52;i++) {
			Card card = G.origdeck.get(i);
			if (!card.turned) // show new back right away
				card.turn(false,true);
		}	
		
	}
	/**
	 * Texts come from T by fixed index, and the statistics, about and help windows are updated
	 * only when they already exist.
	 */
	public void changeLang(int l) {
		T.setLang(l);
		G.lang=l;
	    M.quitBtn.setImage(M.quitImg[l]);

		Tooltip.install(M.newBtn,new Tooltip(T.get(0)));
		Tooltip.install(M.quitBtn,new Tooltip(T.get(1)));
		Tooltip.install(M.statBtn,new Tooltip(T.get(2)));
		Tooltip.install(M.settingsBtn,new Tooltip(T.get(3)));
		Tooltip.install(M.aboutBtn,new Tooltip(T.get(4)));
		Tooltip.install(M.exitBtn,new Tooltip(T.get(5)));
		// navigation panel
		Tooltip.install(M.navPanel.resetBtn,new Tooltip(T.get(58)));
		Tooltip.install(M.navPanel.backBtn,new Tooltip(T.get(59)));
		Tooltip.install(M.navPanel.markBtn,new Tooltip(T.get(60)));
		Tooltip.install(M.navPanel.gomarkBtn,new Tooltip(T.get(61)));
		Tooltip.install(M.navPanel.forwardBtn,new Tooltip(T.get(62)));
		Tooltip.install(M.navPanel.resumeBtn,new Tooltip(T.get(63)));
		
		// score panel
		Tooltip.install(M.scorePanel,new Tooltip(T.get(69)));
		M.scorePanel.txt1.setText(T.get(64));
		M.scorePanel.txt2.setText(T.get(65));
		M.scorePanel.txt3.setText(T.get(66));
		M.scorePanel.txt4.setText(T.get(67));

		Tooltip.install(bankFlip,new Tooltip(T.get(94)));
		Tooltip.install(btnDump,new Tooltip(T.get(93)));

		// statistics
		if (M.statDlg != null) {
			M.statDlg.setTitle(T.get(2));
			M.statDlg.lblA.setText(T.get(44));
			M.statDlg.lblS.setText(T.get(47));	
			M.statDlg.lblH.setText(T.get(51));	
			M.statDlg.lblT.setText(T.get(55));				
			M.statDlg.a1Label.setText(T.get(45));
			M.statDlg.a2Label.setText(T.get(46));
			
			M.statDlg.s1Label.setText(T.get(48));
			M.statDlg.s2Label.setText(T.get(49));
			M.statDlg.s3Label.setText(T.get(50));

			M.statDlg.h1Label.setText(T.get(52));
			M.statDlg.h2Label.setText(T.get(53));
			M.statDlg.h3Label.setText(T.get(54));
						
			M.statDlg.resetBtn.setText(T.get(56));
		}
		
		// about
		if (M.aboutDlg != null) {
			M.aboutDlg.txt1.setText(T.get(41));
			M.aboutDlg.helpBtn.setText(T.get(43));
		}
		if (M.help != null)
			M.help.setTitle("HarpFX "+T.get(43));
	}

	
}
