// Stand-in for the maker's signature library (no registry serves it): where the BNotK services are and the HTTP
// client to reach them.
package de.drariren.csl.remote.sign.bnotk;

public class BNotKClientConfiguration {

	private final String idProviderInitialUrl;
	private final String idProviderAugmentedUrl;
	private final String keyManagerUrl;
	private final String signServerUrl;
	private BNotKHttpFacade httpFacade;

	public BNotKClientConfiguration(String idProviderInitialUrl, String idProviderAugmentedUrl, String keyManagerUrl,
			String signServerUrl) {
		this.idProviderInitialUrl = idProviderInitialUrl;
		this.idProviderAugmentedUrl = idProviderAugmentedUrl;
		this.keyManagerUrl = keyManagerUrl;
		this.signServerUrl = signServerUrl;
	}

	public String getIdProviderInitialUrl() {
		return idProviderInitialUrl;
	}

	public String getIdProviderAugmentedUrl() {
		return idProviderAugmentedUrl;
	}

	public String getKeyManagerUrl() {
		return keyManagerUrl;
	}

	public String getSignServerUrl() {
		return signServerUrl;
	}

	public BNotKHttpFacade getHttpFacade() {
		return httpFacade;
	}

	public void setHttpFacade(BNotKHttpFacade httpFacade) {
		this.httpFacade = httpFacade;
	}
}
