/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger).
 */
package com.obmerex.emp.data;

/**
 * A named value, with the id of its data type definition and a required flag.
 */
public class DataField extends DataElement {

	private Object value;

	private String dataType;

	private boolean required;

	public DataField(String name) {
		super(name);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The id of the field's data type definition (dataTypeDef.xml), or null.
	 */
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public Object clone() {
		DataField copy = new DataField(name);
		copy.value = value;
		copy.dataType = dataType;
		copy.required = required;
		return copy;
	}

	void toXML(StringBuffer buf, int level, boolean pretty) {
		startTag(buf, level, pretty, "field");
		attribute(buf, "id", name);
		attribute(buf, "value", value != null ? value.toString() : null);
		attribute(buf, "dataType", dataType);
		if (required) {
			attribute(buf, "required", "true");
		}
		buf.append("/>");
	}
}
