// Stand-in for the maker's PACE capabilities of a PC/SC reader (PC/SC part 10 amendment 1).
package de.dalrefen.basecard.terminal.pcsc;

import java.util.List;

public interface PaceCapabilities {

	List<PaceConstants.PaceCapabilityEnum> getCapabilitiesList();
}
