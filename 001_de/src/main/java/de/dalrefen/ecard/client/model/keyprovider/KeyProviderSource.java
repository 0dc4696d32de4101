/*
 * Kinds of source a key provider draws on; CardKey uses CARD.
 */
package de.dalrefen.ecard.client.model.keyprovider;

public enum KeyProviderSource {

	SOFTWARE, CARD, NET_SIGNER, BNOTK;
}
