/*
 * Drives AudioController through its FXML view on the JavaFX thread. It covers seeking and the
 * marker position, playback control, saving and loading the track path through an XMLProject, and
 * reloading when the WAV file changes on disk. Test tracks are mono 8 kHz 16-bit sine waves. They
 * are always written to track.wav in the temporary directory, so writing a new one replaces the
 * file that is loaded.
 */
package com.lb.ltdrawer.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lb.FX;
import com.lb.ltdrawer.XMLProject;
import com.lb.scene.timeline.audioplayer.SonicView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaPlayer.Status;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioControllerTest {
	@TempDir
	Path dir;
	Parent view;

	AudioController load() throws Exception {
		return FX.call(() -> {
			FXMLLoader loader = new FXMLLoader(AudioController.class.getResource("audio.fxml"));
			view = loader.load();
			// A scene plus one CSS and layout pass gives the view its 600-pixel width, from which
			// SonicView sets the timeline scale.
			new Scene(view, 600, 200);
			view.applyCss();
			view.layout();
			return loader.getController();
		});
	}

	File wav(double seconds) throws Exception {
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// Two bytes per sample, so 600 s give 4,800,000 samples and 9,600,000 bytes.
		byte [] bytes = new byte[(int) (8000 * seconds) * 2];
		for (int i = 0; i < bytes.length; i += 2)
			bytes[i + 1] = (byte) (Math.sin(i * 0.02) * 100);
		File f = dir.resolve("track.wav").toFile();
		// The frame count is bytes / 2, one 2-byte frame per sample.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / 2), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	File savedTrack(AudioController audio) throws Exception {
		XMLProject project = new XMLProject();
		audio.save(project, project.getElement("audio"));
		return project.getFile(project.getElement("audio"));
	}

	AudioController loadTrack(double seconds) throws Exception {
		AudioController audio = load();
		File track = wav(seconds);
		FX.run(() -> audio.setAudioFile(track));
		// The player loads asynchronously, so the test polls for READY instead of checking at
		// once.
		assertTrue(FX.waitFor(() -> audio.statusProperty().get() == Status.READY));
		return audio;
	}

	/** The sound card stand-in has no clock: playback runs to the end at once, and a pause is taken only once stopped. */
	@Test
	void seeksPlaysRewindsAndPauses() throws Exception {
		AudioController audio = loadTrack(600);

		FX.run(() -> audio.seek(500));
		double scale = ((SonicView) view.lookup("#sonicView")).getTimeline().scaleProperty().get();
		assertEquals(500, audio.seekProperty().get());
		// 600 pixels over 600e6 microseconds give 1e-6 pixels per microsecond.
		assertEquals(600 / 600e6, scale, 1e-12);
		// The marker's timestamp is in microseconds, so a seek of 500 is expected at 500000
		// microseconds, which is 0.5 pixels here.
		assertEquals(500000 * scale, view.lookup("#line").getLayoutX(), 1e-6);

		FX.run(audio::play);
		assertTrue(FX.waitFor(() -> audio.seekProperty().get() > 500));
		FX.run(audio::rewind);
		assertTrue(FX.waitFor(() -> audio.seekProperty().get() == 0 && audio.statusProperty().get() == Status.STOPPED));
		FX.run(audio::pause);
		assertTrue(FX.waitFor(() -> audio.statusProperty().get() == Status.PAUSED));
	}

	@Test
	void savesAndLoadsTheTrackInTheProject() throws Exception {
		File track = wav(1), projectFile = dir.resolve("project.xml").toFile();
		AudioController saved = load();
		FX.run(() -> saved.setAudioFile(track));
		XMLProject project = new XMLProject();
		saved.save(project, project.getElement("audio"));
		project.save(projectFile);

		AudioController loaded = load();
		XMLProject read = new XMLProject(projectFile);
		FX.run(() -> loaded.load(read, read.getElement("audio")));
		// The path survives the saved project file and comes back as the absolute file.
		assertEquals(track.getAbsoluteFile(), savedTrack(loaded));

		XMLProject empty = new XMLProject();
		// A section with no path attribute clears the track, so saving then writes no path.
		FX.run(() -> loaded.load(empty, empty.getElement("audio")));
		assertNull(savedTrack(loaded));
	}

	@Test
	void reloadsTheTrackWhenItChangesOnDisk() throws Exception {
		AudioController audio = loadTrack(1);
		SonicView sonicView = (SonicView) view.lookup("#sonicView");
		// 600 pixels over 1e6 microseconds.
		assertEquals(600 / 1e6, sonicView.getTimeline().scaleProperty().get(), 1e-9);
		Field player = AudioController.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		MediaPlayer first = (MediaPlayer) player.get(audio);

		// Overwrites track.wav with a 2 s track, after which the scale is expected to halve to
		// 0.0003.
		wav(2);
		assertTrue(FX.waitFor(() -> sonicView.getTimeline().scaleProperty().get() == 600 / 2e6));
		assertTrue(FX.waitFor(() -> audio.statusProperty().get() == Status.READY));
		// The player replaced on reload, read through the private mediaPlayer field, is expected
		// to be disposed.
		assertEquals(Status.DISPOSED, first.getStatus());
	}
}
