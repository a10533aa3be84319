/*
 * Ties an audio waveform view, a seek marker and a JavaFX MediaPlayer together so that any of them
 * can move the playback position. The marker's timestamp is the shared position: the player's time
 * listener writes it, and the marker's listener seeks the player from it. Each side detaches the
 * other's listener while it writes, so one change does not echo back. The watched audio file is
 * registered with the file-watcher service and reloaded when it changes. Its path is stored in and
 * restored from an XML project element.
 */
package com.lb.ltdrawer.audio;

import com.lb.io.FileWatcherService;
import com.lb.ltdrawer.XMLProject;
import com.lb.scene.timeline.audioplayer.SonicView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.Properties;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaPlayer.Status;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.w3c.dom.Element;

public class AudioController implements FileWatcherService.EventListener {

	@FXML
	private Region rootView;
	@FXML
	private SonicView sonicView;
	@FXML
	private Pane markersPane;
	@FXML
	private LineMarkerController seekMarkerController;
	/**
	 * Holds the "audio_directory" key that onOpen reads and updates; it is an empty Properties
	 * object until setAppProperties replaces it.
	 */
	private Properties appProperties;
	private MediaPlayer mediaPlayer;
	private MediaPlayerListener mediaPlayerListener;
	private SeekMarkerListener seekMarkerListener;
	/**
	 * Reports UNKNOWN while no player is bound, including while loadMedia runs or after it fails;
	 * otherwise it follows the current player's status.
	 */
	private ObjectProperty<Status> status = new SimpleObjectProperty<Status>(Status.UNKNOWN);
	/**
	 * The marker timestamp is in thousandths of a millisecond (a player time of 2 ms is written as
	 * 2000), so this binding divides by 1000 to expose whole milliseconds.
	 */
	private IntegerProperty seek = new SimpleIntegerProperty(0);

	public void setAppProperties(Properties appProperties) {
		this.appProperties = appProperties;
	}

	public ReadOnlyObjectProperty<Status> statusProperty() {
		return status;
	}

	public ReadOnlyIntegerProperty seekProperty() {
		return seek;
	}

	private FileWatcherService fileWatcherService = null;
	private ObjectProperty<File> audioFile = new SimpleObjectProperty<File>(null);

	/**
	 * If the watcher service cannot be obtained, the field stays null and setAudioFile skips
	 * registration.
	 */
	public AudioController() {
		appProperties = new Properties();
		try {
			fileWatcherService = FileWatcherService.getInstance();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@FXML
	public void initialize() throws IOException, UnsupportedAudioFileException {
		seekMarkerController.bindTo(sonicView.getTimeline());

		// The listeners are single instances so the same objects can be removed and re-added
		// around programmatic updates.
		seekMarkerListener = new SeekMarkerListener();
		seekMarkerController.timestampProperty().addListener(seekMarkerListener);
		mediaPlayerListener = new MediaPlayerListener();

		// for drawing markers outside the pane bound.
		markersPane.setClip(new Rectangle(-100, 0, Double.MAX_VALUE, Double.MAX_VALUE));

		// The seek property always holds the seeking location in milliseconds for
		// reflecting the current media timing, regardless the sonic view or media
		// player events.
		seek.bind(seekMarkerController.timestampProperty().divide(1000));
	}

	public void setAudioFile(File f) {
		// A null or missing file stops watching the previous file and clears audioFile, but leaves
		// the current player and waveform loaded.
		if (f == null || !f.exists()) {
			if (fileWatcherService!=null && audioFile.get()!=null)
				fileWatcherService.removeListener(this, Paths.get(audioFile.get().getAbsolutePath()));
			audioFile.set(null);
			return;
		}

		// A failed watch registration is only printed; the file is still set and loaded.
		try {
			if (fileWatcherService != null)
				fileWatcherService.addListener(this, Paths.get(f.getAbsolutePath()));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		audioFile.set(f);

		loadMedia(f);
	}

	private void loadMedia(File f) {
		// The property must be unbound before set, because setting a bound JavaFX property throws.
		status.unbind();
		status.set(Status.UNKNOWN);
		try {
			try (FileInputStream fis = new FileInputStream(f)) {
				// The waveform is read first, so if that throws the previous player stays in place
				// and status stays UNKNOWN and unbound.
				sonicView.loadAudio(fis);
				// The old player's listener and the disable binding are detached before it is
				// disposed, so nothing keeps reacting to it.
				if (mediaPlayer != null) {
					mediaPlayer.currentTimeProperty().removeListener(mediaPlayerListener);
					markersPane.disableProperty().unbind();
					mediaPlayer.dispose();
				}
				mediaPlayer = new MediaPlayer(new Media(f.toURI().toString()));
				mediaPlayer.setAutoPlay(false);
				mediaPlayer.currentTimeProperty().addListener(mediaPlayerListener);
				// in order to disable markers movement during play.
				markersPane.disableProperty().bind(Bindings.equal(mediaPlayer.statusProperty(), Status.PLAYING));
				status.bind(mediaPlayer.statusProperty());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rewind() {
		if (mediaPlayer != null) {
			// In READY the marker is moved to zero without notifying SeekMarkerListener, so the
			// player is not seeked; in any other state the player is stopped instead.
			if (mediaPlayer.getStatus() == Status.READY) {
				DoubleProperty ts = seekMarkerController.timestampProperty();
				ts.removeListener(seekMarkerListener);
				ts.set(0);
				ts.addListener(seekMarkerListener);
			} else
				mediaPlayer.stop();
		}
	}

	public void play() {
		if (mediaPlayer != null)
			mediaPlayer.play();
	}

	public void pause() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
	}

	public void seek(double ms) {
		DoubleProperty ts = seekMarkerController.timestampProperty();
		// Both listeners are detached so this write does not bounce between player and marker. For
		// example, seek(1500) seeks the player to 1.5 s and sets the marker to 1,500,000.
		mediaPlayer.currentTimeProperty().removeListener(mediaPlayerListener);
		ts.removeListener(seekMarkerListener);

		mediaPlayer.pause();
		mediaPlayer.seek(Duration.millis(ms));
		ts.set(ms * 1000);

		// regardless the following listeners updates - values won't change.
		ts.addListener(seekMarkerListener);
		mediaPlayer.currentTimeProperty().addListener(mediaPlayerListener);
	}

	@FXML
	private void onOpen(ActionEvent event) {
		FileChooser fc = new FileChooser();
		fc.setTitle("Open Audio file");
		File f = null;
		// The stored directory is used only if it still exists; otherwise the dialog opens in the
		// user's home directory.
		if (appProperties.containsKey("audio_directory"))
			f = new File(appProperties.getProperty("audio_directory"));
		if (f == null || !f.exists())
			f = new File(System.getProperty("user.home"));
		fc.setInitialDirectory(f);
		fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("WAV", "*.wav"));

		f = fc.showOpenDialog(rootView.getScene().getWindow());

		if (f == null)
			return;

		// Remembers the chosen folder so the next dialog opens there.
		if (f.getParent() != null)
			appProperties.setProperty("audio_directory", f.getParent());

		setAudioFile(f);
	}

	/**
	 * Copies player time to the marker. For example, 2.3456 s gives 2345 ms and a timestamp of
	 * 2,345,000. SeekMarkerListener is detached meanwhile so the player is not seeked back to the
	 * same point.
	 */
	private class MediaPlayerListener implements ChangeListener<Duration> {

		@Override
		public void changed(ObservableValue<? extends Duration> observable, Duration oldValue, Duration newValue) {
			int ms = (int) newValue.toMillis();
			DoubleProperty ts = seekMarkerController.timestampProperty();
			ts.removeListener(seekMarkerListener);
			ts.set(ms * 1000L);
			ts.addListener(seekMarkerListener);
		}

	}

	private class SeekMarkerListener implements ChangeListener<Number> {

		@Override
		public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
			// Integer division truncates: a timestamp of 2,345,678 seeks to 2345 ms. Moving the
			// marker pauses playback before seeking.
			long ms = newValue.longValue() / 1000;
			if (mediaPlayer != null) {
				mediaPlayer.currentTimeProperty().removeListener(mediaPlayerListener);
				mediaPlayer.pause();
				mediaPlayer.seek(Duration.millis(ms));
				mediaPlayer.currentTimeProperty().addListener(mediaPlayerListener);
			}

		}

	}

	@Override
	public void onFileWatchEvent(WatchEvent.Kind event, Path path) {
		// On delete only the watch is dropped, and audioFile and the player are kept; on modify
		// the stored file is reloaded in full.
		if (event == StandardWatchEventKinds.ENTRY_DELETE) {
			fileWatcherService.removeListener(this, path);
		}
		else if (event== StandardWatchEventKinds.ENTRY_MODIFY) {
			loadMedia(audioFile.get());
		}
	}

	public void save(XMLProject proj, Element e) {
		proj.setFileAttributes(e, audioFile.get());
	}

	public void load(XMLProject proj, Element e) {
		setAudioFile(proj.getFile(e));
	}
}
