// Stand-in for the maker's signature library (no registry serves it): where the signature was made.
package de.drariren.csl.uom.sign.props;

public class ProductionPlace implements SignatureProperty {
    private final String city;
    private final String street;
    private final String stateOrProvince;
    private final String postalCode;
    private final String country;

    public ProductionPlace(String city, String street, String stateOrProvince, String postalCode, String country) {
        this.city = city;
        this.street = street;
        this.stateOrProvince = stateOrProvince;
        this.postalCode = postalCode;
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }
}
