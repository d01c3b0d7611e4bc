/*
 * Lets the user mark a place on a Google map with a radius, name it and save it as a Lugar through
 * an ORMLite DAO, either creating a row or updating the Lugar passed in the fragment arguments. A
 * long press on the map moves the one marker and its circle, then a background geocoder lookup
 * titles the marker. The action-bar search field takes typed, autocompleted or spoken text and
 * runs Pesquisar, and onSearchFinishListener moves the camera to the place found. The marker, its
 * title and the search state are saved in onSaveInstanceState and rebuilt in onActivityCreated.
 * onActivityCreated sets mMap, raios_valores and sprRaio, which the marker, circle and save code
 * all read afterwards.
 */
package com.zalnevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.meldeto.PlacesAutoCompleteAdapter;
import com.dradedex.Lugar;
import com.belnenex.ORMLiteHelper;
import com.exceptions.LugarNaoSelecionado;
import com.exceptions.NomeJaExistente;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hw.devlib.R;
import com.j256.ormlite.dao.Dao;
import com.utils.Constantes;
import com.utils.MyDialog;
import com.utils.MySpinner;
import com.utils.Pesquisar;
import com.utils.Util;
import com.utils.UtilDialog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LugarManutFragment extends SherlockFragment implements
		IcsAdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onActivityCreated; P_MARKER
	 * records whether the coordinate and title keys were written at all.
	 */
	private static final String P_PESQUISANDO = "pesquisando";
	private static final String P_MARKER = "marker";
	private static final String P_LAT = "marker_lat";
	private static final String P_LNG = "marker_lng";
	private static final String P_TITLE = "marker_title";

	private GoogleMap mMap;
	private Marker mMarker;
	private Circle mCircle;
	/**
	 * Radius values in the same order as the spinner's names array, so a spinner position indexes
	 * straight into it; both the circle radius and the saved raio come from here.
	 */
	private int[] raios_valores;
	private MySpinner sprRaio;
	private int op_tipo;

	private AutoCompleteTextView actPesquisar;
	private ImageButton ibtMicrofone;
	private ImageButton ibtLimpar;
	/**
	 * Set in onCreateOptionsMenu when some activity answers ACTION_RECOGNIZE_SPEECH;
	 * mudarEditTextActions only shows the microphone while this is true.
	 */
	private boolean POSSUI_GOOGLE_VOICE = false;
	/**
	 * True while the search action view is expanded; it is saved and restored so the menu can
	 * expand again after recreation.
	 */
	private boolean V_PESQUISANDO = false;

	// keys para usar no savedInstanceState
	static final String STATE_OP_TIPO = "op_tipo";
	static final String STATE_POSSUI_GOOGLE_VOICE = "possio_google_voice";

	/**
	 * Added to actPesquisar in onCreateOptionsMenu; only onTextChanged does any work.
	 */
	private TextWatcher textWatcher = new TextWatcher(){
        public void afterTextChanged(Editable arg0) {}
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

        // Aqui se define a a acao do EditText
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// The microphone comes back, when voice input is available, once the field is empty.
        	if (s.length() > 0)
        		mudarEditTextActions(false);
        	else
     			mudarEditTextActions(true);
        }
    };
    
    /**
     * Clearing the text fires textWatcher with an empty string, which swaps the clear button back
     * to the microphone when voice input exists.
     */
    View.OnClickListener limparClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			actPesquisar.setText("");
		}
	};
    
    /**
     * The recognizer's answer comes back through onActivityResult.
     */
    View.OnClickListener microfoneClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// RC_VOZ must match the check in onActivityResult.
			startActivityForResult(intent, Constantes.RC_VOZ);
		}
	};
    
	public LugarManutFragment(){
		super();
	}

	/**
	 * The map and spinner inside this layout are looked up later in onActivityCreated, through the
	 * activity, once the view is attached.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lugar_manut, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		// Must run before anything below, since the camera, marker and circle calls all go through
		// mMap.
		setUpMapIfNeeded();

		// Only on first creation does the camera jump to the last network location at zoom 15, so
		// a recreated screen is not re-centred here; SecurityException and
		// IllegalArgumentException are swallowed, for a missing permission or an unknown provider,
		// and the camera then stays put.
		if (savedInstanceState == null) {
			LocationManager locationManager = (LocationManager) getSherlockActivity().getSystemService(Context.LOCATION_SERVICE);
			try{
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null){
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));  
				}
			} catch (SecurityException | IllegalArgumentException e) {}
		}

		raios_valores = getResources().getIntArray(R.array.raios_valores);
		String[] raios = getResources().getStringArray(R.array.raios_nomes);
		// Picking an entry calls onItemSelected, which resizes any circle already drawn.
		sprRaio = (MySpinner) getSherlockActivity().findViewById(R.id.sprRaio);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1, raios);
		sprRaio.setAdapter(adapter);
		sprRaio.setOnItemSelectedListener(this);
		
		// OP_INSERT shows a hint toast; OP_EDIT puts the marker on the stored Lugar, titles it,
		// centres the camera and selects the spinner entry matching its raio. Both run only when
		// savedInstanceState is null, so a rotation does not repeat them.
		if(getArguments() != null && !getArguments().isEmpty()){
			op_tipo = getArguments().getInt("op_tipo");
			switch (op_tipo) {
			case Constantes.OP_INSERT:
				if (savedInstanceState == null){
					Toast.makeText(getSherlockActivity(), getString(R.string.msg_clique_marcar_lugar), Toast.LENGTH_LONG).show();
				}
				break;
				// Quando clicar no botao editar, mostra na tela o lugar que a pessoa queria
			case Constantes.OP_EDIT:
				if (savedInstanceState == null){
					Lugar lugar = (Lugar)getArguments().getSerializable("Lugar");
					updateMarker(lugar.getLatLng());
					mMarker.setTitle(lugar.nome);
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lugar.getLatLng(), 15));
					// Faz spinner mudar sua posicao
					setSpinnerPosition(lugar.raio);
				}
				break;
			}
		}
		
		// This runs after the edit branch, which skips on restore, so the saved marker (possibly
		// moved by the user) takes the place of the argument Lugar.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(P_PESQUISANDO)) 
				V_PESQUISANDO = true;
			if (savedInstanceState.getBoolean(P_MARKER)) {
				LatLng latlng = new LatLng(savedInstanceState.getDouble(P_LAT), savedInstanceState.getDouble(P_LNG));
				updateMarker(latlng);
				mMarker.setTitle(savedInstanceState.getString(P_TITLE));
			}
		}
	};
	
	/**
	 * Tries the map setup again in case getMap gave null earlier.
	 */
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	};

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putBoolean(P_PESQUISANDO, V_PESQUISANDO);
		// With no marker the P_MARKER key is never written; getBoolean then reads false and no
		// marker is rebuilt.
		if (mMarker != null) {
			outState.putBoolean(P_MARKER, true);
			outState.putDouble(P_LAT, mMarker.getPosition().latitude);
			outState.putDouble(P_LNG, mMarker.getPosition().longitude);
			outState.putString(P_TITLE, mMarker.getTitle());
		}
	}
	
	/**
	 * Wires the search action view: the autocomplete field, the microphone and clear buttons, and
	 * the expand and collapse behaviour.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.opcoes_lugares_manut, menu);
		
 		final MenuItem itemPesquisar = menu.findItem(R.id.pesquisar);
		
	    FrameLayout fm = (FrameLayout)itemPesquisar.getActionView();
	    
	    actPesquisar = (AutoCompleteTextView) fm.findViewById(R.id.actPesquisar);	    
	    actPesquisar.addTextChangedListener(textWatcher);
	    actPesquisar.setAdapter(new PlacesAutoCompleteAdapter(getSherlockActivity()));
	    // Suggestions start after two typed characters.
	    actPesquisar.setThreshold(2);
	    actPesquisar.setOnItemClickListener(this);
	    
        ibtMicrofone = (ImageButton)fm.findViewById(R.id.ibtMicrofone);
        ibtMicrofone.setOnClickListener(microfoneClick);
        
        ibtLimpar = (ImageButton)fm.findViewById(R.id.ibtLimpar);
        ibtLimpar.setOnClickListener(limparClick);
	 
	 	// Both handlers post their work to actPesquisar so it runs on the UI thread after the
	 	// current menu event; on expand, if Util.estaOnline fails, the item collapses again
	 	// instead of focusing the field and opening the keyboard.
	 	itemPesquisar.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
	 	    
	 	    @Override
	 	    public boolean onMenuItemActionExpand(final MenuItem item) {
	 	    	actPesquisar.post(new Runnable() {
					@Override
					public void run() {
						if (Util.estaOnline(getSherlockActivity(), true))
						{
							actPesquisar.requestFocus();
							InputMethodManager imm = (InputMethodManager)getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					        imm.showSoftInput(actPesquisar, InputMethodManager.SHOW_IMPLICIT);	    
					        V_PESQUISANDO = true;
						} else {
							item.collapseActionView();
						}
					}
 		 		});
 		 		return true;
	 	    }
	 	    
	 	    @Override
	 	    public boolean onMenuItemActionCollapse(MenuItem item) {
	 	    	actPesquisar.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(actPesquisar.getWindowToken(), 0);
						// View.callOnClick exists from API 15 on, so older devices clear the field
						// directly; either way the text becomes empty and textWatcher resets the
						// buttons.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
							ibtLimpar.callOnClick();
						else
							actPesquisar.setText("");
				        V_PESQUISANDO = false;
					}
 		 		});
				return true;
	 	    }
	 	});
	 	
	 	// V_PESQUISANDO may have been restored in onActivityCreated, so the search view opens
	 	// again as it was.
	 	if (V_PESQUISANDO)
	 		itemPesquisar.expandActionView();
		
		/* For Intent Filter Checking */
		PackageManager pm = getSherlockActivity().getPackageManager();
		// With no speech activity the clear button is forced visible and the microphone hidden;
		// otherwise the flag lets textWatcher show the microphone whenever the field is empty.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			mudarEditTextActions(false);
		}
		else {
			POSSUI_GOOGLE_VOICE = true;
		}		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Saving needs a marker: without one LugarNaoSelecionado is thrown and caught here, and
		// only its stack trace is printed. The nickname dialog offers two buttons, one saving with
		// a null nickname and one with the typed text.
		case R.id.salvar:
			try {
				if (mMarker == null) throw new LugarNaoSelecionado(getSherlockActivity());
				final MyDialog md = new MyDialog(getSherlockActivity());

				// Como tem dois cliques, ele deve ficar antes
				final EditText edtNickname = md.obterEdtNickName();
				md.construirNickName(
						new View.OnClickListener() {
							public void onClick(View v) {
								// sem nickname: é passado o valor NULL
								salvar(md, null, mMarker);
							}
						},
						new View.OnClickListener() {
							public void onClick(View v) {
								salvar(md, edtNickname.getText().toString(), mMarker);
							}
						}
				);
			} catch (LugarNaoSelecionado ex) {
				ex.printStackTrace();
			} 
			break;
		case R.id.pesquisar:
			// When online, the keyboard's search key runs Pesquisar on the current text; offline,
			// the item collapses.
			if (Util.estaOnline(getSherlockActivity(), true))
			{
				actPesquisar.setOnEditorActionListener(
						new TextView.OnEditorActionListener() {
							
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								boolean resultado = false;
								if (actionId == EditorInfo.IME_ACTION_SEARCH) {
									Pesquisar pesquisa = new Pesquisar(getSherlockActivity(), actPesquisar.getText().toString());
			 		 		 		pesquisa.execute();
									resultado = true;
								}
								return resultado;
							}
						});
			}
			else
			{
				item.collapseActionView();
			}
			break;			
		}		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * metodo utilizado para salvar ou atualizar o marker passado por parametro em lugar
	 * @param md MyDialog utilizado na opção de inserir nickname
	 * @param nickname String endereco para salvar, poderá ser nulo
	 * @param marker Marker que tem a localização 
	 */
	private void salvar(MyDialog md, String nickname, Marker marker) {
		Dao<Lugar, Integer> lugarDao = ORMLiteHelper.getInstance(getSherlockActivity()).getLugarDao();
		// Name precedence, e.g. nickname "Casa" gives "Casa"; an empty or null nickname falls back
		// to the marker title, such as a geocoded street name.
		String nome = (nickname != null && !nickname.equals("") ? nickname : mMarker.getTitle());
		int raio = raios_valores[sprRaio.getSelectedItemPosition()];
		// Coordinates are stored as integer microdegrees and the cast truncates toward zero, e.g.
		// 12.3456789 becomes 12345678.
		int lat = (int) (mMarker.getPosition().latitude*1E6);
		int lng = (int) (mMarker.getPosition().longitude*1E6);
		// An empty or missing name is replaced by the default label.
		if (nome == null || nome.equals("")) nome = getString(R.string.sem_nome);
		Lugar novo_lugar = new Lugar(nome, lat, lng, raio);
		try {
			// OP_INSERT inserts a new row. Any other value updates the Lugar passed in the
			// arguments, so that object must be present.
			if(op_tipo == Constantes.OP_INSERT) 
				lugarDao.create(novo_lugar);
			else {
				// The new values are copied onto the argument Lugar and that object is updated,
				// because novo_lugar was never stored and has no row of its own.
				Lugar lugar = (Lugar) getArguments().getSerializable("Lugar");
				lugar.nome = novo_lugar.nome;
				lugar.latitude = novo_lugar.latitude;
				lugar.longitude = novo_lugar.longitude;
				lugar.raio = novo_lugar.raio;
				lugarDao.update(lugar);
			}
			
			md.dismiss();
			// In edit mode the extra sent back is novo_lugar, a fresh object with the saved
			// values, not the updated argument instance.
			if (getArguments().getInt("VEIO_HORARIO_MANUT", 0) == Constantes.VEIO_HORARIO_MANUT_VALOR) {
				Intent it = new Intent().putExtra("Lugar", novo_lugar);
				// The caller that set VEIO_HORARIO_MANUT receives result code RC_HORARIO_LUGAR with the saved
				// Lugar as an extra.
				getSherlockActivity().setResult(Constantes.RC_HORARIO_LUGAR, it);
			} else {
				getSherlockActivity().setResult(Activity.RESULT_OK);
			}
			getSherlockActivity().finish();
		} catch (SQLException ex) {
			try {
				// Se a lista não estiver vazia é porque tem o nome inseridos
				if (!lugarDao.queryForEq("nome", novo_lugar.nome).isEmpty()) {
					new NomeJaExistente(getSherlockActivity());
					ex.printStackTrace();
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches the map only once from the SupportMapFragment with id map, turns on the my-location
	 * layer and makes a long press place the marker.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			getSherlockActivity().findViewById(R.id.map);
			mMap = ((SupportMapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				Log.i("MAP", "mMap é diferente de null.");
				mMap.setMyLocationEnabled(true);
				mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
					@Override
					public void onMapLongClick(LatLng point) {
						updateMarkerWithAddress(point);
					}
				});
			
				GoogleMapOptions options = new GoogleMapOptions();
				options.zoomControlsEnabled(true);
				options.zoomGesturesEnabled(true);
				options.compassEnabled(false);
				options.rotateGesturesEnabled(false);
				options.scrollGesturesEnabled(false);
			}
		}
	}

	/**
	 * The marker moves at once; its title arrives later from GetAddress.
	 */
	private void updateMarkerWithAddress(LatLng point) {
		updateMarker(point);
		GetAddress ga = new GetAddress();
		ga.execute(point);
	}

	/**
	 * One marker is reused across calls, while the circle is removed and drawn again at the new
	 * point with the current spinner radius.
	 */
	private void updateMarker(LatLng point) {
		if (mMarker != null)
			mMarker.setPosition(point);
		else // first time
			mMarker = mMap.addMarker(new MarkerOptions().position(point));
		if (mCircle != null) {
			mCircle.remove();
		}
		mCircle = mMap.addCircle(new CircleOptions().center(point));
		setCircleStyle();
	}

	private void setCircleStyle() {
    	mCircle.setRadius(raios_valores[sprRaio.getSelectedItemPosition()]);
    	// ARGB colours: blue stroke at alpha 0x66 and a fainter blue fill at 0x33.
    	mCircle.setStrokeColor(0x660000ff);
    	mCircle.setStrokeWidth(2);
    	mCircle.setFillColor(0x330000ff);	
	}

	/**
	 * Before any marker exists there is no circle, and nothing happens; updateMarker later reads
	 * the spinner selection directly.
	 */
	public void onItemSelected(IcsAdapterView<?> parent, View view,	int position, long id) {
		if (mCircle != null) {
			mCircle.setRadius(raios_valores[position]);
		}
	}

	public void onNothingSelected(IcsAdapterView<?> parent) {
	}

	/**
	 * Altera a regiao que sera alterada ao salvar um atualizar um lugar
	 * @param raio quantidade de metros da area de um lugar
	 */
	private void setSpinnerPosition(int raio) {
		for(int i = 0; i < raios_valores.length; i++){
			if (raios_valores[i] == raio){
				sprRaio.setSelection(i);
			}
		}
	}
	
	/**
	 * Obtem endereco/nome do lugar selecinado para ser adicionado ao Marker
	 */
	private class GetAddress extends AsyncTask<LatLng, Void, String> {

		private ProgressDialog mProg;
		
		@Override
		protected void onPreExecute() {
			mProg = ProgressDialog.show(getSherlockActivity(),
					getSherlockActivity().getString(com.hw.silentfree.R.string.dlg_t_aguardando),
					getSherlockActivity().getString(com.hw.silentfree.R.string.dlg_msg_pesquisando));
			mProg.setCanceledOnTouchOutside(false);
			mProg.setCancelable(true);
		}
		
		@Override
		protected String doInBackground(LatLng... params) {
			LatLng point = params[0];
			Geocoder geoCoder = new Geocoder(getSherlockActivity(), Locale.getDefault());
			try {
				List<Address> addresses = geoCoder.getFromLocation(point.latitude, point.longitude, 1);
				StringBuilder place_name = new StringBuilder();
				// The first non-null of thoroughfare, feature name and sublocality wins; otherwise
				// the address lines are joined, e.g. lines "A" and "B" give "A, B". No result, no
				// lines (max index -1 skips the loop) or an exception gives null.
				if (addresses.size() > 0) {
					Address endereco = addresses.get(0);
					String sublocality = endereco.getSubLocality();
					String thoroughfare = endereco.getThoroughfare();
					String featurename = endereco.getFeatureName();
					
					if (thoroughfare != null)
						return thoroughfare;
					else if (featurename != null)
						return featurename;
					else if (sublocality != null)
						return sublocality;
					else {
						int last = addresses.get(0).getMaxAddressLineIndex();
						for (int i=0; i<=last; i++) {
							place_name.append(addresses.get(0).getAddressLine(i));
							if (i!= last)
								place_name.append(", ");
						}
						if (place_name.length() > 0)
							return place_name.toString();
						else
							return null;
					}
				} else {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();				
			} catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public void onPostExecute(String nome) {
			// The dialog may already be gone if the user cancelled it. A null name leaves the
			// marker's earlier title in place.
			if(mProg != null && mProg.isShowing())
	    		mProg.dismiss();
			if (nome != null) {
				mMarker.setTitle(nome);
			}
		}
	}

	/**
	 * The microphone shows only when voice is requested and available; every other case shows the
	 * clear button.
	 */
	private void mudarEditTextActions(boolean ativar_voz) {
		if (ativar_voz && POSSUI_GOOGLE_VOICE)
		{
	        ibtLimpar.setVisibility(View.INVISIBLE);
	        ibtMicrofone.setVisibility(View.VISIBLE);
		}
		else
		{
	        ibtLimpar.setVisibility(View.VISIBLE);
	        ibtMicrofone.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Choosing an autocomplete suggestion puts it in the field and searches for it at once.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) { 
		String texto = (String) adapterView.getItemAtPosition(position);
		actPesquisar.setText(texto);
		Pesquisar p = new Pesquisar(getSherlockActivity(), actPesquisar.getText().toString());
		p.execute();
	}
	
    public void onActivityResult(int codigo, int codigoRetorno, Intent data) {
        super.onActivityResult(codigo, codigoRetorno, data);
        // Only a successful RC_VOZ result is handled: the recognized candidates are listed, and
        // the one picked fills the field and starts a search.
        if (codigo == Constantes.RC_VOZ) {
            if (codigoRetorno == Activity.RESULT_OK)
            {
            	// Mostra uma caixa com as possibilidades reconhecidas pela voz
            	final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            	String[] mResults = new String[matches.size()];
            	final String[] results = matches.toArray(mResults);
				UtilDialog.criarDialogList(getSherlockActivity(), 
						getString(com.hw.silentfree.R.string.dlg_t_voce_quis_dizer),
						results,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								actPesquisar.setText(results[which]);
				        		Pesquisar p = new Pesquisar(getSherlockActivity(), actPesquisar.getText().toString());
				 		 		p.execute();
							}
						});
            }
        }
    }
    
    /**
     * Hides the keyboard, shows the found name and zooms the camera to it at level 15. mMarker is
     * left untouched, so a save still uses the marker placed by long press.
     */
    public void onSearchFinishListener(com.utils.Lugar lugar_encontrado){
		// Esconde o teclado
		InputMethodManager imm = (InputMethodManager)getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(actPesquisar.getWindowToken(), 0);
        actPesquisar.setText(lugar_encontrado.nome);
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lugar_encontrado.ponto, 15));
    }
}
