/*
 * Decodes a track to signed 16-bit little-endian PCM, keeps the first channel's samples and paints
 * a peak waveform across the canvas. Each layout pass resizes the canvas and redraws. Each draw,
 * once a track is loaded, sets the timeline's scale so that the track's duration spans the current
 * width.
 */
package com.lb.scene.timeline.audioplayer;

import com.lb.scene.timeline.Timeline;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The waveform of a track across the view's width.
 */
public class SonicView extends Region {
	private Timeline timeline = new Timeline();
	private Canvas canvas = new Canvas();
	/** The first channel's samples. */
	private short [] samples = new short[0];
	/** The track's length in microseconds. */
	private double duration = 0;

	public SonicView() {
		// Because the canvas is unmanaged, its size comes only from layoutChildren.
		canvas.setManaged(false);
		getChildren().add(canvas);
	}

	public Timeline getTimeline() {
		return timeline;
	}

	public void loadAudio(InputStream in) throws IOException, UnsupportedAudioFileException {
		AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		AudioFormat format = audio.getFormat();
		AudioFormat pcm = new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false);
		ByteBuffer bytes = ByteBuffer.wrap(AudioSystem.getAudioInputStream(pcm, audio).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		// The frame size is 2 bytes times the channel count, so reading a short at each frame
		// start takes channel 0.
		samples = new short[bytes.capacity() / pcm.getFrameSize()];
		for (int i = 0; i < samples.length; i++)
			samples[i] = bytes.getShort(i * pcm.getFrameSize());
		// The duration is in microseconds, so 8000 samples at 8000 Hz give 1e6.
		duration = samples.length * 1e6 / pcm.getSampleRate();
		draw();
	}

	@Override
	protected void layoutChildren() {
		canvas.setWidth(getWidth());
		canvas.setHeight(getHeight());
		draw();
	}

	private void draw() {
		double w = canvas.getWidth(), h = canvas.getHeight();
		if (duration > 0)
			timeline.scaleProperty().set(w / duration);
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.clearRect(0, 0, w, h);
		g.setStroke(Color.STEELBLUE);
		for (int x = 0; x < (int) w && samples.length > 0; x++) {
			int peak = 0;
			// Column x covers samples from x*n/w up to (x+1)*n/w, so with 8000 samples over 600
			// columns, column 0 takes samples 0 to 13.
			for (int i = (int) ((double) x * samples.length / w); i < (x + 1.0) * samples.length / w; i++)
				peak = Math.max(peak, Math.abs(samples[i]));
			// A peak of 32768 reaches half the height, so the line spans the full height.
			double y = peak * h / 2 / 32768;
			g.strokeLine(x + 0.5, h / 2 - y, x + 0.5, h / 2 + y);
		}
	}
}
