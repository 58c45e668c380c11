// Stands in for AndEngine's HorizontalAlign: text line alignment.
package org.andengine.util.adt.align;

public enum HorizontalAlign {
    LEFT, CENTER, RIGHT
}
