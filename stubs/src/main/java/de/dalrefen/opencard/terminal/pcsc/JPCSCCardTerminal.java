// Stand-in for the maker's PC/SC card terminal. The stand-in has only virtual readers (see
// CardTerminalManager), so no reader is of this type and the PACE path stays inert.
package de.dalrefen.opencard.terminal.pcsc;

import de.dalrefen.basecard.terminal.pcsc.Pcsc20Features;

import opencard.core.terminal.CardTerminal;

public abstract class JPCSCCardTerminal extends CardTerminal {

	protected JPCSCCardTerminal(String name) {
		super(name);
	}

	/** The PC/SC 2.0 features the reader reports; null for a reader that reports none. */
	public abstract Pcsc20Features getPcsc20Features();
}
