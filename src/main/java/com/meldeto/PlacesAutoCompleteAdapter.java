/*
 * Offers place suggestions as the user types. getFilter's filter calls autocomplete on the
 * filter's worker thread for each non-null constraint and puts the list in FilterResults.
 * publishResults then runs on the UI thread and replaces resultList, the only list that getCount
 * and getItem read. autocomplete builds a GET URL, reads the whole response body, and only then
 * parses the predictions. Any failure gives no suggestions and invalidates the list.
 */
package com.meldeto;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.utils.Pesquisar;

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

/**
 * Place suggestions for an AutoCompleteTextView. Filtering asks the Places autocomplete service,
 * at the same base address as Pesquisar, on the filter's worker thread; each suggestion is a
 * prediction's description.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private static final String LOG_TAG = "ExampleApp";

	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";

	private static final String API_KEY = "YOUR_PLACES_API_KEY";

	/**
	 * This list is never changed in place. publishResults swaps in a new list each time, and
	 * because it starts empty, getCount is 0 before the first filter run.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();

	public PlacesAutoCompleteAdapter(Context contexto) {
		super(contexto, android.R.layout.simple_list_item_1);
	}

	@Override
	public int getCount() {
		// Overriding getCount and getItem means ArrayAdapter's own item storage is never used;
		// every row comes from resultList.
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		// A new Filter is made on each call. performFiltering runs off the UI thread, which is why
		// the blocking network call can be made there.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// With a null constraint, count stays 0, so publishResults clears the list.
				if (constraint != null) {
					ArrayList<String> sugestoes = autocomplete(constraint.toString());
					// autocomplete returns null after a URL or I/O failure, or when the body has
					// no predictions array; count then stays 0.
					if (sugestoes != null) {
						filterResults.values = sugestoes;
						filterResults.count = sugestoes.size();
					}
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty predictions array also takes the else branch, because count is 0 even
				// though values is set.
				if (results != null && results.count > 0) {
					// Only performFiltering sets values, and always to the ArrayList<String>
					// returned by autocomplete.
					resultList = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					resultList = new ArrayList<String>();
					notifyDataSetInvalidated();
				}
			}
		};
	}

	/**
	 * Makes a blocking HTTP GET, so it must not be called on the UI thread.
	 */
	private ArrayList<String> autocomplete(String input) {

		// Stays null on a URL or I/O failure; the list then shows no suggestions.
		ArrayList<String> resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();

		try {
			StringBuilder sb = new StringBuilder(Pesquisar.PLACES_API_BASE
					+ TYPE_AUTOCOMPLETE + OUT_JSON);
			sb.append("?sensor=false&key=" + API_KEY);
			sb.append("&language=pt-BR");
			// URLEncoder encodes as a form would. For example, "Av. Paulista 10" becomes
			// "Av.+Paulista+10", with spaces turned into '+'.
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");

			int read;
			// read returns how many chars it filled, and -1 only at the end of the stream.
			char[] buff = new char[1024];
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
			// If the body has no predictions key, a JSONException is thrown here before the list
			// is created, so null is returned.
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			resultList = new ArrayList<String>();
			for (int i = 0; i < predsJsonArray.length(); i++) {
				resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
			}
		} catch (JSONException e) {
			// If a later prediction has no description, the loop stops and the list filled so far
			// is returned.
			Log.e(LOG_TAG, "Cannot process JSON results", e);
		}

		return resultList;
	}
}
