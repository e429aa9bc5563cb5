/*
 * Media object subtype whose getAlias returns the alias "spiel".
 */
package dfs.mmo.model;

public class Match extends MyMediaObject {	
	static final String ALIAS = "spiel";

	@Override
	public String getAlias() {
		return ALIAS;
	}	

}
