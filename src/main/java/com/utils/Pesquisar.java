/*
 * Looks up a free-text place query on the Google Places text search web service and hands one
 * chosen place back to the hosting context. onPreExecute shows a progress dialog, textSearch runs
 * the HTTP request and JSON parsing off the UI thread, and onPostExecute dismisses the dialog and
 * picks the outcome: a single match goes straight to the listener, several open a pick list, and
 * none shows a toast. The context passed to the constructor must implement SearchListener, because
 * it is cast to that type to deliver the result.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.hw.devlib.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pesquisar extends AsyncTask<Object, Void, ArrayList<Lugar>> {

	private Context mContext;
	private String search;
	private ProgressDialog prog;

	private static final String LOG_TAG = "ExampleApp";

	public static String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
	private static final String TYPE_TEXT_SEARCH = "/textsearch";
	private static final String OUT_JSON = "/json";
	
	private static final String API_KEY = "YOUR_PLACES_API_KEY";

	/**
	 * Callback the hosting context implements; it receives exactly one Lugar, either the only
	 * match or the one picked from the list.
	 */
	public interface SearchListener {

		public void onSearchFinishListener(Lugar l);
	}

	public Pesquisar(Context contexto, String search) {
		this.mContext = contexto;
		this.search = search;

	}

	/**
	 * The dialog can be cancelled with the back key but not by touching outside it, so a stray tap
	 * does not hide it while the request runs.
	 */
	protected void onPreExecute() {

		prog = ProgressDialog.show(mContext,
				mContext.getString(R.string.dlg_t_aguardando),
				mContext.getString(R.string.dlg_msg_pesquisando) + "\n"
						+ search);
		prog.setCanceledOnTouchOutside(false);
		prog.setCancelable(true);
	}

	/**
	 * The arguments passed to execute are ignored; the query always comes from the constructor.
	 */
	protected ArrayList<Lugar> doInBackground(Object... address) {
		return textSearch(search);
	}

	/**
	 * A null list means the request failed or the response had no results array; an empty list
	 * means the service found nothing. Both end in the same toast.
	 */
	protected void onPostExecute(final ArrayList<Lugar> lugares) {

		prog.dismiss();

		if (lugares != null) {

			if (lugares.size() == 1) {

				SearchListener sl = (SearchListener) mContext;
				sl.onSearchFinishListener(lugares.get(0));

			} else if (lugares.size() > 1) {
				String[] nomes = new String[lugares.size()];

				for (int i = 0; i < lugares.size(); i++) {
					nomes[i] = lugares.get(i).nome;
				}

				if (nomes.length > 0) {

					// The dialog lists the addresses in result order, so the clicked index maps
					// straight back to the matching Lugar.
					UtilDialog.criarDialogList(mContext,
							mContext.getString(R.string.dlg_t_voce_quis_dizer), nomes, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									SearchListener sl = (SearchListener) mContext;
			                        sl.onSearchFinishListener(lugares.get(which));
									
								}
							});
				}

			} else {

				exibirLugarNaoEncontrado();
			}
		} else {

			exibirLugarNaoEncontrado();
		}

	}

	private void exibirLugarNaoEncontrado() {
		Toast.makeText(
				mContext,
				mContext.getString(R.string.dlg_msg_lugar_nao_encontrado)
						+ " " + search, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns null when the URL or the connection fails or when no results array is found; if a
	 * later entry fails to parse, the entries read before it are still returned.
	 */
	private ArrayList<Lugar> textSearch(String input) {

		ArrayList<Lugar> resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();

		try {
			StringBuilder sb = new StringBuilder(PLACES_API_BASE
					+ TYPE_TEXT_SEARCH + OUT_JSON);
			sb.append("?sensor=false&key=" + API_KEY);
			sb.append("&language=pt-BR");
			// The query is URL-encoded as UTF-8, so "São Paulo" is sent as S%C3%A3o+Paulo.
			sb.append("&query=" + URLEncoder.encode(input, "utf8"));

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Appends only the count actually read, so a short final chunk adds no stale
			// characters from the buffer.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Error processing Places API URL", e);
			return resultList;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error connecting to Places API", e);
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {

			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("results");

			resultList = new ArrayList<Lugar>();
			for (int i = 0; i < predsJsonArray.length(); i++) {

				// formatted_address
				String nome = predsJsonArray.getJSONObject(i).getString(
						"formatted_address");

				double lat = predsJsonArray.getJSONObject(i)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lat");
				double lng = predsJsonArray.getJSONObject(i)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lng");
				LatLng latlng = new LatLng(lat, lng);

				JSONArray t = predsJsonArray.getJSONObject(i).getJSONArray(
						"types");
				ArrayList<String> tipos = new ArrayList<String>();

				for (int j = 0; j < t.length(); j++) {
					tipos.add(t.getString(j));
				}

				resultList.add(new Lugar(nome, latlng, tipos));
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, "Cannot process JSON results", e);
		}

		return resultList;
	}

}
