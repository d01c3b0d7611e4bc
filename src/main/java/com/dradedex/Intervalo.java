package com.dradedex;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Essa classe representa um intervalo de tempo dentro de um determinado horário.
 * Um horário pode repetir diversos intervalos diferentes.
 */
@DatabaseTable(tableName = "intervalo")
public class Intervalo implements Serializable{
	private static final long serialVersionUID = -4469499448277903214L;
	
	public static final String ID_FIELD_NAME = "id";
	public static final String HORA_INICIAL_FIELD_NAME = "hora_inicial";
	public static final String HORA_FINAL_FIELD_NAME = "hora_final";
	public static final String INTERVALO_TABLE_NAME = "intervalo";
	
    @DatabaseField(generatedId = true)
    public int id;
    
    /**
     * Stored as "HH:mm" text, so only the hour and minute survive a save and reload. The date,
     * seconds and milliseconds are lost.
     */
    @DatabaseField(canBeNull = false, columnName = HORA_INICIAL_FIELD_NAME, dataType = DataType.DATE_STRING, format = "HH:mm")
    public Date hora_inicial;
    
    @DatabaseField(canBeNull = false, columnName = HORA_FINAL_FIELD_NAME, dataType = DataType.DATE_STRING, format = "HH:mm")
    public Date hora_final;
    
    public Intervalo(){
    	// all persisted classes must define a no-arg constructor with at least package visibility
    }
    
    public Intervalo(Date hora_inicial, Date hora_final){
        this.hora_inicial = hora_inicial;
        this.hora_final = hora_final;
    }
    
    /**
     * hora inicial, no dia de hoje, em milissegundos
     */
    public long getHoraInicial(){
    	return getHora(hora_inicial);
    }
    
    /**
     * hora final, no dia de hoje, em milissegundos
     */
    public long getHoraFinal(){
    	return getHora(hora_final);
    }
    
    /**
     * Copies only the hour and minute of data onto the current date in the default time zone, with
     * seconds and milliseconds zeroed. This keeps stored times comparable with getHoraAtual().
     * Example: a stored 13:30 returns today at 13:30:00.000 in milliseconds, whatever date the
     * Date itself holds.
     */
    private long getHora(Date data){
    	Calendar greg = GregorianCalendar.getInstance();
    	greg.setTime(data);
    	
    	Calendar c = Calendar.getInstance();
    	c.set(Calendar.SECOND, 0);
    	c.set(Calendar.MILLISECOND, 0);
    	c.set(Calendar.HOUR_OF_DAY, greg.get(Calendar.HOUR_OF_DAY));
    	c.set(Calendar.MINUTE, greg.get(Calendar.MINUTE));
    	return c.getTimeInMillis();
    }

    /**
     * Retorna hora inicial e hora final no formato de acordo com a variável é24_formato.
     * Exemplo de formato: 12:00 - 13:00 (para é24_formato = true) ou 12:00 am - 01:00 pm (para é24_formato = false).
     */
	public String getIntervalo(boolean é24_formato) {
		String inicial_final;
		if(é24_formato){
			// Locale.US fixes the digits and the AM/PM markers, so the output does not change with
			// the device language.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
			inicial_final=sdf.format(hora_inicial) + " - " + sdf.format(hora_final);
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
			inicial_final=sdf.format(hora_inicial) + " - " + sdf.format(hora_final); 
		}
		
		return inicial_final;
	}
	
	/**
     * Retorna hora inicial no formato de acordo com a variável é24_formato.
     * Exemplo de formato: 12:00 (para é24_formato = true) ou 12:00 am (para é24_formato = false).
     */
	public String getHoraInicial(boolean é24_formato) {
		String hora_inicial_string;
		if(é24_formato){
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
			hora_inicial_string = sdf.format(hora_inicial);
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
			hora_inicial_string = sdf.format(hora_inicial);
		}
		
		return hora_inicial_string;
	}

	/**
     * Retorna hora final no formato de acordo com a variável é24_formato.
     * Exemplo de formato: 12:00 (para é24_formato = true) ou 12:00 am (para é24_formato = false).
     */
	public String getHoraFinal(boolean é24_formato) {
		String hora_final_string;
		if(é24_formato){
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
			hora_final_string = sdf.format(hora_final);
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
			hora_final_string = sdf.format(hora_final);
		}
		
		return hora_final_string;
	}
	
	/**
	 * Converte a string recebida do formato 24 h para o formato 12 h, de acordo com a variável é24_formato
	 * Caso o formato seja 24 h, nada será feito
	 * Caso esteja no formato 12 h, entrada no formato "24h": 13:30, saída: 01:30 pm 
	 */
	public static String getHoras(String tempo, boolean é24_formato){
		// Starts as the input, so if tempo is not "HH:mm" the stack trace is printed and tempo
		// comes back unchanged. With é24_formato true, "13:30" returns "13:30". Otherwise it
		// returns "01:30 PM".
		String horas_string = tempo;
		try {
			SimpleDateFormat sd_parse;
			SimpleDateFormat sd_format;

			if(é24_formato){
				sd_parse = new SimpleDateFormat("HH:mm", Locale.US);
				sd_format = new SimpleDateFormat("HH:mm", Locale.US);
			}else{
				sd_parse = new SimpleDateFormat("HH:mm", Locale.US);
				sd_format = new SimpleDateFormat("hh:mm aa", Locale.US);
			}

			Date data_horas = sd_parse.parse(tempo);
			horas_string = sd_format.format(data_horas);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return horas_string;
	}
	
	public static String getHoraFrom(Date date){
		SimpleDateFormat sd_format = new SimpleDateFormat("HH:mm", Locale.US);
		return sd_format.format(date);
	}
	/**
	 * Retorna a parte das horas de um tempo HH:mm "24 horas"
	 * Ex: String = "12:40" Retorno = 12
	 */
	public static int getHoras(String horas){
		// Expects a zero-padded hour in the first two characters. "9:40" gives "9:" and throws
		// NumberFormatException, and a string shorter than two characters throws
		// StringIndexOutOfBoundsException.
		return Integer.parseInt(horas.substring(0, 2));
	}

	/**
	 * Retorna a parte dos minutos de um tempo HH:mm (24 horas)
	 * Ex: String = "12:40" Retorno = 40
	 */
	public static int getMinutos(String hora){
		//01234567
		//12:40 am
		return Integer.parseInt(hora.substring(3, 5));
	}

	/**
	 * Converte um int para um String de 2 dígitos decimais com zeros a esquerda. 1 = "01", 45 = "45", 5 = "05"
	 */
	public static String toTwoDecimal(int numero){
		// Pads to at least two digits but never truncates: 123 gives "123" and -5 gives "-05".
		DecimalFormat df = new DecimalFormat("00");
		return df.format(numero);
	}
	
	/**
	 * Compares the full Date values, and equal times give false. For times read back from the
	 * "HH:mm" column, an interval crossing midnight such as 22:00 - 02:00 also gives false.
	 */
	public boolean isNormal(){
		return hora_final.after(hora_inicial);
	}
	
	/**
	 * The current moment with seconds and milliseconds dropped, on the same scale as
	 * getHoraInicial() and getHoraFinal(), so comparisons work minute by minute.
	 */
	public static long getHoraAtual() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
