package com.norvono.util;

public class SearchUtils {
	private static final char HANGUL_BEGIN = 0xAC00;
	private static final char HANGUL_END = 0xD7A3;
	private static final int SYLLABLES_PER_INITIAL = 21 * 28;
	// initial consonants (Hangul compatibility jamo, in syllable order)
	private static final String CHO_SUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

	private static boolean isSyllable(char c) {
		return c >= HANGUL_BEGIN && c <= HANGUL_END;
	}

	private static boolean isChoSung(char c) {
		return CHO_SUNG.indexOf(c) >= 0;
	}

	/** The initial consonant of a Hangul syllable; any other character as it is. */
	private static char toChoSung(char c) {
		return isSyllable(c) ? CHO_SUNG.charAt((c - HANGUL_BEGIN) / SYLLABLES_PER_INITIAL) : c;
	}

	/** true when the text is made of initial consonants only. */
	public static boolean IsChoSung(String s) {
		if(s == null || s.length() == 0) return false;
		for(int i = 0; i < s.length(); i++) {
			if(!isChoSung(s.charAt(i))) return false;
		}
		return true;
	}

	/** The text with every Hangul syllable turned to its initial consonant. */
	public static String getChoSung(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			sb.append(toChoSung(s.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Section label of a name: the initial consonant of its first syllable, else its first character, a letter
	 * in upper case (names sort letters without case, Utils.compareHangul).
	 */
	public static String getHangulInitialSound(String value) {
		return String.valueOf(Character.toUpperCase(toChoSung(value.charAt(0))));
	}

	/**
	 * The value with the syllables turned to initial consonants where the keyword, at the first place it
	 * matches, gives a bare initial consonant, so that value.indexOf(keyword) finds it.
	 */
	public static String getHangulInitialSound(String value, String keyword) {
		for(int k = 0; k + keyword.length() <= value.length(); k++) {
			boolean match = true;
			for(int j = 0; j < keyword.length() && match; j++) {
				char v = value.charAt(k + j);
				char w = keyword.charAt(j);
				match = v == w || (isChoSung(w) && toChoSung(v) == w);
			}
			if(match) {
				StringBuilder sb = new StringBuilder(value);
				for(int j = 0; j < keyword.length(); j++) {
					if(isChoSung(keyword.charAt(j))) sb.setCharAt(k + j, toChoSung(value.charAt(k + j)));
				}
				return sb.toString();
			}
		}
		return value;
	}
}
