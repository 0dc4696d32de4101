// Stand-in for the maker's PC/SC 2.0 reader features (PC/SC part 10).
package de.dalrefen.basecard.terminal.pcsc;

public interface Pcsc20Features {

	PaceCapabilities getPaceCapabilities();
}
