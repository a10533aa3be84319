/*
 * Parses a line-oriented, comma-separated lighting script into a list of ScriptLine events, each
 * holding JavaFX properties for group, colour, brightness, channel mask, frequency, start and stop
 * times and a comment. importCSV reads the file line by line, splits off any trailing // comment,
 * and parses the fields in a fixed order through the Group and Color parseString helpers. It
 * throws FormatException, an IOException, on the first malformed line, so a file either imports
 * completely or yields no list at all.
 */
package com.lb.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Script {
	
	/**
	 * Each field is a JavaFX property so views can bind to it; a default-constructed line is an
	 * ELWIRE, BLACK, brightness 100 event with no channels set and zero times.
	 */
	public static class ScriptLine {
		/** The group of devices (lights) this line applies to. */
		private ObjectProperty<Group> group = new SimpleObjectProperty<>(Group.ELWIRE);
	    
		/** This is the pixel color in a LED suit,
		 * or color of EL wire based type.*/
		private ObjectProperty<Color> color = new SimpleObjectProperty<>(Color.BLACK);
	    
	    private IntegerProperty brightness = new SimpleIntegerProperty(100);
	    
	    /** The enabled channels, one bit per channel. */
	    private ObjectProperty<BitSet> channels = new SimpleObjectProperty<>(new BitSet(32));
	    
	    private IntegerProperty frequency = new SimpleIntegerProperty(0);
	    
	    /* Start and stop times */
	    private LongProperty timeStart = new SimpleLongProperty(0);
	    private LongProperty timeStop = new SimpleLongProperty(0);
		
		/** A comment */
		private StringProperty comment = new SimpleStringProperty("");

		
		public ScriptLine()
	    {}
	    
	    /**
	     * Copies each property value from the given line; the BitSet is assigned by reference, so
	     * both lines share one channel set object.
	     */
	    public ScriptLine(ScriptLine scriptLine) {
	    	group.set(scriptLine.group.get());
	    	color.set(scriptLine.color.get());
	    	brightness.set(scriptLine.brightness.get());
	    	channels.set(scriptLine.channels.get());
	    	frequency.set(scriptLine.frequency.get());
	    	timeStart.set(scriptLine.timeStart.get());
	    	timeStop.set(scriptLine.timeStop.get());
	    	comment.set(scriptLine.comment.get());
	    }
	    
	    public ObjectProperty<Group> groupProperty() {
			return group;
		}
	    
	    public ObjectProperty<Color> colorProperty() {
			return color;
		}

	    public IntegerProperty brightnessProperty() {
	    	return brightness;
	    }
	    
	    public ObjectProperty<BitSet> channelsProperty() {
			return channels;
		}

	    public IntegerProperty frequencyProperty() {
	    	return frequency;
	    }
	    
	    public LongProperty timeStartProperty() {
	    	return timeStart;
	    }

	    public LongProperty timeStopProperty() {
	    	return timeStop;
	    }
	    
	    public StringProperty commentProperty() {
	    	return comment;
	    }

		public enum Group {
			ELWIRE, LED;
			/**
			 * Matches case-insensitively, so "W" or "w" gives ELWIRE and "L" or "l" gives LED; any
			 * other text returns null, which importCSV reports as a format error.
			 */
			public static Group parseString(String str)
		    {
				str = str.toLowerCase();
				if (str.equals("w"))
					return ELWIRE;
				else if (str.equals("l"))
					return LED;
					
				return null;
		    }
			
			/**
			 * Inverse of parseString, so a parsed group writes back as its lowercase letter.
			 */
			@Override
			public String toString() {
				if (this == ELWIRE)
					return "w";
				else 
					return "l";
			}
		}
	    
	    public enum Color
	    {
	    	RED(1, 0, 0),
	    	GREEN(0, 1, 0),
	    	BLUE(0, 0, 1),
	    	YELLOW(1, 1, 0),
	    	MAGENTA(1, 0, 1),
	    	CYAN(0, 1, 1),
	    	BLACK(0, 0, 0),
	    	WHITE(1, 1, 1);
	    	

	    	//bit 4 red, bit 2 green, bit 1 blue
	    	private int rgb = 0;
	    	
	    	/**
	    	 * Packs the three on/off components into three bits; e.g. YELLOW(1, 1, 0) gives 4 | 2
	    	 * = 6 and CYAN(0, 1, 1) gives 2 | 1 = 3.
	    	 */
	    	private Color(int r, int g, int b) 
	    	{
	    		if (r != 0)
	    			rgb = 4;
	    		
	    		if (g != 0)
	    			rgb |= 2;
	    		
	    		if (b != 0)
	    			rgb |= 1;
	    	}
	    	
	    	/**
	    	 * Case-sensitive, unlike Group.parseString: "s" maps to CYAN and "p" to MAGENTA, while
	    	 * "R" or any unknown code returns null.
	    	 */
	    	public static Color parseString(String str)
		    {
				switch (str)
		    	{
		    	case "z": return BLACK;
		    	case "w": return WHITE;
		    	case "r": return RED;
		    	case "g": return GREEN;
		    	case "b": return BLUE;
		    	case "s": return CYAN;
		    	case "y": return YELLOW;
		    	case "p": return MAGENTA;
		    	}
				return null;
		    }
	    	
	    	/**
	    	 * Maps the rgb bits back to the letters parseString accepts; each of the eight
	    	 * constants has one of the eight listed rgb values, so none of them reaches the
	    	 * empty-string fallback.
	    	 */
	    	@Override
	    	public String toString()
	    	{
	    		switch (rgb)
		    	{
		    	case 0: return "z";
		    	case 7: return "w";
		    	case 4: return "r";
		    	case 2: return "g";
		    	case 1: return "b";
		    	case 3: return "s";
		    	case 6: return "y";
		    	case 5: return "p";
		    	}
	    		return "";
	    	}
	    	
	    	/**
	    	 * Expands the red bit to full intensity, so each component is either 0 or 255; e.g.
	    	 * MAGENTA (rgb 5) gives R 255, G 0, B 255.
	    	 */
	    	public int getR()
	    	{
	    		return ((rgb & 4) > 0) ? 0xFF : 0;
	    	}
	    	
	    	public int getG()
	    	{
	    		return ((rgb & 2) > 0) ? 0xFF : 0;
	    	}
	    	
	    	public int getB()
	    	{
	    		return ((rgb & 1) > 0) ? 0xFF : 0;
	    	}
	    }
	}
	
	/**
	 * Reads each line (event) of a formatted file for animating a rig of several channels. 
	 */
	public static List<ScriptLine> importCSV(File file) throws IOException {
		List<ScriptLine> scriptLines = new ArrayList<>();
		
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String readLine = null;
			while ((readLine = reader.readLine()) != null) {
				// Blank or whitespace-only lines are skipped without producing an event.
				if (readLine.replaceAll("(\n\r)", "").trim().isEmpty())
					continue;

				//split off the comment
				int commentOffset = readLine.indexOf("//");
				// Without "//" the whole line holds fields; with it, only the text before it is
				// split on commas.
				if (commentOffset == -1)
					commentOffset = readLine.length();
				
				String [] splits = readLine.substring(0, commentOffset).split(",");
				
				int i = 0;
				
				String comment;
				// Comment text starts after the two slashes; a "//" at the very end of the line
				// leaves an empty comment.
				if (commentOffset + 2 < readLine.length())
					comment = readLine.substring(commentOffset + 2);
				else
					comment = "";
			  		
		  		// Early check made before the group is known; the exact field count is enforced
		  		// per group below.
		  		if (splits.length < 6) 
		  			throw new FormatException();
		  		
		  		try {
		  			ScriptLine scriptLine = new ScriptLine();
		  			
			  		//Read group
			  		ScriptLine.Group group = ScriptLine.Group.parseString(splits[i++].trim());
			  		if (group == null) {
			  			System.out.println("CSV error: " + readLine);
			  			throw new FormatException();
			  		}
			  		scriptLine.groupProperty().set(group);


			  		//Read color
			  		if (group == ScriptLine.Group.LED) {
				  		if (splits.length != 7) 
				  			throw new FormatException();
				  		
			  			ScriptLine.Color color = ScriptLine.Color.parseString(splits[i++].trim());
				  		if (color == null) 
				  			throw new FormatException();
				  		scriptLine.colorProperty().set(color);
			  		}
			  		else {
				  		if (splits.length != 6) 
				  			throw new FormatException();

				  		scriptLine.colorProperty().set(ScriptLine.Color.BLACK);
			  		}

			  		
			  		scriptLine.brightnessProperty().set(Integer.parseInt(splits[i++].trim()));
			  		
			  		// The integer is a channel bitmask where set bit j enables channel j, e.g. 5
			  		// (binary 101) enables channels 0 and 2; the unsigned shift lets the loop end
			  		// for negative values too, where -1 sets channels 0 to 31.
			  		int channels = Integer.parseInt(splits[i++].trim());
			  		BitSet bitSet = new BitSet(16);
			  		
			  		int j = 0;
			  		for (; channels != 0; channels >>>= 1, j++)
			  			if ((channels & 1) != 0)
			  				bitSet.set(j);
			  		scriptLine.channelsProperty().set(bitSet);
			  		
			  		scriptLine.frequencyProperty().set(Integer.parseInt(splits[i++].trim()));
			  		scriptLine.timeStartProperty().set(Long.parseLong(splits[i++].trim()));
			  		// The last field uses i without incrementing since nothing follows it.
			  		scriptLine.timeStopProperty().set(Long.parseLong(splits[i].trim()));
			  		scriptLine.commentProperty().set(comment.trim());
			  		
			  		scriptLines.add(scriptLine);
		  		}
		  		catch (NumberFormatException e) {
		  			// A non-numeric brightness, mask, frequency or time aborts the whole import,
		  			// keeping the parse error as the cause.
		  			throw new FormatException(e);
		  		}
			}
		}
		
		return scriptLines;
	}

	
	
	/**
	 * Signals a malformed script line; extending IOException lets callers of importCSV handle it
	 * together with ordinary read failures.
	 */
	public static class FormatException extends IOException {
		public FormatException() {
			super();
		}
		
		public FormatException(Throwable cause) {
			super(cause);
		}
	}
}
