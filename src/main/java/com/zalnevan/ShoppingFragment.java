/*
 * Lists the app's in-app billing products and buys them through IabHelper. onActivityCreated shows
 * a waiting text and starts helper setup; on success an inventory query fills the list with one
 * Produto per SKU in produtos that has details. A click launches the purchase flow for produtos at
 * that position, onActivityResult hands the result back to the helper, and the purchase listener
 * stores a preference flag and marks the matching row bought. mHelper is shared by all these steps
 * until onDestroy disposes it.
 */
package com.zalnevan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.IabUtils.IabHelper;
import com.IabUtils.IabResult;
import com.IabUtils.Inventory;
import com.IabUtils.Purchase;
import com.actionbarsherlock.app.SherlockListFragment;
import com.welnonex.Home;
import com.meldeto.ShoppingAdapter;
import com.dradedex.Produto;
import com.hw.devlib.R;
import com.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilização do inAppBilling do android para comprar itens do app
 */
public class ShoppingFragment extends SherlockListFragment {
	
	/**
	 * SKU ids sent to the billing service and compared against purchase.getSku() when a purchase
	 * finishes.
	 */
	public static final String SILENT_PRO = "silent_pro", // produto PRO do silent
							   NO_ADS = "ad_free", // produto que habilita remover anuncios
							   UNLIMITED_GROUPS = "unlimited_groups", // produto que torna a quantidade de grupos ilimitada
							   UNLIMITED_PLACES = "unlimited_places", // produto que torna a quantidade de lugares ilimitada
							   SILENT_PRO_DONATION = "silent_pro_donation"; // produto de doação para o silent
	
	// (arbitrario) usado para identificar a intent ao voltar para o app
	private static final int RC_PURCHASE_PRODUCT = 121;
	
	// objeto de interação do inAppBilling
	IabHelper mHelper;
	
	/**
	 * Order matters: inventory rows are built in this order, clicks index into it by list
	 * position, and the purchase listener marks rows 0 to 4 by the same positions.
	 */
	private List<String> produtos = new ArrayList<String>()
	{
		private static final long serialVersionUID = 8615465610677005778L;

		{
		      add(SILENT_PRO);
		      add(NO_ADS);
		      add(UNLIMITED_GROUPS);
		      add(UNLIMITED_PLACES);
		      add(SILENT_PRO_DONATION);
		}
	};
	
	/**
	 * attachToRoot is false because the fragment framework adds the returned view to the container
	 * itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_shopping, container,
		        false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Enquanto está carregando, coloca um aviso nesse sentido na lista
		setTextLoading();
		
		String base64EncodeChavePublica = Util.getAppInBillingKey(getSherlockActivity());
		
	     mHelper = new IabHelper(getSherlockActivity(), base64EncodeChavePublica);
	     // Setup is asynchronous; the inventory query can only start from inside this callback,
	     // once setup has succeeded.
	     mHelper.startSetup(new 
	          IabHelper.OnIabSetupFinishedListener() {
	     public void onIabSetupFinished(IabResult result) 
	     {
	    	 Log.i("SHOPPING", "Estabelecendo conexão...");
		       if (!result.isFailure()) {
		    	   Log.i("SHOPPING", "Success.");
			       // Passing true asks for SKU details for every id in produtos, which the query
			       // listener needs for title, description and price.
			       mHelper.queryInventoryAsync(true, produtos, mQueryFinishListener);
		       }
		       else {
		    	   Log.i("SHOPPING", "Failure.");
		    	   setTextEmptyMessage();
		       }
	     }
	  });
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		try
		{
			Log.i("SHOPPING", "Iniciando a compra...");
			// The click position picks the SKU, so it is right only while the adapter holds one
			// row per produtos entry in the same order; an IllegalStateException from the helper
			// is just printed.
			mHelper.launchPurchaseFlow(getSherlockActivity(), produtos.get(position), RC_PURCHASE_PRODUCT, mPurchaseFinishListener);
		}
		catch( IllegalStateException e )
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.i("SHOPPING", "onActivityResult");

		// The helper returns true when it consumed this request code's result and called
		// mPurchaseFinishListener; otherwise a toast is shown and the result goes to the
		// superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			Log.i("SHOPPING", "mHelper.handleActivity não executou o resultado!");
			Toast.makeText(getSherlockActivity(), "mHelper.handleActivity não executou o resultado!", Toast.LENGTH_LONG).show();
		    super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	IabHelper.QueryInventoryFinishedListener mQueryFinishListener = new 
	    IabHelper.QueryInventoryFinishedListener() 
	  {
		  public void onQueryInventoryFinished(IabResult result, 
		          Inventory inv) 
		  {
			  Log.i("SHOPPING", "Pesquisa terminada com:");
			  
			  if (!result.isFailure()) 
			  {
				  Log.i("SHOPPING", "Success.");
				  
				  ArrayList<Produto> items = new ArrayList<Produto>();
				  
				  // Walking produtos in order keeps rows in that order; a SKU with no details is
				  // skipped, which shifts the positions of the rows after it.
				  for (String produto : produtos) 
				  {
					  try
					  {
						  if(inv.getSkuDetails(produto) != null) {
							  {
								  Produto p = new Produto(inv.getSkuDetails(produto).getTitle(),
										  inv.getSkuDetails(produto).getDescription(),
										  inv.getSkuDetails(produto).getPrice(),
										  inv.hasPurchase(produto));
								  
								  items.add(p);
							  }
						  }
					  }
					  catch( Exception e )
					  {
						  // Any failure reading one SKU only drops that row; the loop goes on with
						  // the rest.
						  e.printStackTrace();
					  }
					
				}
				  
				  ShoppingAdapter mAdapter = new ShoppingAdapter(getSherlockActivity(), items);
				  setListAdapter(mAdapter);
			  }
			  else
			  {
				  Log.i("SHOPPING", "Failure.");
				  setTextEmptyMessage();
			  }
			  
		  }
  };
  
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishListener =
            new IabHelper.OnIabPurchaseFinishedListener() 
            {
                public void onIabPurchaseFinished(IabResult result, 
                		Purchase purchase) 
                {
                   // A failed purchase is only logged; no preference or row changes.
                   if (result.isFailure()) 
                   {
                      Log.i("SHOPPING", "Failure.");
                   }
                   else  {
                      Log.i("SHOPPING", "Success.");
                      SharedPreferences pref = Util.getPrivateSharedPreference(getSherlockActivity());
                      SharedPreferences.Editor editor = pref.edit(); // edit the preferences file
                      Log.i("SHOPPING", "Item comprado: " + purchase.getSku());
                      
                      // Both the PRO product and the donation set PREF_SILENT_PRO and hide the ad
                      // when the host activity is Home.
                      if( purchase.getSku().equals(SILENT_PRO) || purchase.getSku().equals(SILENT_PRO_DONATION) ) 
                      {
                    	  if (getSherlockActivity() instanceof Home){
                    		  ((Home) getSherlockActivity()).hideAd();
                    	  }
                    	  editor.putBoolean("PREF_SILENT_PRO", true);
                    	  
                    	  // Row 4 is the donation and row 0 is PRO, matching their places in
                    	  // produtos.
                    	  if(purchase.getSku().equals(SILENT_PRO_DONATION)){
                    		  ((Produto) ((ShoppingAdapter)getListAdapter()).getItem(4)).comprado = true;
                    	  }
                    	  else {
                    		  ((Produto) ((ShoppingAdapter)getListAdapter()).getItem(0)).comprado = true;
                    	  }
                      }
                      else {
                    	  // The other SKUs each set their own flag and mark rows 1 to 3 by their
                    	  // places in produtos; an unknown SKU changes nothing but the commit
                    	  // still runs.
                    	  if( purchase.getSku().equals(NO_ADS) ) 
                          {
	                    	  if (getSherlockActivity() instanceof Home){
	                    		  ((Home) getSherlockActivity()).hideAd();
	                    	  }
	                    	  editor.putBoolean("PREF_NO_ADS", true);
	                    	  // altera o objeto produto para comprado = true, assim altera na tela
	                    	  ((Produto) ((ShoppingAdapter)getListAdapter()).getItem(1)).comprado = true;
                          }
                    	  else  if( purchase.getSku().equals(UNLIMITED_GROUPS) )
                    	  {
                    		  editor.putBoolean("PREF_UNLIMITED_GROUPS", true);
                    		  // altera o objeto produto para comprado = true, assim altera na tela
                    		  ((Produto) ((ShoppingAdapter)getListAdapter()).getItem(2)).comprado = true;
                    	  }
                    	  else if( purchase.getSku().equals(UNLIMITED_PLACES) )
                    	  {
                    		  editor.putBoolean("PREF_UNLIMITED_PLACES", true);
                    		  // altera o objeto produto para comprado = true, assim altera na tela
                    		  ((Produto) ((ShoppingAdapter)getListAdapter()).getItem(3)).comprado = true;
                    	  }
                      }
                      
                	  // commit writes the flags synchronously, so they are saved before the list
                	  // refresh below.
                	  editor.commit(); // realmente salvo os dados no arquivo
                      
                	  // atualiza a lista (com base no adapter, atualiza o status do item)
                	  ((ShoppingAdapter)getListAdapter()).notifyDataSetChanged();
                   }
                }
             };
	
	/**
	 * Seta o texto de empty da lista avisando que não foi possível carregar os produtos
	 */
	private void setTextEmptyMessage()
	{
		// Looked up through the activity, so this only works while the fragment's layout is
		// attached; when no empty view is found nothing changes.
		if(getSherlockActivity().findViewById(android.R.id.empty) != null){
			TextView tvwEmpty = (TextView) getSherlockActivity().findViewById(android.R.id.empty);
			tvwEmpty.setText(getString(R.string.nao_conseguiu_carregar_produtos));
		}
	}
	
	/**
	 * Seta um texto que mostre para o usuário que está aguardando o carregamento dos produtos
	 */
	private void setTextLoading(){
		// This expects the empty TextView to exist, which holds when called from onActivityCreated
		// after onCreateView's layout is attached.
		TextView tvwEmpty = (TextView) getSherlockActivity().findViewById(android.R.id.empty);
		tvwEmpty.setText(getString(com.hw.silentfree.R.string.dlg_t_aguardando));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// dispose releases the billing service connection; an IllegalArgumentException from it is
		// printed and ignored.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		mHelper = null;
	}


}
