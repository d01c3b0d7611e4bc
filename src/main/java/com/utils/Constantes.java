/*
 * Collects shared constants: string keys used as intent actions, extras and preference names, plus
 * integer codes for view modes, request codes, notification kinds, weekdays, operations and
 * navigation positions. Each value is public static final and a primitive or string, so it is a
 * compile-time constant that callers copy into their own class files; changing a value takes
 * effect only in code that is recompiled.
 */
package com.utils;

public class Constantes {
	
	public static final String VISUALIZAR_POR = "VISUALIZAR_POR";		
	/**
	 * The two view modes are 0 and 1, so any other stored number matches neither constant.
	 */
	public static final int VIS_POR_DIAS = 0;
	public static final int VIS_POR_HORARIOS = 1;
	
	public static final String ORGANIZAR_POR = "ORGANIZAR_POR";
	/**
	 * Ordering modes reuse 0 and 1, so an ordering value and a view value can only be told apart
	 * by the key they are stored under.
	 */
	public static final int ORG_POR_HORAS = 0;
	public static final int ORG_POR_NOME = 1;	
	
	public static final String GRUPOS = "GRUPOS";	
	public static final String LUGARES = "LUGARES";
	public static final String QUICK_SILENT = "QUICK_SILENT";
	/**
	 * In these date-format patterns, hh is the 1–12 hour and aa the AM/PM marker, while HH is the
	 * 0–23 hour; for example 14:05 prints as 02:05 PM under the first and 14:05 under the second.
	 */
	public static final String FORMAT_HORA_AM_PM = "hh:mm aa";
	public static final String FORMAT_HORA_24H = "HH:mm";
	public static final String SILENT_MODE = "silent_mode";
	public static final int SILENT_MODE_NO = 0;
	public static final int SILENT_MODE_YES = 1;
	public static final String HORARIO = "horario";
	public static final String TERMINO = "termino";
	/**
	 * Each receiver action string repeats its own constant name.
	 */
	public static final String DISMISS_EVENT_RECEIVER = "DISMISS_EVENT_RECEIVER";
	public static final String EXCLUIR_HORARIO_RECEIVER = "EXCLUIR_HORARIO_RECEIVER";
	public static final String WIDGET_RECEIVER = "WIDGET_RECEIVER";	
	public static final String NOTIFICACAO_RECEIVER = "NOTIFICACAO_RECEIVER";
	public static final String NOTIFICACAO_LUGAR_RECEIVER = "NOTIFICACAO_LUGAR_RECEIVER";
	public static final String VERIFICAR_LUGAR_RECEIVER = "VERIFICAR_LUGAR_RECEIVER";	
	public static final String ROTINA_RECEIVER = "ROTINA_RECEIVER";
	public static final String SINCRONIZAR_CONTATOS_RECEIVER = "SINCRONIZAR_CONTATOS_RECEIVER";
	public static final String QS_NOTIFICACAO_RECEIVER = "QS_NOTIFICACAO_RECEIVER";
	public static final String GRUPO = "Grupo";	
	public static final String FROM_HOME = "from_home";
	
	public static final String VEIO_DE_VERIFICAR_LUGAR = "VEIO_DE_VERIFICAR_LUGAR";	
	public static final int DB_VERSION = 1;
	
	public static final String WIDGETS_IDS = "WIDGETS_IDS";
	public static final String WIDGETS_VIEWS = "views";
	public static final String PREF_SILENT_PRO = "PREF_SILENT_PRO";
	public static final String PREF_UNLIMITED_PLACES = "PREF_UNLIMITED_PLACES";
	public static final String PREF_UNLIMITED_GROUPS = "PREF_UNLIMITED_GROUPS";
	public static final String PREF_NO_ADS = "PREF_NO_ADS";
	
	/**
	 * Request codes are all distinct, from 100 to 150 in steps of 10; 120 is declared after 130,
	 * so check the full list before adding one.
	 */
	public static final int RC_HORARIO = 100;
	public static final int RC_GRUPO = 110;
	public static final int RC_LUGARES = 130;
	public static final int RC_HORARIO_GRUPO = 120;
	public static final int RC_VOZ = 140;
	public static final int RC_HORARIO_LUGAR = 150;
	
	/**
	 * Notification kinds run 0 to 5 without gaps, with an activate and deactivate pair for each of
	 * schedule, quick silent and place.
	 */
	public static final int NOTIF_ATIVAR_SILENT = 0;
	public static final int NOTIF_DESATIVAR_SILENT = 1;
	public static final int NOTIF_ATIVAR_QUICK_SILENT = 2;
	public static final int NOTIF_DESATIVAR_QUICK_SILENT = 3;
	public static final int NOTIF_ATIVAR_SILENT_LUGAR = 4;
	public static final int NOTIF_DESATIVAR_SLIENT_LUGAR = 5;
	public static final String QUICK_SILENT_OFF = "QUICK_SILENT_OFF";
	public static final String QUICK_SILENT_ON = "QUICK_SILENT_ON";
	/**
	 * The quick-silent codes 300 and 200 collide neither with each other nor with the request
	 * codes above.
	 */
	public static final int QUICK_SILENT_OFF_CODE = 300;
	public static final int QUICK_SILENT_ON_CODE = 200;
	
	public static final String ULT_DIA_ATU_CONTATOS = "ULT_DIA_ATU_CONTATOS";
	
	/**
	 * Three origin types, numbered 0 to 2.
	 */
	public static final int TIPO_BOOT = 0;
	public static final int TIPO_ROTINA_DIARIA = 1;
	public static final int TIPO_FROM_HOME = 2;
	
	public static final String ULTIMO_DIA = "ultimo_dia";
	public static final String BOOT = "BOOT";
	/**
	 * Weekdays run from 0 for Sunday to 6 for Saturday, one less than java.util.Calendar's
	 * DAY_OF_WEEK values, where SUNDAY is 1; Calendar.MONDAY, which is 2, therefore maps to
	 * SEGUNDA by subtracting 1.
	 */
	public static final int DOMINGO = 0;
	public static final int SEGUNDA = 1;
	public static final int TERCA = 2;
	public static final int QUARTA = 3;
	public static final int QUINTA = 4;
	public static final int SEXTA = 5;
	public static final int SABADO = 6;	
	
	public static final String SILENT_PRO_PACKAGE = "com.hw.silent";	
	public static final String VIBRAR = "VIBRAR";
	public static final String LUGAR = "Lugar";
	public static final String BLOQUEADO = "bloqueado";
	public static final String RINGER_MODE_ON = "RINGER_MODE_ON";
	public static final String ADMOB_ID = "YOUR_ADMOB_ID";
	public static final String DESATIVAR_QUICK_SILENT = "DESATIVAR_QUICK_SILENT";
	public static final String P_VEZES = "vezes";
	public static final String PREF_PRIVADA = "pref_privada";
	public static final String VEIO_HORARIO_MANUT = "VEIO_HORARIO_MANUT";
	public static final String EXIBIR_TOAST = "EXIBIR_TOAST";
	public static final int VEIO_HORARIO_MANUT_VALOR = 1;
	public static final String FALTAM = "FALTAM";	
	public static final String R_VIS_HORARIO = "R_VIS_HORARIO";
	public static final String DISMISS_SCHEDULE_ID = "DISMISS_SCHEDULE_ID";
	/**
	 * The two dismiss choices are 1 to view the schedule and 0 to delete it.
	 */
	public static final int D_VIS_HORARIO = 1;	
	public static final int D_DELETE = 0;
	public static final String R_SHARE_NOVAMENTE = "R_SHARE_NOVAMENTE";
	public static final String R_AJUDAR_NOVAMENTE = "R_AJUDAR_NOVAMENTE";
	public static final String R_DELETAR_NOVAMENTE = "R_DELETAR_NOVAMENTE";
	public static final int COD_NOTIFICACAO = 1000;
	public static final String QUICK_SILENT_NOTIF = "QUICK_SILENT_NOTIF";
	
	/**
	 * Operation kinds 10 and 20 are distinct, with OP_TIPO as the matching extra key.
	 */
	public static final int OP_INSERT = 10;
	public static final int OP_EDIT = 20;
	public static final String OP_TIPO = "op_tipo";
	
	/**
	 * Boolean aliases for enabled and disabled states.
	 */
	public static final boolean HABILITADO = true;
	public static final boolean DESABILITADO = false;
	
	/**
	 * Origin screens numbered 0 to 2.
	 */
	public static final int FROM_GRUPOS = 0;
	public static final int FROM_CONTATOS = 1;
	public static final int FROM_LUGARES = 2;
	
	/**
	 * Navigation positions numbered 0 to 3.
	 */
	public static final int NAV_HORARIO = 0;
	public static final int NAV_GRUPOS = 1;
	public static final int NAV_LUGARES = 2;
	public static final int NAV_SHOPPING = 3;
}
