package de.dalrefen.ecard.client.model;

/**
 * Names the uses a key can serve: sign, encrypt, decrypt, verify, SSL.
 */
public enum KeyUsage
{
	SIGN,
	ENCRYPT,
	DECRYPT,
	VERIFY,
	SSL
}
