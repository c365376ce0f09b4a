/*
 * Offers log and close methods with empty bodies; the constructor queries the memory-card path
 * only when enabled is false, and the field starts as true.
 */
package com.ellavik;

import com.ellavik.adapter.DeviceAdapterFactory;

public class LmLogger {
private boolean enabled = true;

	public static synchronized LmLogger getInstance() {
		return null;
	}

	public LmLogger() {

		if (!enabled) {
			String path = DeviceAdapterFactory.getDeviceCapabilityDetector()
					.getMemoryCardPath();
			if (path != null) {
				path.length();
			}
		}
	}

	public  void logMessage(String message) {

	}

	public void logMessage(byte[] message) {

	}

	public void closeLogConn() {

	}
}
