package com.lb.io;

import com.lb.fixture.LEDFrameMetrics;

import java.awt.image.BufferedImage;

/**
 * A pack of light-script data for a suit.
 */
public class LBSPack {
	private byte [] bytes;

	public LBSPack(byte [] bytes) {
		this.bytes = bytes;
	}

	public byte [] getBytes() {
		return bytes;
	}

	/**
	 * @return R, G, B of each pixel, row by row from the top left.
	 */
	public static byte [] packFrame(BufferedImage image, LEDFrameMetrics metrics) {
		// Three bytes per pixel: a 10 × 4 frame gives 120 bytes. The image must be at least that
		// large, or getRGB throws.
		byte [] frame = new byte[metrics.getWidth() * metrics.getHeight() * 3];
		int i = 0;
		for (int y = 0; y < metrics.getHeight(); y++) {
			for (int x = 0; x < metrics.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				// Alpha is dropped and each cast keeps the low byte: 0xFF336699 gives 0x33, 0x66,
				// 0x99.
				frame[i++] = (byte) (rgb >> 16);
				frame[i++] = (byte) (rgb >> 8);
				frame[i++] = (byte) rgb;
			}
		}
		return frame;
	}
}
