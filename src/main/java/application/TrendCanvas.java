/*
 * The trend graph of the statistics dialog. drawGraph draws G.wlTrend, one character a game ('1'
 * a win, '0' a loss, oldest first), as a line that starts on a middle base line and steps up for
 * each win and down for each loss, from left to right across the canvas. The steps are scaled so
 * the farthest point from the base line still fits.
 */
package application;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class TrendCanvas extends Canvas {
	/**
	 * The dialog is made with this canvas as a field, before its G is set, so G is read from D
	 * when the graph is drawn.
	 */
	DialogStat D;
	Game G;
	
	public TrendCanvas(DialogStat d) {
		super(205, 55);
		D = d;
	}
	
	public void drawGraph() {
		G = D.G;
		GraphicsContext gc = getGraphicsContext2D();
		double w = getWidth();
		double base = getHeight() / 2;
		// Cleared first, so an empty trend leaves an empty graph.
		gc.clearRect(0, 0, w, getHeight());
		int n = G.wlTrend.length();
		if (n == 0)
			return;
		// The largest distance from the base line sets the step height.
		int level = 0, max = 1;
		for (int i = 0; i < n; i++) {
			level += (G.wlTrend.charAt(i) == '1') ? 1 : -1;
			max = Math.max(max, Math.abs(level));
		}
		double dx = w / n;
		double dy = (base - 2) / max;
		gc.setStroke(Color.GRAY);
		gc.setLineWidth(1);
		gc.strokeLine(0, base, w, base);
		gc.setStroke(Color.BLUE);
		gc.setLineWidth(2);
		level = 0;
		for (int i = 0; i < n; i++) {
			double y = base - level * dy;
			level += (G.wlTrend.charAt(i) == '1') ? 1 : -1;
			gc.strokeLine(i * dx, y, (i + 1) * dx, base - level * dy);
		}
	}
}
