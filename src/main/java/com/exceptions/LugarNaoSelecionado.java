/*
 * Exception that carries no message; constructing it immediately shows a dialog with the
 * R.string.excepLugarNaoSelecionado text through the given context.
 */
package com.exceptions;

import android.content.Context;

import com.hw.devlib.R;
import com.utils.UtilDialog;

public class LugarNaoSelecionado extends Exception {

	private static final long serialVersionUID = 1234537721978821252L;

	public LugarNaoSelecionado(Context contexto) {
		UtilDialog.criarDialogMessage(contexto, contexto.getString(R.string.excepLugarNaoSelecionado));
	}
}
