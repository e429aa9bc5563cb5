/*
 * Media object subtype whose getAlias returns the alias "pokal".
 */
package dfs.mmo.model;

public class Cup extends MyMediaObject {	
	
	static final String ALIAS = "pokal";
	
	@Override
	public String getAlias () {
		return ALIAS;
	}
}
