// Stand-in for the card terminal base class of the OpenCard Framework: a reader known by its name.
package opencard.core.terminal;

public abstract class CardTerminal {

	private final String name;

	protected CardTerminal(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
