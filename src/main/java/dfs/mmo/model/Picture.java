package dfs.mmo.model;

public class Picture extends LocalFile {

	/**
	 * Transient, so that a picture serializes to one line; 0 means not known.
	 */
	private transient int width;
	private transient int height;

	@Override
	public String getAlias() {
		return "picture";
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
