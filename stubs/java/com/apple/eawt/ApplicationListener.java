// Stand-in for Apple's com.apple.eawt.ApplicationListener (macOS application menu and file events).
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {
	void handleAbout(ApplicationEvent event);
	void handleOpenApplication(ApplicationEvent event);
	void handleReOpenApplication(ApplicationEvent event);
	void handleOpenFile(ApplicationEvent event);
	void handlePreferences(ApplicationEvent event);
	void handlePrintFile(ApplicationEvent event);
	void handleQuit(ApplicationEvent event);
}
