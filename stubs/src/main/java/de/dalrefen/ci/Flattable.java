// Stand-in for the flattening interface of the maker's certificate library (ci). Its class name is also the
// base name of the label bundle de/dalrefen/ci/Flattable*.properties.
package de.dalrefen.ci;

import java.util.List;
import java.util.ResourceBundle;

public interface Flattable {

	/** All details as label/value rows (label only: title row; value only: value row; both null: spacer). */
	List<Pair> flatten(ResourceBundle labels, boolean shortDetails);

	class Pair {
		public final String label;
		public final String value;

		public Pair(String label, String value) {
			this.label = label;
			this.value = value;
		}
	}
}
