/*
 * A modal settings window built once by the constructor and brought up to date by setup before
 * each showing. init lays out the language, cards-to-flip, marker, auto-remove, sound and window
 * size controls, and rows of card deck, card back and background images found in the resource
 * folders. setup places the window over the main stage, sets every text from T and shows the
 * current value of every setting. One mouse handler, dispatched on node ids, applies each choice
 * at once; the image ids carry the folder, name or index after a colon.
 */
package application;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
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

public class DialogSettings extends Stage {
	MainPane M;
	BoardPane B;
	Game G;
	Texts T;
	
	Stage stage;
	Pane pane = new Pane();
	Dimension wSize = new Dimension(520, 430);
	
	Label langLabel = new Label();
	RadioButton langBtn[] = {new RadioButton("English"), new RadioButton("Svenska")};
	Label flipLabel = new Label();
	RadioButton flipBtn[] = {new RadioButton("1"), new RadioButton("3")};
	CheckBox markBox = new CheckBox();
	CheckBox dumpBox = new CheckBox();
	Label soundLabel = new Label();
	CheckBox soundBox = new CheckBox();
	Label sizeLabel = new Label();
	RadioButton sizeBtn[] = new RadioButton[4];
	
	Label deckLabel = new Label();
	Text deckText = new Text();
	Label backLabel = new Label();
	Text backText = new Text();
	Label bgLabel = new Label();
	Text bgText = new Text();
	/**
	 * The images of each row; their ids are DECK:folder, BACK:name and BG:index.
	 */
	ArrayList<ImageView> deckImgs = new ArrayList<>();
	ArrayList<ImageView> backImgs = new ArrayList<>();
	ArrayList<ImageView> bgImgs = new ArrayList<>();
	Tooltip imgTip = new Tooltip();
	DropShadow chosen = new DropShadow(10, Color.BLUE);
	
	Button closeBtn = new Button();
	
	Font font13b = Font.font("Helvetica", FontWeight.BOLD, 13);
	Cursor hand = Cursor.HAND;
	
	public DialogSettings(MainPane m) {
		super(StageStyle.UTILITY);
		M = m;
		G = M.G;
		B = M.B;
		T = M.T;
		stage = this;
		try { init(); } catch(Exception e) {e.printStackTrace();}
	}
	
	private void init() throws Exception {
		Scene scene = new Scene(pane, wSize.width, wSize.height);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);
		pane.getStyleClass().add("dlgPane");
		
		langLabel.relocate(15, 15);
		pane.getChildren().add(langLabel);
		addToggles(langBtn, "LANG", 200, 15, 90);
		flipLabel.relocate(15, 45);
		pane.getChildren().add(flipLabel);
		addToggles(flipBtn, "FLIP", 200, 45, 90);
		addButton(markBox, "MARKERS", 15, 75);
		addButton(dumpBox, "AUTODUMP", 15, 100);
		soundLabel.relocate(15, 130);
		pane.getChildren().add(soundLabel);
		addButton(soundBox, "SOUND", 200, 130);
		sizeLabel.relocate(15, 160);
		pane.getChildren().add(sizeLabel);
		for (int i = 0; i < 4; i++) sizeBtn[i] = new RadioButton();
		addToggles(sizeBtn, "SIZE", 200, 160, 75);
		
		// Card decks: one front of each deck_NN folder
		addHeader(deckLabel, deckText, 15, 195);
		String[] decks = new File(M.reslib).list((dir, name) -> name.matches("deck_[0-9]*"));
		Arrays.sort(decks);
		for (int i = 0; i < decks.length; i++)
			addImage(deckImgs, M.reslib + decks[i] + "/H01.png", "DECK:" + decks[i], 15 + i * 55, 220, 45);
		// Card backs: every image in backs/
		addHeader(backLabel, backText, 270, 195);
		String[] backs = new File(M.reslib + "backs").list((dir, name) -> name.endsWith(".png"));
		Arrays.sort(backs);
		for (int i = 0; i < backs.length; i++)
			addImage(backImgs, M.reslib + "backs/" + backs[i], "BACK:" + backs[i].replace(".png", ""), 270 + i * 55, 220, 45);
		// Backgrounds: the thumbnails in M.bgList, indexed as setBgImage reads them
		addHeader(bgLabel, bgText, 15, 295);
		for (int i = 0; i < M.bgList.size(); i++) {
			ImageView iv = new ImageView(M.bgList.get(i));
			placeImage(bgImgs, iv, "BG:" + i, 15 + i * 95, 320, 85);
		}
		
		closeBtn.setPrefWidth(70);
		addButton(closeBtn, "CLOSE", 225, 390);
	}
	
	private void addButton(ButtonBase b, String id, double x, double y) {
		b.relocate(x, y);
		b.setId(id);
		b.setCursor(hand);
		b.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(b);
	}
	
	// A row of radio buttons with ids id0, id1 and so on
	private void addToggles(RadioButton[] btns, String id, double x, double y, double dx) {
		ToggleGroup group = new ToggleGroup();
		for (int i = 0; i < btns.length; i++) {
			btns[i].setToggleGroup(group);
			addButton(btns[i], id + i, x + i * dx, y);
		}
	}
	
	private void addHeader(Label l, Text t, double x, double y) {
		l.setFont(font13b);
		l.relocate(x, y);
		t.relocate(x + 100, y + 2);
		pane.getChildren().addAll(l, t);
	}
	
	private void addImage(ArrayList<ImageView> list, String fileName, String id, double x, double y, double w) {
		placeImage(list, new ImageView(new Image("file:" + fileName)), id, x, y, w);
	}
	
	private void placeImage(ArrayList<ImageView> list, ImageView iv, String id, double x, double y, double w) {
		iv.setPreserveRatio(true);
		iv.setFitWidth(w);
		iv.relocate(x, y);
		iv.setId(id);
		iv.setCursor(hand);
		Tooltip.install(iv, imgTip);
		iv.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(iv);
		list.add(iv);
	}
	
	public void setup() {
		// Placed over the middle of the main window, as the statistics dialog is.
		setX(((M.sceneW[M.six] - wSize.width) / 2.0) + M.stage.getX());
		setY(((M.sceneH[M.six] - wSize.height) / 2.0) + M.stage.getY());
		
		setTitle(T.get(26));
		langLabel.setText(T.get(27));
		flipLabel.setText(T.get(28));
		markBox.setText(T.get(29));
		dumpBox.setText(T.get(30));
		soundLabel.setText(T.get(31));
		soundBox.setText(T.get(32));
		sizeLabel.setText(T.get(95));
		for (int i = 0; i < 4; i++) sizeBtn[i].setText(T.get(96 + i));
		deckLabel.setText(T.get(33));
		deckText.setText(T.get(35));
		backLabel.setText(T.get(36));
		backText.setText(T.get(37));
		bgLabel.setText(T.get(34));
		bgText.setText(T.get(38));
		imgTip.setText(T.get(39));
		closeBtn.setText(T.get(40));
		
		// The current values
		langBtn[G.lang].setSelected(true);
		flipBtn[G.nPrev == 1 ? 0 : 1].setSelected(true);
		markBox.setSelected(G.markSw);
		dumpBox.setSelected(G.autoDump);
		soundBox.setSelected(G.soundsw);
		sizeBtn[M.six].setSelected(true);
		for (ImageView iv : deckImgs) iv.setEffect(iv.getId().equals("DECK:" + G.deckName) ? chosen : null);
		for (ImageView iv : backImgs) iv.setEffect(iv.getId().equals("BACK:" + G.backName) ? chosen : null);
		for (ImageView iv : bgImgs) iv.setEffect(iv.getId().equals("BG:" + G.bgnr) ? chosen : null);
	}
	
	/**
	 * The press is consumed, so the controls do not toggle themselves: setup shows each value
	 * after the handler has set it.
	 */
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			String id[] = source.getId().split(":");
			e.consume();
			if (e.getButton() != MouseButton.PRIMARY) return;
			switch (id[0]) {
				case "LANG0":
					B.changeLang(0);
					break;
				case "LANG1":
					B.changeLang(1);
					break;
				case "FLIP0":
					G.nPrev = 1;
					break;
				case "FLIP1":
					G.nPrev = 3;
					break;
				case "MARKERS":
					G.markSw = !G.markSw;
					// The markers of a game in play follow at once
					if (G.game_state == Game.PLAYING) G.checkAll();
					break;
				case "AUTODUMP":
					G.autoDump = !G.autoDump;
					B.btnDump.setVisible(!G.autoDump);
					break;
				case "SOUND":
					G.soundsw = !G.soundsw;
					break;
				case "SIZE0": case "SIZE1": case "SIZE2": case "SIZE3":
					M.setWinSize(id[0].charAt(4) - '0', true);
					break;
				case "DECK":
					B.changeDeck(id[1]);
					break;
				case "BACK":
					B.changeBack(id[1]);
					break;
				case "BG":
					G.newbgnr = Integer.parseInt(id[1]);
					M.setBgImage();
					break;
				case "CLOSE":
					stage.hide();
					return;
			}
			setup();
		}
	};
}
