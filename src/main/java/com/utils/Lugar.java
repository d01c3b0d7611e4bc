/*
 * Holds a serializable place with a name, a LatLng point and type tags. It classifies the place as
 * city, neighborhood or neither by checking the tags for "locality" and "sublocality".
 */
package com.utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

public class Lugar implements Serializable {

	private static final long serialVersionUID = -3067671996203206103L;

	public String nome;
	public LatLng ponto;
	public ArrayList<String> tipos;

	private static final String CIDADE = "locality";
	private static final String BAIRRO = "sublocality";

	public Lugar(String nome, LatLng ponto, ArrayList<String> tipos) {
		this.nome = nome;
		this.ponto = ponto;
		this.tipos = tipos;
	}

	public boolean isCidade() {
		return tipos.contains(CIDADE);
	}

	public boolean isBairro() {
		return tipos.contains(BAIRRO);
	}

	/**
	 * True only when neither tag is present; a place carrying both tags counts as both city and
	 * neighborhood.
	 */
	public boolean isRuaOuLuagares() {
		return !tipos.contains(CIDADE) && !tipos.contains(BAIRRO);
	}
}
