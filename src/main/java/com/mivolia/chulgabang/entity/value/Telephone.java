/*
 * Wraps a phone number the same way Cellphone does: raw input plus three parts parsed by the
 * constructor, with formatting, validity, equality, hashing and toString driven by the hyphen-free
 * raw string or else the joined parts. Parsing differs in that it splits any number of 7 to 12
 * digits using length and prefix rules. The static validity check accepts three shapes. Setters
 * never re-parse, so the parts and the raw string can drift apart.
 */
package com.mivolia.chulgabang.entity.value;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Telephone {

	/**
	 * Accepted shapes are three hyphenated groups of 2–4, 3–4 and 4 digits; two groups of 3–4 and
	 * 4 digits; or 7 to 12 bare digits.
	 */
	static String expr1 = "^\\d{2,4}-\\d{3,4}-\\d{4}$";
	static String expr2 = "^\\d{3,4}-\\d{4}$";
	static String expr3 = "^\\d{7,12}$";

	static Pattern pattern1 = Pattern.compile(expr1);
	static Pattern pattern2 = Pattern.compile(expr2);
	static Pattern pattern3 = Pattern.compile(expr3);

	private String tn = "";
	private String teleFirstCode = "";
	private String teleMiddleCode = "";
	private String teleLastCode = "";

	public Telephone() {
	}

	public Telephone(String tn) {
		if (!StringUtils.isEmpty(tn)) {
			this.tn = tn;
			parseNumber(tn);
		}
	}

	public static boolean verifyValidTelephoneNumber(String tn) {
		return StringUtils.isNotEmpty(tn)
				&& (pattern1.matcher(tn).matches() || pattern2.matcher(tn).matches() || pattern3.matcher(tn).matches());
	}

	/**
	 * After a three-piece numeric hyphen split sets the parts, the digit-only form overwrites them
	 * by length. Seven digits split 3/4 and eight split 4/4, leaving the last part untouched. Nine
	 * split 2/3/4; ten split 2/4/4 when they start with "02", else 3/3/4. Eleven split 4/3/4 when
	 * they start with "0505", else 3/4/4; twelve split 4/4/4.
	 */
	private void parseNumber(String tn) {
		if (StringUtils.isNotEmpty(tn)) {
			String[] codes = StringUtils.split(tn, '-');
			if (codes.length == 3) {
				boolean success = true;
				for (String code : codes) {
					if (!StringUtils.isNumeric(code)) {
						success = false;
						break;
					}
				}
				if (success) {
					teleFirstCode = codes[0];
					teleMiddleCode = codes[1];
					teleLastCode = codes[2];
				}
			}

			String tmpNumber = tn.replace(")", "").replace("(", "").replace("-", "");
			StringBuilder sb = new StringBuilder();
			int sz = tmpNumber.length();
			for (int i = 0; i < sz; i++) {
				if (Character.isDigit(tmpNumber.charAt(i))) {
					sb.append(tmpNumber.charAt(i));
				}
			}
			String tmpNumber1 = sb.toString();

			// Example: "123-4567" has only two hyphen pieces, so the first pass skips it, and its
			// seven digits give first "123", middle "4567" and last "".
			if (tmpNumber1.length() >= 7 && tmpNumber1.length() <= 12) {
				if (tmpNumber1.length() == 7) {
					teleFirstCode = tmpNumber1.substring(0, 3);
					teleMiddleCode = tmpNumber1.substring(3, 7);
				}

				if (tmpNumber1.length() == 8) {
					teleFirstCode = tmpNumber1.substring(0, 4);
					teleMiddleCode = tmpNumber1.substring(4, 8);
				}

				if (tmpNumber1.length() == 9) {
					teleFirstCode = tmpNumber1.substring(0, 2);
					teleMiddleCode = tmpNumber1.substring(2, 5);
					teleLastCode = tmpNumber1.substring(5, 9);
				} else if (tmpNumber1.length() == 10) {
					if (tmpNumber1.startsWith("02")) {
						teleFirstCode = tmpNumber1.substring(0, 2);
						teleMiddleCode = tmpNumber1.substring(2, 6);
						teleLastCode = tmpNumber1.substring(6, 10);
					} else {
						teleFirstCode = tmpNumber1.substring(0, 3);
						teleMiddleCode = tmpNumber1.substring(3, 6);
						teleLastCode = tmpNumber1.substring(6, 10);
					}
				} else if (tmpNumber1.length() == 11) {
					if (tmpNumber1.startsWith("0505")) {
						teleFirstCode = tmpNumber1.substring(0, 4);
						teleMiddleCode = tmpNumber1.substring(4, 7);
						teleLastCode = tmpNumber1.substring(7, 11);
					} else {
						teleFirstCode = tmpNumber1.substring(0, 3);
						teleMiddleCode = tmpNumber1.substring(3, 7);
						teleLastCode = tmpNumber1.substring(7, 11);
					}
				} else if (tmpNumber1.length() == 12) {
					teleFirstCode = tmpNumber1.substring(0, 4);
					teleMiddleCode = tmpNumber1.substring(4, 8);
					teleLastCode = tmpNumber1.substring(8, 12);
				}

			}
		}
	}

	/**
	 * True only when the raw string and all three parts are empty, which also makes
	 * getSplitTelephoneNumber return null.
	 */
	public boolean isEmpty() {
		return StringUtils.isEmpty(tn) && StringUtils.isEmpty(teleFirstCode) && StringUtils.isEmpty(teleMiddleCode)
				&& StringUtils.isEmpty(teleLastCode);
	}

	public String[] getSplitTelephoneNumber() {
		return isEmpty() ? null : new String[] { teleFirstCode, teleMiddleCode, teleLastCode };
	}

	/**
	 * Only hyphens are stripped from the raw string, so whenever raw input is set
	 * verifyValidTelephone tests that string, and the joined parts matter only when the raw string
	 * is empty.
	 */
	public String getNumberFormatTelephoneNumber() {
		if (StringUtils.isNotEmpty(tn)) {
			return tn.replace("-", "");
		}
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(teleFirstCode)) {
			sb.append(teleFirstCode);
		}
		if (StringUtils.isNotEmpty(teleMiddleCode)) {
			sb.append(teleMiddleCode);
		}
		if (StringUtils.isNotEmpty(teleLastCode)) {
			sb.append(teleLastCode);
		}
		return sb.toString();
	}

	public boolean verifyValidTelephone() {
		return isEmpty() ? false : verifyValidTelephoneNumber(getNumberFormatTelephoneNumber());
	}

	public String toString () {
		return getNumberFormatTelephoneNumber();
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;
		Telephone telephone = (Telephone)o;
		if(toString() != null ? !toString().equals(telephone.toString()) : telephone.toString() != null)
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return toString() != null ? toString().hashCode() : 0;
	}
	
	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public String getTeleFirstCode() {
		return teleFirstCode;
	}

	public void setTeleFirstCode(String teleFirstCode) {
		this.teleFirstCode = teleFirstCode;
	}

	public String getTeleMiddleCode() {
		return teleMiddleCode;
	}

	public void setTeleMiddleCode(String teleMiddleCode) {
		this.teleMiddleCode = teleMiddleCode;
	}

	public String getTeleLastCode() {
		return teleLastCode;
	}

	public void setTeleLastCode(String teleLastCode) {
		this.teleLastCode = teleLastCode;
	}

}
