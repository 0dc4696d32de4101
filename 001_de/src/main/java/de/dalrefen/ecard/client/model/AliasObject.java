/*
 * Immutable pair of an alias and its key usage string, both set only by the constructor.
 */
package de.dalrefen.ecard.client.model;

public class AliasObject {

    private String keyUsage;
    private String alias;

    public AliasObject(String alias, String keyUsage) {
        this.alias = alias;
        this.keyUsage = keyUsage;
    }

    public String getAlias() {
        return alias;
    }

    public String getKeyUsage() {
        return keyUsage;
    }

}
