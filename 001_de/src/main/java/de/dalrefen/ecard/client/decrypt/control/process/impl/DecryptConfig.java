package de.dalrefen.ecard.client.decrypt.control.process.impl;

import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptConfig;

/**
 * Einstellungen des Entschlüsselns: wie beim Verschlüsseln nur das Löschen der Quelldateien
 * (Schlüssel "deleteSource" unter root/process/decrypt).
 */
public class DecryptConfig extends EncryptConfig {
}
