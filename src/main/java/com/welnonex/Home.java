/*
 * Main screen activity: a drop-down list in the action bar swaps the content area (lrlRoot)
 * between schedule, group, place and shopping fragments, and reuses a fragment when one with the
 * same tag already exists. On a fresh start, onCreate counts launches in private preferences,
 * sends the ROTINA_RECEIVER broadcast on the first launch and when the day-of-year changes, and
 * offers help or share prompts on some launches. It shows WhatIsNew when the stored version code
 * differs from the installed one. It also starts an in-app billing setup whose inventory query
 * writes purchase flags to preferences, and those flags decide in shouldShowAds whether a banner
 * and an interstitial are loaded.
 */
package com.welnonex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.IabUtils.IabHelper;
import com.IabUtils.IabResult;
import com.IabUtils.Inventory;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalnevan.GrupoListFragment;
import com.zalnevan.HorarioListFragment;
import com.zalnevan.HorarioPorDiaListFragment;
import com.zalnevan.LugarListFragment;
import com.zalnevan.ShoppingFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hw.silentfree.R;
import com.utils.Constantes;
import com.utils.MyDialog;
import com.utils.Util;

import java.util.Calendar;

/**
 * Implements list-navigation callbacks and the view-changed callbacks of both schedule fragments;
 * those callbacks lead to choiceHorarioFragment through onViewChanged.
 */
public class Home extends SherlockFragmentActivity implements
		ActionBar.OnNavigationListener, HorarioListFragment.OnViewChangedListener,
		HorarioPorDiaListFragment.OnViewChangedListener {

	/**
	 * Bundle keys written in onSaveInstanceState and read in onRestoreInstanceState to reopen
	 * dialogs and reselect the drop-down entry.
	 */
	private static final String STATE_SHARE_DIALOG = "share_dialog";

	private static final String STATE_INFORMATION_DIALOG = "information_dialog";

	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	/**
	 * Fragment tags are given to replace() and later to findFragmentByTag, so an existing instance
	 * is reused; TAG_FRAG_SHOPPING also serves as the log tag for billing and ad messages.
	 */
	private static final String TAG_FRAG_SHOPPING = "SHOPPING";

	private static final String TAG_FRAG_HORARIOS = "HORARIOS";

	private static final String TAG_FRAG_HORARIOS_POR_DIAS = "HORARIOS_POR_DIA";

	private static final String TAG_FRAG_LUGARES = "LUGARES";

	private static final String TAG_FRAG_GRUPOS = "GRUPOS";

	/**
	 * Banner created by init_ads and inserted at index 0 of lrlRoot; it stays null until then, so
	 * the lifecycle methods check it before pause, resume and destroy.
	 */
	public AdView adView;

	/**
	 * Preloaded by loadInterstitialAd and shown from onBackPressed; showIntestitial uses its own
	 * local instance instead of this field.
	 */
	public InterstitialAd interstitial;

	/**
	 * Set only when the help dialog is built, so onSaveInstanceState null-checks it before asking
	 * isShowing.
	 */
	private MyDialog mdInformation;

	private MyDialog mdShare;

	/**
	 * Category, action and label strings for analytics events sent through mGaTracker.
	 */
	public static final String LBL_ADMOB = "admob";

	public static final String ACT_AD_CLICKED = "ad_cliqued";

	private static final String LBL_SHARE_MENU = "share_menu";

	private static final String LBL_SHARE_BY_POPUP = "share_popup";

	public static final String CAT_UI = "ui_category";

	private static final String ACT_BUTTON = "button_clicked";

	private GoogleAnalytics mGaInstance;

	private Tracker mGaTracker;

	/**
	 * Private-preference key holding the epoch millis of the last banner load; init_ads reads it
	 * to skip creating a banner within one minute of that time.
	 */
	private static String LAST_TIME_ADMOB_AD_RECEIVED = "LAST_TIME_ADMOB_AD_RECEIVED";

	/**
	 * Created only in onCreate without saved state; onDestroy disposes and nulls it, which is why
	 * the billing callbacks test it for null.
	 */
	IabHelper mHelper;
	
	/**
	 * On success, the four purchase flags in private preferences are overwritten with what
	 * Inventory reports and then the ad decision is made; on failure or a disposed helper, the
	 * decision uses the flags stored earlier.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inv) {
			// Helper was disposed in onDestroy before the query returned.
			if (mHelper == null) {
				
				needShowAds();
				return;
			}
			if (result.isFailure()) {
				needShowAds();
				Log.i(TAG_FRAG_SHOPPING, "Failure.");
			} else {
				Log.i(TAG_FRAG_SHOPPING, "Success.");
				Log.i(TAG_FRAG_SHOPPING, "Os items comprados foram:");
				SharedPreferences pref = Util.getPrivateSharedPreference(Home.this);
				Editor editor = pref.edit();
				// Each flag is written as true or false, so a purchase that Inventory no longer
				// reports turns its feature off.
				editor.putBoolean("PREF_SILENT_PRO", inv.hasPurchase("silent_pro"));
				if(inv.hasPurchase("silent_pro")) Log.i(TAG_FRAG_SHOPPING, "Silent! Pro");
				
				editor.putBoolean("PREF_NO_ADS", inv.hasPurchase("ad_free"));
				if(inv.hasPurchase("ad_free")) Log.i(TAG_FRAG_SHOPPING, "Sem Ads.");
				
				editor.putBoolean("PREF_UNLIMITED_GROUPS", inv.hasPurchase("unlimited_groups"));
				if(inv.hasPurchase("unlimited_groups")) Log.i(TAG_FRAG_SHOPPING, "Grupos Ilimitados.");
				
				editor.putBoolean("PREF_UNLIMITED_PLACES", inv.hasPurchase("unlimited_places"));
				if(inv.hasPurchase("unlimited_places")) Log.i(TAG_FRAG_SHOPPING, "Lugares ilimitados.");
				
				// Committed before needShowAds, which reads these flags back through
				// shouldShowAds.
				editor.commit();
				needShowAds();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated layout uses it.
		setTheme(R.style.MyTheme_LightComplete);
		setContentView(com.hw.devlib.R.layout.home);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle(
				getString(com.hw.devlib.R.string.tit_horarios));

		mGaInstance = GoogleAnalytics.getInstance(this);

		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));

		// Entries come from the navegacao array; onNavigationItemSelected matches their positions
		// against the Constantes.NAV_* values.
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this,
				com.hw.devlib.R.array.navegacao,
				com.hw.devlib.R.layout.sherlock_spinner_item);

		list.setDropDownViewResource(com.hw.devlib.R.layout.sherlock_spinner_dropdown_item);

		getSupportActionBar()
				.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
		SharedPreferences pref = Util.getPrivateSharedPreference(this);
		// Launch count read before it is incremented, so the first launch sees 0.
		int vezes = pref.getInt("vezes", 0);
		// Launch bookkeeping runs only on a fresh start; a recreation with saved state, such as
		// after rotation, is not counted.
		if (savedInstanceState == null) {

			// First launch: sends the routine broadcast, stores today as ultimo_dia, sets
			// ULT_DIA_ATU_CONTATOS to -1 and seeds the default view and organize modes.
			if (vezes == 0) {
				sendBroadcast(new Intent("ROTINA_RECEIVER"));

				boolean is_quick_silent = pref.getBoolean("QUICK_SILENT", false);
				Editor editor = pref.edit();
				editor.putInt("ultimo_dia", Calendar.getInstance().get(
						Calendar.DAY_OF_YEAR));
				editor.putInt("ULT_DIA_ATU_CONTATOS", -1);
				// A stored true is left untouched; otherwise the key is written as false so it
				// exists.
				if(!is_quick_silent) editor.putBoolean("QUICK_SILENT", false);
				editor.commit();
				// View and organize modes live in the default preferences, separate from the
				// private ones; getHorarioVisPor and the menu dialogs read them there.
				SharedPreferences pref_default = PreferenceManager.getDefaultSharedPreferences(this);
				editor = pref_default.edit();
				editor.putInt("VISUALIZAR_POR", Constantes.VIS_POR_DIAS);
				editor.putInt("ORGANIZAR_POR", Constantes.ORG_POR_HORAS);
				editor.commit();
			}
			

			int dia_atual = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			// Only the day-of-year number is compared; on the first launch ultimo_dia was just set
			// to today, so this is skipped. A later launch on day 41 after day 40 rewrites the day
			// and broadcasts with from_home set.
			if (pref.getInt("ultimo_dia", 0) != dia_atual) {
				// novo dia: dispara a rotina novamente
				Editor editor = pref.edit();
				editor.putInt("ultimo_dia", Calendar.getInstance().get(
						Calendar.DAY_OF_YEAR));
				editor.commit();

				Intent it = new Intent("ROTINA_RECEIVER");
				it.putExtra("from_home", Constantes.TIPO_FROM_HOME);
				sendBroadcast(it);
			}

			// Example: on the fifth fresh start vezes is 4, the help prompt can open and the
			// stored count becomes 5; at vezes 12 both prompts are built.
			Editor editor = pref.edit();
			editor.putInt("vezes", vezes + 1);
			editor.commit();

			// R_AJUDAR_NOVAMENTE defaults to true and is not written anywhere in this class.
			if (pref.getBoolean("R_AJUDAR_NOVAMENTE", true)
					&& vezes % 4 == 0 && vezes != 0) {
				mdInformation = new MyDialog(this);
				mdInformation.construirAjudeNos(mGaTracker,
						ShoppingActivity.class);

			}

			// R_SHARE_NOVAMENTE defaults to true; the share dialog clears it when its don't-remind
			// option is ticked.
			if (pref.getBoolean("R_SHARE_NOVAMENTE", true)
					&& vezes % 6 == 0
					&& vezes != 0) {
				createShareDialog();
			}

		}
		// The version check runs on every onCreate, including recreations with saved state.
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);

			int pref_last_version = pref.getInt(PREF_LAST_VERSION, 0);

			// Storing the current code when none is saved makes the next comparison equal, so a
			// first install does not open WhatIsNew.
			if (pref_last_version == 0) {
				// se nunca foi instalado o aplicativo, apenas salvar a versao
				// atual, para proximas verificações
				Editor editor = pref.edit();
				editor.putInt(PREF_LAST_VERSION, pInfo.versionCode);
				editor.commit();
				pref_last_version = pInfo.versionCode;
			}

			// Example: stored 5 and installed 6, so 6 is stored and WhatIsNew opens once; later
			// launches compare 6 with 6 and skip it.
			if (pref_last_version != pInfo.versionCode) {

				// atualizacao do aplicativo

				// salva a versao atual do aplicativo
				Editor editor = pref.edit();
				editor.putInt(PREF_LAST_VERSION, pInfo.versionCode);
				editor.commit();

				// informe o usuario sobre o que mudou
				Intent it = new Intent(this, WhatIsNew.class);
				startActivity(it);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Custom dimension 1 is derived from the launch count as it was before this launch's
		// increment.
		mGaTracker.setCustomDimension(1, Util.getUserType(vezes));
		mGaTracker.sendView(Home.class.getName());
		
		
		
		// Billing starts only on a fresh start; after a recreation mHelper is not created and this
		// path does not call needShowAds.
		if(savedInstanceState == null) {
			String base64EncodeChavePublica = Util.getAppInBillingKey(this);
			mHelper = new IabHelper(this, base64EncodeChavePublica);
			// Setup finishes asynchronously; each branch ends either in needShowAds or in the
			// inventory query, whose listener calls needShowAds in each of its branches.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result){
					Log.i(TAG_FRAG_SHOPPING, "Estabelecendo conexão com o Google Play...");
					if(result.isFailure()){
						Log.i(TAG_FRAG_SHOPPING, "Failure.");
						needShowAds();
					} else if (mHelper == null) {
						needShowAds();
					} else {
						Log.i(TAG_FRAG_SHOPPING, "Success.");
						Log.i(TAG_FRAG_SHOPPING, "Buscando items que foram comprados...");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
				});
		}
		// These logs show the flags stored before this launch's inventory query has finished.
		if(pref.getBoolean("PREF_SILENT_PRO", false)) {
			Log.i(TAG_FRAG_SHOPPING, "Comprou versão Pro.");
		}else{
			Log.i(TAG_FRAG_SHOPPING, "Não comprou versão Pro.");
		}
		if(pref.getBoolean("PREF_UNLIMITED_GROUPS", false)) {
			Log.i(TAG_FRAG_SHOPPING, "Comprou grupos ilimitados.");
		}else{
			Log.i(TAG_FRAG_SHOPPING, "Não comprou grupos ilimitados.");
		}
		if(pref.getBoolean("PREF_UNLIMITED_PLACES", false)) {
			Log.i(TAG_FRAG_SHOPPING, "Comprou lugares ilimitados.");
		}else{
			Log.i(TAG_FRAG_SHOPPING, "Não comprou lugares ilimitados.");
		}
		
		
	}
	
	/**
	 * Called from the billing callbacks once the purchase flags are settled; it adds ads only when
	 * shouldShowAds allows them.
	 */
	private void needShowAds() {
		if(shouldShowAds()){
			Log.i(TAG_FRAG_SHOPPING, "Não comprou ficar sem Ads.");
			init_ads();
		}
	}

	private boolean shouldShowAds() {
		SharedPreferences pref = Util.getPrivateSharedPreference(Home.this);
		Log.i(TAG_FRAG_SHOPPING, "Verificando quais são as permissões salvas...");
		Log.i(TAG_FRAG_SHOPPING, "Pref_No_Ads:"+pref.getBoolean("PREF_NO_ADS", false));
		Log.i(TAG_FRAG_SHOPPING, "Pref_Silent_Pro:"+pref.getBoolean("PREF_SILENT_PRO", false));
		// Ads are allowed only if neither PREF_SILENT_PRO nor PREF_NO_ADS is true; a missing key
		// reads as false, meaning not purchased, and the unlimited-item flags play no part.
		return !pref.getBoolean("PREF_SILENT_PRO", false) && !pref.getBoolean("PREF_NO_ADS", false);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the previously serialized current dropdown position.
		super.onRestoreInstanceState(savedInstanceState);

		// Runs only when saved state exists, after onCreate, which skipped building the prompts in
		// that case; the dialogs are rebuilt here instead.
		if (savedInstanceState
				.containsKey(Home.STATE_SELECTED_NAVIGATION_ITEM)) {
			getSupportActionBar().setSelectedNavigationItem(
					savedInstanceState
							.getInt(Home.STATE_SELECTED_NAVIGATION_ITEM));

		}

		// A missing key reads as false; onSaveInstanceState writes the key only while the dialog
		// is showing.
		if (savedInstanceState.getBoolean(Home.STATE_INFORMATION_DIALOG)) {
			mdInformation = new MyDialog(this);
			mdInformation.construirAjudeNos(mGaTracker,
					ShoppingActivity.class);
		}

		if (savedInstanceState.getBoolean(Home.STATE_SHARE_DIALOG)) {
			createShareDialog();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Serialize the current dropdown position.
		super.onSaveInstanceState(outState);
		// The saved index is reapplied by onRestoreInstanceState through
		// setSelectedNavigationItem.
		outState.putInt(Home.STATE_SELECTED_NAVIGATION_ITEM,
				getSupportActionBar().getSelectedNavigationIndex());
		if (mdInformation != null && mdInformation.isShowing()) {

			outState.putBoolean(Home.STATE_INFORMATION_DIALOG,
					mdInformation.isShowing());
		}

		if (mdShare != null && mdShare.isShowing()) {
			outState.putBoolean(Home.STATE_SHARE_DIALOG, mdShare.isShowing());
		}
	}

	/**
	 * Both buttons clear R_SHARE_NOVAMENTE when don't-remind is ticked, which stops the recurring
	 * share prompt; only the confirm button sends the event and opens the share chooser.
	 */
	private void createShareDialog() {
		mdShare = new MyDialog(this);
		mdShare.construirConfirm(MyDialog.SHARE_DIALOG, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mdShare.isNaoLembrarNovamente()) {
					SharedPreferences pref = Util
							.getPrivateSharedPreference(Home.this);

					Editor editor = pref.edit();
					editor.putBoolean("R_SHARE_NOVAMENTE", false);
					editor.commit();
				}
				mGaTracker.sendEvent(CAT_UI, ACT_BUTTON, LBL_SHARE_BY_POPUP, 0L);
				shareAction();
				mdShare.dismiss();
			}

		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mdShare.isNaoLembrarNovamente()) {
					SharedPreferences pref = Util
							.getPrivateSharedPreference(Home.this);

					Editor editor = pref.edit();
					editor.putBoolean("R_SHARE_NOVAMENTE", false);
					editor.commit();
				}
				mdShare.dismiss();
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate a menu to be displayed in the action bar.
		getSupportMenuInflater().inflate(com.hw.devlib.R.menu.opcoes, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The view and organize items apply only to the schedules entry, NAV_HORARIO.
		if (getSupportActionBar().getSelectedNavigationIndex() == Constantes.NAV_HORARIO) {
			menu.findItem(com.hw.devlib.R.id.visualizar).setVisible(true);
			menu.findItem(com.hw.devlib.R.id.organizar).setVisible(true);
		} else {
			menu.findItem(com.hw.devlib.R.id.visualizar).setVisible(false);
			menu.findItem(com.hw.devlib.R.id.organizar).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

		case com.hw.devlib.R.id.visualizar:

			// The chosen index is stored as VISUALIZAR_POR and compared with
			// Constantes.VIS_POR_DIAS, so array positions stand for those constants.
			CharSequence[] itens = getResources().getStringArray(
					com.hw.devlib.R.array.visualizar_itens);

			DialogInterface.OnClickListener evento = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(Home.this);
					int visualizar_por = pref.getInt("VISUALIZAR_POR", Constantes.VIS_POR_DIAS);

					// Picking the current mode does nothing; a different one is saved and
					// onViewChanged reruns choiceHorarioFragment to swap the fragment.
					if (item != visualizar_por) {
						Editor edit = pref.edit();
						edit.putInt("VISUALIZAR_POR", item);
						edit.commit();
						onViewChanged();

					}
				}
			};

			criarDialogList(itens, evento);
			break;
		case com.hw.devlib.R.id.organizar:

			itens = getResources().getStringArray(com.hw.devlib.R.array.organizar_itens);

			evento = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(Home.this);
					int org_por = pref.getInt("ORGANIZAR_POR", Constantes.ORG_POR_HORAS);
					// The view mode decides which of the two schedule fragments is looked up and
					// updated.
					int vis_por = pref.getInt("VISUALIZAR_POR", Constantes.VIS_POR_DIAS);
					if (item != org_por) {
						Editor edit = pref.edit();
						edit.putInt("ORGANIZAR_POR", item);
						edit.commit();
						// VIS_POR_DIAS means choiceHorarioFragment placed the by-day fragment, so
						// the fragment looked up here matches the one on screen. These items are
						// visible only at NAV_HORARIO, where one of the two is
						// attached.
						if (vis_por == Constantes.VIS_POR_DIAS) {
							HorarioPorDiaListFragment horario_por_dia_frag = (HorarioPorDiaListFragment) getSupportFragmentManager()
									.findFragmentByTag(TAG_FRAG_HORARIOS_POR_DIAS);

							// The by-day fragment is updated in place: its field is set and its
							// pager adapter is told the data changed.
							horario_por_dia_frag.organizar_por = item;
							horario_por_dia_frag.mPager.getAdapter()
							.notifyDataSetChanged();
						} else {
							HorarioListFragment horario_frag = (HorarioListFragment) getSupportFragmentManager()
									.findFragmentByTag(TAG_FRAG_HORARIOS);
							horario_frag.organizar_por = item;
							// The list fragment is updated in place and reloads its schedules with
							// the new ordering.
							horario_frag.atualizarHorarios();
						}

					}
				}
			};

			criarDialogList(itens, evento);
			break;
		case com.hw.devlib.R.id.compartilhar:
			mGaTracker.sendEvent(CAT_UI, ACT_BUTTON, LBL_SHARE_MENU, 0L);

			shareAction();
			break;
		case com.hw.devlib.R.id.configuracoes:
			intent = new Intent(this, Preferencias.class);
			startActivity(intent);
			break;
		case com.hw.devlib.R.id.ajuda:
			intent = new Intent(this, AjudaList.class);
			startActivity(intent);

			break;
		}
		// Handled items still pass through to the superclass, whose return value is used.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends a plain-text message ending with the package name through the system chooser.
	 */
	private void shareAction() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				getString(com.hw.devlib.R.string.dlg_msg_conteudo)
						+ getApplicationContext().getPackageName());

		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent,
				getString(com.hw.devlib.R.string.dlg_t_compartilhar)));
	}

	/**
	 * The banner is created only if the stored load time is more than a minute old; the
	 * interstitial preload runs in both cases.
	 */
	private void init_ads() {
		final LinearLayout layout = (LinearLayout) findViewById(com.hw.devlib.R.id.lrlRoot);
		SharedPreferences pref = Util.getPrivateSharedPreference(this);
		long last_time_admob_received = pref.getLong(LAST_TIME_ADMOB_AD_RECEIVED, 0L);
		Calendar c = Calendar.getInstance();
		// Cutoff is one minute ago; with a stored value of 100000 and now 130000, the cutoff is
		// 70000 and 100000 is not below it, so no banner is added.
		c.add(Calendar.MINUTE, -1);
		// só cria o banner se nenhum anúncio foi recebido no último minuto
		if (last_time_admob_received < c.getTimeInMillis()) {
			// Create the adView

			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			// onAdLoaded records the time that gates the next banner; onAdClosed sends the
			// ACT_AD_CLICKED analytics event.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Editor editor = Util.getPrivateSharedPreference(Home.this).edit();
					editor.putLong(LAST_TIME_ADMOB_AD_RECEIVED, Calendar.getInstance().getTimeInMillis());
					editor.commit();
				}
				@Override
				public void onAdClosed() {
					mGaTracker.sendEvent(CAT_UI, ACT_AD_CLICKED,
							LBL_ADMOB, 0L);
				}
			});

			// Index 0 is the position hideAd checks when it looks for the banner.
			layout.addView(adView, 0);

			AdRequest request = (new AdRequest.Builder()).build();

			adView.loadAd(request);

		}
		loadInterstitialAd();
	}

	@Override
	public void onViewChanged() {
		choiceHorarioFragment();

	}

	/**
	 * Shared by both menu dialogs and given the visualizar title in both cases; the listener
	 * receives the clicked index.
	 */
	private void criarDialogList(CharSequence[] itens, DialogInterface.OnClickListener evento) {
		AlertDialog.Builder builder;
		AlertDialog alert;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(com.hw.devlib.R.string.abs_mi_visualizar));
		builder.setItems(itens, evento);
		alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		
		// The banner is destroyed before super.onDestroy; the billing helper is disposed after it,
		// an IllegalArgumentException is printed and ignored, and the field is nulled so pending
		// billing callbacks see null.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
		
		if(mHelper != null){
			try{
			mHelper.dispose();
			}catch(IllegalArgumentException ex){ex.printStackTrace();}
		}
		
		mHelper = null;
		
	}

	/**
	 * VIS_POR_DIAS is returned when the key has not been stored.
	 */
	private int getHorarioVisPor() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		return pref.getInt("VISUALIZAR_POR", Constantes.VIS_POR_DIAS);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// EasyTracker start and stop are paired with onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Puts the schedule fragment for the current view mode into lrlRoot, called from the drop-down
	 * and from onViewChanged.
	 */
	private void choiceHorarioFragment() {
		Fragment frag = null;
		String tag;

		FragmentManager fm = getSupportFragmentManager();
		// VIS_POR_DIAS selects the by-day fragment and any other value the plain list. An
		// existing fragment with the same tag is reused, and the analytics event is sent only when
		// a new one is created.
		if (getHorarioVisPor() == Constantes.VIS_POR_DIAS) {
			frag = (HorarioPorDiaListFragment) fm
					.findFragmentByTag(TAG_FRAG_HORARIOS_POR_DIAS);
			if (frag == null) {

				mGaTracker.sendEvent(CAT_UI, ACT_BUTTON,
						"HORARIOSLIST_POR_DIAS", 0L);
				frag = new HorarioPorDiaListFragment();
			}
			tag = TAG_FRAG_HORARIOS_POR_DIAS;

		} else {

			frag = (HorarioListFragment) fm.findFragmentByTag(TAG_FRAG_HORARIOS);
			if (frag == null) {
				mGaTracker.sendEvent(CAT_UI, ACT_BUTTON,
						"HORARIOSLIST_POR_HORARIOS", 0L);
				frag = new HorarioListFragment();
			}
			tag = TAG_FRAG_HORARIOS;

		}
		// Schedule fragments contribute to the options menu.
		frag.setHasOptionsMenu(true);
		FragmentTransaction ftrans = fm.beginTransaction();
		ftrans.replace(com.hw.devlib.R.id.lrlRoot,
				frag, tag);
		// commitAllowingStateLoss does not throw when called after the state was saved; the change
		// may then be lost on recreation.
		ftrans.commitAllowingStateLoss();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on each resume, so a banner added earlier is removed once Util.hasAdFree reports
		// true.
		if (Util.hasAdFree(this)) {
			hideAd();
		}
		if (adView != null)
			adView.resume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for RC_HORARIO triggers an interstitial, and only if shouldShowAds
		// allows it.
		if (requestCode == Constantes.RC_HORARIO && resultCode == RESULT_OK) {
			if (shouldShowAds()) {
				showIntestitial();
			}
		}
	}

	/**
	 * Loads a separate interstitial and shows it as soon as it loads, apart from the preloaded
	 * field.
	 */
	private void showIntestitial() {
		// Create the interstitial.
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// Create ad request.
		AdRequest adRequest = (new AdRequest.Builder()).build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				interstitial.show();
			}
		});

	}

	/**
	 * Preloads into the field that onBackPressed checks; nothing is shown here.
	 */
	private void loadInterstitialAd() {
		// Create the interstitial.

		this.interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// Create ad request.
		AdRequest adRequest = (new AdRequest.Builder()).build();

		// Begin loading your interstitial.
		this.interstitial.loadAd(adRequest);
	}

	@Override
	public void onBackPressed() {
		// With ad-free, back skips the interstitial logic and exits at once.
		if (Util.hasAdFree(this)) {
			super.onBackPressed();
			return;
		}

		// A loaded interstitial is shown on the first press, which sets shouldExit so the next
		// press exits. One that is not yet loaded lets back exit at once. A null field makes the
		// first press only set shouldExit.
		if (shouldExit
				|| (interstitial != null && !interstitial.isLoaded())) {
			super.onBackPressed();
			return;
		}
		shouldExit = true;
		if (interstitial != null && this.interstitial.isLoaded())
			interstitial.show();

	}

	private static final String PREF_LAST_VERSION = "PREF_LAST_VERSION";
	/**
	 * Set to true by onBackPressed and not reset in this class.
	 */
	public boolean shouldExit = false;

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Fragment frag = null;
		String tag;
		FragmentTransaction ftrans;
		FragmentManager fm = getSupportFragmentManager();
		// Positions are matched against the Constantes.NAV_* values; a position with no case does
		// nothing and still returns true.
		switch (itemPosition) {

		case Constantes.NAV_HORARIO:

			choiceHorarioFragment();
			break;
		case Constantes.NAV_GRUPOS:

			frag = fm.findFragmentByTag(TAG_FRAG_GRUPOS);
			if (frag == null) {
				mGaTracker.sendEvent(CAT_UI, ACT_BUTTON, "GRUPOSLIST", 0L);
				frag = new GrupoListFragment();
			}
			// Groups and places fragments add items to the options menu; the shopping fragment
			// does not.
			frag.setHasOptionsMenu(true);
			tag = TAG_FRAG_GRUPOS;
			ftrans = fm.beginTransaction();
			ftrans.replace(com.hw.devlib.R.id.lrlRoot,
					frag, tag);
			ftrans.commitAllowingStateLoss();
			break;
		case Constantes.NAV_LUGARES:
			frag = fm.findFragmentByTag(TAG_FRAG_LUGARES);
			if (frag == null) {
				mGaTracker.sendEvent(CAT_UI, ACT_BUTTON, "LUGARESLIST", 0L);
				frag = new LugarListFragment();
			}
			tag = TAG_FRAG_LUGARES;
			frag.setHasOptionsMenu(true);
			ftrans = fm.beginTransaction();
			ftrans.replace(com.hw.devlib.R.id.lrlRoot,
					frag, tag);
			ftrans.commitAllowingStateLoss();
			break;
		case Constantes.NAV_SHOPPING:
			frag = fm.findFragmentByTag(TAG_FRAG_SHOPPING);
			if (frag == null) {
				mGaTracker.sendEvent(CAT_UI, ACT_BUTTON, "SHOPPINGLIST", 0L);
				frag = new ShoppingFragment();
			}
			tag = TAG_FRAG_SHOPPING;
			frag.setHasOptionsMenu(false);
			ftrans = fm.beginTransaction();
			ftrans.replace(com.hw.devlib.R.id.lrlRoot,
					frag, tag);
			ftrans.commitAllowingStateLoss();
			break;

		}

		return true;
	}
	
	/**
	 * Removes the banner only if it is the first child of lrlRoot, where init_ads inserts it,
	 * disabling and hiding it before removal on the UI thread.
	 */
	public void hideAd() {
		final LinearLayout layout = (LinearLayout) findViewById(com.hw.devlib.R.id.lrlRoot);
		final View ad = layout.getChildAt(0);
		if (ad instanceof AdView) {
			runOnUiThread(new Runnable() {
				public void run() {
					Log.i(TAG_FRAG_SHOPPING, "Remove banner.");
					((AdView) ad).setEnabled(false);
					((AdView) ad).setVisibility(View.GONE);
					layout.removeViewAt(0);
				}
			});
		}
	}

}
