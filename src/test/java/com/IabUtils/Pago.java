package com.IabUtils;

/** Test helper: makes the billing stand-in report the given SKUs as bought, or nothing again. */
public final class Pago {

	private Pago() {
	}

	public static void comprados(String... skus) {
		Inventory.OWNED_SKUS.clear();
		java.util.Collections.addAll(Inventory.OWNED_SKUS, skus);
	}
}
