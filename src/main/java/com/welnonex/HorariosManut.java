/*
 * Hosts the schedule edit fragment behind a custom action bar that has cancel and save buttons. On
 * first launch it builds the fragment from the intent's op_tipo and horario extras. Save calls the
 * fragment's salvar or alterar depending on op_tipo. Date and time picker results reach the
 * activity as listener callbacks and are forwarded to the same fragment, found by its class-name
 * tag.
 */
package com.welnonex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selbenor.DataPickerFragment;
import com.selbenor.TimePickerFragment;
import com.zalnevan.HorarioManutFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.hw.devlib.R;
import com.utils.Constantes;

import java.util.Date;

public class HorariosManut extends SherlockFragmentActivity implements DataPickerFragment.SetDatePickerDialogListener,
        TimePickerFragment.SetTimePickerDialogListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyTheme_Light);
        setContentView(R.layout.activity_horario_manut);
        
        // The inflater comes from the action bar's themed context, so the custom view picks up the
        // action bar's styling rather than the activity's.
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given here. The layout params are supplied later in setCustomView.
        View customActionBarView = inflater.inflate(R.layout.actionbar_custom_cancelar_salvar, null);

        // After recreation the restored fragment is reused, and the arguments below are built only
        // the first time.
        HorarioManutFragment hManutFrag = (HorarioManutFragment) getSupportFragmentManager().findFragmentByTag(HorarioManutFragment.class.getName());
        if (hManutFrag == null)
        {
            hManutFrag = new HorarioManutFragment();
            Bundle args = new Bundle();
            args.putInt("op_tipo", getIntent().getIntExtra("op_tipo", Constantes.OP_INSERT));
            // op_tipo defaults to OP_INSERT. Only OP_EDIT passes the horario extra to the fragment.
            if (getIntent().getIntExtra("op_tipo", Constantes.OP_INSERT) == Constantes.OP_EDIT)
            {
                args.putSerializable("horario", getIntent().getSerializableExtra("horario"));
            }
            hManutFrag.setArguments(args);
            FragmentTransaction ftrans = getSupportFragmentManager().beginTransaction();
            // The fragment is tagged with its class name, which is how every later lookup in this
            // class finds it.
            ftrans.replace(R.id.horario_manut_container, hManutFrag, HorarioManutFragment.class.getName());
            ftrans.commit();
        }
        
        customActionBarView.findViewById(R.id.cancelar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel only closes the screen. Nothing is sent to the fragment.
                finish();
            }
        });
        // Mostra a actionbar customizada
        ActionBar actionBar = getSupportActionBar();
        // The second argument is the mask. Within it, SHOW_CUSTOM is turned on while SHOW_HOME and
        // SHOW_TITLE are turned off, leaving only the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        
        // MATCH_PARENT in both directions makes the cancel and save view fill the whole bar.
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        customActionBarView.findViewById(R.id.salvar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // OP_INSERT, which is also the default, creates through salvar. Any other op_tipo
                // edits through alterar.
                if (getIntent().getIntExtra("op_tipo", Constantes.OP_INSERT) == Constantes.OP_INSERT)
                {
                    // The fragment is looked up at click time, so the call reaches whatever
                    // instance is attached then.
                    HorarioManutFragment hManutFrag = (HorarioManutFragment) getSupportFragmentManager().findFragmentByTag(HorarioManutFragment.class.getName());
                    hManutFrag.salvar();
                }
                else
                {
                    HorarioManutFragment hManutFrag = (HorarioManutFragment) getSupportFragmentManager().findFragmentByTag(HorarioManutFragment.class.getName());
                    hManutFrag.alterar();
                }
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    public void onFinishTimePickerDialog(int horas,int minutos)
    {
    	HorarioManutFragment hManutFrag = (HorarioManutFragment) getSupportFragmentManager().findFragmentByTag(HorarioManutFragment.class.getName());
    	// Hours and minutes from the time picker go straight to the fragment unchanged.
    	hManutFrag.onFinishTimePickerDialog(horas, minutos);
    }
    
    @Override
    public void onFinishDatePickerDialog(Date data)
    {
    	HorarioManutFragment hManutFrag = (HorarioManutFragment) getSupportFragmentManager().findFragmentByTag(HorarioManutFragment.class.getName());
    	// The chosen Date is forwarded unchanged to the fragment.
    	hManutFrag.onFinishDatePickerDialog(data);
    }
}
