package net.melvivio.droidx3.engine;

/**
 * One detection of the Droid-X scan: path, package and description.
 */
public class d_2 {

	private final String path;
	private final String packageName;
	private final String description;

	public d_2(String path, String packageName, String description) {
		this.path = path;
		this.packageName = packageName;
		this.description = description;
	}

	public String a() {
		return path;
	}

	public String c() {
		return packageName;
	}

	public String e() {
		return description;
	}
}
