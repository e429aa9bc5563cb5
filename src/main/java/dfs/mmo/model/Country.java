/*
 * Media object subtype whose getAlias returns the alias "land".
 */
package dfs.mmo.model;

public class Country extends MyMediaObject {	
	
	static final String ALIAS = "land";
	
	@Override
	public String getAlias () {
		return ALIAS;
	}

}
