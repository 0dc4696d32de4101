/*
 * Holds the four endpoint URLs of the BNotK sign service and turns them into a
 * BNotKClientConfiguration. isValid requires all four URLs to pass Utils.notEmpty. The
 * configuration is built from the URLs on the first call to the getter and reused afterwards, so
 * setters called after that point do not reach it. Each call also attaches a new HTTP client taken
 * from SignerValidationProcessor.
 */
package de.drariren.csl.server;

import de.dalrefen.ecard.client.Utils;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.remote.sign.bnotk.BNotKClientConfiguration;

public class BNotK
{

	private String idProviderInitialUrl = null;
	private String idProviderAugmentedUrl = null;
	private String keyManagerUrl = null;
	private String signServerUrl = null;
	/** Cached client configuration, created on first access. */
	private BNotKClientConfiguration bNotKClientConfiguration;



	/**
	 * The URL to the ID provider for the initial request.
	 */
	public String getIdProviderInitialUrl()
	{
		return idProviderInitialUrl;
	}


	public void setIdProviderInitialUrl(final String idProviderInitialUrl)
	{
		this.idProviderInitialUrl = idProviderInitialUrl;
	}


	public String getIdProviderAugmentedUrl()
	{
		return idProviderAugmentedUrl;
	}


	public void setIdProviderAugmentedUrl(final String idProviderAugmentedUrl)
	{
		this.idProviderAugmentedUrl = idProviderAugmentedUrl;
	}


	public String getKeyManagerUrl()
	{
		return keyManagerUrl;
	}


	public void setKeyManagerUrl(final String keyManagerUrl)
	{
		this.keyManagerUrl = keyManagerUrl;
	}


	public String getSignServerUrl()
	{
		return signServerUrl;
	}


	public void setSignServerUrl(final String signServerUrl)
	{
		this.signServerUrl = signServerUrl;
	}


	/**
	 * Checks whether all URLs are configured.
	 */
	public boolean isValid()
	{
		return Utils.notEmpty(idProviderInitialUrl) && Utils.notEmpty(idProviderAugmentedUrl)
				&& Utils.notEmpty(keyManagerUrl) && Utils.notEmpty(signServerUrl);
	}


	public BNotKClientConfiguration getBNotKClientConfiguration()
	{
		// The four URLs are read only here, so later URL changes do not alter the cached object.
		if (bNotKClientConfiguration == null)
		{
			bNotKClientConfiguration = new BNotKClientConfiguration(idProviderInitialUrl,
					idProviderAugmentedUrl, keyManagerUrl, signServerUrl);
		}
		// This runs on every call, including cached ones, so each caller gets a new HTTP facade.
		bNotKClientConfiguration.setHttpFacade(SignerValidationProcessor.getInstance().getNewHttpClient());
		return bNotKClientConfiguration;
	}
}
