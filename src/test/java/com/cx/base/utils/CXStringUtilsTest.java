package com.cx.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The index letter of a music title: pinyin of Chinese text, surname readings first. */
public class CXStringUtilsTest {

    @Test
    public void firstLetterComesFromPinyinWithSurnameReadings() {
        assertEquals("Z", CXStringUtils.getFirstLetter("张学友"));
        // 曾 and 单 read "ceng" and "dan" in general, "zeng" and "shan" as surnames
        assertEquals("Z", CXStringUtils.getFirstLetter("曾小贤"));
        assertEquals("S", CXStringUtils.getFirstLetter("单田芳"));
        assertEquals("M", CXStringUtils.getFirstLetter("music box"));
    }

    @Test
    public void anEmptyTitleHasNoLetterAndAnAccentedOneKeepsItsLetterWhole() {
        assertEquals("", CXStringUtils.getFirstLetter(""));
        assertEquals("É", CXStringUtils.getFirstLetter("élan"));
    }
}
