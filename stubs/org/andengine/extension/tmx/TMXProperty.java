// Stands in for AndEngine's TMXProperty: the value of one <property>.
package org.andengine.extension.tmx;

public class TMXProperty {
	/**
	 * Only the value is kept; AndEngine's TMXProperty also holds the property's name.
	 */
	private final String mValue;

	public TMXProperty(final String pValue) {
		this.mValue = pValue;
	}

	public String getValue() {
		return this.mValue;
	}
}
