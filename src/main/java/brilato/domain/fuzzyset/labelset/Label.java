package brilato.domain.fuzzyset.labelset;

/**
 * A linguistic label of a domain.
 */
public class Label {

	private final String name;

	/**
	 * Label does not override equals, so LPR finds a label by identity through indexOf.
	 */
	public Label(String name) {

		this.name = name;
	}

	public String getName() {

		return name;
	}
}
