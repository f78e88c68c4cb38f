/*
 * A modal about window built once by the constructor and placed over the main stage by setup
 * before each showing. It shows the logo, the program name, its version and date, the Java
 * version and a short text, and a Help button that closes it and opens the help window.
 */
package application;

import java.awt.Dimension;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DialogAbout extends Stage {
	MainPane M;
	BoardPane B;
	Game G;
	Texts T;
	
	Stage stage;
	Pane pane = new Pane();
	Dimension wSize = new Dimension(300, 300);
	
	ImageView logo;
	Label name = new Label(Game.progName);
	Label version = new Label("Version " + Game.VERSION + "   " + Game.DATE);
	Label javaVer = new Label("Java " + Game.jv);
	Label txt1 = new Label();
	Button helpBtn = new Button();
	
	Font font24b = Font.font("Helvetica", FontWeight.BOLD, 24);
	Cursor hand = Cursor.HAND;
	
	public DialogAbout(MainPane m) {
		super(StageStyle.UTILITY);
		M = m;
		G = M.G;
		B = M.B;
		T = M.T;
		stage = this;
		try { init(); } catch(Exception e) {e.printStackTrace();}
	}
	
	private void init() throws Exception {
		setTitle(T.get(4));
		Scene scene = new Scene(pane, wSize.width, wSize.height);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);
		pane.getStyleClass().add("dlgPane");
		
		logo = new ImageView(new Image(M.pglib + "Klondike.png"));
		logo.setPreserveRatio(true);
		logo.setFitWidth(240);
		logo.relocate(30, 15);
		pane.getChildren().add(logo);
		
		// The texts are centred in the width of the window
		Label[] labels = {name, version, javaVer, txt1};
		double[] y = {120, 160, 185, 215};
		for (int i = 0; i < labels.length; i++) {
			labels[i].setPrefWidth(wSize.width);
			labels[i].setAlignment(Pos.CENTER);
			labels[i].relocate(0, y[i]);
			pane.getChildren().add(labels[i]);
		}
		name.setFont(font24b);
		txt1.setText(T.get(41));
		
		helpBtn.setText(T.get(43));
		helpBtn.setPrefWidth(80);
		helpBtn.relocate(110, 255);
		helpBtn.setCursor(hand);
		helpBtn.setId("HELP");
		helpBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(helpBtn);
	}
	
	public void setup() {
		setX(((M.sceneW[M.six] - wSize.width) / 2.0) + M.stage.getX());
		setY(((M.sceneH[M.six] - wSize.height) / 2.0) + M.stage.getY());
		setTitle(T.get(4));
	}
	
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			switch (source.getId()) {
				case "HELP":
					stage.hide();
					M.showHelp();
					break;
			}
		}
	};
}
