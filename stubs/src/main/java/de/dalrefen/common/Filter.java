// Stand-in for the generic filter of the maker's common library (the card stack's key lists take one).
package de.dalrefen.common;

public interface Filter<T> {

	boolean accept(T item);

	Class<T> getFilterClass();
}
