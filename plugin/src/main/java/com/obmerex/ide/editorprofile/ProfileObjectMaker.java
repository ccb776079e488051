/*
 * Maps XML element names to new profile objects for the xmlloader framework. Each recognized name
 * yields a fresh instance, both "attributes" and "childElements" yield an ObjectCollection, and
 * any other name yields null.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.util.xmlloader.Externalizable;
import com.obmerex.util.xmlloader.ObjectMaker;

import org.w3c.dom.Node;

public class ProfileObjectMaker implements ObjectMaker {

	/**
	 * Create a profile object based on node information
	 */
	public Externalizable createObject( Node node ){
		try {
			Externalizable o = null;
			String elementName = node.getNodeName();
			if ( elementName.equals("EditorProfile")){ //$NON-NLS-1$
				o = new EditorProfile();
			} else if ( elementName.equals("elementCatalog") ){ //$NON-NLS-1$
				o = new ElementCatalog();
			} else 
				
			if ( elementName.equals("Element")){ //$NON-NLS-1$
				o = new Element();
			} else 
			
			if ( elementName.equals("attr")){ //$NON-NLS-1$
				o = new ElementAttribute();
			} else 
				
			if ( elementName.equals("child")){ //$NON-NLS-1$
				o = new ElementChild();
			} else  
				
			if ( elementName.equals("attributes")  //$NON-NLS-1$
				|| elementName.equals("childElements") ){ //$NON-NLS-1$
				o = new ObjectCollection();
			} else 
			
			if ( elementName.equals("document")  ) { //$NON-NLS-1$
				o = new Document();
			}
			
			// Null here means the element name matched none of the cases.
			return o;
		} catch( Exception e){
			e.printStackTrace();
			return null;
		}
	}

}
