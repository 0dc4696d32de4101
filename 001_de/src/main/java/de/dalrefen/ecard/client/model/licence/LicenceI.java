/*
 * Read-only view of the general feature licences: each method returns the LicenceTyp for one menu,
 * action or settings feature, and Licence answers each with its masked general field.
 */
package de.dalrefen.ecard.client.model.licence;

public interface LicenceI {

    public LicenceTyp enableGeneralMenu();

    public LicenceTyp enableGeneralActions();

    public LicenceTyp enableGeneralActionsSettings();

    public LicenceTyp enableGeneralActionsSettingsSplashScreen();

    public LicenceTyp enableGeneralActionsSettingsProtocol();

    public LicenceTyp enableGeneralActionsSettingsSubsequentProcess();

    public LicenceTyp enableGeneralActionsSettingsProxyserver();

    public LicenceTyp enableGeneralActionsSettingsLanguage();

    public LicenceTyp enableGeneralActionsSettingsReset();

    public LicenceTyp enableGeneralActionsImport();

    public LicenceTyp enableGeneralActionsExport();

    public LicenceTyp enableGeneralActionsReset();

    public LicenceTyp enableGeneralIntegratedWS();

    public LicenceTyp enableGeneralLicence();

    /**
     * Licence answers this from the general/actions/saveconfig key.
     */
    public LicenceTyp enableGeneralActionsSaveConfig();
}
