/*
 * The JavaFX entry point: it passes the first unnamed command-line argument, or an empty string,
 * to MainPane with the primary stage, then titles and shows the stage.
 */
package application;

import java.util.List;

import javafx.application.Application;
import javafx.stage.Stage;

public class Main extends Application {
		
	@Override
	public void start(Stage primaryStage) {
		MainPane M;
		try {
			List<String> args = getParameters().getUnnamed();
			String parm = "";
			if (args.size() > 0) {
				parm = args.get(0);
			}
			M = new MainPane(parm, primaryStage);
			M.stage.setTitle("Klondike");
			primaryStage.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		launch(args);
	}
}
