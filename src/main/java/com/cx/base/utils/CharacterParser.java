/*
 * Converts a string to pinyin one character at a time. One pinyin4j output format is shared by all
 * calls; the constructor sets it once to lowercase, no tones, with ü written as v.
 */
package com.cx.base.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: Chinese characters become toneless lowercase pinyin (through pinyin4j), other
 * characters stay as they are. A first character listed in MultiSyllablePinyin takes its surname
 * reading.
 */
public class CharacterParser {

    private static final CharacterParser sInstance = new CharacterParser();
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return sInstance;
    }

    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Only index 0 consults MultiSyllablePinyin; every later character takes pinyin4j's
            // reading.
            String surname = i == 0 ? MultiSyllablePinyin.pinyin.get(String.valueOf(c)) : null;
            if (surname != null) {
                buffer.append(surname);
                continue;
            }
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // If pinyin4j rejects the format, readings stays null and the character is
                // appended unchanged below.
                e.printStackTrace();
            }
            // A character with several readings takes the first one. A non-Chinese character has
            // no readings and is appended as it is, e.g. 'A' stays 'A'.
            if (readings != null && readings.length > 0) {
                buffer.append(readings[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
