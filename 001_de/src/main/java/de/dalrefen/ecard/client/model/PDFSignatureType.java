package de.dalrefen.ecard.client.model;

/**
 * The inline choice is three-way; useDefault leaves the current value unchanged.
 */
public enum PDFSignatureType
{
	noPdfInline, // es wird keine PDF-Inline-Signatur verarbeitet
	pdfInline, // es soll eine PDF-Inline-Signatur verarbeitet werden falls
				// moeglich
	useDefault; // nimmt den bereits gesetzten Wert
}
