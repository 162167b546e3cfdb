/*
 * Static string, number, random-selection, hashing and JSON helpers with no shared state; each
 * method builds its own Pattern, Random or MessageDigest per call. The parsing helpers return 0 or
 * null instead of throwing when input does not match. The md5 overloads hash UTF-8 bytes and
 * render the digest through toHexString.
 */
package com.android.smart.terminal.ims.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助类
 *
 */
public class CommonUtil {

	/**
	 * Renders each byte as two lowercase hex digits, so the output is always twice the input
	 * length; null input gives null. Example: {0x0A, (byte) 0xFF} becomes "0aff".
	 */
	public static String toHexString(byte[] by) {

		if (by != null) {
			StringBuilder md5StrBuff = new StringBuilder(by.length * 2);
			for (byte b : by) {
				// Masking with 0xff maps negative bytes to 128..255 before the width check; values
				// below 16 get a leading zero.
				if ((b & 0xff) < 0x10) {
					md5StrBuff.append("0");
				}

				md5StrBuff.append(Integer.toHexString(b & 0xff));
			}

			return md5StrBuff.toString();
		} else {
			return null;
		}
	}

	/**
	 * 帮助方法 去除字符串中的回车、换行符、制表符
	 *
	 * @param str 原字符串(可以为null)
	 * @return 返回去除回车、换行符、制表符之后的字符串（不为null）
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			dest = str.replace("\n", "").replace("\r", "").replace("\t", "");
		}

		return dest;
	}

	/**
	 * 帮助方法 计算字符串的长度（大于0xFF的字符如汉字计为2，其他字符计为1）
	 *
	 * @param value 原始的字串（可以为null或者为''）
	 * @return 返回字串长度，如果字符串为null，返回0.
	 */
	public static int calChineseStringLength(String value) {
		int nLength = 0;
		if (value != null && value.length() != 0) {
			char[] arCh = value.toCharArray();

			for (char ch : arCh) {
				// Each char counts once, and chars above 255 count a second time. Example: "a"
				// plus one CJK character gives 3.
				nLength++;
				if (ch > 255) {
					nLength++;
				}
			}
		}

		return nLength;
	}

	/**
	 * 帮助方法 检查是否是邮箱格式
	 *
	 * @param value 邮箱
	 * @return 符合返回true，否则false
	 */
	public static boolean isEmailFormat(String value) {
		// 验证邮箱的正则表达式
		String format = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(format);
		Matcher matcher = pattern.matcher(value);

		// matches() requires the whole string to fit the pattern, so any text around an address
		// makes it fail.
		return matcher.matches();

	}

	/**
	 * 帮助方法 解析字符串中的整型数字 (长度1到9之间)
	 *
	 * @param value 字符串
	 * @return 返回解析得到的第一个长度为1到9之间的整型数字 -999999999到999999999. 如果没有找到，返回0
	 */
	public static int getNumberFromString(String value) {
		int nNumber = 0;
		if (value != null) {
			Pattern p = Pattern.compile("[-+]?\\d{1,9}");
			Matcher m = p.matcher(value);
			// Takes the first match only, and the 9-digit limit keeps parseInt within int range.
			// Example: "ab-12x34" gives -12, and "1234567890" gives 123456789.
			if (m.find()) {
				nNumber = Integer.parseInt(m.group());
			}
		}

		return nNumber;
	}

	/**
	 * 帮助方法 将整个字符串解析为整型数字 (长度1到9之间)
	 *
	 * @param value 字符串
	 * @return 字符串整体为长度1到9之间的整型数字时返回该数字，否则返回0
	 */
	public static int getIntFromString(String value) {
		int nNumber = 0;
		if (value != null) {
			// Anchored at both ends, so "12a" or a 10-digit string gives 0 rather than a partial
			// number.
			Pattern p = Pattern.compile("^[-+]?\\d{1,9}$");
			Matcher m = p.matcher(value);
			if (m.find()) {
				nNumber = Integer.parseInt(m.group());
			}
		}

		return nNumber;
	}

	/**
	 * 帮助方法 将整个字符串解析为浮点型数字
	 *
	 * @param value 字符串
	 * @return 字符串整体为浮点型数字时返回该数字，否则返回0
	 */
	public static double getDoubleFromString(String value) {
		double dNumber = 0.0;
		if (value != null) {
			// Accepts forms such as "1.", ".5" and "3d"; parseDouble also understands the optional
			// d suffix.
			Pattern p = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)[dD]?$");
			Matcher m = p.matcher(value);
			if (m.find()) {
				dNumber = Double.parseDouble(m.group());
			}
		}

		return dNumber;
	}

	/**
	 * 帮助方法 获取字符串中所有的数字
	 *
	 * @param value 字符串
	 * @return 返回解析得到的数字数组，没有数字时返回null
	 */
	public static String[] getTextNumberArray(String value) {
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(value);
		String group = null;
		ArrayList<String> lstNumber = new ArrayList<String>();
		int nStart = 0;
		// Each search restarts at the end of the previous match, so digit runs are collected in
		// order. Example: "a12b3" gives {"12", "3"}, and a string without digits gives null rather
		// than an empty array.
		while (m.find(nStart)) {
			group = m.group();
			nStart = m.end();
			lstNumber.add(group);
		}

		String[] result = null;
		if (lstNumber.size() != 0) {
			result = new String[lstNumber.size()];
			for (int i = 0; i < lstNumber.size(); ++i) {
				result[i] = lstNumber.get(i);
			}
		}

		return result;
	}

	/**
	 * 帮助方法 计算排列组合算法，计算组合的结果
	 */
	public static long getFactorial(int m, int n) {
		long lResult = 0;
		if (m > 0 && n > 0 && m >= n) {
			int lHighNumber = Math.max(m, n);
			int lLowNumber = Math.min(m, n);
			lResult = 1; // 结果为1

			// 连乘
			for (int i = lLowNumber + 1; i <= lHighNumber; i++) {
				// Computes the binomial coefficient of m over n. After each step the value is
				// itself a whole binomial coefficient, so the division is exact. Example m=5, n=2:
				// 1*3/1=3, 3*4/2=6, 6*5/3=10. Equal m and n give 1, and invalid arguments give 0.
				lResult = (lResult * i) / (i - lLowNumber);
				// 每乘一个数做一次除法，
				// 防止lResult的值溢出

			}
		}

		return lResult;
	}

	/**
	 * 帮助方法 排列组合算法，返回随机结果
	 */
	public static ArrayList<Integer> getSrand(int min, int max) {
		// Stays null when min is below 2 or max is below 1.
		ArrayList<Integer> arry = null;
		if (min >= 2 && max >= 1) {
			arry = new ArrayList<Integer>();
			ArrayList<Integer> arrayRequire = new ArrayList<Integer>();
			for (int m = 1; m <= min; ++m) {
				arrayRequire.add(m);
			}

			// 开始随机从中挑选
			if (min > max) {
				Random rand = new Random();
				int index = 0;
				int count = 0;
				while (arrayRequire.size() > 0) {
					if (count >= max) {
						break;
					}
					++count;

					// 首先随机得到一个序列
					index = Math.abs(rand.nextInt()) % arrayRequire.size();
					// Removing the picked element keeps later draws distinct.
					int nNumber = arrayRequire.remove(index);

					// 将数字存储到另外的列表中
					arry.add(nNumber);
				}
			} else {
				arry = arrayRequire;
			}
		}

		return arry;
	}

	/**
	 * 帮助方法 排列组合算法，返回随机结果
	 */
	public static String getSrand(int min, int max, String splitCode, boolean bFromZero) {
		String strResult = null;
		if (min >= 2 && max >= 1) {
			ArrayList<Integer> arrayRequire = new ArrayList<Integer>();
			int nFrom = 1;
			if (bFromZero) {
				nFrom = 0;
			}

			// Candidates start at 0 when bFromZero is set, so min=3 yields the four values 0..3.
			for (int m = nFrom; m <= min; ++m) {
				arrayRequire.add(m);
			}

			// 开始随机从中挑选
			StringBuilder sb = new StringBuilder();
			Random rand = new Random();
			int index = 0;
			int count = 0;
			while (arrayRequire.size() > 0) {
				if (count >= max) {
					break;
				}
				++count;

				// 首先随机得到一个序列
				index = Math.abs(rand.nextInt()) % arrayRequire.size();
				int nNumber = arrayRequire.remove(index);

				// 将数字存储到另外的列表中
				if (sb.length() > 0 && splitCode != null) {
					// Values are zero-padded to two digits and joined by splitCode when it is
					// given. Example: min=3, max=2, splitCode "," may give "03,01", and a null
					// splitCode gives "0301".
					sb.append(splitCode);
				}
				// 而且数字补齐两位
				sb.append(String.format("%02d", nNumber));
			}

			strResult = sb.toString();
		}

		return strResult;
	}

	/**
	 * 帮助方法 排列组合算法，返回随机结果
	 */
	public static int getSrandInt(int min, int max) {
		int nResult = min;

		// Returns min when the bounds are equal or when min exceeds max; otherwise it returns one
		// value from min..max inclusive.
		if (min != max) {
			if (min <= max) {
				ArrayList<Integer> arrayRequire = new ArrayList<Integer>();

				// 填充队列
				for (int m = min; m <= max; ++m) {
					arrayRequire.add(m);
				}

				// 开始随机从中挑选
				Random rand = new Random();
				int index = Math.abs(rand.nextInt()) % arrayRequire.size();
				nResult = arrayRequire.remove(index);
			}
		}

		return nResult;
	}

	/**
	 * 帮助方法 排列组合算法，返回随机的不重复队列
	 */
	public static int[] getSrandIntArray(int min, int max, int nRequireCount) {
		int[] nResult = new int[1];
		nResult[0] = min;

		if (min != max) {
			if (min <= max) {
				// The result length is the smaller of the range size and nRequireCount, and a
				// count of 0 gives an empty array. Example: min=1, max=10, count 3 gives three
				// distinct values from 1..10.
				int MIN = Math.min(max - min + 1, nRequireCount);
				nResult = new int[MIN];
				ArrayList<Integer> arrayRequire = new ArrayList<Integer>();

				// 填充队列
				for (int m = min; m <= max; ++m) {
					arrayRequire.add(m);
				}

				// 开始随机从中挑选
				int nIndex = 0;
				Random rand = new Random();
				for (int n = 0; n < MIN; ++n) {
					int index = Math.abs(rand.nextInt()) % arrayRequire.size();
					int nExist = arrayRequire.remove(index);
					nResult[nIndex++] = nExist;
				}
			}
		}

		return nResult;
	}

	/**
	 * Throws RuntimeException only if the platform lacks MD5 or UTF-8; a null string is not
	 * checked.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		return toHexString(hash);
	}

	public static String md5(String string, int nstartPos, int nendPos) {
		String result = null;
		// The bounds keep both ends inside the 32-character hex digest, so md5(s, 8, 24) returns
		// its 16 middle characters. Positions outside the bounds give null, and a start of 0 is
		// rejected.
		if (nstartPos > 0 && nendPos > nstartPos && nendPos < 32) {
			byte[] hash;
			try {
				hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("Huh, MD5 should be supported?", e);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Huh, UTF-8 should be supported?", e);
			}

			result = toHexString(hash);
			if (result != null && result.length() > 18) {
				result = result.substring(nstartPos, nendPos);
			}
		}

		return result;
	}

	public static Date getBeiJingTime() throws IOException {
		URL url = new URL("http://www.bjtime.cn");
		URLConnection uc = url.openConnection();
		uc.connect();
		// getDate returns the server's Date header in milliseconds, or 0 when the header is
		// absent, which yields the epoch.
		return new Date(uc.getDate());
	}

	/**
	 * 判断传入字符串是否是JSON格式
	 */
	public static boolean isJson(String content) {
		boolean isJsonObj;
		if (content != null) {
			try {
				// Only a JSON object passes; an array such as "[1]" or a bare value returns false,
				// as does null.
				new JSONObject(content);
				isJsonObj = true;
			} catch (JSONException e) {
				e.printStackTrace();
				isJsonObj = false;
			}
		} else {
			isJsonObj = false;
		}
		return isJsonObj;
	}
}
