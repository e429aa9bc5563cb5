/*
 * A media object kind whose alias is the fixed text "saison".
 */
package dfs.mmo.model;

public class Season extends MyMediaObject {

	@Override
	public String getAlias() {
		return "saison";
	}

}
