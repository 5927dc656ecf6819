/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): a value passed from ActionScript.
 * Reading it as another type than the one it holds throws, as the runtime does.
 */
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	/** Made by the host: a String, Boolean or Integer. */
	public static FREObject newObject(Object value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return as(String.class);
	}

	public boolean getAsBool() {
		return as(Boolean.class);
	}

	public int getAsInt() {
		return as(Integer.class);
	}

	private <T> T as(Class<T> type) {
		if (!type.isInstance(value)) {
			// Throws IllegalStateException, where the AIR runtime throws its checked
			// FRETypeMismatchException.
			throw new IllegalStateException("FREObject holds " + value + ", not a " + type.getSimpleName());
		}
		return type.cast(value);
	}
}
