package de.dalrefen.ecard.client.model;

/**
 * Der Singaturtyp der Mail.
 *
 */
public enum SignatureType {
  /** Als Attachment in der OSCI-Domainnachricht einbinden (S/MIME Container) */
  osci,
  /** Als S/MIME-Body in die Mail einbetten */
  envelopedPKCS7,
  /** Als Attachment im Mail einbinden */
  detachedPKCS7,
  /** Gemaess Standardeinstellung */
  useDefault
};
