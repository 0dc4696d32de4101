/*
 * Answers licence questions for the client by combining two sources: a product licence built once
 * at construction and a dynamic licence that can be replaced at runtime from an XML string. Every
 * query asks both sources about the same feature or key and intersects their answers with
 * LicenceTyp.mask, so a feature is editable, used or visible only where both sources allow it. The
 * single shared instance is created lazily under a class-wide lock in getInstance.
 * loadDynamicLicence swaps the dynamic source and then re-applies the configured locale through
 * LocaleChanger.
 */
package de.dalrefen.ecard.client.model.licence;

import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepI;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductFunctions implements LicenceI {
    private static final Logger LOG = LogManager.getLogger( ProductFunctions.class );


    /**
     * Replaced as a whole by loadDynamicLicence; each query reads whichever instance is current at
     * that moment.
     */
    DynamicLicence dynamicLicence = null;
    ProductLicence productLicence = null;
    private static ProductFunctions instance;

    /**
     * Synchronized so that concurrent first calls create only one instance; that first call also
     * builds both licences.
     */
    public static synchronized ProductFunctions getInstance() {
        if (instance == null) {
            instance = new ProductFunctions();
        }
        return instance;
    }

    private ProductFunctions() {
        dynamicLicence = new DynamicLicence();
        productLicence = new ProductLicence();
    }

    /**
     * A null product answer yields disable whatever the dynamic answer is; otherwise the product
     * answer is masked by the dynamic one, e.g. notEditable with disable gives (false, false,
     * true), which is disable.
     */
    private LicenceTyp getLicenceTyp( LicenceTyp licence1, LicenceTyp licence2 ) {
        if (licence1 != null) {
            return licence1.mask( licence2 );
        } else {
            return LicenceTyp.disable;
        }
    }

    @Override
    public LicenceTyp enableGeneralMenu() {
        // Each feature query in this class follows the same pattern: the product answer first, the
        // dynamic answer as the mask.
        return getLicenceTyp( productLicence.enableGeneralMenu(), dynamicLicence.enableGeneralMenu() );
    }

    @Override
    public LicenceTyp enableGeneralActions() {
        return getLicenceTyp( productLicence.enableGeneralActions(), dynamicLicence.enableGeneralActions() );

    }

    @Override
    public LicenceTyp enableGeneralActionsExport() {
        return getLicenceTyp( productLicence.enableGeneralActionsExport(), dynamicLicence.enableGeneralActionsExport() );
    }

    @Override
    public LicenceTyp enableGeneralActionsImport() {
        return getLicenceTyp( productLicence.enableGeneralActionsImport(), dynamicLicence.enableGeneralActionsImport() );
    }

    @Override
    public LicenceTyp enableGeneralActionsReset() {
        return getLicenceTyp( productLicence.enableGeneralActionsReset(), dynamicLicence.enableGeneralActionsReset() );
    }

    @Override
    public LicenceTyp enableGeneralActionsSaveConfig() {
        return getLicenceTyp( productLicence.enableGeneralActionsSaveConfig(), dynamicLicence.enableGeneralActionsSaveConfig() );
    }

    @Override
    public LicenceTyp enableGeneralActionsSettings() {
        return getLicenceTyp( productLicence.enableGeneralActionsSettings(), dynamicLicence.enableGeneralActionsSettings() );
    }

    @Override
    public LicenceTyp enableGeneralActionsSettingsProtocol() {
        return getLicenceTyp( productLicence.enableGeneralActionsSettingsProtocol(), dynamicLicence.enableGeneralActionsSettingsProtocol() );
    }

    @Override
    public LicenceTyp enableGeneralActionsSettingsProxyserver() {
        return getLicenceTyp( productLicence.enableGeneralActionsSettingsProxyserver(), dynamicLicence.enableGeneralActionsSettingsProxyserver() );
    }

    @Override
    public LicenceTyp enableGeneralActionsSettingsReset() {
        return getLicenceTyp( productLicence.enableGeneralActionsSettingsReset(), dynamicLicence.enableGeneralActionsSettingsReset() );
    }

    @Override
    public LicenceTyp enableGeneralActionsSettingsSplashScreen() {
        return getLicenceTyp( productLicence.enableGeneralActionsSettingsSplashScreen(), dynamicLicence.enableGeneralActionsSettingsSplashScreen() );
    }

    @Override
    public LicenceTyp enableGeneralActionsSettingsSubsequentProcess() {
        return getLicenceTyp( productLicence.enableGeneralActionsSettingsSubsequentProcess(), dynamicLicence.enableGeneralActionsSettingsSubsequentProcess() );
    }

    @Override
    public LicenceTyp enableGeneralIntegratedWS() {
        return getLicenceTyp( productLicence.enableGeneralIntegratedWS(), dynamicLicence.enableGeneralIntegratedWS() );
    }


    @Override
    public LicenceTyp enableGeneralLicence() {
        return getLicenceTyp( productLicence.enableGeneralLicence(), dynamicLicence.enableGeneralLicence() );

    }

    @Override
    public LicenceTyp enableGeneralActionsSettingsLanguage() {
        return getLicenceTyp( productLicence.enableGeneralActionsSettingsLanguage(), dynamicLicence.enableGeneralActionsSettingsLanguage() );

    }

    /**
     * The new licence is filled in a temporary object and assigned only after load returns, so an
     * IOException leaves the previous dynamic licence in place and skips the locale call. A null
     * or empty string replaces the earlier dynamic licence with a fresh DynamicLicence that has
     * loaded nothing.
     */
    public void loadDynamicLicence( String xmlContentString ) {
        LOG.debug( "try load dynamic license : \n{}", xmlContentString );
        try {
            DynamicLicence tempDynamicLicence = new DynamicLicence();
            if (xmlContentString != null && !xmlContentString.isEmpty()) {
                tempDynamicLicence.load( new ByteArrayInputStream( xmlContentString.getBytes( StandardCharsets.UTF_8 ) ) );
            }
            dynamicLicence = tempDynamicLicence;

            LOG.debug( "Dynamische Lizenz: Call LocaleChanger" );
            // Runs only after the new dynamic licence has been assigned, so it sees the updated
            // licence.
            LocaleChanger.getInstance().setLocale( Config.getInstance().getLocale(), true );
        } catch ( IOException ex ) {
            LOG.info( "loadDynamicLicence() failed : {}", xmlContentString );
            LOG.debug( ex, ex );
        }
        LOG.debug( "loadDynamicLicence() - > finished" );
    }

    /**
     * Works only for Step instances; any other StepI implementation causes a ClassCastException at
     * the cast.
     */
    public LicenceTyp getLicence( StepI step ) {
        String licenceKey = ((Step) step).getLicenceTypKey();
        return getLicence( licenceKey );
    }

    public LicenceTyp getLicence( String key ) {
        // Passes disable as the default to both sources; if both fall back to it, disable masked
        // with disable stays disable.
        return getLicenceTyp( productLicence.getLicence( key, LicenceTyp.disable ), dynamicLicence.getLicence( key, LicenceTyp.disable ) );
    }

    public LicenceTyp getLicence( String key, LicenceTyp defaultLicenceTyp ) {
        // If both sources fall back to the given default, masking it with itself returns it
        // unchanged, e.g. enable stays enable.
        return getLicenceTyp( productLicence.getLicence( key, defaultLicenceTyp ), dynamicLicence.getLicence( key, defaultLicenceTyp ) );
    }
}
