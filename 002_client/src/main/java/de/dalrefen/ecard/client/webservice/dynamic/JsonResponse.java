package de.dalrefen.ecard.client.webservice.dynamic;

import de.dalrefen.ecard.client.webservice.client.CardReaderArray;
import de.dalrefen.ecard.client.webservice.client.FrameworkStatus;

/**
 * Reply to a JsonRequest: error holds a failure text, and the other fields line up with the
 * commands. The Boolean wrappers also allow null besides true and false.
 */
public class JsonResponse {

	public String error;
	public FrameworkStatus status;
	public String version;
	public CardReaderArray availableCardReader;
	public Boolean reinitCards;
	public Boolean checkCard;

	public Boolean decryprResponse;
	public Boolean encryptResponse;
	public Boolean signResponse;
	public Boolean verifyResponse;

}
