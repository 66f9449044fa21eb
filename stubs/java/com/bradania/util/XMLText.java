// Stand-in for the maker's com.bradania.util.XMLText: escapes text for XML element content and
// turns such text back.
package com.bradania.util;

public final class XMLText {

	private XMLText() {
	}

	/** The five markup characters become entities, non-ASCII becomes &#N;, other controls than tab/CR/LF are dropped. */
	public static String convertTo(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); ) {
			int c = text.codePointAt(i);
			i += Character.charCount(c);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			case '\t': case '\n': case '\r': sb.append((char) c); break;
			default:
				if (c > 127) {
					sb.append("&#").append(c).append(';');
				} else if (c >= 32) {
					sb.append((char) c);
				}
			}
		}
		return sb.toString();
	}

	/** Reverses convertTo: the five named entities and decimal or hex character references. */
	public static String convertFrom(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			if (end > i) {
				String entity = text.substring(i + 1, end);
				int code = decode(entity);
				if (code >= 0) {
					sb.appendCodePoint(code);
					i = end + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static int decode(String entity) {
		switch (entity) {
		case "amp": return '&';
		case "lt": return '<';
		case "gt": return '>';
		case "quot": return '"';
		case "apos": return '\'';
		}
		try {
			if (entity.startsWith("#x") || entity.startsWith("#X")) {
				return Integer.parseInt(entity.substring(2), 16);
			}
			if (entity.startsWith("#")) {
				return Integer.parseInt(entity.substring(1));
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return -1;
	}
}
