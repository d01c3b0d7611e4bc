/*
 * Exception that carries no message; constructing it immediately shows a dialog with the
 * R.string.excepJaExpirou text through the given context.
 */
package com.exceptions;

import android.content.Context;

import com.hw.devlib.R;
import com.utils.UtilDialog;

public class HorarioJaExpirou extends Exception {

	private static final long serialVersionUID = 1573167150620863828L;

	public HorarioJaExpirou(Context contexto) {
		UtilDialog.criarDialogMessage(contexto, contexto.getString(R.string.excepJaExpirou));
	}
}
