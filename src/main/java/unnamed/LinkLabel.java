/*
 * Swing label that shows a URL as an HTML hyperlink with a hand cursor and opens that URL through
 * BrowserLauncher when clicked. The URL is fixed at construction, and setText only changes the
 * visible link text.
 */
package unnamed;

import com.bradania.eplicenser.client.BrowserLauncher;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;

public class LinkLabel extends JLabel {
	private String url;

	public LinkLabel(String url) {
		// With no caption, setText falls back to showing the URL itself as the link text.
		this(url, null);
	}

	public LinkLabel(String url, String text) {
		// url must be assigned before setText, because the overridden setText builds the HTML from
		// it.
		this.url = url;
		setText(text);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					BrowserLauncher.openURL(LinkLabel.this.url);
				} catch (IOException ex) {
					// A failure to launch the browser is only printed, and the click then has no
					// other effect.
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void setText(String text) {
		// Every caption is wrapped in an anchor around url, and a null text shows the url itself.
		super.setText("<html><body><a href=\"" + url + "\">" + (text == null ? url : text) + "</a></body></html>");
	}
}
