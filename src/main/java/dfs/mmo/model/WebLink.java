/*
 * A child entry holding a URL, with alias "weblink". It prints as its URL and equals another web
 * link whose URL matches ignoring case.
 */
package dfs.mmo.model;

public class WebLink extends MyMediaChild {

	private String url;

	@Override
	public String getAlias() {
		return "weblink";
	}

	@Override
	public String toString() {
		return url;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof WebLink) {
			return (this.url.equalsIgnoreCase(((WebLink) obj).url));
		}
		return false;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
