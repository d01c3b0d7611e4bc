package com.belnenex;

import java.lang.reflect.Field;

import com.j256.ormlite.dao.DaoManager;

/** Drops the ORMLiteHelper singleton and ORMLite's DAO cache, so no test carries its database into the next. */
public final class BancoDeTeste {

	private BancoDeTeste() {
	}

	public static void reiniciar() throws Exception {
		Field campo = ORMLiteHelper.class.getDeclaredField("mInstance");
		campo.setAccessible(true);
		ORMLiteHelper helper = (ORMLiteHelper) campo.get(null);
		if (helper != null) {
			helper.close();
		}
		campo.set(null, null);
		DaoManager.clearCache();
	}
}
