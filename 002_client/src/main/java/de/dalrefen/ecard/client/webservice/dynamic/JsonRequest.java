/*
 * Command envelope: command names the operation, and at most one of the four request fields
 * carries a payload. Commands without a payload use the shared preset instances or the String
 * constructor. Request objects go through the second constructor, which picks the command and the
 * payload field from the request's class.
 */
package de.dalrefen.ecard.client.webservice.dynamic;

public class JsonRequest {

	public static final String GET_STATUS_COMMAND = "GetStatus";
	public static final String GET_VERSION_COMMAND = "GetVersion";
	public static final String KILL_INSTANCE_COMMAND = "KillInstance";
	public static final String REINIT_CARDS_COMMAND = "ReinitCards";
	public static final String CHECK_CARD_COMMAND = "CheckCard";
	public static final String GET_AVAILABLE_CARD_READER_COMMAND = "GetAvailableCardReader";
	public static final String SIGN_COMMAND = "SignRequest";
	public static final String VERIFY_COMMAND = "VerifyRequest";
	public static final String ENCRYPT_COMMAND = "EncryptRequest";
	public static final String DECRYPT_COMMAND = "DecryptRequest";

	/**
	 * Presets exist only for the commands that need no payload. CheckCard has a command name but
	 * no preset.
	 */
	public static final JsonRequest GET_STATUS = new JsonRequest(GET_STATUS_COMMAND);
	public static final JsonRequest GET_VERSION = new JsonRequest(GET_VERSION_COMMAND);
	public static final JsonRequest KILL_INSTANCE = new JsonRequest(KILL_INSTANCE_COMMAND);
	public static final JsonRequest REINIT_CARDS = new JsonRequest(REINIT_CARDS_COMMAND);
	public static final JsonRequest GET_AVAILABLE_CARD_READER = new JsonRequest(GET_AVAILABLE_CARD_READER_COMMAND);

	public String command;
	public String serialNo;
	public DecryptRequest decryprRequest;
	public EncryptRequest encryptRequest;
	public SignRequest signRequest;
	public VerifyRequest verifyRequest;

	public JsonRequest(String command) {
		this.command = command;
	}

	public JsonRequest(AbstractRequest ar) {

		// The simple class name doubles as the command, so SIGN_COMMAND through DECRYPT_COMMAND
		// must keep matching the four class names. For example, an EncryptRequest yields
		// "EncryptRequest" and fills encryptRequest. Any other class name, such as a subclass or
		// AbstractRequest itself, matches no case, which leaves every payload null while command
		// still holds that name.
		command = ar.getClass().getSimpleName();
		switch (command) {
			case SIGN_COMMAND:
				signRequest = (SignRequest) ar;
				break;
			case VERIFY_COMMAND:
				verifyRequest = (VerifyRequest) ar;
				break;
			case ENCRYPT_COMMAND:
				encryptRequest = (EncryptRequest) ar;
				break;
			case DECRYPT_COMMAND:
				decryprRequest = (DecryptRequest) ar;
				break;
		}

	}

}
