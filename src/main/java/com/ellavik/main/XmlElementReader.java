package com.ellavik.main;

import com.ellavik.kxml.Attribute;
import com.ellavik.kxml.ParseEvent;
import com.ellavik.kxml.XmlParser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides utility methods that can be used for parsing xml using kXml
 *
 */

abstract class XmlElementReader {
	
	protected XmlParser parser= null;
	
	public XmlElementReader(XmlParser xmlParser){
		parser = xmlParser;
	}
	
	/**
	 * Reads the next event and maps its attribute names to values. A repeated name keeps its last
	 * value.
	 */
	protected final Hashtable readAttributes() throws IOException {
		Hashtable attributesTable=new Hashtable();
		ParseEvent event=parser.read();
		Vector attributes=event.getAttributes();
		int size=attributes.size();
		for(int i=0; i<size; i++){
			Attribute attribute=(Attribute)attributes.elementAt(i);
			attributesTable.put(attribute.getName(), attribute.getValue());
		}
		return attributesTable;
	}
	
	
	/**
	 * This is a generic method for reading the text value of any node. The method blindly takes the assumption
	 * that the value will be the first text value inside the node.
	 * 
	 * @return String the data that is present inside that node.
	 */
	public final String readText()  {
		// Skips, consumes one more event, and takes the following event's text only if its type is
		// 128. After text it consumes one further event. Returns "" otherwise or on IOException.
		String result = "";
		try{
			parser.skip();
			parser.read();
			ParseEvent event = parser.read();
			if (event.getType() == 128){
				result = event.getText();				
				parser.read();
			}
		}catch(IOException ioe){
		}
		return result;
	}

}
