package com.dorsator.opentide.babyclub.entity;

/** One membership offer of the pay plug-in; the values are integer strings, expireUnit 0 year, 1 month, 2 day, 3 hour. */
public class WareEntity {
	public String price;
	public String expireAmount;
	public String expireUnit;

	@Override
	public String toString() {
		return "WareEntity [price=" + price + ", expireAmount=" + expireAmount + ", expireUnit=" + expireUnit + "]";
	}
}
