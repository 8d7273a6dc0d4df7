package brilato.ase.service;

import java.util.Map;

/**
 * The functions the application offers, by their identifier.
 * Implemented by the application that loads this plug-in.
 */
public interface IASEService {

	/**
	 * The map is keyed by identifier, while the preferences the tests read hold a function's name,
	 * not its key.
	 */
	Map<String, ASEFunction> getFunctions();
}
