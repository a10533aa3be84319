/*
 * Checks Script.importCSV on small files written to a temporary directory. One file holds an
 * EL-wire line and an LED line separated by a blank line. Six malformed lines must each throw
 * Script.FormatException.
 */
package com.lb.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptTest {
	@TempDir
	Path dir;

	private File write(String text) throws Exception {
		return Files.writeString(Files.createTempFile(dir, "script", ".csv"), text).toFile();
	}

	@Test
	void importsELWireAndLEDLines() throws Exception {
		// Leading spaces and the blank line are skipped, and text after // becomes the comment, as
		// the assertions below show.
		List<Script.ScriptLine> lines = Script.importCSV(write("w, 80, 5, 2, 100, 200 // intro\n\n l, r, 255, 3, 0, 300, 400\n"));

		assertEquals(2, lines.size());
		Script.ScriptLine wire = lines.get(0), led = lines.get(1);
		assertEquals(Script.ScriptLine.Group.ELWIRE, wire.groupProperty().get());
		// The EL-wire line has no colour field, and its colour is expected to read as BLACK.
		assertEquals(Script.ScriptLine.Color.BLACK, wire.colorProperty().get());
		assertEquals(80, wire.brightnessProperty().get());
		// The field 5, binary 101, yields {0, 2}, and the LED line's 3, binary 11, yields {0, 1}.
		assertEquals("{0, 2}", wire.channelsProperty().get().toString());
		assertEquals(2, wire.frequencyProperty().get());
		assertEquals(100, wire.timeStartProperty().get());
		assertEquals(200, wire.timeStopProperty().get());
		assertEquals("intro", wire.commentProperty().get());
		assertEquals(Script.ScriptLine.Group.LED, led.groupProperty().get());
		assertEquals(Script.ScriptLine.Color.RED, led.colorProperty().get());
		assertEquals("{0, 1}", led.channelsProperty().get().toString());
		assertEquals(400, led.timeStopProperty().get());
		assertEquals("", led.commentProperty().get());
	}

	@Test
	void malformedLinesThrowFormatException() throws Exception {
		// In order these are an unknown group, an unknown colour, an LED line without a colour, an
		// EL-wire line with a colour, too few fields and a non-numeric field.
		for (String line : new String [] {"x, 80, 5, 2, 100, 200", "l, q, 80, 5, 2, 100, 200", "l, 80, 5, 2, 100, 200",
				"w, r, 80, 5, 2, 100, 200", "w, 80, 5", "w, 80, five, 2, 100, 200"})
			assertThrows(Script.FormatException.class, () -> Script.importCSV(write(line)), line);
	}
}
