/*
 * Exception that carries no message; constructing it immediately shows a dialog with the
 * R.string.excepNomeJaExiste text through the given context.
 */
package com.exceptions;

import android.content.Context;

import com.hw.devlib.R;
import com.utils.UtilDialog;

public class NomeJaExistente extends Exception {

	private static final long serialVersionUID = -8521702441209715356L;

	public NomeJaExistente(Context contexto) {
		UtilDialog.criarDialogMessage(contexto, contexto.getString(R.string.excepNomeJaExiste));
	}
}
