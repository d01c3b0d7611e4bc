package com.dradedex;

import com.belnenex.LugarDaoImp;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 *
 * Esse classe representa um lugar. Contém o id, nome, latitude, longitude e o raio do lugar.
 * A latitude e longitude são armazenadas como inteiros. Para obter a latitude e longitude como double, deve-se usar o método getLatLng().
 * 
 *  Exemplo de lugar: 
 *  [id: 756, nome: "Recife", latitude: -8059930, longitude: -34934280, raio: 250]
 *  
 *  Latitude e longitude: (lat=-8059930/1E6, lon=-34934280/1E6)
 *
 */
@DatabaseTable(daoClass = LugarDaoImp.class, tableName = "lugar")
public class Lugar implements Serializable, Comparable<Lugar> {
	private static final long serialVersionUID = 2096596771942397004L;
	
	public static final String ID_FIELD_NAME = "id";
	public static final String NOME_FIELD_NAME = "nome";
	
    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    public int id;

    /**
     * The name is unique in the table, so saving a second place with the same name fails in the
     * database.
     */
    @DatabaseField(canBeNull = false, unique = true, width=300)
    public String nome;

    @DatabaseField(canBeNull = false)
    public int latitude;

    @DatabaseField(canBeNull = false)
    public int longitude;
    
    // Raio da área de abrangência do lugar
    @DatabaseField(canBeNull = false)
    public int raio;
    
    public Lugar(){
    	//OrmLite exige que todas as classes do tipo Persisted devem ter um construtor vazio
    }

    public Lugar(String nome, int latitude, int longitude, int raio){
        this.nome = nome;
        this.latitude = latitude;
        this.longitude = longitude;
        this.raio = raio;
    }
    
    public Lugar(int id, String nome, int latitude, int longitude, int raio){
        this(nome, latitude, longitude, raio);
        this.id = id;
    }

    public LatLng getLatLng(){
        // The stored integers are millionths of a degree. Example: latitude -8059930 / 1E6 =
        // -8.05993.
        return new LatLng(((double) latitude)/1E6, ((double) longitude)/1E6);
    }
    
    @Override
    public boolean equals(Object obj){
    	// Equality uses only id. Two places that were never saved both have id 0 and compare equal
    	// whatever their names or coordinates.
    	return this.id == ((Lugar) obj).id;
    }
    
	@Override
	public int compareTo(Lugar obj) throws ClassCastException {
		// Orders by id ascending. Example: id 3 against id 7 gives -4.
		return this.id - obj.id;
	}
	
	@Override
	public String toString(){
		return nome;
	}
}
