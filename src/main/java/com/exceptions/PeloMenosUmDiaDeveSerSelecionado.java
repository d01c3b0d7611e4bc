/*
 * Exception that carries no message; constructing it immediately shows a dialog with the
 * R.string.excepDias text through the given context, before any throw.
 */
package com.exceptions;

import android.content.Context;

import com.hw.devlib.R;
import com.utils.UtilDialog;

public class PeloMenosUmDiaDeveSerSelecionado extends Exception {

	private static final long serialVersionUID = 3976853514756776976L;

	public PeloMenosUmDiaDeveSerSelecionado(Context contexto) {
		UtilDialog.criarDialogMessage(contexto, contexto.getString(R.string.excepDias));
	}
}
