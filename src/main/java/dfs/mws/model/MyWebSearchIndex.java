/*
 * Holds the index's list of search engines, and the getter replaces a null list, such as one
 * passed to the setter, with an empty one.
 */
package dfs.mws.model;

import java.util.ArrayList;
import java.util.List;

public class MyWebSearchIndex {
	private List<SearchEngine> searchengines = new ArrayList<SearchEngine>();
	
	public List<SearchEngine> getSearchEngines()
	{
		if (searchengines == null) {
			searchengines = new ArrayList<SearchEngine>();
		}
		return searchengines;
	}
	
	public void setSearchEngines(List<SearchEngine> list)
	{
		searchengines = list;
	}
}
