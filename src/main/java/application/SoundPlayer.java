/*
 * Loads sound clips into memory and plays them on background threads through javax.sound. The
 * constructor sets up one name list and one byte-array list per entry of the sound type array, so
 * a clip type number indexes nameList, soundList and sTypes alike. Each named file is read whole
 * into memory. play starts a BackgroundPlayer for a type; its run asks getSound for a byte stream
 * of one clip of that type, opens a Clip on it, applies the volume stored in vol and polls until
 * playback stops.
 */
package application;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;

/**
 * Sound player: loads the clips of each sound type and plays them
 *
 */
public class SoundPlayer {
    
    /**
     * Sound type names; their count fixes how many per-type lists are created.
     */
    String[] sTypes;
    int numTypes;
    /**
     * The outer index is the clip type. Inner lists hold file names and, in soundList, the
     * matching file contents in the same order.
     */
    ArrayList<ArrayList<String>> nameList = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<byte[]>> soundList = new ArrayList<ArrayList<byte[]>>();
    /**
     * Gain last passed to play, read by the player thread when it sets the clip's master gain,
     * which javax.sound expresses in decibels.
     */
    float vol;
    
    public SoundPlayer(String lib, String[] st) {
        File lf = new File(lib);
        sTypes = st;
        numTypes = sTypes.length;
        	for (int type=0; type<numTypes; type++) {
        		ArrayList<String> nl = new ArrayList<String>();
        		nameList.add(nl);    // Create list of names
        	}
        	// SfFilter makes this return only names ending in .wav.
        	String[] fNames = lf.list(new SfFilter());
        	for (int i=0; i<fNames.length; i++) {
        		String fn = fNames[i];
        		for (int type=0; type<numTypes; type++) {
        			// A name is the type followed only by digits, so dump1.wav is not a D sound.
        			if (fn.matches(sTypes[type] + "[0-9]*.wav"))
        				nameList.get(type).add(new File(lf, fn).getPath());
        		}
        	}
           	for (int type=0; type<numTypes; type++) {
           		ArrayList<String> nl = nameList.get(type);
           		ArrayList<byte[]> al = new ArrayList<byte[]>();
        		for (int i=0; i<nl.size(); i++) {
        			String fn = nl.get(i);
	            	File f = new File(fn);     // Open sound clip          
	                // The array is sized from the file length so readFully fills it in one call;
	                // readFully throws EOFException if the file holds fewer bytes.
	                byte [] soundclip = new byte[(int)f.length()]; // make byte array of correct length
	                // An unreadable clip keeps its place as an empty one, which run reports as missing.
	                try {
	                	DataInputStream in = new DataInputStream(new FileInputStream(f)); 
	                	in.readFully(soundclip);     // Read the whole clip
	                	in.close();
	                } catch (IOException e) { soundclip = new byte[0]; }
	                al.add(soundclip);         // Add it to the list
        		}
        		soundList.add(al);
        	}
    }

    // Plays a sound clip in a background thread, optionally waiting for it to finish
    public Thread play(int cliptype, boolean wait, float v) {
        Thread soundThread = new BackgroundPlayer(cliptype);
        // vol is set before start so the new thread reads this call's volume.
        vol = v;
        soundThread.start();
        // With wait, the caller blocks until the clip ends and gets null; otherwise it gets the
        // running thread to join or check later.
        if (wait) {
        	try {
				soundThread.join();
			} catch (InterruptedException e) { }
        	return null;
        }
        else return soundThread;
    }

    // Get next sound stream and return DataInputStream of it.
    public DataInputStream getSound(int cliptype) {
    	int i = 0;
    	DataInputStream is = null;
    	ArrayList<String> names = nameList.get(cliptype);
    	// With a single clip the index stays 0; with more, one is picked at random on each call.
    	if (names.size() > 1) {
        	Random generator = new Random(System.currentTimeMillis());
            i = generator.nextInt(names.size());
    	}
    	byte [] sound = soundList.get(cliptype).get(i);
    	try { is = new DataInputStream(new ByteArrayInputStream(sound)); }
    	catch (Exception e) { System.out.println("Stream missing"); }
   		return is;
    }

     // Waits for sound to finish   
    class BackgroundPlayer extends Thread {      
        int cliptype;
        Clip clip;
        DataInputStream is;
        AudioInputStream ais;
        AudioFormat audioFormat;
        FloatControl volume; 
        DataLine.Info info;
        boolean done;

        // Constructor gets clip type
        public BackgroundPlayer(int cliptype) {
            this.cliptype = cliptype;
        } 

        @Override 
        public void run() {
        	is = getSound(cliptype);
        	done = false;
        	try {
        		ais = AudioSystem.getAudioInputStream(is);
        		audioFormat = ais.getFormat();
        		info = new DataLine.Info(Clip.class, audioFormat);
        		clip = (Clip) AudioSystem.getLine(info);
        		clip.open(ais);
        		volume = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        		volume.setValue(vol);
        		clip.start();
        		// Polls every 300 ms until the clip stops running, then closes it to free the
        		// line, so the thread lives about as long as the sound plus up to 300 ms.
        		while (!done) {	            // Loop until sound is completed
        			try { Thread.sleep(300); }
        			catch (InterruptedException e) {}
        			if (!clip.isRunning()) done = true;
        		}
        		clip.close();
        	} catch (LineUnavailableException e) { 
        		System.out.println("No line available");
        		// Any failure prints a message and sets this thread's interrupt flag, and the clip
        		// is not played.
        		interrupt(); 
        	} catch (Exception e) { 
        		System.out.println("Sound missing");
        		if (clip != null) clip.close();
        		interrupt();
        	}

        }
    }
    
    // Filter for .wav names in directory lists
    public class SfFilter implements FilenameFilter {
    	public boolean accept(File dir, String name) {
    		// The match is case-sensitive, so names ending in .WAV are not accepted.
    		return (name.endsWith(".wav"));
    	}
    }
}
