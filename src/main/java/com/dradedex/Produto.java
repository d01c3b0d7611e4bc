/*
 * Plain holder for a product's title, description, price text and bought flag, set by its one
 * constructor.
 */
package com.dradedex;

public class Produto {
	public String titulo; 
	public String descricao; 
	public String preco; 
	public boolean comprado;
	
	public Produto(String titulo, String descricao, String preco, boolean comprado) {
		super();
		this.titulo = titulo;
		this.descricao = descricao;
		this.preco = preco;
		this.comprado = comprado;
	}
	
	
}
