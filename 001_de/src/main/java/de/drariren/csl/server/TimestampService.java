package de.drariren.csl.server;

import de.dalrefen.ecard.client.Utils;

/**
 * Representation of a timestamp service.
 */
public class TimestampService
{

	private String url;

	private String profileID;


	/**
	 * Public limited constructor.
	 */
	public TimestampService(String pUrl, String pProfileID)
	{
		// Stored as given, even if empty.
		url = pUrl;
		profileID = pProfileID;
	}


	/**
	 * Internal constructor.
	 *
	 * @exclude
	 */
	public TimestampService()
	{
		// Leaves url and profileID null until the setters are called.
		super();
	}


	/**
	 * Get the url where to connect to in order to get timestamps.
	 *
	 * @return The url.
	 */
	public String getUrl()
	{
		return url;
	}


	/**
	 * Get the id of the profile to be used with this timestamp service.
	 *
	 * @return The profile id.
	 */
	public String getProfileID()
	{
		return profileID;
	}


	/**
	 * Set the url of the timestamp service.
	 *
	 * @param pUrl The url.
	 */
	public void setUrl(String pUrl)
	{
		url = pUrl;
	}


	/**
	 * Set the profile id of the timestamp service to be used.
	 *
	 * @param pProfileID The profile id.
	 */
	public void setProfileID(String pProfileID)
	{
		profileID = pProfileID;
	}


	/**
	 * Check whether the timestamp service provided is valid, i.e. if url and
	 * profileID are non-empty.
	 *
	 * @return <code>true</code> if the timestamp service is valid, <code>false</code> else.
	 * @exclude
	 */
	public boolean isValid()
	{
		// Both fields must pass. Neither the constructors nor the setters check their input, so
		// this is the only place an unusable url or profile id is detected.
		return Utils.notEmpty(url) && Utils.notEmpty(profileID);
	}

}
