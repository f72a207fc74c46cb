/*
 * Checks Korean-aware contact matching and the jamo helpers behind it. SimpleContactItem.contains
 * gets initials-only, half-typed and plain-text queries, and KoreanUtils is called directly on
 * single characters and mixed strings.
 */
package com.naver.android.base.utils;

import com.naver.android.ndrive.data.model.contact.SimpleContactItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KoreanUtilsTest {

    @Test
    public void contactSearchMatchesInitialsAndSyllablesBeingTyped() {
        SimpleContactItem item = new SimpleContactItem(1, "id", "김철수", "kim@example.com", 0);

        // A query of initials only matches when each initial belongs to the name's syllables in
        // order, as with ㄱㅊㅅ for 김철수; a plain-text query like "kim@" matches the email field.
        assertTrue(item.contains("ㄱㅊㅅ"));
        assertTrue(item.contains("철ㅅ"));
        assertTrue(item.contains("김ㅊ"));
        assertTrue(item.contains("kim@"));
        // The initials must be of consecutive syllables: ㄱㅅ skips 철, so it is rejected even though
        // both consonants occur in the name.
        assertFalse(item.contains("ㄱㅅ"));
        assertFalse(item.contains("ㄴㅊ"));
        // A full syllable in the query must fit its syllable: 박 against 김 fails even though the
        // following ㅊ would fit.
        assertFalse(item.contains("박ㅊ"));
        // "김" may be "기" with the next syllable's initial still being typed.
        assertTrue(new SimpleContactItem(1, "id", "김민", "", 0).contains("기ㅁ"));
    }

    @Test
    public void splitsSyllablesIntoJamo() {
        assertEquals('ㄱ', KoreanUtils.getChosung('김'));
        assertEquals('a', KoreanUtils.getChosung('a'));
        // Characters that are not Hangul syllables, such as the space and 'a', pass through
        // unchanged, as getChosung('a') shows for one character.
        assertEquals("ㄱㅊㅅ a", KoreanUtils.getSplittedChosung("김철수 a"));
        assertEquals("ㄱㅣㅁㅎㅏ1", KoreanUtils.getSplittedKorean("김하1"));
        assertTrue(KoreanUtils.isKoreanCharacter('ㄱ', true));
        // The flag decides whether a bare jamo counts as Korean; with it off, ㄱ alone does not.
        assertFalse(KoreanUtils.isKoreanCharacter('ㄱ', false));
        // An empty string is not "all initials", and one Latin letter spoils it; hasChosung needs
        // just one initial anywhere.
        assertFalse(KoreanUtils.isAllChosung(""));
        assertFalse(KoreanUtils.isAllChosung("ㄱa"));
        assertTrue(KoreanUtils.hasChosung("aㄱ"));
    }
}
