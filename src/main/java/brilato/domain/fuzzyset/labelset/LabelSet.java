package brilato.domain.fuzzyset.labelset;

import java.util.List;

/**
 * The labels of a domain, s0 ... sg in order.
 */
public class LabelSet {

	private final List<Label> labels;

	public LabelSet(List<Label> labels) {

		// List.copyOf makes the list immutable and throws NullPointerException for a null list or
		// a null label.
		this.labels = List.copyOf(labels);
	}

	public List<Label> getLabels() {

		return labels;
	}
}
