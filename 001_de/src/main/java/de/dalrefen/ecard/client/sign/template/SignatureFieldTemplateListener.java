/*
 * Callback interface through which the template registry reports templates loaded, stored or
 * deleted.
 */
package de.dalrefen.ecard.client.sign.template;

import java.util.EventListener;

public interface SignatureFieldTemplateListener extends EventListener {

	void loaded(SignatureFieldTemplate template);
		
	void stored(SignatureFieldTemplate template);	

	void deleted(SignatureFieldTemplate template);
	
}
