/*
 * Stand-in for the Places web service used by com.utils.Pesquisar (text search) and
 * com.meldeto.PlacesAutoCompleteAdapter (autocomplete): a small HTTP server on this machine that
 * answers from the places listed in lugares.tsv, next to this class.
 */
package com.stubs.places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Answers GET {base}/textsearch/json?query=... with results[] (formatted_address,
 * geometry.location.lat/lng, types[]) and GET {base}/autocomplete/json?input=... with
 * predictions[] (description = "name, address"). A place matches when every word of the query
 * is, ignoring case, part of its name or of its address.
 */
public class PlacesServer {

	private static class Lugar {
		String nome;
		String endereco;
		double lat;
		double lng;
		String[] tipos;
	}

	private final List<Lugar> lugares = new ArrayList<Lugar>();
	private HttpServer server;

	public PlacesServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				PlacesServer.class.getResourceAsStream("lugares.tsv"), StandardCharsets.UTF_8));
		String linha;
		while ((linha = in.readLine()) != null) {
			if (linha.isEmpty() || linha.startsWith("#")) continue;
			String[] c = linha.split("\t");
			Lugar l = new Lugar();
			l.nome = c[0];
			l.endereco = c[1];
			l.lat = Double.parseDouble(c[2]);
			l.lng = Double.parseDouble(c[3]);
			l.tipos = c[4].split(",");
			lugares.add(l);
		}
		in.close();
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Takes no API key, while the Places service refuses keyless requests with status
		// REQUEST_DENIED; its results also carry fields, such as place_id, that this stub leaves
		// out.
		server.createContext("/place/textsearch/json", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					JSONArray results = new JSONArray();
					for (Lugar l : buscar(parametro(ex, "query"))) {
						JSONObject location = new JSONObject().put("lat", l.lat).put("lng", l.lng);
						results.put(new JSONObject()
								.put("name", l.nome)
								.put("formatted_address", l.endereco)
								.put("geometry", new JSONObject().put("location", location))
								.put("types", new JSONArray(Arrays.asList(l.tipos))));
					}
					// A blank or absent query gives ZERO_RESULTS here, whereas the Places service
					// answers a missing query with INVALID_REQUEST.
					responder(ex, new JSONObject().put("results", results)
							.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS"));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.createContext("/place/autocomplete/json", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					JSONArray predictions = new JSONArray();
					for (Lugar l : buscar(parametro(ex, "input"))) {
						// Each prediction holds only description; the service's predictions also
						// carry place_id and the matched substrings.
						predictions.put(new JSONObject().put("description", l.nome + ", " + l.endereco));
					}
					responder(ex, new JSONObject().put("predictions", predictions)
							.put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS"));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The value for com.utils.Pesquisar.PLACES_API_BASE, e.g. "http://127.0.0.1:41234/place". */
	public String getEnderecoBase() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/place";
	}

	List<Lugar> buscar(String consulta) {
		List<Lugar> achados = new ArrayList<Lugar>();
		if (consulta.trim().isEmpty()) return achados;
		String[] palavras = consulta.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
		for (Lugar l : lugares) {
			String nome = l.nome.toLowerCase(Locale.ROOT);
			String endereco = l.endereco.toLowerCase(Locale.ROOT);
			boolean todas = true;
			for (String p : palavras) {
				if (!nome.contains(p) && !endereco.contains(p)) {
					todas = false;
					break;
				}
			}
			if (todas) achados.add(l);
		}
		return achados;
	}

	private static String parametro(HttpExchange ex, String nome) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String par : query.split("&")) {
				int i = par.indexOf('=');
				if (i > 0 && par.substring(0, i).equals(nome)) {
					return URLDecoder.decode(par.substring(i + 1), "UTF-8");
				}
			}
		}
		return "";
	}

	private static void responder(HttpExchange ex, JSONObject json) throws IOException {
		byte[] corpo = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, corpo.length);
		OutputStream out = ex.getResponseBody();
		out.write(corpo);
		out.close();
	}
}
