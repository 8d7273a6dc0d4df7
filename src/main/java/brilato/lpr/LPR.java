package brilato.lpr;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.labelset.Label;

import java.util.List;

/**
 * Linguistic preference relation: an n x n matrix of labels of a domain.
 * A cell never set reads "NaN".
 */
public class LPR {

	private final FuzzySet domain;

	private final Label[][] values;

	public LPR(FuzzySet domain, int size) {

		this.domain = domain;
		// Cells start null, and getLabelName reports them as "NaN".
		this.values = new Label[size][size];
	}

	public FuzzySet getDomain() {

		return domain;
	}

	public String getLabelName(int row, int col) {

		Label label = values[row][col];

		return (label == null) ? "NaN" : label.getName();
	}

	/*
	 * Reciprocity: sk at (row, col) gives s(g-k) at (col, row)
	 */
	public void setValueSymmetrically(int row, int col, Label label) {

		List<Label> labels = domain.getLabelSet().getLabels();
		// A label not in the domain gives indexOf -1, so the index equals size and get throws
		// before any cell changes. With five labels, H at index 3 maps to index 1, L.
		Label reciprocal = labels.get(labels.size() - 1 - labels.indexOf(label));

		// On the diagonal both writes hit one cell and the reciprocal, written last, wins.
		values[row][col] = label;
		values[col][row] = reciprocal;
	}
}
