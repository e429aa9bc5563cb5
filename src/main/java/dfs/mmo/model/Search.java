/*
 * Filters media objects by a regular expression over named properties. A static map binds each
 * property name to a checker that tests one field of an object's pictures, local files or web
 * links, or its GID. Because the map is a LinkedHashMap, checkers run in insertion order when no
 * names are given. find adds each object that any selected checker accepts to a new list once,
 * keeping the input order.
 */
package dfs.mmo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Search {

	/**
	 * Each checker answers true as soon as one child of the object matches, and a null child list
	 * counts as no match.
	 */
	private interface Checker {
		boolean matches(MyMediaObject mmObj, String regexp);
	}

	private static Map<String, Checker> map = new LinkedHashMap<>();

	static {
		map.put("picture", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.pictures != null)
					for (Picture p : mmObj.pictures)
						if (p.getFilename().toLowerCase().matches(regexp))
							return true;
				return false;
			}
		});
		map.put("localfile", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.localfiles != null)
					for (LocalFile lf : mmObj.localfiles)
						if (lf.getFilename().toLowerCase().matches(regexp))
							return true;
				return false;
			}
		});
		map.put("weblink", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.weblinks != null)
					for (WebLink wl : mmObj.weblinks)
						if (wl.getUrl().toLowerCase().matches(regexp))
							return true;
				return false;
			}
		});
		map.put("GID", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				// The GID is matched as its decimal text, e.g. 42 as "42".
				if (Long.toString(mmObj.gid).matches(regexp))
					return true;
				return false;
			}
		});
		map.put("picture info", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.pictures != null)
					for (Picture p : mmObj.pictures)
						if (p.getInfo() != null && p.getInfo().toLowerCase().matches(regexp))
							return true;
				return false;
			}
		});
		map.put("localfile info", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.localfiles != null)
					for (LocalFile lf : mmObj.localfiles)
						if (lf.getInfo() != null && lf.getInfo().toLowerCase().matches(regexp))
							return true;
				return false;
			}
		});
		map.put("weblink info", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.weblinks != null)
					for (WebLink wl : mmObj.weblinks)
						if (wl.getInfo() != null && wl.getInfo().toLowerCase().matches(regexp))
							return true;
				return false;
			}
		});
		map.put("picture gilt ab", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.pictures != null)
					for (Picture p : mmObj.pictures)
						if (p.getValidfrom() != null && ZUtil.DF.format(p.getValidfrom()).matches(regexp))
							return true;
				return false;
			}
		});
		map.put("localfile gilt ab", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.localfiles != null)
					for (LocalFile lf : mmObj.localfiles)
						if (lf.getValidfrom() != null && ZUtil.DF.format(lf.getValidfrom()).matches(regexp))
							return true;
				return false;
			}
		});
		map.put("weblink gilt ab", new Checker() {
			@Override
			public boolean matches(MyMediaObject mmObj, String regexp) {
				if (mmObj.weblinks != null)
					for (WebLink wl : mmObj.weblinks)
						if (wl.getValidfrom() != null && ZUtil.DF.format(wl.getValidfrom()).matches(regexp))
							return true;
				return false;
			}
		});
	}

	/**
	 * With no properties every checker runs, otherwise only the named ones; unknown names are
	 * ignored.
	 */
	public static List<MyMediaObject> find(List<MyMediaObject> original, List<String> props, String regexp) {

		List<MyMediaObject> result = new ArrayList<>();

		if (props == null || props.isEmpty())

			for (MyMediaObject mmObj : original) {
				for (Map.Entry<String, Checker> e : map.entrySet()) {
					if (e.getValue().matches(mmObj, regexp)) {
						result.add(mmObj);
						// Stopping at the first matching checker adds each object at most once.
						break;
					}
				}
			}

		else

			for (MyMediaObject mmObj : original) {
				for (String property : props) {
					if (map.containsKey(property)) {
						Checker chk = map.get(property);
						if (chk.matches(mmObj, regexp)) {
							result.add(mmObj);
							break;
						}
					}
				}
			}

		return result;
	}

}
