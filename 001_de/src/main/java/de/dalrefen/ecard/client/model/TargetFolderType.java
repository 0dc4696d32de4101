package de.dalrefen.ecard.client.model;

/**
 * Der Zielverzeichnistyp
 *
 */
public enum TargetFolderType {
  /** Selber Pfad wie Quelldatei */
  sameAsSourceFolder,
  /** Spezieller Pfad */
  oneSpecial,
  /** Verwende Standardeinstellungen */
  useDefault
};
