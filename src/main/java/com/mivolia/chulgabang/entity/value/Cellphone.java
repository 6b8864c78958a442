/*
 * Wraps a mobile number, keeping the raw input plus three split parts that the constructor fills
 * by parsing it. Formatting, validity, equality, hashing and toString all run through
 * getNumberFormatCellphoneNumber. That method prefers the raw string without hyphens and otherwise
 * joins the parts, so instances built from "010-1234-5678" and "01012345678" are equal. Setters
 * change fields independently and never re-parse, so parts set by hand can disagree with the raw
 * string.
 */
package com.mivolia.chulgabang.entity.value;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Cellphone {
	/**
	 * Hyphenated form is 01, then one more character from the class, then 3–4 digits and 4 digits;
	 * expr2 is the same shape without hyphens.
	 */
	static String expr1 = "^01[0|1|6|7|8|9]{1}-\\d{3,4}-\\d{4}$";
	static String expr2 = "^01[0|1|6|7|8|9]{1}\\d{7,8}$";
	
	static Pattern pattern1 = Pattern.compile(expr1);
	static Pattern pattern2 = Pattern.compile(expr2);

	private String cn = "";
	private String cellFirstCode = "";
	private String cellMiddleCode = "";
	private String cellLastCode = "";

	public Cellphone() {
	}

	public Cellphone(String cn) {
		if (!StringUtils.isEmpty(cn)) {
			this.cn = cn;
			parseNumber(cn);
		}
	}

	/**
	 * Parsing runs in two passes. A three-piece, all-numeric hyphen split sets the parts first.
	 * Then, if 10 or 11 digits remain after dropping everything else, a fixed split overwrites
	 * them: "01012345678" gives 010/1234/5678 and "0111234567" gives 011/123/4567. With any other
	 * digit count the parts stay empty unless the first pass set them.
	 */
	private void parseNumber(String cn) {
		String[] codes = StringUtils.split(cn, '-');
		if (codes.length == 3) {
			boolean success = true;
			for (String code : codes) {
				if (!StringUtils.isNumeric(code)) {
					success = false;
					break;
				}
			}
			if (success) {
				cellFirstCode = codes[0];
				cellMiddleCode = codes[1];
				cellLastCode = codes[2];
			}
		}

		String tmpNumber = cn.replace(")", "").replace("(", "").replace("-", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tmpNumber.length(); i++) {
			if (Character.isDigit(tmpNumber.charAt(i))) {
				sb.append(tmpNumber.charAt(i));
			}
		}
		String tmpNumber1 = sb.toString();

		if (tmpNumber1.length() == 10 || tmpNumber1.length() == 11) {
			if (tmpNumber1.length() == 11) {
				cellFirstCode = tmpNumber1.substring(0, 3);
				cellMiddleCode = tmpNumber1.substring(3, 7);
				cellLastCode = tmpNumber1.substring(7, 11);
			} else if (tmpNumber1.length() == 10) {
				cellFirstCode = tmpNumber1.substring(0, 3);
				cellMiddleCode = tmpNumber1.substring(3, 6);
				cellLastCode = tmpNumber1.substring(6, 10);
			}
		}

	}

	private boolean verifyValidCellphoneNumber(String cn) {
		return StringUtils.isNotEmpty(cn) && (pattern1.matcher(cn).matches() || pattern2.matcher(cn).matches());
	}

	/**
	 * True only when the raw string and all three parts are empty, as after the no-argument
	 * constructor or an empty input; getSplitCellphoneNumber then returns null.
	 */
	public boolean isEmpty() {
		return StringUtils.isEmpty(cn) && 
				StringUtils.isEmpty(cellFirstCode) && 
				StringUtils.isEmpty(cellMiddleCode) && 
				StringUtils.isEmpty(cellLastCode);
	}

	public String[] getSplitCellphoneNumber() {
		return isEmpty() ? null : new String[] { cellFirstCode, cellMiddleCode, cellLastCode };
	}

	/**
	 * Only hyphens are removed from the raw string, so parentheses or spaces in it stay in the
	 * result.
	 */
	public String getNumberFormatCellphoneNumber() {
		if (StringUtils.isNotEmpty(cn)) {
			return cn.replace("-", "");
		}
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(cellFirstCode)) {
			sb.append(cellFirstCode);
		}
		if (StringUtils.isNotEmpty(cellMiddleCode)) {
			sb.append(cellMiddleCode);
		}
		if (StringUtils.isNotEmpty(cellLastCode)) {
			sb.append(cellLastCode);
		}
		return sb.toString();
	}

	public boolean verifyValidCellphone() {
		return isEmpty() ? false : verifyValidCellphoneNumber(getNumberFormatCellphoneNumber());
	}

	public String toString () {
		return getNumberFormatCellphoneNumber();
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;
		Cellphone cellphone = (Cellphone)o;
		if(toString() != null ? !toString().equals(cellphone.toString()) : cellphone.toString() != null)
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return toString() != null ? toString().hashCode() : 0;
	}
	
	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getCellFirstCode() {
		return cellFirstCode;
	}

	public void setCellFirstCode(String cellFirstCode) {
		this.cellFirstCode = cellFirstCode;
	}

	public String getCellMiddleCode() {
		return cellMiddleCode;
	}

	public void setCellMiddleCode(String cellMiddleCode) {
		this.cellMiddleCode = cellMiddleCode;
	}

	public String getCellLastCode() {
		return cellLastCode;
	}

	public void setCellLastCode(String cellLastCode) {
		this.cellLastCode = cellLastCode;
	}

}
