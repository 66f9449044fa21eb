// Stand-in for the maker's com.bradania.eplicenser.client.BrowserLauncher: opens a URL in the
// system browser through java.awt.Desktop, and throws IOException where that cannot be done.
package com.bradania.eplicenser.client;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public final class BrowserLauncher {

	private BrowserLauncher() {
	}

	public static void openURL(String url) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("No browser can be opened on this system: " + url);
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			throw new IOException("Not a valid URL: " + url, e);
		}
	}
}
