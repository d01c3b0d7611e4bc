package com.interfaces;

/**
 * Interface que cuida do gerenciamento das listas a serem utilizadas
 */
public interface IListar {
	
    // Muda para verdadeiro ou falso o item selecionado
    public void mudarSelecao(int position);

}
