/*
 * Parses and holds a width and height pair, written either as absolute "800 x 600" or as relative
 * ratio "4 : 3", together with a trimmed note. setWxH fills the fields from text and zeroes them
 * on bad input, and toString writes them back with spaced separators, so parsed text comes out in
 * one normalised form.
 */
package dfs.mmo.model;

import java.io.Serializable;

public class WxH implements Serializable {

	static final long serialVersionUID = 1L;

	private static final char ABS = 'x';
	private static final char REL = ':';

	public static final String _ABS_ = " x ";
	public static final String _REL_ = " : ";

	private int w;
	private int h;
	private boolean absolute;
	private String note;

	public WxH() {
	}

	public WxH(String wxh, String note) {
		setWxH(wxh);
		setNote(note);
	}

	public WxH(WxH other) {
		this.w = other.w;
		this.h = other.h;
		this.absolute = other.absolute;
		this.note = other.note;
	}

	public void setWxH(String wxh) {

		// Blank input keeps the previous values.
		if (wxh == null || wxh.trim().length() == 0)
			return;

		absolute = false;

		// The colon is searched for first, and only text without one is absolute and split at 'x'.
		// So "16:9" is relative and "1024x768" absolute.
		int x = wxh.toLowerCase().indexOf(REL);
		if (x < 0) {
			absolute = true;
			x = wxh.toLowerCase().indexOf(ABS);
		}
		// The separator needs text before it; "x5", or no separator at all, zeroes both sides and
		// throws IllegalArgumentException.
		if (x > 0) {
			try {
				w = Integer.parseInt(wxh.substring(0, x).trim());
				h = Integer.parseInt(wxh.substring(x + 1).trim());
				if (w <= 0 || h <= 0) {
					h = w = 0;
					throw new IllegalArgumentException();
				}
			} catch (NumberFormatException nfe) {
				h = w = 0;
				throw new IllegalArgumentException();
			}
		} else {
			h = w = 0;
			throw new IllegalArgumentException();
		}
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note.trim();
	}

	@Override
	public String toString() {
		return w > 0 ? w + (absolute ? _ABS_ : _REL_) + h : "";
	}

	public boolean isEmpty() {
		if (w == 0)
			return true;
		return false;
	}

	public double getRatio() {
		if (w == 0 || h == 0)
			return 0;
		return 1.0 * w / h;
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	public boolean isAbsolute() {
		return absolute;
	}

}
