package de.drariren.csl.server;

import de.dalrefen.ecard.client.Utils;

/**
 * Representation of a remote sign service.
 */
public class SignService
{

	private String url;

	/**
	 * Get the url of the sign service.
	 *
	 * @return The url.
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Set the url of the sign service.
	 *
	 * @param pUrl The url.
	 */
	public void setUrl(String pUrl)
	{
		url = pUrl;
	}

	/**
	 * Check whether the sign service is valid, i.e. if the url is non-empty.
	 *
	 * @return <code>true</code> if the sign service is valid, <code>false</code> else.
	 */
	public boolean isValid()
	{
		return Utils.notEmpty(url);
	}

}
