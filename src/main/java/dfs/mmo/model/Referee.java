/*
 * A media object kind whose alias is the fixed text "schiedsrichter".
 */
package dfs.mmo.model;

public class Referee extends MyMediaObject {

	@Override
	public String getAlias() {
		return "schiedsrichter";
	}

}
