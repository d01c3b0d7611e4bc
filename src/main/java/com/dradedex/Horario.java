/*
 * Maps a schedule row: on/off status, name, vibrate flag, an alarm int, a required Intervalo
 * loaded with the row, its Dia rows loaded eagerly, and an optional end date. The day helpers
 * compare the stored Dia numbers with today's weekday from Calendar. isCorrente combines them with
 * the interval's start and end times to decide whether the schedule applies right now. The label
 * helpers turn weekday numbers into localized strings from resources, and instances compare and
 * sort by id.
 */
package com.dradedex;

import android.content.Context;

import com.belnenex.HorarioDaoImp;
import com.hw.devlib.R;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.utils.Constantes;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = Horario.HORARIO_TABLE_NAME, daoClass = HorarioDaoImp.class)
public class Horario implements Serializable, Comparable<Horario> {
	private static final long serialVersionUID = 5832137703148481993L;
	public static final String STATUS_FIELD_NAME = "status";
	public static final String DATA_CRIADO_FIELD_NAME = "data_criacao";
	public static final String DATA_TERMINO_FIELD_NAME = "data_termino";
	public static final String NOME_FIELD_NAME = "nome";
	public static final String INTERVALO_FIELD_NAME = "intervalo_id";
	public static final String HORARIO_TABLE_NAME = "horario";
	public static final String ID_FIELD_NAME = "id";

	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(columnName = STATUS_FIELD_NAME, canBeNull = false)
	public boolean status;
	@DatabaseField(columnName = NOME_FIELD_NAME, width = 150)
	public String nome;
	@DatabaseField(canBeNull = false)
	public boolean vibrar;
	@DatabaseField(canBeNull = false)
	public int alarm;
	/**
	 * foreignAutoRefresh makes ORMLite load the whole Intervalo when a Horario is read, so
	 * isCorrente can call its time getters without a separate refresh.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = INTERVALO_FIELD_NAME, foreignAutoRefresh = true)
	public Intervalo intervalo;
	/**
	 * Filled eagerly from the dia table through each Dia's horario_id column. Every day helper
	 * below iterates it, so it must be non-null, and the no-arg constructor does not set it.
	 */
	@ForeignCollectionField(eager = true)
	public Collection<Dia> dias;
	@DatabaseField(canBeNull = true, dataType = DataType.DATE, format = "yyyy-MM-dd")
	public Date data_termino;

	public Horario() {

	}

	public Horario(final boolean status, final String nome, final boolean vibrar, final Intervalo intervalo, final Collection<Dia> dias, final Date data_termino) {
		this.status = status;
		this.nome = nome;
		this.vibrar = vibrar;
		this.intervalo = intervalo;
		this.dias = dias;
		this.data_termino = data_termino;
	}

	@Override
	public boolean equals(Object outro) { 
		// Equal only for the exact same class and the same id, so a subclass instance never equals
		// a Horario.
		return outro != null && outro.getClass() == (this.getClass()) && id == ((Horario) outro).id;
	}

	public Collection<Dia> getDias() {
		return dias;
	}

	public void setDias(Collection<Dia> dias) {
		this.dias = dias;
	}

	/**
	 * Linear scan over dias that returns false for an empty collection.
	 */
	public boolean hasDia(final int dia) {
		for (Dia d : dias) {
			if (d.dia == dia) {
				return true;
			}
		}

		return false;
	}

	public boolean hasDiaAtual() {
		final int dia_atual = getDiaAtual();

		for (Dia dia : dias) {
			if (dia.dia == dia_atual) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when the weekday before today is listed, wrapping Sunday back to Saturday.
	 */
	public boolean hasDiaAnterior() {
		final int dia_anterior = getDiaAnterior();

		for (Dia dia : dias) {
			if (dia.dia == dia_anterior) {
				return true;
			}
		}

		return false;
	}

	private static int getDiaAnterior() {
		final int dia_atual = getDiaAtual();

		return getDiaAnterior(dia_atual);
	}

	/**
	 * Steps one weekday back and wraps DOMINGO to SABADO. getDiaPosterior mirrors this forward and
	 * wraps SABADO to DOMINGO.
	 */
	public static int getDiaAnterior(final int dia) {		
		return (dia == Constantes.DOMINGO) ? Constantes.SABADO : (dia - 1);
	}

	public static int getDiaPosterior(final int dia) {		
		return (dia == Constantes.SABADO) ? Constantes.DOMINGO : (dia + 1);
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting one gives 0 to 6.
	 * For example, Wednesday's 4 becomes 3, the number compared against Dia.dia.
	 */
	public static int getDiaAtual() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Appends each listed day's abbreviation with ", " and cuts the last two characters, so two
	 * days build "A, B, " and return "A, B". With no days the cut is substring(0, -2), which
	 * throws, and the catch then returns "".
	 */
	public String getAbreviacaoDias(final Context contexto) {
		try {
			final StringBuilder sb = new StringBuilder();

			for (Dia dia : dias) {
				sb.append(getAbreviacao(contexto, dia.dia) + ", ");
			}

			return sb.toString().substring(0, sb.length() - 2);
		} catch (StringIndexOutOfBoundsException error) {
			error.printStackTrace();
		}

		return "";
	}

	/**
	 * A day number that matches no case falls through and returns "".
	 */
	public String getAbreviacao(final Context contexto, final int dia) {
		String string = "";

		switch (dia) {
		case Constantes.DOMINGO:
			string = contexto.getString(R.string.domingo_abrev);
			break;
		case Constantes.SEGUNDA:
			string = contexto.getString(R.string.segunda_abrev);
			break;
		case Constantes.TERCA:
			string = contexto.getString(R.string.terca_abrev);
			break;
		case Constantes.QUARTA:
			string = contexto.getString(R.string.quarta_abrev);
			break;
		case Constantes.QUINTA:
			string = contexto.getString(R.string.quinta_abrev);
			break;
		case Constantes.SEXTA:
			string = contexto.getString(R.string.sexta_abrev);
			break;
		case Constantes.SABADO:
			string = contexto.getString(R.string.sabado_abrev);
			break;
		}

		return string;
	}

	/**
	 * Same mapping as getAbreviacao, but returns the first character of the full day name. An
	 * unknown day number returns "".
	 */
	public String getFirstLetter(final Context contexto, final int dia) {
		String string = "";

		switch (dia) {
		case Constantes.DOMINGO:
			string = contexto.getString(R.string.domingo).substring(0, 1);
			break;
		case Constantes.SEGUNDA:
			string = contexto.getString(R.string.segunda).substring(0, 1);
			break;
		case Constantes.TERCA:
			string = contexto.getString(R.string.terca).substring(0, 1);
			break;
		case Constantes.QUARTA:
			string = contexto.getString(R.string.quarta).substring(0, 1);
			break;
		case Constantes.QUINTA:
			string = contexto.getString(R.string.quinta).substring(0, 1);
			break;
		case Constantes.SEXTA:
			string = contexto.getString(R.string.sexta).substring(0, 1);
			break;
		case Constantes.SABADO:
			string = contexto.getString(R.string.sabado).substring(0, 1);
			break;
		}

		return string;
	}

	public boolean isCorrente() {
		final Calendar c = Calendar.getInstance();
		// Zeroing seconds and milliseconds means a boundary minute compares exactly against the
		// interval times.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		final long h_atu = c.getTimeInMillis();
		final long h_ini = intervalo.getHoraInicial();
		final long h_fin = intervalo.getHoraFinal();

		final boolean has_dia_anterior = hasDiaAnterior();
		final boolean has_dia_atual = hasDiaAtual();
		final boolean is_intervalo_normal = intervalo.isNormal();
		
		// A normal interval uses only today, and now must fall in [start, end). For any other
		// interval, start is checked on a listed day and end on the day after one. Today listed
		// alone needs now >= start, yesterday listed alone needs now < end, and both listed accept
		// either. For example, with a non-normal interval, days {yesterday}, end 06:00 and now
		// 05:30, the result is true. Every other combination gives false.
		return (is_intervalo_normal && has_dia_atual) ? (h_ini <= h_atu && h_fin > h_atu)
				: (has_dia_atual && !has_dia_anterior && !is_intervalo_normal) ? (h_ini <= h_atu)
						: (has_dia_anterior && !has_dia_atual && !is_intervalo_normal) ? (h_fin > h_atu)
								: (has_dia_anterior && has_dia_atual && !is_intervalo_normal) ? ((h_fin > h_atu) || (h_ini <= h_atu)) : false;

	}

	/**
	 * Orders by ascending id by subtraction.
	 */
	public int compareTo(Horario obj) {
		return id - obj.id;
	}
}
