/*
 * Media object subtype whose getAlias returns the alias "liga".
 */
package dfs.mmo.model;

public class League extends MyMediaObject {	
	
	static final String ALIAS = "liga";
	
	@Override
	public String getAlias () {
		return ALIAS;
	}

}
