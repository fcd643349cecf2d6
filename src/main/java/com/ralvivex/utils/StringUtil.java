/*
 * Static helpers that turn raw string values into display text, validate or build strings, and
 * check a package permission. Most formatters start from a fallback such as "0", treat null, blank
 * or the literal "null" as empty through isEmptyOrNull, and catch parse errors so callers get a
 * string back. Numeric formatting goes through BigDecimal with half-up rounding; no state is kept
 * between calls.
 */
package com.ralvivex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isEmptyOrNull(final String str) {
		// The four-letter text "null" counts as empty alongside null, "" and whitespace-only
		// input, so formatStr("null") returns "".
		return str == null || str.length() == 0 || str.contentEquals("null")
				|| str.trim().equals("");
	}

	/**
	 * 判断字符串是否为空，如果是空，返回空字符串。
	 * 
	 * @param value
	 * @return
	 */
	public static String formatStr(String value) {
		String s = "";
		if (!isEmptyOrNull(value)) {
			s = value;
		}
		return s;
	}

	/**
	 * 格式化金额
	 * 
	 * @param value
	 * @return
	 */
	public static String formatAmount(BigDecimal value) {
		String s = "0";
		if (value == null) {
			return s;
		} else {
			// BigDecimal.toString can give scientific notation, e.g. a value built from "1E+3"
			// prints as "1E+3".
			s = value.toString();
			return s;
		}

	}

	public static String formatCalorie(String value) {
		String s = "0";
		try {
			if (isEmptyOrNull(value)) {
				s = "0";
			} else {
				// isNumeric passes only unsigned digits, so "-5" or "2.5" give "0".
				if (isNumeric(value)) {
					// Any amount from 1 to 999 shows as "1", so a small nonzero value never
					// displays as "0"; "0" itself falls to the division and stays "0".
					if (Long.parseLong(value) > 0 && Long.parseLong(value) < 1000) {
						s = "1";
					} else {
						// Truncating division: "2500" gives "2" and "1999" gives "1". A number too
						// large for a long throws and yields "0".
						long currentResult = Long.parseLong(value) / 1000;
						 s = String.valueOf((int)currentResult);
					}

				} else {
					s = "0";
				}

			}
			return s;
		} catch (Exception e) {
			return s;
		}

	}

	public static String formatDis(String value) {
		String s = "0";
		try {
			if (isEmptyOrNull(value)) {
				s = "0";
			} else {
				// Half-up to one decimal: "3.25" gives "3.3" and "3" gives "3.0"; a non-numeric
				// value throws inside the try and "0" is returned.
				s = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
						.toString();
			}
			return s;
		} catch (Exception e) {
			return s;
		}

	}

	public static String formatTime(String value) {
		String s = "0";
		try {
			if (isEmptyOrNull(value)) {
				s = "0";
			} else {
				// Same one-decimal rounding as formatDis, e.g. "12.34" gives "12.3".
				s = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
						.toString();
			}
			return s;
		} catch (Exception e) {
			return s;
		}

	}

	/*
	 * 显示风景距离
	 */
	public static String showScenicDis(String value) {
		String s = "0m ";
		try {
			if (isEmptyOrNull(value)) {
				s = "0m ";
			} else {
				// Below 1000 the input is echoed with "m " appended, so "850.5" gives "850.5m ";
				// otherwise it is divided exactly by 1000 and rounded half-up, so "1250" gives
				// "1.3km ".
				if (Double.parseDouble(value) < 1000) {
					s = value + "m ";
				} else {
					BigDecimal bg = new BigDecimal(value);
					s = bg.divide(new BigDecimal("1000")).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString()
							+ "km ";
				}

			}
			return s;
		} catch (Exception e) {
			return s;
		}

	}

	public static String showScenicDisInTraval(String value) {

		try {
			if (isEmptyOrNull(value)) {
				value = "0 ";
			} else {
				// Same split as showScenicDis but with no unit, and a value under 1000 comes back
				// untouched; "2460" gives "2.5".
				if (!(Double.parseDouble(value) < 1000)) {
					BigDecimal bg = new BigDecimal(value);
					value = bg.divide(new BigDecimal("1000")).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
				}

			}
			return value;
		} catch (Exception e) {
			value = "0 ";
			return value;
		}

	}

	/**
	 * 格式化月骑行公里
	 * 
	 * @param value
	 * @return
	 */
	public static String formatRunningDistance(String value) {
		String s = "0";

		if (isEmptyOrNull(value)) {
			s = "0";
		} else {
			try {
				// Three decimals half-up, so "1.23456" gives "1.235"; if parsing fails s keeps
				// "0".
				s = new BigDecimal(value).setScale(3, BigDecimal.ROUND_HALF_UP)
						.toString();
			} catch (Exception e) {

			}

		}
		return s;
	}

	

	public static String getCurrentTime() {
		// Formats with millisecond precision in the device's default time zone, using a new
		// formatter on every call.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * 验证手机号
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3,4,5,7,8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
		// matches needs the whole string to fit the pattern, so exactly 11 digits with no prefix
		// or spaces are accepted.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	public static String format(final String string, final Object... items) {
		String result = string;
		if (isEmptyOrNull(string)) {
			// A blank or "null" template returns "" even when items are given.
			return "";
		} else if (items.length != 0) {
			// Replaces each {n} with items[n].toString(): format("{0}-{1}", "a", 7) gives "a-7", a
			// repeated token is filled everywhere, and a token with no matching item, like {5}
			// here, stays as written.
			Pattern p = Pattern.compile("\\{(\\d+)\\}");
			Matcher m = p.matcher(string);
			while (m.find()) {
				int i = Integer.parseInt(m.group(1));
				if (i < items.length) {
					result = result.replace(m.group(), items[i].toString());
				}
			}
			return result;
		} else {
			return string;
		}
	}

	public static boolean isNumeric(String str) {
		// The * also matches the empty string, and only ASCII digits pass, so signs, decimal
		// points and spaces fail.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * 打印map
	 * @param maps
	 */
	public static String printMaps(Map<String, String> maps) {
		 
		// Joins entries as key=value pairs separated by "&", in the map's iteration order and
		// without URL encoding.
		StringBuffer buffer = new StringBuffer();
		 
		if (maps != null && maps.size() > 0) {
		 
		Iterator<String> keys = maps.keySet().iterator();
		 
		while (keys.hasNext()) {
		 
		String key = keys.next();
		 
		buffer.append(key).append("=").append(maps.get(key)).append("&");
		 
		}
		 
		// Drops the trailing "&": a map iterating a=1 then b=2 gives "a=1&b=2".
		return buffer.substring(0, buffer.length() - 1);
		 
		}
		 
		return "";
		 
		}
	
	/**
	 * 判断当前用户权限
	 * @param permName
	 * @param pkgName
	 * @return
	 */
	public static boolean checkPermission(Context context,String permName, String pkgName){
		PackageManager pm = context.getPackageManager();
		// Checks the grant for the named package, which need not be this app, and also prints the
		// result to standard output.
		if(PackageManager.PERMISSION_GRANTED == pm.checkPermission(permName, pkgName)){
			System.out.println(pkgName +"has permission : "+ permName);
			return true;
		}else{
			System.out.println(pkgName +"not has permission : "+ permName);
			return false;
		}
		
	}
}
