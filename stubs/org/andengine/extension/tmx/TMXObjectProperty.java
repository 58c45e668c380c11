// Stands in for AndEngine's TMXObjectProperty.
package org.andengine.extension.tmx;

public class TMXObjectProperty extends TMXProperty {
	public TMXObjectProperty(final String pValue) {
		super(pValue);
	}
}
