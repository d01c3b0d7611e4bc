/*
 * Deletes a horario once its end date is reached. The horario from the intent is refreshed from
 * the database, and then today and its data_termino are both cut to the date alone. If today is on
 * or after that date, the horario is passed in a one-item list to the DAO's deletar.
 */
package com.rentavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradedex.Horario;
import com.belnenex.HorarioDaoImp;
import com.belnenex.ORMLiteHelper;
import com.utils.HorarioUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Exclui o horário recebido quando a data de término dele já foi alcançada.
 */
public class ExcluirHorarioReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent it) {	    
		Horario h = (Horario) it.getSerializableExtra("horario");
		Log.i("TESTE", "Horario: " + h.id);
		Log.i("TESTE", "Horas: " + h.toString());		
		HorarioDaoImp horarioDao = ORMLiteHelper.getInstance(context).getHorarioDao();
		try {
			// Reloading the stored row means an end date edited after the broadcast was scheduled
			// is the one compared. On SQLException, the intent's copy is used.
			horarioDao.refresh(h);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		if(h.data_termino != null) {
			Calendar data_atual = Calendar.getInstance();
			HorarioUtil.setOnlyDateToCalendar(data_atual);
			Calendar data_horario = Calendar.getInstance();
			data_horario.setTime(h.data_termino);
			HorarioUtil.setOnlyDateToCalendar(data_horario);		
			// Both values are at midnight, so an end date of today already counts as reached.
			if(data_atual.getTimeInMillis() >= data_horario.getTimeInMillis()) {
				ArrayList<Horario> excluir = new ArrayList<Horario>();
				excluir.add(h);
				horarioDao.deletar(context, excluir);				
			}
		}	
	}
}
