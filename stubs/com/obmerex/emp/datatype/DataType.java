/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger). The maker's data type classes are
 * not available either: a data type definition whose class cannot be loaded gets this class, which
 * keeps values as the text they were given. A project class extending this one is used as it is.
 */
package com.obmerex.emp.datatype;

/**
 * A data type definition (an entry of dataTypeDef.xml): converts the text of a value into the
 * value kept in a field. The definition's other attributes are set through the setters of the
 * class.
 */
public class DataType {

	private String id;

	public DataType() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Converts text to the field value. This class keeps the text as it is; subclasses convert and
	 * throw InvalidDataException for text they do not accept.
	 * 
	 * @param locale the locale of the text, may be null
	 */
	public Object convertFromString(String str, Object locale) throws InvalidDataException {
		return str;
	}
}
