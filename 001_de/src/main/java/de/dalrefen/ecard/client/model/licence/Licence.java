/*
 * Holds licence states (LicenceTyp values) for general UI features and for per-process features,
 * read from an XML properties stream. load parses the stream and reads each general key through
 * getLicence, falling back to the subclass's getDefault. It masks each child feature against its
 * parent and copies the results into licenceMap, then does the same for every process's keys,
 * masking recursively down the slash-separated key paths. The typed getters return the general
 * fields, while getLicence(String, LicenceTyp) answers any key from licenceMap or, if the key is
 * absent, from getDefault.
 */
package de.dalrefen.ecard.client.model.licence;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Licence implements LicenceI {

    private static final Logger LOG = LogManager.getLogger(Licence.class);

    /**
     * Flat view of every loaded licence, keyed by slash path such as general/actions/import. load
     * replaces it with a new map, and it is the only state equals and hashCode look at. Until load
     * runs it stays empty, so getLicence(String, LicenceTyp) answers every key from getDefault.
     */
    HashMap<String, LicenceTyp> licenceMap = new HashMap<String, LicenceTyp>();

    /**
     * Current general values: set first by setDefaultValues, then overwritten by
     * loadGeneralProperties and maskGeneralProperties during load, and copied into licenceMap by
     * fillGeneralHashMap.
     */
    private LicenceTyp enableGeneralIntegratedWS;
    private LicenceTyp enableGeneralLicence;
    private LicenceTyp enableGeneralMenu;
    private LicenceTyp enableGeneralActions;
    private LicenceTyp enableGeneralActionsSettings;
    private LicenceTyp enableGeneralActionsSettingsSplashScreen;
    private LicenceTyp enableGeneralActionsSettingsProtocol;
    private LicenceTyp enableGeneralActionsSettingsSubsequentProcess;
    private LicenceTyp enableGeneralActionsSettingsProxyserver;
    private LicenceTyp enableGeneralActionsSettingsLanguage;
    private LicenceTyp enableGeneralActionsSettingsReset;
    private LicenceTyp enableGeneralActionsImport;
    private LicenceTyp enableGeneralActionsSaveAction;
    private LicenceTyp enableGeneralActionsExport;
    private LicenceTyp enableGeneralActionsReset;

    /**
     * Each constant's path form is used both as the XML property name and as the licenceMap key;
     * for example, general_actions_settings_reset becomes general/actions/settings/reset.
     */
    public static enum Keys {
        // die enum-schlüssel werden durch Ersetzen von _ mit /
        // zu Pfad-Schlüsseln gemacht
        general_menu,
        general_integrated,
        general_licence,
        general_actions,
        general_actions_settings,
        general_actions_settings_splashscreen,
        general_actions_settings_protocol,
        general_actions_settings_subsequentprocess,
        general_actions_settings_language,
        general_actions_settings_updateserver,
        general_actions_settings_proxyserver,
        general_actions_settings_reset,
        general_actions_import,
        general_actions_export,
        general_actions_reset,
        general_actions_saveconfig;

        @Override
        public String toString() {
            return super.toString().replace('_', '/');
        }
    };

    /**
     * Fallback for a key that is absent from the XML or from licenceMap. defaultLicence is only
     * the caller's suggestion, and an implementation may ignore it, as DynamicLicence does by
     * returning enable.
     */
    protected abstract LicenceTyp getDefault(String key,
            LicenceTyp defaultLicence);

    /**
     * Replaces the whole licence state from an XML properties stream. Exceptions from parsing or
     * lookup are logged and swallowed, but the finally block still reruns the general steps, so
     * general fields and entries are rebuilt even after a failure.
     */
    public void load(InputStream in) throws IOException {
        // A fresh map, so keys from an earlier load do not survive into this one.
        licenceMap = new HashMap<String, LicenceTyp>();

        XMLProperties props = new XMLProperties();
        try {
            props.loadFromXML(in);

            // Objekt-Knoten aufmachen
            XMLProperties propertiesForNode = props.getPropertiesForNode("Object");
            // An Object node, then a root node, is unwrapped only when it exists and is non-empty;
            // otherwise keys are read from the current level, so both wrapped and flat documents
            // are accepted.
            if (propertiesForNode != null && propertiesForNode.size() != 0) {
                props = propertiesForNode;
            }

            // Root-Knoten aufmachen
            XMLProperties propertiesForNodeRoot = props.getPropertiesForNode("root");
            if (propertiesForNodeRoot != null && propertiesForNodeRoot.size() != 0) {
                props = propertiesForNodeRoot;
            }

            // Order matters: values must be read before masking, and masking must finish before
            // fillGeneralHashMap copies the fields into the map.
            loadGeneralProperties(props);
            maskGeneralProperties();
            fillGeneralHashMap();

            // Each process contributes its own keys. Their default types come from the process
            // itself, so a key that the XML omits still gets an entry.
            for (ProcessI process : Document.getInstance().getProcessFactory().getProcesses()) {
                HashMap<String, LicenceTyp> processHashMap = loadProcessProperties(props, process);
                maskProcessProperties(process, processHashMap);
                fillHashMap(processHashMap);
            }

        } catch (Exception ex) {
            // The error line with stack trace is written only when the message is non-empty and
            // does not start with "Premature end of file.". An empty or truncated stream is
            // therefore reported only by this info line.
            LOG.info("loadDynamicLicence() failed");
            if (ex.getMessage() != null && !ex.getMessage().isEmpty()) {
                if (ex.getMessage().indexOf("Premature end of file.") != 0) {
                    LOG.error(ex, ex);
                }
            }
            // This return does not skip finally, and any process entries put before the failure
            // remain in licenceMap.
            return;
        } finally {
            // Runs on success and failure alike. After success it recomputes the same values.
            // After a failure, props is whatever level had been reached, possibly the empty
            // initial object, so missing keys fall back to getDefault. An exception thrown here,
            // for example from LicenceTyp.valueOf, propagates out of load.
            loadGeneralProperties(props);
            maskGeneralProperties();
            fillGeneralHashMap();
        }
    }

    /**
     *
     * @param process der Prozess, für den Licenzen gesetzt werden sollen
     * @param processHashMap Map, die vervollständigt werden soll
     */
    private void maskProcessProperties(ProcessI process, HashMap<String, LicenceTyp> processHashMap) {
        // Prozess-typische Licenzen
        maskProcessProperties("process/" + process.getProcessName().getName(), processHashMap);
    }

    /**
     * Suche nach Kindern des übergebenen Elements und setze deren Lizenzen
     */
    private void maskProcessProperties(String parentKey, HashMap<String, LicenceTyp> processHashMap) {

        // nur die direkten Kinder werden geholt
        LicenceTyp parent = processHashMap.get(parentKey);
        // Only direct children are returned, and the set belongs to a separate map, so the puts
        // into processHashMap below do not disturb the iteration.
        Set<Map.Entry<String, LicenceTyp>> processChildEntrySet = getChildEntrySet(parentKey, processHashMap);

        // No children ends the recursion. Each recursive call goes one path segment deeper, so it
        // stops at the leaves.
        if (processChildEntrySet == null || processChildEntrySet.isEmpty()) {
            return;
        }
        
        // Geerbte Eigenschaften dort eintragen,
        // wo nur 'Geerbt' angegben wurde
        for (Map.Entry<String, LicenceTyp> entry : processChildEntrySet) {
            // Each child is masked against its parent's current value in processHashMap; for
            // nested levels, that is the value already masked by the caller's pass.
            processHashMap.put(entry.getKey(), entry.getValue().mask(parent));
        }

        // rekursiver Aufruf
        //gehe alle geänderte Elemente durch und hole deren Kinder.
        for (Map.Entry<String, LicenceTyp> entry : processChildEntrySet) {
            // Only the key from the set is used; the child's masked value is re-read from
            // processHashMap as the next parent.
            maskProcessProperties(entry.getKey(), processHashMap);
        }
    }

    /**
     * Example with parentKey process/p: process/p/a is a child because the rest after the
     * separator, "a", holds no slash. process/p/a/b is skipped because its rest, "a/b", does.
     * process/p itself fails the length test.
     */
    private Set<Map.Entry<String, LicenceTyp>> getChildEntrySet(String parentKey, HashMap<String, LicenceTyp> processHashMap) {

        HashMap<String, LicenceTyp> childs = new HashMap<String, LicenceTyp>();
        for (String key : processHashMap.keySet()) {
            if (!key.startsWith(parentKey) || key.length() <= parentKey.length()) {
                continue;
            }
            // suche nach dem rest des pfades, wenn nix mehr gefunden wird,
            // dann ein direktes Kind gefunden
            if (key.substring(parentKey.length() + 1).indexOf('/') == -1) {
                childs.put(key, processHashMap.get(key));
            }
        }

        return childs.entrySet();
    }

    /**
     * Eintragen der allgemeinen Eigenschaften
     */
    private void loadGeneralProperties(XMLProperties props) {
        // Each value comes from the XML or, if absent, from getDefault with the second argument as
        // hint. Unlike setDefaultValues, integrated, menu and actions pass disable here, while the
        // others pass enable.
        enableGeneralIntegratedWS = getLicence(Keys.general_integrated.toString(), LicenceTyp.disable, props);
        enableGeneralLicence = getLicence(Keys.general_licence.toString(), LicenceTyp.enable, props);
        enableGeneralMenu = getLicence(Keys.general_menu.toString(), LicenceTyp.disable, props);
        enableGeneralActions = getLicence(Keys.general_actions.toString(), LicenceTyp.disable, props);
        enableGeneralActionsSettings = getLicence(Keys.general_actions_settings.toString(), LicenceTyp.enable, props);
        enableGeneralActionsSettingsSplashScreen = getLicence(Keys.general_actions_settings_splashscreen.toString(), LicenceTyp.enable, props);
        enableGeneralActionsSettingsProtocol = getLicence(Keys.general_actions_settings_protocol.toString(), LicenceTyp.enable, props);
        enableGeneralActionsSettingsSubsequentProcess = getLicence(Keys.general_actions_settings_subsequentprocess.toString(), LicenceTyp.enable, props);
        enableGeneralActionsSettingsProxyserver = getLicence(Keys.general_actions_settings_proxyserver.toString(), LicenceTyp.enable, props);
        enableGeneralActionsSettingsLanguage = getLicence(Keys.general_actions_settings_language.toString(), LicenceTyp.enable, props);
        enableGeneralActionsSettingsReset = getLicence(Keys.general_actions_settings_reset.toString(), LicenceTyp.enable, props);
        enableGeneralActionsImport = getLicence(Keys.general_actions_import.toString(), LicenceTyp.enable, props);
        enableGeneralActionsExport = getLicence(Keys.general_actions_export.toString(), LicenceTyp.enable, props);
        enableGeneralActionsReset = getLicence(Keys.general_actions_reset.toString(), LicenceTyp.enable, props);
        enableGeneralActionsSaveAction = getLicence(Keys.general_actions_saveconfig.toString(), LicenceTyp.enable, props);
    }

    /**
     * Ladet die Lizenzen für den übergebenen Prozess
     */
    private HashMap<String, LicenceTyp> loadProcessProperties(XMLProperties props, ProcessI process) {
        // One entry per key in the process's default map; keys in the XML that the process does
        // not list are never read.
        HashMap<String, LicenceTyp> defaultMap = process.getDefaultLicenceTypes();

        HashMap<String, LicenceTyp> resultMap = new HashMap<String, LicenceTyp>();
        for (Map.Entry<String, LicenceTyp> entry : defaultMap.entrySet()) {
            resultMap.put(entry.getKey(), getLicence(entry.getKey(), entry.getValue(), props));
        }

        return resultMap;
    }

    private LicenceTyp getLicence(String key, LicenceTyp defaultLicence, XMLProperties props) {
        // The stored text must be an exact LicenceTyp constant name, because Enum.valueOf throws
        // IllegalArgumentException otherwise.
        return LicenceTyp.valueOf(props.getProperty(key, getDefault(key, defaultLicence).toString()));
    }

    /**
     * Masken der Allgemeinen Eigenschaften mit den "höheren" Knoten
     */
    private void maskGeneralProperties() {
        // Parents are masked before their children: settings against actions, then the six
        // settings children against the already masked settings, then import, export, reset and
        // save against actions. Menu, integrated, licence and actions themselves stay unmasked.
        enableGeneralActionsSettings = enableGeneralActionsSettings.mask(enableGeneralActions);
        enableGeneralActionsSettingsSplashScreen = enableGeneralActionsSettingsSplashScreen.mask(enableGeneralActionsSettings);
        enableGeneralActionsSettingsProtocol     = enableGeneralActionsSettingsProtocol.mask(enableGeneralActionsSettings);
        enableGeneralActionsSettingsSubsequentProcess = enableGeneralActionsSettingsSubsequentProcess.mask(enableGeneralActionsSettings);
        enableGeneralActionsSettingsProxyserver  = enableGeneralActionsSettingsProxyserver.mask(enableGeneralActionsSettings);
        enableGeneralActionsSettingsLanguage     = enableGeneralActionsSettingsLanguage.mask(enableGeneralActionsSettings);
        enableGeneralActionsSettingsReset        = enableGeneralActionsSettingsReset.mask(enableGeneralActionsSettings);

        enableGeneralActionsImport = enableGeneralActionsImport.mask(enableGeneralActions);
        enableGeneralActionsExport = enableGeneralActionsExport.mask(enableGeneralActions);
        enableGeneralActionsReset  = enableGeneralActionsReset.mask(enableGeneralActions);
        enableGeneralActionsSaveAction = enableGeneralActionsSaveAction.mask(enableGeneralActions);
    }

    /**
     * Es werden Standardwerte eingetragen
     */
    protected void setDefaultValues() {
        // DynamicLicence's constructor calls this before any load, so the getters return
        // getDefault values from the start; licenceMap is not touched here.
        enableGeneralIntegratedWS = getDefault(Keys.general_integrated.toString(), LicenceTyp.enable);
        enableGeneralLicence      = getDefault(Keys.general_licence.toString(), LicenceTyp.enable);
        enableGeneralMenu         = getDefault(Keys.general_menu.toString(), LicenceTyp.enable);
        enableGeneralActions      = getDefault(Keys.general_actions.toString(), LicenceTyp.enable);
        enableGeneralActionsSettings  = getDefault(Keys.general_actions_settings.toString(), LicenceTyp.enable);
        enableGeneralActionsSettingsSplashScreen = getDefault(Keys.general_actions_settings_splashscreen.toString(), LicenceTyp.enable);
        enableGeneralActionsSettingsProtocol  = getDefault(Keys.general_actions_settings_protocol.toString(), LicenceTyp.enable);
        enableGeneralActionsSettingsSubsequentProcess = getDefault(Keys.general_actions_settings_subsequentprocess.toString(), LicenceTyp.enable);
        enableGeneralActionsSettingsProxyserver  = getDefault(Keys.general_actions_settings_proxyserver.toString(), LicenceTyp.enable);
        enableGeneralActionsSettingsLanguage     = getDefault(Keys.general_actions_settings_language.toString(), LicenceTyp.enable);
        enableGeneralActionsSettingsReset        = getDefault(Keys.general_actions_settings_reset.toString(), LicenceTyp.enable);

        enableGeneralActionsImport     = getDefault(Keys.general_actions_import.toString(), LicenceTyp.enable);
        enableGeneralActionsExport     = getDefault(Keys.general_actions_export.toString(), LicenceTyp.enable);
        enableGeneralActionsReset      = getDefault(Keys.general_actions_reset.toString(), LicenceTyp.enable);
        enableGeneralActionsSaveAction = getDefault(Keys.general_actions_saveconfig.toString(), LicenceTyp.enable);
    }

    protected void fillHashMap(HashMap<String, LicenceTyp> hashMap) {
        // Entries with a key already present overwrite the earlier value.
        licenceMap.putAll(hashMap);
    }

    protected void fillGeneralHashMap() {
        // Copies the current field values, so after load the map holds the same masked values the
        // getters return.
        licenceMap.put(Keys.general_menu.toString(), enableGeneralMenu);
        licenceMap.put(Keys.general_integrated.toString(), enableGeneralIntegratedWS);
        licenceMap.put(Keys.general_licence.toString(), enableGeneralLicence);
        licenceMap.put(Keys.general_actions.toString(), enableGeneralActions);
        licenceMap.put(Keys.general_actions_settings.toString(), enableGeneralActionsSettings);
        licenceMap.put(Keys.general_actions_settings_splashscreen.toString(), enableGeneralActionsSettingsSplashScreen);
        licenceMap.put(Keys.general_actions_settings_protocol.toString(), enableGeneralActionsSettingsProtocol);
        licenceMap.put(Keys.general_actions_settings_subsequentprocess.toString(), enableGeneralActionsSettingsSubsequentProcess);
        licenceMap.put(Keys.general_actions_settings_proxyserver.toString(), enableGeneralActionsSettingsProxyserver);
        licenceMap.put(Keys.general_actions_settings_language.toString(), enableGeneralActionsSettingsLanguage);
        licenceMap.put(Keys.general_actions_settings_reset.toString(), enableGeneralActionsSettingsReset);
        licenceMap.put(Keys.general_actions_import.toString(), enableGeneralActionsImport);
        licenceMap.put(Keys.general_actions_export.toString(), enableGeneralActionsExport);
        licenceMap.put(Keys.general_actions_reset.toString(), enableGeneralActionsReset);
        licenceMap.put(Keys.general_actions_saveconfig.toString(), enableGeneralActionsSaveAction);
    }

    /**
     * @return the enableGeneralMenu
     */
    @Override
    public LicenceTyp enableGeneralMenu() {
        return enableGeneralMenu;
    }

    /**
     * @return the enableGeneralActions
     */
    @Override
    public LicenceTyp enableGeneralActions() {
        return enableGeneralActions;
    }

    /**
     * @return the enableGeneralActionsExport
     */
    @Override
    public LicenceTyp enableGeneralActionsExport() {
        return enableGeneralActionsExport;
    }

    /**
     * @return the enableGeneralActionsImport
     */
    @Override
    public LicenceTyp enableGeneralActionsImport() {
        return enableGeneralActionsImport;
    }

    /**
     * @return the enableGeneralActionsReset
     */
    @Override
    public LicenceTyp enableGeneralActionsReset() {
        return enableGeneralActionsReset;
    }

    /**
     * @return the enableGeneralActionsSaveAction
     */
    @Override
    public LicenceTyp enableGeneralActionsSaveConfig() {
        // Backed by the general/actions/saveconfig key.
        return enableGeneralActionsSaveAction;
    }

    /**
     * @return the enableGeneralActionsSettings
     */
    @Override
    public LicenceTyp enableGeneralActionsSettings() {
        return enableGeneralActionsSettings;
    }

    /**
     * @return the enableGeneralActionsSettingsProtocol
     */
    @Override
    public LicenceTyp enableGeneralActionsSettingsProtocol() {
        return enableGeneralActionsSettingsProtocol;
    }

    /**
     * @return the enableGeneralActionsSettingsProxyserver
     */
    @Override
    public LicenceTyp enableGeneralActionsSettingsProxyserver() {
        return enableGeneralActionsSettingsProxyserver;
    }

    /**
     * @return the enableGeneralActionsSettingsLanguage
     */
    @Override
    public LicenceTyp enableGeneralActionsSettingsLanguage() {
        return enableGeneralActionsSettingsLanguage;
    }

    /**
     * @return the enableGeneralActionsSettingsReset
     */
    @Override
    public LicenceTyp enableGeneralActionsSettingsReset() {
        return enableGeneralActionsSettingsReset;
    }

    /**
     * @return the enableGeneralActionsSettingsSplashScreen
     */
    @Override
    public LicenceTyp enableGeneralActionsSettingsSplashScreen() {
        return enableGeneralActionsSettingsSplashScreen;
    }

    /**
     * @return the enableGeneralActionsSettingsSubsequentProcess
     */
    @Override
    public LicenceTyp enableGeneralActionsSettingsSubsequentProcess() {
        return enableGeneralActionsSettingsSubsequentProcess;
    }

    /**
     * @return the enableGeneralIntegratedWS
     */
    @Override
    public LicenceTyp enableGeneralIntegratedWS() {
        return enableGeneralIntegratedWS;
    }

    /**
     * @return the enableGeneralLicence
     */
    @Override
    public LicenceTyp enableGeneralLicence() {
        return enableGeneralLicence;
    }

    /**
     * licenceMap is checked first, so after load the masked results win. Because containsKey
     * decides, a key stored with a null value returns null rather than the default.
     */
    public LicenceTyp getLicence(String key, LicenceTyp defaultLicence) {
        if (licenceMap.containsKey(key)) {
            return licenceMap.get(key);
        }
        return getDefault(key, defaultLicence);
    }


    //    #######################################################################
//    #
//    # Standard-Methoden überschreiben
//    #
//    #######################################################################
  
    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so instances of different subclasses are never
        // equal. Only licenceMap is compared, so the typed fields count only through their copies
        // in the map.
        if(!(obj instanceof Licence) || obj.getClass() != getClass()){
            return false;
        }
        
        return licenceMap.equals(((Licence) obj).licenceMap);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also uses only licenceMap.
        return licenceMap.hashCode();
    }
}
