/*
 * Stand-in for MindTerm's RandomSeed (no registry serves MindTerm): seed bytes read from a random
 * device.
 */
package com.mindbright.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RandomSeed {
	private final String[] devices;

	public RandomSeed(String device, String fallbackDevice) {
		this.devices = new String[] {device, fallbackDevice};
	}

	/**
	 * Reads n bytes from the first of the two devices that opens, waiting for them as long as it takes.
	 */
	public byte[] getBytesBlocking(int n) {
		for (String device : devices) {
			try (InputStream in = new FileInputStream(device)) {
				return in.readNBytes(n);
			} catch (IOException ex) {
				// try the fallback device
			}
		}
		throw new IllegalStateException("Neither " + devices[0] + " nor " + devices[1] + " can be read");
	}
}
