/*
 * Form for a skippable step that manages key providers grouped by KeyUsage. Providers can be
 * added, removed and listed per usage, an alias can be chosen for a provider, and a serial number
 * is stored alongside.
 */
package de.dalrefen.ecard.client.model.formular.steps;

import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.util.List;

public interface SelectKeysFormular extends SkippableStepFormular {

	public boolean addKeyProvider(KeyProvider keyProvider, final KeyUsage keyUsageType);

	public boolean removeKeyProvider(KeyProvider keyProvider, final KeyUsage keyUsageType);

	public List<KeyProvider> getKeyProvider(final KeyUsage keyUsageType);

	public boolean setSelectedAlias(KeyProvider keyProvider, String currentAlias, final KeyUsage keyUsageType);

	public void setSerialnumber(final String serialnumber);

	public String getSerialnumber();

}
