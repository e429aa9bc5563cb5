/*
 * A media object kind whose alias is the fixed text "spieler".
 */
package dfs.mmo.model;

public class Player extends MyMediaObject {

	@Override
	public String getAlias() {
		return "spieler";
	}

}
