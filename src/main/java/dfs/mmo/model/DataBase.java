/*
 * Media object subtype with alias "database" that holds a gid, set by its constructor, and a
 * settable info text.
 */
package dfs.mmo.model;

public class DataBase extends MyMediaObject {	
	static final String ALIAS = "database";
	
	private String info;
		
	public DataBase (long gid, String info) {
		this.gid = gid;
		this.info = info;
	} 

	@Override
	public String getAlias() {
		return ALIAS;
	}

	
	public String getInfo() {
		return info;
	}


	public void setInfo(String info) {
		this.info = info;
	}

}
