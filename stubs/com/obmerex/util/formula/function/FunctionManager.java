/*
 * Stands in for com.obmerex.util.formula.function.FunctionManager of the maker's formula library:
 * the registry of the functions a formula calls as @Name(...). The function definition file the
 * IDE builds (FunctionBuilder) names it as the class of component "Functions"; the rule debugger
 * obtains it from a component factory. A new one holds the system functions that the formula
 * editors offer (AttrFormulaEditorPanel), looked up by name in any case:
 *   SubString(src:String, beg:int, len:int)  len characters from index beg (0 = first); a
 *                                            len past the end stops at the end
 *   Length(src:String)                       number of characters
 *   IntToString(src:int), FloatToString(src:float), BoolToString(src:bool),
 *   DateToString(src:Date)                   the value as text (dates as yyyy-MM-dd)
 *   StringToInt(src:String), StringToFloat(src:String), StringToDate(src:String)
 *                                            text read as a number / a date (yyyy-MM-dd,
 *                                            yyyyMMdd or yyyy/MM/dd)
 *   IsAllNumber(src:String)                  true when the text is one or more digits 0-9
 *   NumberToChinese(src:String)              an amount in Chinese capital numerals, e.g.
 *                                            "1005.5" gives 壹仟零伍元伍角整
 * A string that is not set counts as "". A wrong number or type of arguments, or text that can't
 * be read, is a FormulaException.
 */
package com.obmerex.util.formula.function;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.obmerex.util.formula.FormulaException;
import com.obmerex.util.formula.FormulaValue;

public class FunctionManager {
	private final Map<String, Function> functions = new TreeMap<String, Function>(String.CASE_INSENSITIVE_ORDER);

	public FunctionManager() {
		functions.put("SubString", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 3);
				String src = string(argList, 0);
				long beg = integer(argList, 1);
				long len = integer(argList, 2);
				if (beg < 0 || beg > src.length()) throw new FormulaException("Start " + beg + " is outside \"" + src + "\"");
				if (len < 0) throw new FormulaException("Negative length " + len);
				return string(src.substring((int) beg, (int) Math.min(src.length(), beg + len)));
			}
		});
		functions.put("Length", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				FormulaValue value = new FormulaValue();
				value.nIntValue(string(argList, 0).length());
				return value;
			}
		});
		functions.put("IntToString", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				return string(String.valueOf(integer(argList, 0)));
			}
		});
		functions.put("FloatToString", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				FormulaValue value = new FormulaValue();
				value.fFloatValue(arg(argList, 0).fFloatValue());
				return string(value.toString());
			}
		});
		functions.put("DateToString", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				arg(argList, 0).dDateValue();
				return string(arg(argList, 0).toString());
			}
		});
		functions.put("BoolToString", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				return string(String.valueOf(arg(argList, 0).bBooleanValue()));
			}
		});
		functions.put("StringToInt", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				String src = string(argList, 0).trim();
				FormulaValue value = new FormulaValue();
				try {
					value.nIntValue(Long.parseLong(src.startsWith("+") ? src.substring(1) : src));
				} catch (NumberFormatException e) {
					throw new FormulaException("\"" + src + "\" is not an integer");
				}
				return value;
			}
		});
		functions.put("StringToFloat", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				String src = string(argList, 0).trim();
				if (!src.matches("[-+]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)")) throw new FormulaException("\"" + src + "\" is not a number");
				FormulaValue value = new FormulaValue();
				value.fFloatValue(Double.parseDouble(src));
				return value;
			}
		});
		functions.put("StringToDate", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				String src = string(argList, 0).trim();
				String[] patterns = { FormulaValue.DATE_FORMAT, "yyyyMMdd", "yyyy/MM/dd" };
				for (int i = 0; i < patterns.length; i++) {
					if (src.length() != patterns[i].length()) continue;
					SimpleDateFormat format = new SimpleDateFormat(patterns[i]);
					format.setLenient(false);
					try {
						Date date = format.parse(src);
						FormulaValue value = new FormulaValue();
						value.dDateValue(date);
						return value;
					} catch (ParseException e) {
					}
				}
				throw new FormulaException("\"" + src + "\" is not a date");
			}
		});
		functions.put("IsAllNumber", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				FormulaValue value = new FormulaValue();
				value.bBooleanValue(string(argList, 0).matches("[0-9]+"));
				return value;
			}
		});
		functions.put("NumberToChinese", new Function() {
			public FormulaValue getValue(List argList) throws FormulaException {
				count(argList, 1);
				String src = string(argList, 0).trim();
				if (!src.matches("[-+]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)")) throw new FormulaException("\"" + src + "\" is not a number");
				return string(toChineseAmount(new BigDecimal(src)));
			}
		});
	}

	/** A function of the definition file (&lt;Fuction id class&gt;), called by its id. */
	public void addFuction(String id, Function function) {
		functions.put(id, function);
	}

	/** The function of that name (any case), or null. */
	public Function getFunction(String name) {
		return functions.get(name);
	}

	private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
	private static final String[] UNITS = { "", "拾", "佰", "仟" };
	private static final String[] SECTION_UNITS = { "", "万", "亿", "万亿" };

	/** Amount rounded to fen (0.01): yuan in groups of four digits, then jiao and fen, "整" when there is no fen. */
	static String toChineseAmount(BigDecimal amount) throws FormulaException {
		StringBuilder text = new StringBuilder();
		if (amount.signum() < 0) {
			text.append("负");
			amount = amount.negate();
		}
		long fen = amount.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
		long yuan = fen / 100;
		int jiao = (int) (fen / 10 % 10);
		int cent = (int) (fen % 10);
		if (yuan >= 10000000000000000L) throw new FormulaException("Amount too large: " + amount.toPlainString());
		if (yuan > 0 || (jiao == 0 && cent == 0)) text.append(integerToChinese(yuan)).append("元");
		if (jiao > 0) text.append(DIGITS.charAt(jiao)).append("角");
		else if (yuan > 0 && cent > 0) text.append("零");
		if (cent > 0) text.append(DIGITS.charAt(cent)).append("分");
		else text.append("整");
		return text.toString();
	}

	private static String integerToChinese(long number) {
		if (number == 0) return "零";
		int[] sections = new int[4];
		for (int i = 0; i < 4; i++) {
			sections[i] = (int) (number % 10000);
			number /= 10000;
		}
		StringBuilder text = new StringBuilder();
		boolean zeroBetween = false;
		for (int i = 3; i >= 0; i--) {
			int section = sections[i];
			if (section == 0) {
				if (text.length() > 0) zeroBetween = true;
				continue;
			}
			if (text.length() > 0 && (zeroBetween || section < 1000)) text.append("零");
			boolean zero = false;
			int written = 0;
			for (int pos = 3; pos >= 0; pos--) {
				int digit = section / (int) Math.pow(10, pos) % 10;
				if (digit == 0) {
					if (written > 0) zero = true;
					continue;
				}
				if (zero) text.append("零");
				zero = false;
				text.append(DIGITS.charAt(digit)).append(UNITS[pos]);
				written++;
			}
			text.append(SECTION_UNITS[i]);
			zeroBetween = false;
		}
		return text.toString();
	}

	private static void count(List argList, int n) throws FormulaException {
		if (argList.size() != n) throw new FormulaException(n + " argument" + (n == 1 ? "" : "s") + " expected, not " + argList.size());
	}

	private static FormulaValue arg(List argList, int i) {
		return (FormulaValue) argList.get(i);
	}

	private static String string(List argList, int i) throws FormulaException {
		String value = arg(argList, i).sStringValue();
		return value == null ? "" : value;
	}

	private static long integer(List argList, int i) throws FormulaException {
		return arg(argList, i).nIntValue();
	}

	private static FormulaValue string(String text) {
		FormulaValue value = new FormulaValue();
		value.sStringValue(text);
		return value;
	}
}
