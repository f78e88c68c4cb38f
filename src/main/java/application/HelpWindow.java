/*
 * A non-modal window that shows an HTML help page in a WebView, with a flag image in the corner
 * that switches the language. setup positions the window relative to the main stage and loads a
 * page and flag only when the requested language differs from the one last loaded. Since lang
 * starts at -1, the first call always loads. Clicking the flag calls setup with the other
 * language.
 */
package application;

import java.awt.Dimension;
import java.io.File;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class HelpWindow extends Stage {
	MainPane M;
	
	Stage stage;
	Pane pane = new Pane();
	
	Dimension hSize = new Dimension(700,700);
	WebView browser = new WebView();
	WebEngine engine = browser.getEngine();
	ImageView hFlag = new ImageView();
	Cursor hand = Cursor.HAND;
	
	int lang = -1;
	
	public HelpWindow(MainPane m) {
		super(StageStyle.UTILITY);
		M = m;
		stage = this;
		try { init(); } catch(Exception ex) {ex.printStackTrace();}
	}
	
	private void init() throws Exception{
		setTitle("HarpFX help");
		Scene scene = new Scene(pane,hSize.width, hSize.height);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
		initModality(Modality.NONE);
		setResizable(false);
		
		pane.getChildren().add(browser);
		browser.setPrefSize(hSize.width, hSize.height);
		
		hFlag.relocate(630,13);
		hFlag.setId("LANG");
		hFlag.setCursor(hand);
		hFlag.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(hFlag);
	}
	
	public void setup(int l) {
		setX(M.stage.getX()+ 260);
		setY(M.stage.getY() + 65);
		
		if(lang != l) {
			String helpName;
			String flagName;
			// Only 0 selects help_us; every other value selects help_sv. The flag shown is always
			// the other language, the one a click switches to.
			if(l == 0) {
				helpName = M.hlib+"help_us.html";
				flagName = "file:"+M.hlib+"flag_sv.png";
			}
			else {
				helpName = M.hlib+"help_sv.html";
				flagName = "file:"+M.hlib+"flag_us.png";
			}
			try { 
				Image ni = new Image(flagName);
				hFlag.setImage(ni);
				// The path goes through File, URI and URL so that WebEngine.load receives a file
				// URL string.
				engine.load(new File(helpName).toURI().toURL().toString());
			}
			catch(Exception exp) {
				System.err.println(String.format("Couldn't find file: %s or %s", helpName, flagName));
				exp.printStackTrace();
			}
			// Set even after a load failure, so a repeated call with the same value does not
			// retry.
			lang = l;
		}
	}
	
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent e) {
			// Any value other than 1, including the initial -1, switches to 1.
			if(lang == 1) {
				setup(0);
			}
			else {
				setup(1);
			}
		}
	};
}
