// Stand-in for the wsimport-generated factory of the namespace http://jaxb.dev.java.net/array: an empty JAXB
// registry (the project uses none of its array types).
package net.java.dev.jaxb.array;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
}
