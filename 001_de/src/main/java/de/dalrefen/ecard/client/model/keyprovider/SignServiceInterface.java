package de.dalrefen.ecard.client.model.keyprovider;

/**
 * Marker-Interface für SignService-Klassen.
 */
public interface SignServiceInterface {
}
