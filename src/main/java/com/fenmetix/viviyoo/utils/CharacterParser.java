/*
 * Converts text to lowercase, toneless pinyin through one shared pinyin4j output format,
 * configured once in the private constructor and reached through getInstance.
 */
package com.fenmetix.viviyoo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换为拼音
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();
    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 汉字转换为小写无声调拼音，多音字按 pinyin4j 的词组读音，其他字符原样保留，如 "厦门" 得 "xiamen"
     */
    public String getSelling(String chs) {
        try {
            // The empty separator joins syllables with nothing between them, and true keeps
            // characters that have no pinyin, so "北京2" gives "beijing2"; if the format is rejected
            // the input comes back unchanged.
            return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return chs;
        }
    }
}
