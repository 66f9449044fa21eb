package unnamed;

import java.awt.Color;
import java.io.Serializable;

/**
 * The format of the total columns of account rows: font style, colours and number pattern.
 */
public class TotalFormat implements Serializable {
	private int style;
	private Color foreground;
	private Color background;
	private String pattern;

	public TotalFormat(int style, Color foreground, Color background, String pattern) {
		this.style = style;
		this.foreground = foreground;
		this.background = background;
		this.pattern = pattern;
	}

	public int getStyle() {
		return this.style;
	}

	public Color getForeground() {
		return this.foreground;
	}

	public Color getBackground() {
		return this.background;
	}

	public String getPattern() {
		return this.pattern;
	}
}
