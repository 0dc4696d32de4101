/*
 * Decides whether a smart card needs a secure channel before its qualified-signature keys become
 * usable, and opens one. allocateSecureCardContext asks SecureCardContext.getSecureCardContext for
 * the first enum entry whose card types, environment check, current protocol and key filter all
 * match the card. When any matched key still lacks an X.509 certificate, it allocates that
 * protocol through the card's SecureCard service. The NPA environment check relies on
 * isRFIDComfortTerminal, which reads the reader's PC/SC 2.0 PACE capabilities. After a successful
 * allocation the card service is removed and re-added at the CardTerminalManager so its
 * information is read again; getUsage is a separate bit-packing helper.
 */
package de.dalrefen.ecard.client.model.keyprovider.mcard;

import de.dalrefen.basecard.terminal.pcsc.PaceCapabilities;
import de.dalrefen.basecard.terminal.pcsc.PaceConstants;
import de.dalrefen.basecard.terminal.pcsc.PaceConstants.PaceCapabilityEnum;
import de.dalrefen.basecard.terminal.pcsc.Pcsc20Features;
import de.dalrefen.common.Filter;
import de.dalrefen.common.asn1.cvc.CertificateHolderAuthorizationTemplate;
import de.dalrefen.common.asn1.cvc.SignatureTerminals;
import de.dalrefen.gov2.jca_provider.OCFProvider;
import de.dalrefen.gov2.jca_provider.OCFProvider.Settings;
import de.dalrefen.gov2.jca_provider.ocf.CardTerminalManager;
import de.dalrefen.gov2.jca_provider.ocf.SecureCard;
import de.dalrefen.gov2.jca_provider.ocf.SecureCard.SecurityProtocol;
import de.dalrefen.gov2.jca_provider.ocf.SecureCard.SecurityProtocolParameter;
import de.dalrefen.gov2.jca_provider.ocf.SecureCard.SecurityProtocolResult;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;
import de.dalrefen.gov2.jca_provider.ocf.cards.epa.pace.impl.PACE;
import de.dalrefen.gov2.jca_provider.ocf.cards.epa.pace.impl.PaceInputParameters;
import de.dalrefen.gov2.jca_provider.ocf.model.Card;
import de.dalrefen.gov2.jca_provider.ocf.model.Card.CardTypeEnum;
import de.dalrefen.gov2.jca_provider.ocf.model.CardKey;
import de.dalrefen.gov2.jca_provider.ocf.model.CardKey.CardKeyTypeEnum;
import de.dalrefen.gov2.jca_provider.ocf.model.Terminal;
import de.dalrefen.opencard.terminal.pcsc.JPCSCCardTerminal;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import opencard.core.terminal.CardTerminal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MCardUtil {

	private static final Logger LOG = LogManager.getLogger(MCardUtil.class);

	/**
	 * Accepts a key only when every bit of the QUALIFIED_SIGNATURE type value is also set in the
	 * key's type value; other bits may be set as well, so a key combining that type with others
	 * still passes.
	 */
	private static final Filter<CardKey> FILTER_KEYS_QUALIFIED_SIGNATURE = new Filter<CardKey>() {

		public Class<CardKey> getFilterClass() {
			return CardKey.class;
		}

		@Override
		public boolean accept(CardKey key) {
			return (key.getTypeValue()
					& CardKeyTypeEnum.QUALIFIED_SIGNATURE.getTypeValue()) == CardKeyTypeEnum.QUALIFIED_SIGNATURE
							.getTypeValue();
		}

	};

	private static final Logger LOGGER = LogManager.getLogger(MCardUtil.class);

	/**
	 * Assigned in the static block below because building the CHAT may throw; on failure only the
	 * message is logged at debug, the field stays null, and NPA_SIGN then carries a null
	 * parameter.
	 */
	private static final SecurityProtocolParameter NPA_SECURE_CARD_SIGNING_CONTEXT_PARAMETER;

	static {
		PaceInputParameters tmpNPAPaceInputParameters = null;
		try {
			// CAN-based PACE input with a signature-terminal CHAT built from the one-byte matrix
			// given here.
			tmpNPAPaceInputParameters = new PaceInputParameters(
					PACE.USE_CAN_KEY, null,
					CertificateHolderAuthorizationTemplate.createFromOIDAndChatMatrix(SignatureTerminals.OID_SIGNATURE_TERMINAL, 
							new byte[] { 3 }),
					null);
		} catch (Exception e) {
			LOG.debug(e.getMessage());
		}
		NPA_SECURE_CARD_SIGNING_CONTEXT_PARAMETER = tmpNPAPaceInputParameters;
	}

	/**
	 * Same CAN-based PACE input as for NPA cards, but without a CHAT.
	 */
	private static final SecurityProtocolParameter TCOS_SC20_SECURE_CARD_SIGNING_CONTEXT_PARAMETER = new PaceInputParameters(
			PACE.USE_CAN_KEY, null, null, null);

	/**
	 * NPA cards qualify for a secure signing context only when their reader reports the PACE eSign
	 * capability; a null card gives false.
	 */
	private static final SecureCardEnvironment SECURE_CARD_SIGNING_ENVIRONMENT_NPA = new SecureCardEnvironment() {

		@Override
		public boolean isSecureContextSupported(Card card) {
			boolean result = false;
			if (card != null) {
				result = isRFIDComfortTerminal(card.getTerminal());
			}

			return result;
		}
	};

	/**
	 * Used for card types whose secure context does not depend on the reader.
	 */
	private static final SecureCardEnvironment SECURE_CARD_ENVIRONMENT_ALWAYS = new SecureCardEnvironment() {

		@Override
		public boolean isSecureContextSupported(Card card) {
			return true;
		}
	};

	public static void logMCardVersion() {
		LOGGER.debug("Version of MCard: {}", OCFProvider.getVersionString());
		LOGGER.debug("MCard uses as CardServiceFactory: {}", Settings.getInstance().getCardServiceFactory());
	}

	/**
	 * A null terminal gives false; otherwise the check is delegated to the CardTerminal overload.
	 */
	public static boolean isRFIDComfortTerminal(Terminal terminal) {
		boolean result = false;
		if (terminal != null) {
			result = isRFIDComfortTerminal(terminal.getCardTerminal());
		}
		return result;
	}

	/**
	 * True only for a JPCSCCardTerminal whose PC/SC 2.0 features, PACE capabilities and capability
	 * list are all present and the list contains ESIGN. Any null along that chain, or any other
	 * terminal class (null included, since isInstance is false for null), gives false.
	 */
	public static boolean isRFIDComfortTerminal(CardTerminal terminal) {
		boolean result = false;
		if (JPCSCCardTerminal.class.isInstance(terminal)) {
			JPCSCCardTerminal pcscCardTerminal = JPCSCCardTerminal.class.cast(terminal);
			Pcsc20Features pcsc20Features = pcscCardTerminal.getPcsc20Features();
			if (pcsc20Features != null) {
				PaceCapabilities paceCapabilities = pcsc20Features.getPaceCapabilities();
				if (paceCapabilities != null) {
					List<PaceCapabilityEnum> listPaceCapabilities = paceCapabilities.getCapabilitiesList();
					if (listPaceCapabilities != null) {
						result = listPaceCapabilities.contains(PaceConstants.PaceCapabilityEnum.ESIGN);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reader and card test that a SecureCardContext must pass before it is chosen.
	 */
	private static interface SecureCardEnvironment {

		public boolean isSecureContextSupported(Card card);
	}

	/**
	 * Each constant ties a set of card types to an environment check, application names, a
	 * security protocol, PACE input and a key filter. getSecureCardContext tries the constants in
	 * declaration order, so the first match wins.
	 */
	private static enum SecureCardContext {

		NPA_SIGN(Card.CardTypeEnum.NPA, SECURE_CARD_SIGNING_ENVIRONMENT_NPA, "MF", SecurityProtocol.EAC2_PACEPLUS,
				NPA_SECURE_CARD_SIGNING_CONTEXT_PARAMETER, FILTER_KEYS_QUALIFIED_SIGNATURE, false),
		TELESEC_SC20_SIGN(
				new Card.CardTypeEnum[] { Card.CardTypeEnum.TCOS30_SC20M_RFID, Card.CardTypeEnum.TCOS30_SC20_RFID },
				SECURE_CARD_ENVIRONMENT_ALWAYS, new String[] { "MF" }, SecurityProtocol.EAC2_PACE,
				TCOS_SC20_SECURE_CARD_SIGNING_CONTEXT_PARAMETER, FILTER_KEYS_QUALIFIED_SIGNATURE, false),
		;

		private final List<String> listApplicationNames;
		private final List<CardTypeEnum> listCardTypes;
		private final Filter<CardKey> filterKeys;
		private final List<Integer> listCardTypeValues;
		private final SecurityProtocol securityProtocol;
		private final boolean cardInternallyUpdating;
		private final SecureCardEnvironment environment;
		private final SecurityProtocolParameter securityProtocolParameter;

		/**
		 * Single-type convenience form that wraps the card type and application name in
		 * one-element lists.
		 */
		private SecureCardContext(CardTypeEnum cardType, SecureCardEnvironment environment,
				String applicationName, SecurityProtocol securityProtocol, SecurityProtocolParameter securityProtocolParameter,
				Filter<CardKey> filterKeys, boolean cardInternallyUpdating) {
			this(Arrays.asList(new CardTypeEnum[] { cardType }), environment,
					Arrays.asList(new String[] { applicationName }), securityProtocol,
					securityProtocolParameter, filterKeys, cardInternallyUpdating);
		}

		private SecureCardContext(CardTypeEnum[] cardTypes, SecureCardEnvironment environment,
				String[] applicationNames, SecurityProtocol securityProtocol, SecurityProtocolParameter securityProtocolParameter,
				Filter<CardKey> filterKeys, boolean cardInternallyUpdating) {
			this(Arrays.asList(cardTypes), environment, Arrays.asList(applicationNames), securityProtocol,
					securityProtocolParameter, filterKeys, cardInternallyUpdating);
		}

		private SecureCardContext(List<CardTypeEnum> listCardTypes, SecureCardEnvironment environment,
				List<String> listApplicationNames, SecurityProtocol securityProtocol,
				SecurityProtocolParameter securityProtocolParameter, Filter<CardKey> filterKeys,
				boolean cardInternallyUpdating) {
			this.listCardTypes = listCardTypes;
			// The numeric type values are cached so getSecureCardContext can match
			// card.getTypeValue() by Integer equality without converting on every lookup.
			this.listCardTypeValues = new ArrayList<>();
			for (CardTypeEnum cardTypeEnum : listCardTypes) {
				listCardTypeValues.add(cardTypeEnum.getTypeValue());
			}
			this.environment = environment;
			this.listApplicationNames = listApplicationNames;
			this.securityProtocol = securityProtocol;
			this.securityProtocolParameter = securityProtocolParameter;
			this.filterKeys = filterKeys;
			this.cardInternallyUpdating = cardInternallyUpdating;
		}

		public List<String> getListApplicationNames() {
			return listApplicationNames;
		}

		public List<CardTypeEnum> getListCardTypes() {
			return listCardTypes;
		}

		public Filter<CardKey> getFilterKeys() {
			return filterKeys;
		}

		public List<Integer> getListCardTypeValues() {
			return listCardTypeValues;
		}

		public SecurityProtocol getSecurityProtocol() {
			return securityProtocol;
		}

		public boolean isCardInternallyUpdating() {
			return cardInternallyUpdating;
		}

		public SecureCardEnvironment getEnvironment() {
			return environment;
		}

		public SecurityProtocolParameter getSecurityProtocolParameter() {
			return securityProtocolParameter;
		}

		public static SecureCardContext getSecureCardContext(Card card) {
			if (card != null) {
				GovCS cardService = card.getCardService();
				// The property use_pinpad defaults to true, and true disallows keyboard entry on
				// the card service. This is set for every non-null card, even when no context is
				// returned afterwards.
				boolean usePINPAD = Boolean.parseBoolean(System.getProperty("use_pinpad", "true"));
				cardService.setKeyboardAllowed(!usePINPAD);
				if (SecureCard.class.isInstance(cardService)) {
					// A context is returned only if the card type matches, the environment accepts
					// the card, the service's current protocol differs from the context's
					// protocol, and the filter finds at least one key. Otherwise the result is
					// null. For example, a TCOS30_SC20_RFID card whose service already reports
					// EAC2_PACE yields null.
					for (SecureCardContext secureCardContext : SecureCardContext.values()) {
						if (secureCardContext.listCardTypeValues.contains(card.getTypeValue())) {
							if (secureCardContext.environment.isSecureContextSupported(card)) {
								if (SecureCard.class.cast(cardService)
										.getSecurityProtocol() != secureCardContext.securityProtocol) {
									if (!secureCardContext.getKeys(card).isEmpty()) {
										return secureCardContext;
									}
								}
							}
						}
					}
				}
			}
			return null;
		}

		/**
		 * Returns the card's keys that pass this context's filter, or null for a null card;
		 * getSecureCardContext never passes a null card.
		 */
		public Collection<CardKey> getKeys(Card card) {
			if (card != null) {
				return card.getKeyCollection(filterKeys, 1);
			}
			return null;
		}

		@Override
		public String toString() {
			return super.toString() + "\n  CardTypes: " + getListCardTypes() + "\n  CardTypesValues: "
					+ getListCardTypeValues() + "\n  Applications: " + getListApplicationNames()
					+ "\n  Environment: " + getEnvironment() + "\n  SecurityProtocol: " + getSecurityProtocol()
					+ "\n  SecurityProtocolParameter: " + getSecurityProtocolParameter() + "\n  KeyFilter: "
					+ getFilterKeys() + "\n  CardInternallyUpdating: " + isCardInternallyUpdating();
		}
	}

	/**
	 * Returns without action for a null card, when no context matches, or when every matched key
	 * already has an X.509 certificate. Exceptions from allocation are caught and only logged at
	 * debug, so callers never see a failure. The keystore is used only to log aliases after a
	 * successful allocation.
	 */
	public static void allocateSecureCardContext(Card card, KeyStore keystore) {

		SecureCardContext secureCardContext = null;
		Collection<CardKey> collectionKeys = null;

		if (card == null) {
			return;
		}

		secureCardContext = SecureCardContext.getSecureCardContext(card);

		if (secureCardContext == null) {
			return;
		}

		collectionKeys = secureCardContext.getKeys(card);

		boolean allocate = false;

		// A single key without a certificate is enough to trigger allocation.
		for (CardKey cardKey : collectionKeys) {
			if (cardKey.getInfo().getX509Certificate() == null) {
				allocate = true;
			}
		}

		if (!allocate) {
			return;
		}
		try {

			GovCS cardService = card.getCardService();
			// The cast holds because getSecureCardContext only returns a context when the service
			// is a SecureCard.
			SecureCard secureCard = SecureCard.class.cast(cardService);
			SecurityProtocolResult<? extends Object> secureContextAllocationResult =
					secureCard.allocateSecureContext(secureCardContext.securityProtocol,
							secureCardContext.securityProtocolParameter);

			// Firing the removal before the addition makes CardTerminalManager listeners drop the
			// card service and then load it again with the data available after the secure
			// context. Both constants set cardInternallyUpdating to false, so this runs after
			// every successful allocation.
			if (secureContextAllocationResult.isSecurityProtocolSuccessfulAllocated()) {
				if (!secureCardContext.cardInternallyUpdating) {
					LOGGER.debug("try externally updating card informations ...");
					CardTerminalManager.getInstance(null, null, null).fireGovCSRemoved(cardService);
					CardTerminalManager.getInstance(null, null, null).fireGovCSAdded(cardService);
				}
				LOGGER.debug("aliases after secure context: {}", Collections.list(keystore.aliases()));
			}

			LOGGER.debug("secure card context successfully established");

		} catch (Exception e) {
			LOGGER.debug("secure card context allocation failed: {}", e.getMessage());
		}

	}

	/**
	 * Packs the first eight flags into an int with index 0 as the highest bit of a byte (1 << (7 - i)). For
	 * example, {true, false, true} gives 128 + 32 = 160. A null array gives 0, the same as all
	 * flags false.
	 */
	public static int getUsage(boolean[] keyUsage) {

		if (keyUsage == null) {
			return 0;
		}
		int result = 0;

		for (int i = 0; i < keyUsage.length; i++) {
			if (keyUsage[i] && i < 8) {
				// Rückwärtszählung: Bit 0 ist das höchstwertige Bit
				result += (1 << 7 - i);
			}
		}

		return result;
	}

}
