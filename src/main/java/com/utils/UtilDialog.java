package com.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple dialogs shown at once by the callers. Nothing is returned, the dialog is already on
 * screen when the method ends.
 */
public class UtilDialog {

	/**
	 * Shows the message with a single OK button that closes it.
	 */
	public static void criarDialogMessage(Context contexto, String mensagem) {
		AlertDialog.Builder builder;
		AlertDialog alert;
		builder = new AlertDialog.Builder(contexto);
		builder.setMessage(mensagem);
		builder.setPositiveButton(android.R.string.ok, null);
		alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the items under the title. A click calls evento with the item's index and closes the
	 * dialog.
	 */
	public static void criarDialogList(Context contexto, String titulo, String[] itens, DialogInterface.OnClickListener evento) {
		AlertDialog.Builder builder;
		AlertDialog alert;
		builder = new AlertDialog.Builder(contexto);
		builder.setTitle(titulo);
		builder.setItems(itens, evento);
		alert = builder.create();
		alert.show();
	}
}
