package cn.uc.gamesdk.lib.data.model;

/**
 * One &lt;node nbr ver entry&gt; of a resource project in init_rexproj.xml: a page node, its
 * version and its entry file.
 */
public class ResInfo {

	/**
	 * All three are kept as the strings that were read; ver is not parsed or compared here.
	 */
	private String nbr;

	private String ver;

	private String entry;

	public ResInfo() {
	}

	public String getNbr() {
		return nbr;
	}

	public void setNbr(String nbr) {
		this.nbr = nbr;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}
}
