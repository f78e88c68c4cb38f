/*
 * Holds every user-visible string of the program in two parallel arrays, one English and one
 * Swedish, and hands them out by number. setLang points t at one array, and get returns the entry
 * at the given index from whichever array t points to. Other classes fetch their texts as
 * M.T.get(n), as the navigator tooltips (58 to 63) and score panel captions (64 to 67) show, so an
 * index must mean the same message in both languages.
 */
package application;

public class Texts {
    /**
     * English entries 0 to 100, each numbered by its trailing comment. Callers depend on these
     * numbers, so a new text must be added at the same position in both arrays. Inserting one in
     * the middle shifts every later index and changes what existing callers display.
     */
    String[] te = {						// English texts
    	// Main menu
       "Start a new game",  			//  0	
       "Quit game",						//  1
       "Statistics",					//  2
       "Settings",						//  3
       "Help and about",				//  4
       "End this nightmare",			//  5
    	// Error msg
       "Error reading setup file ",		//  6 Error setup file (+filename)
       "Click Play button to start a new game",	//  7
       "You are a winner!",				//  8
       "You lose this game!",			//  9
       "You're pathetic!",				// 10
       "OK - well done!",				// 11
       "Sorry - try again!",			// 12
       "Hmm - another loss, I'm afraid. Quit?", // 13
       "Confirmation",					// 14	Quit game confirmation
       "Closing program",				// 15
       "Wanna save the game?",			// 16
       "Yes",							// 17
       "No",							// 18
       "Cancel",						// 19
       "Loading saved game...", 		// 20 - Msg panel texts
       "Cannot read saved game file!",	// 21
       "Not a legal move!",				// 22
       "You're not allowed to deal cards with an empty column",	// 23
       "Suite completed!",				// 24
       "New game started", 				// 25
    	// Settings dialog
       "Game settings", 				// 26 - Dialog panel texts
       "Language:",						// 27
       "No. of cards to flip:",			// 28
       "Show column markers",			// 29
       "Auto-remove card suits",		// 30
       "Sound effects", 				// 31
       "  Activate", 					// 32
       "Card decks", 					// 33
       "Background", 					// 34
       "Choose a card deck", 			// 35
       "Cardbacks", 					// 36
       "Choose cardbacks", 				// 37
       "Choose background", 			// 38
       "Click image to select", 		// 39
       "Close", 						// 40
    	// Statistics dialog
       "Nothing else to add...", 		// 41 - Dialog panel texts
       "", 								// 42
       "Help", 							// 43
       "Scoring", 						// 44
       "Last score:", 					// 45
       "High score:", 					// 46
       "In a row", 						// 47
       "Winning streak:", 				// 48
       "Losing streak:", 				// 49
       "Present:", 						// 50
       "Totals", 						// 51
       "Wins:", 						// 52
       "Losses:", 						// 53
       "Win ratio:", 					// 54
       "Trend", 						// 55
       "Reset", 						// 56
       " - new record!", 				// 57
    	// Navigator panel texts
       "Reset puzzle", 					// 58
       "Backward", 						// 59
       "Mark state", 					// 60
       "Return to mark", 				// 61
       "Forward", 						// 62
       "To last state", 				// 63
    	// Score panel texts
       "Cards left:", 					// 64
       "Score:", 						// 65
       "Time:", 						// 66
       "Game nr: ", 					// 67
    	// Warning dialog panels
       "Want to discard your lousy record?", // 68 
       "If this hides your cards - right-click it", // 69
       "Go buy a lottery ticket!",		// 70 - Score comments
       "What incredible luck!!!",		// 71
       "Not exactly fast, are we?",		// 72
       "Nice going!",					// 73
       "That was soo good!",			// 74
       "Sheer luck!!!",					// 75
       "Get a life!!!",					// 76
       "Not too bad!",					// 77
       "Piece of cake!",				// 78
       "Why don't you quit now!",		// 79
       "Sorry, but you're a loser!",	// 80
       "That was really lousy!",		// 81
       "Consider this as time lost!",	// 82
       "Hmmm, you know the rules?",		// 83
       "You're a joke!",				// 84
       "Bad luck, maybe?",				// 85
       "Get a life!",					// 86
       "My grandma plays better!",		// 87
       "It's not that easy!",			// 88
       "You'd better quit now!",		// 89
       "Your record sucks!",			// 90
       "Aren't you ashamed?",			// 91
       "Nothing to brag about!",		// 92 - End of comments
    	// Remaining
       "Click to remove cards",			// 93
       "Flip cards to bank",			// 94
       "Window size",					// 95
       "mini", "small", "large", "full", // 96-99 Window sizes
       ""								// 100 Dummy
    };
    /**
     * Swedish entries at the same indices as te. It must keep the same length and order. get does
     * no bounds handling, so an index present in English but missing here would fail only after
     * the language is switched.
     */
    String[] ts = {						// Swedish texts
       	// Main menu
           "Starta ett nytt spel",  		//  0	
           "Avsluta spelet",				//  1
           "Statistik",						//  2
           "Inställningar",					//  3
           "Hjälp och Om",					//  4
           "Avsluta den här mardrömmen",	//  5
        	// Error msg
           "Fel vid inläsning av config-filen ",	//  6 Error setup file (+filename)
           "Klicka på Spela-knappen för att starta ett nytt spel", //  7
           "Du är en vinnare!",				//  8
           "Det här spelet förlorar du!",	//  9
           "Du är patetisk!",				// 10
           "OK - bra gjort!",				// 11
           "Sorry - försök igen!",			// 12
           "Hmm - en ny förlust är jag rädd. Avsluta?", // 13
           "Bekräftelse",					// 14	Quit game confirmation
           "Avslutar programmet",			// 15
           "Vill du spara spelet?",			// 16
           "Ja",							// 17
           "Nej",							// 18
           "Avbryt",						// 19
           "Laddar sparat spel...", 		// 20 - Msg panel texts
           "Kan inte läsa in sparat spel!", // 21
           "Felaktigt drag!",				// 22
           "Du får inte dela ut kort när en kolumn är tom",	// 23
           "Sviten komplett!",				// 24
           "Nytt spel startat", 			// 25
        	// Settings dialog
           "Spelet", 						// 26 - Dialog panel texts
           "Språk:",						// 27
           "Antal vänd-kort:",				// 28
           "Visa kolumn-markeringar",		// 29
           "Auto-borttag av sviter",		// 30
           "Ljudeffekter", 					// 31
           "  Aktivera", 					// 32
           "Spelkort", 						// 33
           "Bakgrund", 						// 34
           "Välj en kortlek", 				// 35
           "Baksidor", 						// 36
           "Välj baksida", 					// 37
           "Välj bakgrund", 				// 38
           "Klicka på bilden för att välja",// 39
           "Stäng", 						// 40
        	// Statistics dialog
           "Inget mer att tillägga...", 	// 41 - Dialog panel texts
           "", 								// 42
           "Hjälp", 						// 43
           "Poäng", 						// 44
           "Senaste:", 						// 45
           "Högsta:", 						// 46
           "I rad", 						// 47
           "Vinster:", 						// 48
           "Förluster:", 					// 49
           "Senast:", 						// 50
           "Totalt", 						// 51
           "Vinster:", 						// 52
           "Förluster:", 					// 53
           "Vinstandel:", 					// 54
           "Trend", 						// 55
           "Nollställ", 					// 56
           " - rekord!", 					// 57
        	// Navigator panel texts
           "Återställ pusslet",				// 58
           "Bakåt", 						// 59
           "Markera läge", 					// 60
           "Åter markerat läge", 			// 61
           "Framåt", 						// 62
           "Åter sista läge", 				// 63
        	// Score panel texts
           "Kort kvar:", 					// 64
           "Poäng:", 						// 65
           "Tid:", 							// 66
           "Spel nr: ", 					// 67
        	// Warning dialog panels
           "Vill du rensa din usla historia?", // 68 
           "Om den här skymmer dina kort - höger-klicka den", // 69
           "Köp en lott!",					// 70 - Score comments
           "Snacka om tur!!!",				// 71
           "Du är inte snabb, direkt", 		// 72
           "Snyggt jobbat!",				// 73
           "Det där var såå bra!",			// 74
           "Ren tur!!!", 					// 75
           "Skaffa ett liv!!!",				// 76
           "Inte så dåligt!",				// 77
           "Lätt som en plätt!",			// 78
           "Varför inte lägga av nu?",		// 79
           "Sorry, men du är en loser!",	// 80
           "Det där var riktigt uselt!",	// 81
           "Se det här som förlorad tid!",	// 82
           "Hmmm, kan du reglerna?",		// 83
           "Du är ett skämt!",				// 84
           "Ren otur, kanske?",				// 85
           "Skaffa ett liv!",				// 86
           "Min mormor spelar bättre!",		// 87
           "Inte så lätt - tydligen!",		// 88
           "Varför inte lägga av nu?",		// 89
           "Ditt rekord suger!", 			// 90
           "Borde du inte skämmas?", 		// 91
           "Inget att skryta om!",			// 92 - End of comments
    		// Remaining
           "Klicka för att ta bort kort",	// 93
           "Vänd tillbaka korten",			// 94
           "Fönsterstorlek",				// 95
           "mini", "liten", "stor", "full",	// 96-99 Window sizes
           ""								// 100 Dummy
    };
    /**
     * Currently selected array. It is null until setLang is first called, so calling get before
     * that throws NullPointerException.
     */
    String[] t;
    
    // Set language to display
    public void setLang(int l) {
    	// 0 selects English; every other value, including negatives, selects Swedish.
    	if (l == 0) t = te;
    	else		t = ts;
    }
    // Get wanted text
    public String get(int tnr) {
    	// There is no range check: an index outside 0 to 100 throws
    	// ArrayIndexOutOfBoundsException. Entry 42 is an empty string in both languages, so it
    	// returns "" rather than failing.
    	return t[tnr];
    }
}
