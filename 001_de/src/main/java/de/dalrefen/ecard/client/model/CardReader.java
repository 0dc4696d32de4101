/*
 * Mutable holder of a card number and the certificates read for it; the list starts empty and
 * setCertificates stores the caller's own list.
 */
package de.dalrefen.ecard.client.model;

import java.util.ArrayList;
import java.util.List;

public class CardReader {
	List<Certificate> certs = new ArrayList<Certificate>();
	String cardNumber;

	public CardReader() {

	}

	public CardReader(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public List<Certificate> getCertificates() {
		return certs;
	}

	public void setCertificates(List<Certificate> certs) {
		this.certs = certs;
	}

	public String getCardID() {
		return this.cardNumber;
	}

	public void setCardID(String cardnumber) {
		this.cardNumber = cardnumber;
	}
}
