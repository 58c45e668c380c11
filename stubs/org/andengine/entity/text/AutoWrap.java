// Stands in for AndEngine's AutoWrap: how a Text breaks long lines (only NONE is used).
package org.andengine.entity.text;

public enum AutoWrap {
    /**
     * AndEngine's enum also has WORDS, LETTERS and CJK.
     */
    NONE
}
