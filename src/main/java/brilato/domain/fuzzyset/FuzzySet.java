package brilato.domain.fuzzyset;

import brilato.domain.fuzzyset.labelset.LabelSet;

/**
 * A linguistic domain: a fuzzy set over an ordered set of labels.
 */
public class FuzzySet {

	private final LabelSet labelSet;

	/**
	 * The label set is kept as given, not copied.
	 */
	public FuzzySet(LabelSet labelSet) {

		this.labelSet = labelSet;
	}

	public LabelSet getLabelSet() {

		return labelSet;
	}
}
