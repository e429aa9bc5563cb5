/*
 * A media object kind whose alias is the fixed text "stadion".
 */
package dfs.mmo.model;

public class Stadium extends MyMediaObject {

	@Override
	public String getAlias() {
		return "stadion";
	}

}
