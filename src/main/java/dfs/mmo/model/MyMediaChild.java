package dfs.mmo.model;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A picture, local file or web link of a media object. The fields are written by MmoXStream as
 * attributes under their names.
 */
public abstract class MyMediaChild implements Comparable<MyMediaChild> {

	/**
	 * A later entry is a better quality; entry i is String.valueOf(i), the name of icon "q"+i.
	 */
	public static List<String> Q_VALUES = Arrays.asList("1", "2", "3");

	private String info;
	private String quality;
	private Date validfrom;
	private Boolean marked;

	public abstract String getAlias();

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getQuality() {
		return quality;
	}

	/**
	 * A blank quality, such as the blank item of the quality combo, is kept as null.
	 */
	public void setQuality(String quality) {
		this.quality = ZUtil.isEmpty(quality) ? null : quality;
	}

	public Date getValidfrom() {
		return validfrom;
	}

	public void setValidfrom(Date validfrom) {
		this.validfrom = validfrom;
	}

	/**
	 * A null mark counts as false; marks are cleared with setMarked(null).
	 */
	public boolean isMarked() {
		return marked != null && marked;
	}

	public void setMarked(Boolean marked) {
		this.marked = marked;
	}

	/**
	 * Newest validfrom first; children without a date go last.
	 */
	@Override
	public int compareTo(MyMediaChild o) {
		if (validfrom == null)
			return o.validfrom == null ? 0 : 1;
		return o.validfrom == null ? -1 : o.validfrom.compareTo(validfrom);
	}
}
