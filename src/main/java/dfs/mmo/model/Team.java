/*
 * A media object kind whose alias is the fixed text "mannschaft".
 */
package dfs.mmo.model;

public class Team extends MyMediaObject {

	@Override
	public String getAlias() {
		return "mannschaft";
	}

}
