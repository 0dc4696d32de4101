package de.dalrefen.ecard.client.model.licence;

public class DynamicLicence extends Licence{

    public DynamicLicence() {
        setDefaultValues();
    }

    @Override
    protected LicenceTyp getDefault(String key, LicenceTyp defaultValue) {
        // der wert von defaultValue wird hier ignoriert
        return LicenceTyp.enable;
    }
}
