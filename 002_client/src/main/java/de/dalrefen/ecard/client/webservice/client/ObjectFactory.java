package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the de.dalrefen.ecard.client.webservice.client package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    /**
     * Create a new Certificate instance.
     * 
     */
    public Certificate createCertificate() {
	return new Certificate();
    }

    /**
     * Create a new Result instance.
     * 
     */
    public Result createResult() {
	return new Result();
    }

    /**
     * Create a new FrameworkStatus instance.
     * 
     */
    public FrameworkStatus createFrameworkStatus() {
	return new FrameworkStatus();
    }

    /**
     * Create a new CardReader instance.
     * 
     */
    public CardReader createCardReader() {
	return new CardReader();
    }

    /**
     * Create a new CardReaderArray instance.
     * 
     */
    public CardReaderArray createCardReaderArray() {
	return new CardReaderArray();
    }

}
