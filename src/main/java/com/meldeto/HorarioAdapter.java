package com.meldeto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradedex.Dia;
import com.dradedex.Horario;
import com.belnenex.HorarioDaoImp;
import com.belnenex.HorarioGrupoDaoImp;
import com.belnenex.HorarioLugarDaoImp;
import com.belnenex.ORMLiteHelper;
import com.zalnevan.HorarioPorDiaListFragment;
import com.hw.devlib.R;
import com.utils.Constantes;
import com.utils.MyDialog;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Adapter for horarios with two row layouts. visualizar_por VIS_POR_DIAS gives the per-day layout;
 * any other value gives the layout with weekday boxes.
 */
public class HorarioAdapter extends Adapter
{
	/**
	 * O objeto responsável por manipular a lista de horarios.
	*/
	private HorarioPorDiaListFragment frag;
	
	/**
	 * Interface que auxilia na comunicação do adaptador com o objeto
	 * que o criou.
	 *  
	 * */
	public interface OnHorarioCheckBoxListener
	{
		/**
		 * Método que é chamado todas as vez que um horario deve ser habilitado.
		 * @param hrs - A lista de horarios que devem ser habilitados.
		 * */
		public void checkOn(ArrayList<Horario> hrs);
		
		/**
		 * Método que é chamado todas as vez que um horario deve ser desabilitado.
		 * @param hrs - A lista de horarios que devem ser desabilitados.
		 * */
		public void checkOff(ArrayList<Horario> hrs);
	}
	
	/**
	 * O dia em que o adaptador está atualmente trabalhando.
	 * */
	private int dia;
	
	/**
	 * Flag que indica se os checkbox podem ser clicados.
	 * */
	private boolean canChecked = true;
	
	private final LayoutInflater mInflater;
	
	private final HorarioDaoImp horarioDao;
	
	private final HorarioGrupoDaoImp horarioGrupoDao;
	
	private final HorarioLugarDaoImp horarioLugarDao;
	
	/**
	 * Flag que indica se devemos usar ou não o formato de 24 horas.
	 * */
	private final boolean is_24h;
	
	private final int visualizar_por;
	
	/**
	 * ListView que está sendo processado pelo adaptador.
	 * */
	private ListView current;
	
	private final int organizar_por;
	
	/**
	 * The ListView recycling contract requires view types to lie in 0..getViewTypeCount()-1, so
	 * this must stay above both TYPE_ constants.
	 */
	private static final int TYPE_MAX_COUNT = 2;
	
	private static final int TYPE_HORARIO = 0;
	
	private static final int TYPE_HORARIO_DIA = 1;
	
	/**
	 * Status clicks call frag when visualizar_por != VIS_POR_HORARIOS, and only this constructor
	 * sets frag. The other constructors leave it null.
	 */
	public HorarioAdapter(Context contexto, List<Horario> itens, HorarioPorDiaListFragment frag, int dia, int visualizar_por, int organizar_por)
	{
		this(contexto, itens, visualizar_por, organizar_por);
		this.frag = frag;
		this.dia = dia;
	}
	
	/**
	 * All constructors end here. is_24h defaults to true when the preference was never saved.
	 * itens must really be an ArrayList.
	 */
	public HorarioAdapter(Context contexto, List<Horario> itens, int visualizar_por, int organizar_por)
	{
		super(contexto, (ArrayList) itens);
		this.mInflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(contexto);
		this.is_24h = preferencias.getBoolean(contexto.getString(R.string.prefKeyHora), true);
		this.visualizar_por = visualizar_por;
		this.organizar_por = organizar_por;
		
		ORMLiteHelper db = ORMLiteHelper.getInstance(contexto);
		horarioDao = db.getHorarioDao();
		horarioGrupoDao = db.getHorarioGrupoDao();
		horarioLugarDao = db.getHorarioLugarDao();
	}
	
	/**
	 * atualizarLista uses current, and only this constructor sets it. Status clicks with
	 * visualizar_por == VIS_POR_HORARIOS therefore need an adapter built here.
	 */
	public HorarioAdapter(Context contexto, List<Horario> itens, ListView current, int visualizar_por, int organizar_por)
	{
		this(contexto, itens, visualizar_por, organizar_por);
		this.current = current;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Every row shares one type chosen by visualizar_por, so position is ignored.
		return visualizar_por == Constantes.VIS_POR_DIAS ? TYPE_HORARIO_DIA : TYPE_HORARIO;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int tipo = getItemViewType(position);
		String abreviacaoDia;
		
		ViewHolder holder;
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			
			if (tipo == TYPE_HORARIO_DIA)
			{
				convertView = mInflater.inflate(R.layout.list_item_horario_dia, null);
			}
			else
			{
				convertView = mInflater.inflate(R.layout.list_item_horario, null);
			}
			
			holder.nome = (TextView) convertView.findViewById(R.id.tvwNome);
			holder.horario = (TextView) convertView.findViewById(R.id.tvwHorario);
			holder.status = (CheckBox) convertView.findViewById(R.id.ibtStatus);
			holder.rllItem = (RelativeLayout) convertView.findViewById(R.id.rllItem);
			holder.viewAtual = convertView.findViewById(R.id.viewAtual);
			holder.excecoes = (ImageButton) convertView.findViewById(R.id.ibtExcecoes);
			holder.lugares = (ImageButton) convertView.findViewById(R.id.ibtLugares);
			holder.vibrar = (ImageView) convertView.findViewById(R.id.imvVibrar);
			holder.dataTermino = (TextView) convertView.findViewById(R.id.tvwDataTermino);
			
			// Weekday cells are looked up only for TYPE_HORARIO and stay null in the per-day
			// layout. This is why they are touched only when visualizar_por == VIS_POR_HORARIOS.
			if (tipo == TYPE_HORARIO)
			{
				holder.domingo = (TextView) convertView.findViewById(R.id.tvwDomingo);
				holder.segunda = (TextView) convertView.findViewById(R.id.tvwSegunda);
				holder.terca   = (TextView) convertView.findViewById(R.id.tvwTerca);
				holder.quarta  = (TextView) convertView.findViewById(R.id.tvwQuarta);
				holder.quinta  = (TextView) convertView.findViewById(R.id.tvwQuinta);
				holder.sexta   = (TextView) convertView.findViewById(R.id.tvwSexta);
				holder.sabado  = (TextView) convertView.findViewById(R.id.tvwSabado);
			}
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// DEIXANDO A COR DE FUNDO DO HORARIO ATUAL COM A COR VERDE
		final Horario horario = (Horario) itens.get(position);
		
		// Verificando se os dias foram carregados.
		if (horario.dias == null)
		{
			// A failed refresh is only logged, and drawing goes on with whatever dias holds.
			try
			{
				horarioDao.refresh(horario);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		
		// Only enabled schedules that are current get the green mark. Every other path falls back
		// to the selection or default background.
		if (horario.status && horario.isCorrente())
		{
			if (visualizar_por != Constantes.VIS_POR_DIAS)
			{
				// Mudando a colocação do slide para o verde.
				holder.viewAtual.setBackgroundResource(R.color.verde);
			}
			else
			{
				// In the per-day view, only the list for today's day can show the green mark.
				if (dia == Horario.getDiaAtual())
				{
					// Verificando se não é um horário interdia.
					if (horario.intervalo.isNormal())
					{
						// Mudando a colocação do slide para o verde.
						holder.viewAtual.setBackgroundResource(R.color.verde);
					}
					else
					{
						// O horário interdia pode estar em dois pontos da lista.
						// Se a hora atual for maior ou igual a hora final do horário
						// atual, devemos procurar o horário na segunda metade da lista.
						// Caso contrário, devemos procurar o horário na primeira metade
						// da lista.
						
						// Verificando se o horário do segundo ponto está na lista.
						boolean repetido = false;
						// Equal entries are counted across the whole list, and the loop stops at
						// the second match.
						int count = 0;
						Iterator<?> iter = itens.iterator();
						
						while (iter.hasNext())
						{
							Object obj = iter.next();
							
							if (obj instanceof Horario)
							{
								Horario horario_elem = (Horario) obj;
								
								if (horario.equals(horario_elem))
								{
									count++;
									
									if (count == 2)
									{
										repetido = true;
										break;
									}
								}
							}
						}
						
						if (repetido)
						{
							// The current time is truncated to the minute before it is compared
							// with the interval bounds.
							Calendar c = Calendar.getInstance();
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.MILLISECOND, 0);
							long h_atu = c.getTimeInMillis();
							
							// Verificando a colocação do horário na lista.
							if (horario.intervalo.getHoraFinal() > h_atu)
							{
								// perfeito, estamos em um horário de início.
								if (position == 1)
								{
									holder.viewAtual.setBackgroundResource(R.color.verde);
								}
								else
								{
									if (selecionados.contains(position))
									{
										holder.viewAtual.setBackgroundResource(R.color.azul_cabecalho);
									}
									else
									{
										holder.viewAtual.setBackgroundResource(R.drawable.list_item_background);
									}
								}
							}
							else if (horario.intervalo.getHoraInicial() <= h_atu)
							{
								// Perfeito, estamos em um horário de fim.
								if (position != 1)
								{
									holder.viewAtual.setBackgroundResource(R.color.verde);
								}
								else
								{
									if (selecionados.contains(position))
									{
										holder.viewAtual.setBackgroundResource(R.color.azul_cabecalho);
									}
									else
									{
										holder.viewAtual.setBackgroundResource(R.drawable.list_item_background);
									}
								}
							}
						}
						else
						{
							// Não existe horário de início para este, portanto,
							// Setando o fundo para a cor verde de qualquer maneira.
							holder.viewAtual.setBackgroundResource(R.color.verde);							
						}
					}
				}
				else
				{
					if (selecionados.contains(position))
					{
						holder.viewAtual.setBackgroundResource(R.color.azul_cabecalho);
					}
					else
					{
						holder.viewAtual.setBackgroundResource(R.drawable.list_item_background);
					}
				}
			}
		}
		else
		{
			if (selecionados.contains(position))
			{
				holder.viewAtual.setBackgroundResource(R.color.azul_cabecalho);
			}
			else
			{
				holder.viewAtual.setBackgroundResource(R.drawable.list_item_background);
			}
		}

		// The exceptions button and its listener are set only when the schedule has contacts. The
		// same rule applies to places below.
		if (horarioGrupoDao.getNumContatosPorHorario(horario) == 0)
		{
			holder.excecoes.setVisibility(View.GONE);
		}
		else
		{
			holder.excecoes.setVisibility(View.VISIBLE);
			holder.excecoes.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					MyDialog my_dialog = new MyDialog(mContext);
					my_dialog.construirContatos(horario);
				}
			});
		}
		
		if (horarioLugarDao.getNumLugaresPorHorario(horario) == 0)
		{
			holder.lugares.setVisibility(View.GONE);
		}
		else
		{
			holder.lugares.setVisibility(View.VISIBLE);
			holder.lugares.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					MyDialog my_dialog = new MyDialog(mContext);
					my_dialog.construirLugares(horario);
				}
			});			
		}
		
		if (horario.vibrar)
		{
			holder.vibrar.setImageResource(R.drawable.ic_vibrar_on);
		}
		else
		{
			holder.vibrar.setImageResource(R.drawable.ic_vibrar_off);
		}
		
		// rllItem follows the selection on its own, separately from viewAtual above.
		if (selecionados.contains(position))
		{
			holder.rllItem.setBackgroundResource(R.color.azul_cabecalho);
		}
		else
		{
			holder.rllItem.setBackgroundResource(R.drawable.list_item_background);
		}
		
		// horario.nome must not be null, since equals is called on it. An empty name hides the
		// view.
		if (horario.nome.equals(""))
		{
			holder.nome.setVisibility(View.GONE);
		}
		else
		{
			holder.nome.setVisibility(View.VISIBLE);
			holder.nome.setText(horario.nome);
		}
		
		
		
		// All seven boxes are painted grey first, then the active days are painted blue, so this
		// order matters. Calendar.MONDAY is 2, so MONDAY - 1 gives index 1, matching dia.dia where
		// 0 is Sunday.
		if (visualizar_por == Constantes.VIS_POR_HORARIOS)
		{
			Drawable square_cinza = mContext.getResources().getDrawable(R.drawable.square_cinza);
			
			holder.domingo.setText(horario.getFirstLetter(mContext, Calendar.SUNDAY - 1));
			holder.domingo.setBackgroundDrawable(square_cinza);
			
			holder.segunda.setText(horario.getFirstLetter(mContext, Calendar.MONDAY - 1));
			holder.segunda.setBackgroundDrawable(square_cinza);
			
			holder.terca.setText(horario.getFirstLetter(mContext, Calendar.TUESDAY - 1));
			holder.terca.setBackgroundDrawable(square_cinza);
			
			holder.quarta.setText(horario.getFirstLetter(mContext, Calendar.WEDNESDAY - 1));
			holder.quarta.setBackgroundDrawable(square_cinza);
			
			holder.quinta.setText(horario.getFirstLetter(mContext, Calendar.THURSDAY - 1));
			holder.quinta.setBackgroundDrawable(square_cinza);
			
			holder.sexta.setText(horario.getFirstLetter(mContext, Calendar.FRIDAY - 1));
			holder.sexta.setBackgroundDrawable(square_cinza);
			
			holder.sabado.setText(horario.getFirstLetter(mContext, Calendar.SATURDAY - 1));
			holder.sabado.setBackgroundDrawable(square_cinza);
			
			Drawable square_blue = mContext.getResources().getDrawable(R.drawable.square_blue);
			
			// This loop variable shadows the field dia inside the loop. Values outside 0..6 are
			// ignored.
			for (Dia dia: horario.dias)
			{
				// 0 = domingo ... 6 = sábado
				switch (dia.dia)
				{
					case Constantes.DOMINGO:
						holder.domingo.setBackgroundDrawable(square_blue);
						break;
						
					case Constantes.SEGUNDA:
						holder.segunda.setBackgroundDrawable(square_blue);
						break;
						
					case Constantes.TERCA:
						holder.terca.setBackgroundDrawable(square_blue);
						break;
						
					case Constantes.QUARTA:
						holder.quarta.setBackgroundDrawable(square_blue);
						break;
						
					case Constantes.QUINTA:
						holder.quinta.setBackgroundDrawable(square_blue);
						break;
						
					case Constantes.SEXTA:
						holder.sexta.setBackgroundDrawable(square_blue);
						break;
						
					case Constantes.SABADO:
						holder.sabado.setBackgroundDrawable(square_blue);
						break;
				}
			}
			
			if (horario.data_termino != null)
            {
            	holder.dataTermino.setVisibility(View.VISIBLE);
            	holder.dataTermino.setText(DateFormat.getDateInstance().format(horario.data_termino));
            }
            else
            {
            	holder.dataTermino.setVisibility(View.GONE);
            }
		}
		
		if (visualizar_por == Constantes.VIS_POR_DIAS)
		{
			// Normal intervals show only the range. Interday intervals also get a weekday
			// abbreviation before or after the range.
			if (horario.intervalo.isNormal())
			{
				holder.horario.setText(horario.intervalo.getIntervalo(is_24h));
			}
			else
			{
				if (horario.hasDia(dia))
				{
					boolean repetido = false;
					// Only earlier positions are checked here, unlike the whole-list count above.
					// An earlier copy makes this row the one that carries the following day.
					for (int i = 0; i < position; i++)
					{
						if (itens.get(i) instanceof Horario)
						{
							Horario horario_elem = (Horario) itens.get(i);
							
							if (horario.equals(horario_elem))
							{
								repetido = true;
								break;
							}
						}
					}
					
					if (repetido)
					{
						// The following day's abbreviation, in this branch and the next, is placed
						// after the range.
						abreviacaoDia = horario.getAbreviacao(mContext, Horario.getDiaPosterior(dia));
						holder.horario.setText(horario.intervalo.getIntervalo(is_24h) + " " + abreviacaoDia);
					}
					else if (!horario.hasDia(Horario.getDiaAnterior(dia)))
	                {
	                    abreviacaoDia = horario.getAbreviacao(mContext, Horario.getDiaPosterior(dia));
	                    holder.horario.setText(horario.intervalo.getIntervalo(is_24h) + " " + abreviacaoDia);
	                }
	                else
	                {
	                    abreviacaoDia = horario.getAbreviacao(mContext, Horario.getDiaAnterior(dia));
	                    holder.horario.setText(abreviacaoDia + " " + horario.intervalo.getIntervalo(is_24h));
	                }
				}
				else
                {
                    // The schedule is not active on this day, so the row is the part that spills
                    // over from the previous day, which is shown before the range.
                    abreviacaoDia = horario.getAbreviacao(mContext, Horario.getDiaAnterior(dia));
                    holder.horario.setText(abreviacaoDia + " " + horario.intervalo.getIntervalo(is_24h));
                }
			}
		}
		else
		{
			holder.horario.setText(horario.intervalo.getIntervalo(is_24h));
		}
		
		// Per-day rows show the end date here. Weekday-box rows handle it inside the
		// visualizar_por == VIS_POR_HORARIOS block.
		if (tipo == TYPE_HORARIO_DIA)
        {
            if (horario.data_termino != null)
            {
            	holder.dataTermino.setVisibility(View.VISIBLE);
            	holder.dataTermino.setText(DateFormat.getDateInstance().format(horario.data_termino));
            }
            else
            {
            	holder.dataTermino.setVisibility(View.GONE);
            }
        }
		
		// The CheckBox uses an OnClickListener, so this programmatic setChecked does not trigger
		// it.
		holder.status.setChecked(horario.status);
		
		// A recycled row keeps its old listener when canChecked is false. setClickable(false) is
		// what blocks it.
		if (canChecked)
		{
			holder.status.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					ArrayList<Horario> horarios = new ArrayList<Horario>();
					horarios.add(horario);
					
					// horario.status is the state at bind time, and the click toggles away from
					// it. visualizar_por == VIS_POR_HORARIOS writes to the DAO itself; any other
					// value delegates to frag.
					if (horario.status)
					{
						if (visualizar_por == Constantes.VIS_POR_HORARIOS)
						{
							horarioDao.desabilitar(mContext, horarios);
							atualizarLista();
						}
						else
						{
							frag.checkOff(horarios);
						}
						
						Toast.makeText(mContext, mContext.getString(R.string.horario_desabilitado), Toast.LENGTH_SHORT).show();
					}
					else
					{
						if (visualizar_por == Constantes.VIS_POR_HORARIOS)
						{
							// An empty conflict set refreshes the list at once. Otherwise the
							// dialog offers two resolutions, and any dismissal refreshes the list
							// through onDismiss.
							TreeSet<Horario> conflitos = horarioDao.habilitar(mContext, horarios);
							
							if (conflitos.isEmpty())
							{
								atualizarLista();
								Toast.makeText(mContext, mContext.getString(R.string.horario_habilitado), Toast.LENGTH_SHORT).show();
							}
							else
							{
								MyDialog md = new MyDialog(mContext);
								md.setOnDismissListener(new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface d)
									{
										atualizarLista();
									}
								});
								
								md.construirConflito(is_24h, conflitos, new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// Each button passes a fresh copy of the conflicts and
										// then dismisses, which triggers the refresh.
										horarioDao.habilitarResolverExcluir(mContext, new ArrayList<Horario>(conflitos), horarios);
										Toast.makeText(mContext, mContext.getString(R.string.horario_habilitado), Toast.LENGTH_SHORT).show();
										md.dismiss();
									}
								},
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										horarioDao.habilitarResolverDesabilitar(mContext, new ArrayList<Horario>(conflitos), horarios);
										Toast.makeText(mContext, mContext.getString(R.string.horario_habilitado), Toast.LENGTH_SHORT).show();
										md.dismiss();
									}
								});
							}
						}
						else
						{
							frag.checkOn(horarios);
						}
					}
				}
			});
			
			holder.status.setClickable(true);
		}
		else
		{
			holder.status.setClickable(false);
		}
		
		return convertView;
	}
	
	/**
	 * Método que muda o estado dos checkbox. Os checkbox podem ser clicados ou não.
	 * */
	public void setCanChecked(boolean canChecked)
	{
		this.canChecked = canChecked;
		// Redraws the rows so the new clickable state reaches every visible CheckBox.
		notifyDataSetChanged();
	}
	
	private void atualizarLista()
	{
		// A new adapter is built from the database instead of notifying this one. current must be
		// non-null.
		current.setAdapter(horarioDao.getHorariosPorHorario(mContext, current, visualizar_por, organizar_por));
	}

	private static class ViewHolder
	{
		public TextView nome;
		public TextView horario;
		
		public TextView domingo;
		public TextView segunda;
		public TextView terca;
		public TextView quarta;
		public TextView quinta;
		public TextView sexta;
		public TextView sabado;
		
		public CheckBox status;
		
		public RelativeLayout rllItem;
		public View viewAtual;
		public ImageButton excecoes;
		
		public ImageView vibrar;
		public TextView dataTermino;
		public ImageButton lugares;
	}
	
}
