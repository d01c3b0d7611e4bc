/*
 * Retained fragment that, on creation, runs a background task syncing the device contacts that
 * have a phone number into the local Contato table. The task notifies the attached activity
 * through OnAtualizarContatosFinisheListener before and after. mCallbacks is swapped on attach and
 * detach so those calls reach whichever activity is current. An empty table gets every contact
 * inserted. Otherwise stored rows are refreshed or deleted and unseen contacts are added, all
 * inside one ORMLite transaction.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.actionbarsherlock.app.SherlockFragment;
import com.dradedex.Contato;
import com.belnenex.ContatoDaoImp;
import com.belnenex.ORMLiteHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.utils.Util;

import java.sql.SQLException;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class AtualizarContatosTaskFragment extends SherlockFragment {
	private OnAtualizarContatosFinisheListener mCallbacks;
	private AtualizarContatosTask mTask;

	public interface OnAtualizarContatosFinisheListener{
		void onAtualizarContatosBegin();
		void onAtualizarContatosFinishe();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement the listener, or this cast throws
		// ClassCastException.
		mCallbacks = (OnAtualizarContatosFinisheListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps this fragment and its running task across configuration
		// changes, so onCreate and the sync run once rather than on every rotation.
		setRetainInstance(true);

		mTask = new AtualizarContatosTask();
		mTask.execute();
	}

	public void cancelarThread() {
		if (mTask != null) {
			// cancel(true) also interrupts the thread. The loops in doInBackground poll
			// isCancelled and stop early, and AsyncTask then calls onCancelled instead of
			// onPostExecute.
			mTask.cancel(true);
		}
	}

	private class AtualizarContatosTask extends AsyncTask<Void, Integer, Void> {
		// Taken while attached: the activity may be gone (rotated or closed) when the sync runs.
		private final Context contexto = getSherlockActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			if (mCallbacks != null) {
				mCallbacks.onAtualizarContatosBegin();
			}
		}

		@Override
		protected Void doInBackground(Void... v) {
			String[] projecao = { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME};
			// Only contacts with HAS_PHONE_NUMBER = '1' are read. This cursor is closed in the
			// finally block whichever path the transaction takes.
			final Cursor contatos = contexto
					.getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI,
							projecao,
							ContactsContract.Contacts.HAS_PHONE_NUMBER
							+ " = '1' ", null, null);

			try {
				// Running the sync in one transaction means an exception from the DAO rolls back
				// every insert, update and delete of this pass.
				TransactionManager.callInTransaction(ORMLiteHelper.getInstance(contexto).getConnectionSource(), new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						ContatoDaoImp contatoDao = ORMLiteHelper.getInstance(contexto).getContatoDao(); 
						List<Contato> m_contatos = contatoDao.queryForAll();

						if (m_contatos.isEmpty()) {
							while (contatos.moveToNext()) {
								if (isCancelled()) {
									contatos.close();
									break;
								}

								Contato contato = Util.obterContato(contexto, contatos);
								if (contato != null) {
									contatoDao.create(contato);
								}
							}
						}
						else {
							// Atualiza ou remove os contatos ja gravados e depois insere os novos
							TreeSet<String> lookup_keys = new TreeSet<String>();
							// Example: stored rows are A and B, and the device has A and C. A is
							// re-queried and updated, and B is not found and deleted. The second
							// loop then inserts C because its key is missing from lookup_keys.
							for (Contato m_contato : m_contatos) {
								Uri contato_uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, m_contato.lookup_key);
								Cursor contato = contexto.getContentResolver().query(contato_uri, projecao, ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1' ", null, null);

								if (isCancelled()) {
									contato.close();
									contatos.close();
									return null;
								}

								if (contato.moveToNext()) {
									Contato contato_obj = Util.obterContato(contexto, contato);
									if (contato_obj != null) {
										lookup_keys.add(contato_obj.lookup_key);
										// Copying the stored id makes update overwrite the
										// existing row rather than acting on an unsaved object.
										contato_obj.id = m_contato.id;
										contatoDao.update(contato_obj);
									}
								}
								else {
									contatoDao.deletar(m_contato);
								}

								contato.close();
							}

							while (contatos.moveToNext()) {
								if (isCancelled()) {
									contatos.close();
									break;
								}

								String lookup_key = contatos.getString(contatos.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
								if (!lookup_keys.contains(lookup_key)) {
									Contato contato = Util.obterContato(contexto, contatos);
									if (contato != null) {
										contatoDao.create(contato);
									}
								}
							}	
						}
						return null;
					}
				});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (contatos != null)
					contatos.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mCallbacks != null) {
				mCallbacks.onAtualizarContatosFinishe();
			}
		}
	}
}
