/*
 * Stands in for com.obmerex.util.formula.FormulaValue of the maker's formula library, written
 * from its callers: a typed value of a formula. nDataType tells the type (EditorBeanPropertyPanel
 * sets 2 for a string and 6 for "no value"); the value is read and set through methods named
 * after the type (sStringValue(String) sets a string, bBooleanValue() reads a boolean). A setter
 * also sets nDataType.
 */
package com.obmerex.util.formula;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormulaValue {
	/** nDataType of a value that was never set; it is read like NULL. */
	public static final int NOT_SET = 0;
	public static final int INTEGER = 1;
	public static final int STRING = 2;
	public static final int FLOAT = 3;
	public static final int BOOLEAN = 4;
	public static final int DATE = 5;
	/** No value at all, e.g. a variable the controller does not know. */
	public static final int NULL = 6;

	/** Text form of dates, both ways (DateToString, StringToDate, string concatenation). */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public int nDataType = NOT_SET;

	private long intValue;
	private double floatValue;
	private String stringValue;
	private boolean booleanValue;
	private Date dateValue;

	public FormulaValue() {
	}

	public void nIntValue(long value) {
		nDataType = INTEGER;
		intValue = value;
	}

	public void fFloatValue(double value) {
		nDataType = FLOAT;
		floatValue = value;
	}

	/** A null string stays a string (an attribute that is not set); it reads as "". */
	public void sStringValue(String value) {
		nDataType = STRING;
		stringValue = value;
	}

	public void bBooleanValue(boolean value) {
		nDataType = BOOLEAN;
		booleanValue = value;
	}

	public void dDateValue(Date value) {
		nDataType = DATE;
		dateValue = value;
	}

	/** An integer, or a float with no fraction. */
	public long nIntValue() throws FormulaException {
		if (nDataType == INTEGER) return intValue;
		if (nDataType == FLOAT && floatValue == Math.rint(floatValue)) return (long) floatValue;
		throw new FormulaException(typeName() + " is not an integer");
	}

	/** An integer or a float. */
	public double fFloatValue() throws FormulaException {
		if (nDataType == INTEGER) return intValue;
		if (nDataType == FLOAT) return floatValue;
		throw new FormulaException(typeName() + " is not a number");
	}

	/** A string; null when the string value is not set. */
	public String sStringValue() throws FormulaException {
		if (nDataType == STRING) return stringValue;
		throw new FormulaException(typeName() + " is not a string");
	}

	/**
	 * A boolean, or a string "true"/"false" (any case; attribute values are strings). A string
	 * that is not set reads as false.
	 */
	public boolean bBooleanValue() throws FormulaException {
		if (nDataType == BOOLEAN) return booleanValue;
		if (nDataType == STRING) {
			if (stringValue == null) return false;
			String text = stringValue.trim();
			if (text.equalsIgnoreCase("true")) return true;
			if (text.equalsIgnoreCase("false")) return false;
			throw new FormulaException("String \"" + stringValue + "\" is not a boolean");
		}
		throw new FormulaException(typeName() + " is not a boolean");
	}

	public Date dDateValue() throws FormulaException {
		if (nDataType == DATE) return dateValue;
		throw new FormulaException(typeName() + " is not a date");
	}

	public boolean isNumber() {
		return nDataType == INTEGER || nDataType == FLOAT;
	}

	/** Of type NULL or never set. */
	public boolean isNull() {
		return nDataType == NULL || nDataType == NOT_SET;
	}

	/** Name of the type, for messages. */
	public String typeName() {
		switch (nDataType) {
		case INTEGER: return "Integer";
		case STRING: return "String";
		case FLOAT: return "Float";
		case BOOLEAN: return "Boolean";
		case DATE: return "Date";
		default: return "Null";
		}
	}

	/** The value as text: "" for a null string or no value, DATE_FORMAT for a date. */
	public String toString() {
		switch (nDataType) {
		case INTEGER: return String.valueOf(intValue);
		case STRING: return stringValue == null ? "" : stringValue;
		case FLOAT: return java.math.BigDecimal.valueOf(floatValue).stripTrailingZeros().toPlainString();
		case BOOLEAN: return String.valueOf(booleanValue);
		case DATE: return dateValue == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(dateValue);
		default: return "";
		}
	}
}
