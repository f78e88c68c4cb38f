/*
 * A playing card drawn as an image view that holds its identity (suit, suit index, color, value),
 * its place in play (heap and column) and its drag coordinates, and that switches between its
 * front image and G.backside. Its mouse handlers act only while game_state is PLAYING. A primary
 * press records the start, the first drag builds G.draglist and shows targets, and the release
 * passes the drop to G.dropCards. A double-click sends a face-up card to G.dcDump, while the
 * secondary button shows the card's data and briefly reveals a face-down card.
 */
package application;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class Card extends ImageView {
    MainPane M;
    Game G;
    BoardPane B;    
    Image icon;

    int nr;
    char suit;
    int si; // suit index in G.cardsuit
    int color = Game.BLACK;
    int value;
    String cval;

    int col; // column where card belongs
    char heap;
    boolean moveable = true;
	boolean turned=true;
	boolean dragging=false;
	boolean sneaking=false;
	/**
	 * cX and cY track the current position, oX and oY the press point inside the card, and tX and
	 * tY the spread target.
	 */
	double dX,dY,cX,cY,sX,sY,oX,oY,tX,tY;
    Card card = this;
	
    public Card(BoardPane b, int nr,char cs,String cv) {
	    B = b;
	    G = B.G;
	    M = B.M;
	    this.nr = nr;
    	suit = cs;
    	si=0;
    	while (si<4 && suit!=G.cardsuit[si])
    			si++;
    	if (suit=='H' || suit=='D')
    		color=Game.RED;
    	// cv must be a numeric string; the front image index is si*13+value-1, so si 2 with value
    	// 12 gives 37.
    	value = Integer.parseInt(cv);
    	cval = cs+cv;
    	heap = '_';
    	
    	setFront();
    	turn(false,true);
    	
		this.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
		this.addEventFilter(MouseEvent.MOUSE_DRAGGED, draggedHandler);
	    setId("CARD");		
    }
    
    public void setFront() {
    	icon = G.fronts.get(si*13+value-1);
    }

    public void turn(boolean up,boolean always) {
    	// Returns early when the card is already in the requested state unless always is set,
    	// which callers use to redraw after an image change.
    	if (up==turned && !always) return;
    	if (up) {
    		setImage(icon);
    		turned=true;
    	} else {
    		setImage(G.backside);
    		turned=false;
    	}
    }
    
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		@Override public void handle(MouseEvent e) {
			if (G.game_state!=Game.PLAYING) return;
				
			if (e.getButton() == MouseButton.SECONDARY) {		
    			// A secondary double-click is consumed and ignored.
    			if (e.getClickCount()>1 && !e.isConsumed()) {
                    e.consume();
                    return;
                }
				
    			String s = String.format("card=%s heap=%c moveable=%b",cval,heap,moveable);
    			
				M.message.setText(s);
				
				// peek at a face-down card while the secondary button is held
				if (!turned) {
					sneaking=true;
					turn(true,true);
				}
				return;
			}
        	// A primary double-click is consumed, and only a face-up card is passed to dcDump.
        	if (e.getClickCount()>1 && !e.isConsumed()) {
        		e.consume();
        		if (turned)
        			G.dcDump(card);
        		return;
        	}
        	// Bank cards are never dragged; their release triggers previewCards instead.
        	if (heap=='B')
        		return;
        	// check if moveable
        	if (!moveable)
        		return;

        	// oX and oY hold the press point inside the card; the drag handler moves the card by
        	// the pointer's offset from it.
        	cX = card.getLayoutX();
        	cY = card.getLayoutY();
        	sX = cX;
        	sY = cY;
        	oX = e.getX();
        	oY = e.getY();
		}
	};
	
	EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>() {
		@Override public void handle(MouseEvent e) {
			if (e.getButton() == MouseButton.SECONDARY) 
        		return;
			if (G.game_state!=Game.PLAYING) return;
        	// check if moveable
        	if (!moveable)
        		return;
        	// Only the first drag event of a gesture builds the drag list and the targets;
        	// dragging stays true until release.
        	if (!dragging) {
        		dragging=true;
        		G.dragHeap=heap;
        		G.dragCol=col;
        		G.createDragList(card);
        		if (G.draglist.size()>0)
        			B.setTargets(card);
        	}
        	if (G.draglist.size()==0)
        		return;
        		
         	// e.getX is local to the card, so with a press at 20 and the pointer now at 27 the
         	// card moves 7 right.
         	cX += e.getX() - oX;
        	cY += e.getY() - oY;
            card.relocate(cX, cY);
            // Cards after the first stay stacked below it at the source column's spacing.
            for (int i=1;i<G.draglist.size();i++) {
    			Card dc = G.draglist.get(i);
    			dc.relocate(cX, cY+i*B.coldY[G.dragCol]);            	
            }
		}
	};
	
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {	
		@Override public void handle(MouseEvent e) {
			if (G.game_state!=Game.PLAYING) return;
			if (e.getButton() == MouseButton.SECONDARY) {
				// Releasing the secondary button turns a peeked card face down again.
				if (sneaking) {
					sneaking=false;
					turn(false,true);
				}
        		return;
			}
        	// hack: bank cards -> preview cards
			if (heap=='B') {
				G.previewCards(false);
				return;
			}
        	// check if moveable
        	if (!moveable)
        		return;

        	// A drop happens only when a drag actually began, so a plain click without movement
        	// changes nothing.
        	if (dragging && G.draglist.size()>0)
        		G.dropCards(cX,cY);
        	dragging=false;
		}
	};

}
