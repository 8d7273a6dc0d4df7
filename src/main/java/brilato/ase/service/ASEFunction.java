package brilato.ase.service;

/**
 * A function of the application: its name and its category.
 */
public class ASEFunction {

	private final String name;

	private final String category;

	/**
	 * Neither argument is checked, so null is kept as given and returned by the getters.
	 */
	public ASEFunction(String name, String category) {

		this.name = name;
		this.category = category;
	}

	public String getName() {

		return name;
	}

	public String getCategory() {

		return category;
	}
}
