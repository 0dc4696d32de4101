// Stand-in for the maker's card algorithm type: an algorithm of key type K, known by its JCA name.
package de.dalrefen.basecard.common.crypto;

public interface Algorithm<K, P> {

	String getAlgorithmName();
}
