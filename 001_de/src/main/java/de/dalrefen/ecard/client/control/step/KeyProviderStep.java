package de.dalrefen.ecard.client.control.step;

import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.formular.steps.SelectKeysFormular;
import de.dalrefen.ecard.client.model.keyprovider.AbstractKeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.BNotKServiceKey;
import de.dalrefen.ecard.client.model.keyprovider.CardKey;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.SignServiceKey;
import de.dalrefen.ecard.client.model.keyprovider.SoftwareKey;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * KeyProviderStep ist die Basisklasse für Schritte, welche sich mit den KeyProvidern beschäftigen.
 */
public abstract class KeyProviderStep extends SkippableStep {
	
	/**
	 * Information für welchen Zweck wird der KeyProvider benutzt <i>(Entschlüsseln, Signieren)</i>
	 */
	public final KeyUsage keyUsage;
	
	/**
	 * zuletzt ausgewählte Komponente
	 */
	protected JComponent lastSelectedJComponent;

	// Konstanten für die Properties Datei
	protected static final String KEYPROVIDER_KEY = "keyprovider";
	protected static final String UID_KEY = "uid";
	protected static final String SOFTWAREKP_KEY = "softwareKP";
	protected static final String CARDKP_KEY = "cardKP";
	protected static final String ALIAS_KEY = "alias";
	protected static final String SERIALNUMBER_KEY = "serialnumber";

	/** Liste aller vorhandene Keyprovider */
	private List<AbstractKeyProvider> keyProviderList = new ArrayList<>();

	/** vom Benutzer ausgewählter Keyprovider */
	private AbstractKeyProvider selectedKeyProvider;

	/**
	 * Super Step für Schritte die zum Auswählen von Keyprovider dient.
	 * @param stepName
	 * @param usage
	 */
	protected KeyProviderStep(StepFactory.StepName stepName, KeyUsage usage) {
		super(stepName );
		this.keyUsage = usage;
	}


	/**
	 * @return eine Liste von unterschiedlicher Keyprovider {@link AbstractKeyProvider}
	 */
	public List<AbstractKeyProvider> getKeyProviderList() {
		// This returns the internal list itself, so changes made by the caller alter this step's
		// state.
		return keyProviderList;
	}

	/**
	 * setzt den ausgewählten KeyProvider.
	 *
	 * @param keyProvider {@link AbstractKeyProvider}
	 */
	public void setSelectedKeyProvider(AbstractKeyProvider keyProvider) {
		this.selectedKeyProvider = keyProvider;
	}


	/**
	 * @return der ausgewählte Keyprovider
	 */
	public KeyProvider getSelectedKeyProvider() {
		return selectedKeyProvider;
	}

	
	/**
	 * setzt den selektierten Alias für den KeyProvider
	 * @param keyProvider
	 * @param alias
	 */
	public void setSelectedAlias(KeyProvider keyProvider, String alias) {
		// Without a SelectKeysFormular the alias is neither set nor persisted.
		if ( form instanceof SelectKeysFormular ) {
			((SelectKeysFormular)form).setSelectedAlias(keyProvider, alias, keyUsage);
			this.replacePropertiesProviderList( ((SelectKeysFormular)form).getKeyProvider(keyUsage));
		}
	}

	/**
	 * fügt dem Formular einen Provider hinzu und speichert die Provider in den Properties, wenn er hinzugefügt wurde.
	 * @param keyProvider
	 */
	public void addKeyProviderToUse(KeyProvider keyProvider){
		if (form instanceof SelectKeysFormular) {
			// The properties are rewritten only when the form reports that the provider was added.
			if (((SelectKeysFormular) form).addKeyProvider(keyProvider, this.keyUsage)) {
				this.replacePropertiesProviderList(((SelectKeysFormular) form).getKeyProvider(keyUsage));
			}
		}
	}
	
	/**
	 * entfernt einen KeyProvider aus dem Formular und speichert die übrigen Provider in den Properties.
	 *
	 * @param keyProvider
	 */
	public void removeKeyProviderToUse(KeyProvider keyProvider){
		if (form instanceof SelectKeysFormular) {
			((SelectKeysFormular) form).removeKeyProvider(keyProvider, this.keyUsage);
			this.replacePropertiesProviderList(((SelectKeysFormular) form).getKeyProvider(keyUsage));
		}
	}

	/**
	 * @return Liste der ausgewählten Keyprovider
	 */
	public List<KeyProvider> getKeyProviderToUse(){
		if (form instanceof SelectKeysFormular){
			return ((SelectKeysFormular) form).getKeyProvider(keyUsage);
		}else{
			// Null means the form is not a SelectKeysFormular, and isStateComplete treats that as
			// incomplete.
			return null;
		}
	}
	
	/**
	 * rufft für Integration den zuletzt verwendete Kartenkeyprovider auf
	 * @return Seriennummer
	 */
	public String getFromConfigCardProvider() {
		String uid = (String) stepProperties.get(KEYPROVIDER_KEY + "/_1/" + CARDKP_KEY + "/" + SERIALNUMBER_KEY);
		// A missing or empty value yields an empty string here, while getFromConfigSWProvider
		// yields null in the same case.
		return uid != null && !uid.isEmpty() ? uid : "";
	}

	/**
	 * rufft für Integration den zuletzt verwendete Softwarekeyprovider auf
	 * @return uid
	 */
	public String getFromConfigSWProvider() {
		String uid = (String) stepProperties.get(KEYPROVIDER_KEY + "/_0/" + SOFTWAREKP_KEY);
		return uid != null && !uid.isEmpty() ? uid : null;
	}

	/**
	 * rufft für Integration den alias des zuletzt verwendeten Softwarekeyprovider auf
	 * @return alias
	 */
	public String getFromConfigSWAlias() {
		String alias = (String) stepProperties.get(KEYPROVIDER_KEY + "/_0/" + ALIAS_KEY);
		return alias != null && !alias.isEmpty() ? alias : "";
	}

	/**
	 * ersetzt die aktuellen Property Daten durch die einer {@link KeyProvider} Liste und speichert diese
	 * @param keyProviderList
	 */
	protected void replacePropertiesProviderList(List<KeyProvider> keyProviderList) {
		// Clearing first keeps entries for providers no longer in the list from surviving. Storing
		// alone would only overwrite the slots it writes.
		this.removeAllPropertiesProvider();
		this.storeAllPropertiesProvider(keyProviderList);
	}

	/**
	 * speichert alle KeyProvider in den Properties
	 * @param keyProviderList
	 */
	protected void storeAllPropertiesProvider(List<KeyProvider> keyProviderList){
		if (keyProviderList != null) {
			for (KeyProvider keyP : keyProviderList) {
				this.storePropertiesProvider(keyP);
			}
		}
	}

	/**
	 * speichert den übergebenen KeyProvider
	 * @param keyProvider
	 */
	protected void storePropertiesProvider(KeyProvider keyProvider){
		if ( keyProvider instanceof SoftwareKey ) {
			// Slot _0 holds a single software key and slot _1 a single card key, so a later
			// provider of the same type overwrites an earlier one. SignServiceKey and
			// BNotKServiceKey are not stored.
			stepProperties.put(KEYPROVIDER_KEY + "/_0/" + SOFTWAREKP_KEY, ((SoftwareKey) keyProvider).getProviderKeyFile().getAbsolutePath());
			// A null alias is stored as an empty string, here and for the card key.
			stepProperties.put(KEYPROVIDER_KEY + "/_0/" + "alias", keyProvider.getSelectedAlias() != null ? keyProvider.getSelectedAlias() : "");
		}
		if (keyProvider instanceof CardKey)	{
			stepProperties.put(KEYPROVIDER_KEY + "/_1/" + CARDKP_KEY + "/" + SERIALNUMBER_KEY, ((CardKey) keyProvider).getSerialnumberForselectedAlias());
			stepProperties.put(KEYPROVIDER_KEY + "/_1/" + CARDKP_KEY + "/" + ALIAS_KEY, keyProvider.getSelectedAlias() != null ? keyProvider.getSelectedAlias() : "");
		}


		
	}
	
	/**
	 * löscht alle KeyProvider aus den StepProperties
	 */
	protected void removeAllPropertiesProvider(){
		XMLProperties fileProperties = stepProperties.extractPropertiesForNode(KEYPROVIDER_KEY);
		fileProperties.clear();
	}
	
	/**
	 * überprüft, ob eine Lizenz für den KeyProvider vorhanden ist
	 * <ul>
	 *     <li>SoftwareKey</li>
	 *     <li>SignServiceKey</li>
	 *     <li>BnotkServiceKey</li>
	 *     <li>sonst CardKeyProvider</li>
	 * </ul>
	 *
	 * @return true, wenn für die ausgewählten KeyProvider eine Lizenz vorhanden und ein Alias gesetzt ist, sonst false
	 */
	@Override
	public boolean isStateComplete() {
		boolean keyProviderOK = false;
		List<KeyProvider> keyProviderToUse = this.getKeyProviderToUse();
		// An empty or null list gives false, and so does a null alias on the first provider,
		// whatever the other providers hold.
		if ( keyProviderToUse != null && !keyProviderToUse.isEmpty() && keyProviderToUse.get(0).getSelectedAlias() != null ) {
			Document documentInstance = Document.getInstance();
			for ( KeyProvider keyProvider : keyProviderToUse ) {
				if (keyProvider instanceof SoftwareKey) {
					// Either the software licence or the certificate/software licence is enough.
					// With neither, the provider is skipped and the flag keeps its earlier value.
					if (!documentInstance.getProductFunctions().getLicence(getLicenceTypKey() + "/software").useInProcess()) {
						if (!documentInstance.getProductFunctions().getLicence(getLicenceTypKey() + "/certificate/software").useInProcess()) {
							continue;
						}
					}
					// A software key counts as ready without any alias check, unlike the types
					// below. Each licensed provider overwrites the flag, so the last licensed
					// provider in the list decides the result, while unlicensed ones leave the
					// flag unchanged.
					keyProviderOK = true;
				}else if (keyProvider instanceof SignServiceKey){
					if(documentInstance.getProductFunctions().getLicence(getLicenceTypKey() + "/signservice").useInProcess()) {
						keyProviderOK = keyProvider.getSelectedAlias() != null;
					}
				}else if (keyProvider instanceof BNotKServiceKey){
					if(documentInstance.getProductFunctions().getLicence(getLicenceTypKey() + "/BNotK").useInProcess()) {
						keyProviderOK = keyProvider.getSelectedAlias() != null;
					}
				}else{
					// Any other provider type, such as a card key, is checked against the bare
					// step licence key with no suffix.
					if(documentInstance.getProductFunctions().getLicence(getLicenceTypKey()).useInProcess()) {
						keyProviderOK = keyProvider.getSelectedAlias() != null;
					}
				}
			}
		}
		return keyProviderOK;
	}


	/**
	 * ruft den zulezt ausgewählten / Komponente auf, die im Anzeigebereich dargestellt wird.
	 * @return
	 */
	public JComponent getLastSelectedJComponent() {
		return lastSelectedJComponent;
	}


	/**
	 * setzt die zuletzt ausgewählte Komponente im Anzeigebereidh
	 * @param jcomponent
	 */
	public void setLastSelectedJComponent(JComponent jcomponent) {
		this.lastSelectedJComponent = jcomponent;
	}

}
