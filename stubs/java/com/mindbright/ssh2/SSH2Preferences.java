/*
 * Stand-in for MindTerm's SSH2Preferences (no registry serves MindTerm): named settings of an
 * SSH2 connection.
 */
package com.mindbright.ssh2;

import java.util.Properties;

public class SSH2Preferences {
	private final Properties preferences = new Properties();

	public void setPreference(String name, String value) {
		preferences.setProperty(name, value);
	}
}
