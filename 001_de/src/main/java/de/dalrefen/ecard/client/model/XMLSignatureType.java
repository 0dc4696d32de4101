package de.dalrefen.ecard.client.model;

/**
 * Der XMLSignaturTyp.
 *
 */
public enum XMLSignatureType {
  /** XML-Signatur als Datei extern */
  noXmlInline,
  /** XML-Signatur als Datei inline */
  xmlInline,
  /** Gemaess Standardeinstellung */
  useDefault
};
