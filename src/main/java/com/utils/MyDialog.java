/*
 * Builds and shows the app's dialogs on one reusable Dialog. A typical construir method inflates a
 * layout, fills it from its arguments or from the ORMLite DAOs, wires the button listeners, sets
 * the content view, sizes the window to a fraction of the screen width and calls show(). The
 * constructor measures the screen once, and every window size is derived from that measurement.
 * Some methods keep the inflated layout in the public view field for later calls: obterEdtNickName
 * must run before construirNickName, and isNaoLembrarNovamente reads the checkbox from whatever
 * layout view last held, which construirInf sets.
 */
package com.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.ConflitoAdapter;
import com.meldeto.ContatoAdapter;
import com.meldeto.LugarAdapter;
import com.dradedex.Grupo;
import com.dradedex.Horario;
import com.belnenex.GrupoContatoDaoImp;
import com.belnenex.HorarioGrupoDaoImp;
import com.belnenex.HorarioLugarDaoImp;
import com.belnenex.ORMLiteHelper;
import com.google.analytics.tracking.android.Tracker;
import com.hw.devlib.R;

import java.sql.SQLException;
import java.util.TreeSet;

public class MyDialog extends Dialog {

	/**
	 * Used for strings, system services, DAO access and for starting activities from the button
	 * handlers, so it must outlive the dialog.
	 */
	private Context contexto;
	/**
	 * Holds the last layout inflated by construirConflito, construirConfirm, the contact and place
	 * dialogs, construirInf or obterEdtNickName. construirFeedback, construirSobre,
	 * construirVersaoPagaDialog and construirAjudeNos inflate into locals and leave it unchanged.
	 */
	public View view;
	private LayoutInflater mInflater;
	/**
	 * Screen size in pixels, captured at construction; every dialog window scales from it, e.g. a
	 * width of 1080 at 0.85 gives a window 918 pixels wide.
	 */
	private int width;
	private int height;
	
	/**
	 * Passing this as tipo to construirConfirm selects the share message, button label and title;
	 * any other value gets the delete variants.
	 */
	public static final int SHARE_DIALOG = 1;

	public MyDialog(Context contexto) {
		super(contexto, R.style.Dialog);

		this.contexto = contexto;
		mInflater = (LayoutInflater) contexto
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		WindowManager windowManager = (WindowManager) contexto
				.getSystemService(Context.WINDOW_SERVICE);

		Point size = new Point();
		// Display.getSize needs API 13; older releases fall back to the deprecated Display
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			windowManager.getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		} else {
			Display display = windowManager.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
		}
	}

	/**
	 * Shows the conflict list under a separator header, with three buttons: excluir and
	 * desabilitar come from the caller, while Cancelar only dismisses.
	 */
	public void construirConflito(boolean is_24h, TreeSet<Horario> conflitos,
			View.OnClickListener excluir, View.OnClickListener desabilitar) {
		view = mInflater.inflate(R.layout.conflict_dialog, null);

		View v = mInflater.inflate(R.layout.list_item_separator, null);
		TextView tvwSecao = (TextView) v.findViewById(R.id.tvwSecao);
		tvwSecao.setText(contexto.getString(R.string.conflitos));

		ListView lvwConflitos = (ListView) view.findViewById(R.id.lvwConflitos);

		// The header goes in before setAdapter, since older ListView releases reject addHeaderView
		// once an adapter is set.
		lvwConflitos.addHeaderView(v);

		int num_itens = conflitos.size();
		int height_layout;

		// List height grows with the conflict count. Up to 2 items, including an empty set, take a
		// quarter of the screen height, 3 to 4 items take a third, and more take half; with a
		// height of 1920 and 3 conflicts the list is 640 pixels tall.
		if (num_itens <= 2) {
			height_layout = height / 4;
		} else if (num_itens <= 4) {
			height_layout = height / 3;
		} else {
			height_layout = height / 2;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height_layout);
		lvwConflitos.setLayoutParams(lp);

		ConflitoAdapter adapter = new ConflitoAdapter(this.contexto, mInflater,
				is_24h, conflitos);

		lvwConflitos.setAdapter(adapter);

		Button btnExcluir = (Button) view.findViewById(R.id.btnExcluir);
		btnExcluir.setOnClickListener(excluir);

		Button btnDesabilitar = (Button) view.findViewById(R.id.btnDesabilitar);
		btnDesabilitar.setOnClickListener(desabilitar);

		Button btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(view);
		// Width is 90% of the screen; WRAP_CONTENT lets the fixed list height set above decide the
		// window height.
		this.getWindow().setLayout((int) (width * 0.9),
				WindowManager.LayoutParams.WRAP_CONTENT);
		this.setTitle(contexto.getString(R.string.dlg_t_conflito));
		this.show();
	}

	/**
	 * Confirmation for sharing or deleting. ok is always attached to the OK button, and a null
	 * cancel falls back to a listener that just dismisses.
	 */
	public void construirConfirm(int tipo, View.OnClickListener ok,
			View.OnClickListener cancel) {
		view = mInflater.inflate(R.layout.confirm_dialog, null);

		if (tipo == MyDialog.SHARE_DIALOG) {
			((TextView) view.findViewById(R.id.tvwMsg))
					.setText(R.string.dlg_share_msg);
		} else {
			((TextView) view.findViewById(R.id.tvwMsg))
					.setText(R.string.dlg_delete_msg);
		}

		if (cancel == null) {
			Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(cancel);
		}

		Button btnOk = (Button) view.findViewById(R.id.btnOk);

		btnOk.setOnClickListener(ok);

		// Only the share variant relabels OK; the delete variant keeps the label from the layout.
		if (tipo == MyDialog.SHARE_DIALOG) {
			btnOk.setText(R.string.abs_mi_compartilhar);
		}

		this.setContentView(view);
		this.getWindow()
				.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);

		if (tipo == MyDialog.SHARE_DIALOG) {
			this.setTitle(R.string.abs_mi_compartilhar);
		} else {
			this.setTitle(R.string.dlg_t_delete);
		}

		this.show();
	}

	/**
	 * Lists the contacts returned by GrupoContatoDaoImp for the group. On SQLException the trace
	 * is printed and the dialog is never shown, although view already holds the new layout.
	 */
	public void construirContatos(Grupo grupo) {

		try {
			view = mInflater.inflate(R.layout.contato_dialog, null);

			ListView lvwContatos = (ListView) view
					.findViewById(R.id.lvwContatos);

			final GrupoContatoDaoImp grupoContatoDao = ORMLiteHelper
					.getInstance(contexto).getGrupoContatoDao();

			lvwContatos.setAdapter(new ContatoAdapter(contexto,
					grupoContatoDao.lookupContatosPorGrupo(grupo), false));

			Button button = (Button) view.findViewById(R.id.btnFechar);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			this.setContentView(view);
			this.getWindow().setLayout((int) (width * 0.85),
					WindowManager.LayoutParams.WRAP_CONTENT);
			this.setTitle(R.string.dlg_t_contatos);
			this.show();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same flow as the Grupo overload, but the contacts come from
	 * HorarioGrupoDaoImp.lookupContatosPorHorario.
	 */
	public void construirContatos(Horario horario) {

		try {
			view = mInflater.inflate(R.layout.contato_dialog, null);

			ListView lvwContatos = (ListView) view
					.findViewById(R.id.lvwContatos);

			final HorarioGrupoDaoImp horarioGrupoDao = ORMLiteHelper
					.getInstance(contexto).getHorarioGrupoDao();

			lvwContatos.setAdapter(new ContatoAdapter(contexto,
					horarioGrupoDao.lookupContatosPorHorario(horario), false));

			Button button = (Button) view.findViewById(R.id.btnFechar);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			this.setContentView(view);
			this.getWindow().setLayout((int) (width * 0.85),
					WindowManager.LayoutParams.WRAP_CONTENT);
			this.setTitle(R.string.dlg_t_contatos);
			this.show();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lists the places that HorarioLugarDaoImp returns for the Horario in a LugarAdapter; a
	 * SQLException is handled the same way as in the contact dialogs.
	 */
	public void construirLugares(Horario horario) {

		try {
			view = mInflater.inflate(R.layout.lugares_dialog, null);

			ListView lvwLugares = (ListView) view.findViewById(R.id.lvwLugares);

			final HorarioLugarDaoImp horarioLugarDao = ORMLiteHelper
					.getInstance(contexto).getHorarioLugarDao();

			lvwLugares.setAdapter(new LugarAdapter(contexto, horarioLugarDao
					.lookupLugaresPorHorario(horario)));

			Button button = (Button) view.findViewById(R.id.btnFechar);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			this.setContentView(view);
			this.getWindow().setLayout((int) (width * 0.85),
					WindowManager.LayoutParams.WRAP_CONTENT);
			this.setTitle(R.string.tit_lugares);
			this.show();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Feedback form that reads its fields only when Enviar is clicked. The layout is held in a
	 * final local so the click handler can reach it, which leaves the view field untouched.
	 */
	public void construirFeedback() {
		final View view = mInflater.inflate(R.layout.feedback_dialog, null);

		Button buttonCancelar = (Button) view.findViewById(R.id.btnCancelar);
		buttonCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		Button buttonEnviarEmail = (Button) view.findViewById(R.id.btnEnviar);
		buttonEnviarEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText edtnome = (EditText) view
						.findViewById(R.id.EditTextName);
				String nome = edtnome.getText().toString();

				Spinner spnTexto = (Spinner) view
						.findViewById(R.id.SpinnerFeedbackType);
				String tipoEmail = spnTexto.getSelectedItem().toString();

				EditText edtCorpoEmail = (EditText) view
						.findViewById(R.id.edtFeedbackBody);
				String texto = edtCorpoEmail.getText().toString();

				CheckBox chbox = (CheckBox) view
						.findViewById(R.id.CheckBoxResponse);
				Resources res;
				String resposta;
				// The checkbox only chooses which of two fixed strings goes into the subject.
				if (chbox.isChecked()) {
					res = contexto.getResources();
					resposta = res.getString(R.string.quero_resposta_sim);
				} else {
					res = contexto.getResources();
					resposta = res.getString(R.string.quero_resposta_nao);
				}

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "feedback@example.com" });
				// The subject joins the spinner text, the answer string and the name with " - ";
				// for example, values A, B and C give "A - B - C".
				i.putExtra(Intent.EXTRA_SUBJECT, tipoEmail + " - " + resposta
						+ " - " + nome);
				i.putExtra(Intent.EXTRA_TEXT, texto);
				// If no app can handle the send intent, the exception is only logged; in neither
				// case is the dialog dismissed.
				try {
					contexto.startActivity(i);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});

		this.setContentView(view);
		this.getWindow().setLayout((int) (width * 0.95),
				WindowManager.LayoutParams.WRAP_CONTENT);
		this.setTitle(contexto.getResources().getString(R.string.dlg_t_feedback));
		this.show();
	}

	/**
	 * About screen whose only action closes it.
	 */
	public void construirSobre() {
		View view = mInflater.inflate(R.layout.about_dialog, null);

		Button button = (Button) view.findViewById(R.id.btnFechar);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(view);

		this.getWindow().setLayout((int) (width * 0.85),
				WindowManager.LayoutParams.WRAP_CONTENT);

		this.setTitle(contexto.getResources().getString(R.string.dlg_t_sobre));

		this.show();
	}

	/**
	 * Information dialog built from three string resource ids. The remember checkbox starts
	 * checked, and the caller can read it later through isNaoLembrarNovamente while view still
	 * holds this layout.
	 */
	public void construirInf(int titulo_res, int msg_res, int msg_example_res,
			View.OnClickListener button_ok) {

		view = mInflater.inflate(R.layout.inf_dialog, null);

		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(button_ok);

		TextView tvwMsg = (TextView) view.findViewById(R.id.tvwMsg);
		tvwMsg.setText(msg_res);

		TextView tvwMsgExample = (TextView) view
				.findViewById(R.id.tvwMsgExample);
		tvwMsgExample.setText(msg_example_res);

		CheckBox chkRemember = (CheckBox) view.findViewById(R.id.chkRemember);
		chkRemember.setChecked(true);

		this.setContentView(view);
		this.setTitle(titulo_res);
		this.getWindow().setLayout((int) (width * 0.85),
				WindowManager.LayoutParams.WRAP_CONTENT);
		this.show();

	}

	/**
	 * Requires view to already hold the nickname layout, so obterEdtNickName must be called first;
	 * otherwise the buttons are looked up in whatever layout view last held.
	 */
	public void construirNickName(View.OnClickListener nao,
			View.OnClickListener sim) {

		Button btnNao = (Button) view.findViewById(R.id.btnNao);
		btnNao.setOnClickListener(nao);

		Button btnSim = (Button) view.findViewById(R.id.btnSim);
		btnSim.setOnClickListener(sim);

		this.setContentView(view);
		this.getWindow()
				.setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
		this.setTitle(R.string.dlg_t_nickname);
		this.show();
	}

	/**
	 * Prompt to buy the paid version. funcao 0, 1 and 2 pick the grupo, contato and lugar message
	 * and the event label suffix; any other value keeps the layout's own text and leaves the
	 * suffix empty.
	 */
	public void construirVersaoPagaDialog(int funcao, final Tracker mGaTracker,
			final Class<?> tela) {
		View view = mInflater.inflate(R.layout.comprar_dialog, null);

		TextView tvwComprarExcep = (TextView) view
				.findViewById(R.id.tvwComprarExcep);

		String f = "";
		switch (funcao) {
		case 0:
			f = "grupo";
			tvwComprarExcep.setText(R.string.dlg_comprar_grupos);
			break;
		case 1:
			f = "contato";
			tvwComprarExcep.setText(R.string.dlg_comprar_contatos);
			break;
		case 2:
			f = "lugar";
			tvwComprarExcep.setText(R.string.dlg_comprar_lugares);
			break;
		}

		final String from = f;

		Button btnBuy = (Button) view.findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tracker may be null, in which case only the activity opens; with funcao 1
				// the event label is "comprar_limited_contato".
				if (mGaTracker != null) {
					mGaTracker.sendEvent("ui_category", "button_clicked",
							"comprar_limited_" + from, 0L);
				}
				// Buy leaves the dialog open; only Not Now dismisses it.
				contexto.startActivity(new Intent(contexto, tela));
			}
		});

		Button btnNotNow = (Button) view.findViewById(R.id.btnCancelar);
		btnNotNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(view);
		this.getWindow().setLayout((int) (width * 0.9),
				WindowManager.LayoutParams.WRAP_CONTENT);
		this.setTitle(R.string.prefComprar);
		this.show();
	}

	/**
	 * Rating prompt with rate, buy, never-again and not-now actions. mGaTracker must be non-null,
	 * because the rate and buy handlers call it directly. Every handler closes the dialog through
	 * cancel() rather than dismiss(), so any cancel listener the caller set also runs.
	 */
	public void construirAjudeNos(final Tracker mGaTracker, final Class<?> tela) {
		View view = mInflater.inflate(R.layout.help_us_dialog, null);

		// For one fixed package name, the second text line, the buy button and its divider are
		// hidden, leaving rate, never-again and not-now.
		if (contexto.getPackageName().equals("com.hw.silent")) {
			TextView tvwAjudeNosDois = (TextView) view
					.findViewById(R.id.tvwAjudeNosDois);
			tvwAjudeNosDois.setVisibility(View.GONE);
		}

		final SharedPreferences pref = Util
				.getPrivateSharedPreference(contexto);

		Button btnAvaliarAgora = (Button) view
				.findViewById(R.id.btnAvaliarAgora);
		btnAvaliarAgora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mGaTracker.sendEvent("ui_category", "button_clicked",
						"avaliar_popup", 0L);

				Util.abrirGooglePlay(contexto, contexto.getPackageName());

				MyDialog.this.cancel();
			}
		});

		if (contexto.getPackageName().equals("com.hw.silent")) {
			Button btnComprar = (Button) view.findViewById(R.id.btnComprar);
			btnComprar.setVisibility(View.GONE);

			View viewLinhaVertical = (View) view
					.findViewById(R.id.viewLinhaVertical);
			viewLinhaVertical.setVisibility(View.GONE);
		} else {
			Button btnComprar = (Button) view.findViewById(R.id.btnComprar);
			btnComprar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mGaTracker.sendEvent("ui_category", "button_clicked",
							"comprar_popup", 0L);

					contexto.startActivity(new Intent(contexto, tela));

					MyDialog.this.cancel();
				}
			});
		}

		Button btnNaoLembrarNovamente = (Button) view
				.findViewById(R.id.btnNaoLembrarNovamente);
		btnNaoLembrarNovamente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores R_AJUDAR_NOVAMENTE as false in the private preferences; commit writes
				// synchronously before the dialog closes.
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("R_AJUDAR_NOVAMENTE", false);
				editor.commit();

				MyDialog.this.cancel();
			}
		});

		Button btnAgoraNao = (Button) view.findViewById(R.id.btnAgoraNao);
		btnAgoraNao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyDialog.this.cancel();
			}
		});

		this.setContentView(view);
		this.getWindow()
				.setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
		this.setTitle(contexto.getString(R.string.dlg_t_ajuda));
		this.show();
	}

	/**
	 * Inflates the nickname layout into view without showing it, so the caller can keep the
	 * EditText and later show that same layout through construirNickName.
	 */
	public EditText obterEdtNickName() {

		view = mInflater.inflate(R.layout.nickname_dialog, null);

		return (EditText) view.findViewById(R.id.edtNickname);
	}

	/**
	 * Looks up chkRemember in view, so this only works while view holds the construirInf layout;
	 * it returns true while the box is checked, which is its initial state.
	 */
	public boolean isNaoLembrarNovamente() {
		CheckBox chkRemember = (CheckBox) view.findViewById(R.id.chkRemember);
		return chkRemember.isChecked();
	}

}
