/*
 * Holds a list of doubles and caches its sum, sum of squares, mean, squared deviations and
 * population standard deviation in fields. Each method that changes the list then calls MAJ, which
 * recomputes those values in dependency order and discards the cached median. Getters return the
 * cached value and compute it only while its field is still null. The median is built on demand
 * through commons-math DescriptiveStatistics.
 */
package Moteur;

import java.util.ArrayList;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class Echantillon {
	/**
	 * Live list returned by getListData; changes made through that reference skip MAJ and leave
	 * the cached statistics as they were.
	 */
	private ArrayList<Double> listData = new ArrayList<>();
	//les attributs juste après servent à calculer la moyenne,
	//l'écart-type (de la population) et la médiane une seule fois
	private Double moyenne = null;
	private Double ecartType;
	private Double mediane;
	private Double somme;
	private Double sommeCarres;
	private Double sommeCarresMoyenne;

	public void clear() {
		listData = new ArrayList<Double>();
		moyenne = null;
		mediane = null;
		// With an empty list MAJ yields a sum of 0.0 and a mean of 0.0/0, which is NaN.
		MAJ();
	}

	//Cette methode met a jour la moyenne et l'ecart type.
	//Il faut la lancer a chaque fois que le contenu de la liste de data est modifié.
	private void MAJ() {
		// The median is only invalidated here; getMediane rebuilds it lazily on its next call.
		mediane = null;
		// The sum must come before the mean, because calculerMoyenne reads getSomme, which would
		// return the previous non-null sum; the mean likewise precedes both deviation passes that
		// read getMoyenne.
		calculerSomme();
		calculerSommeCarres();
		calculerMoyenne();
		calculerSommeCarresMoyenne();
		calculerEcartType();
	}

	private void calculerMoyenne() {
		// The Double sum forces floating division by the unboxed size, e.g. {2,4,6} gives 12/3 =
		// 4.0.
		moyenne = getSomme() / size();
	}

	//calcule l'ecart-type de la population
	//devstand = ecarttype * sqrt(size/(size-1))
	private void calculerEcartType() {
		double s= 0.0;
		double moy = getMoyenne();
		for(int i=0;i<size();i++){
			double xi = listData.get(i);
			s+=(xi- moy)*(xi-moy);
		}
		// For {2,4,6} the squared deviations are 4+0+4 = 8, so the result is sqrt(8/3) ≈ 1.633.
		ecartType = Math.sqrt(s/size());
	}
	private void calculerSomme(){
		somme=0.0;
		for (int i = 0; i < size(); i++) {
			somme = somme + listData.get(i);
		}
	}

	private void calculerSommeCarres() {
		sommeCarres=0.0;
		for (int i = 0; i < size();i++) {
			double x = listData.get(i);
			sommeCarres += x*x;
		}
	}

	private void calculerSommeCarresMoyenne(){
		sommeCarresMoyenne=0.0;
		for(int i=0;i<size();i++) {
			double x = listData.get(i);
			sommeCarresMoyenne = sommeCarresMoyenne + (x-getMoyenne())*(x-getMoyenne());
		}
	}

	//getters setters et methodes d'aide d'encodage
	public Integer size() {
		return getListData().size();
	}

	public ArrayList<Double> getListData() {
		return this.listData;
	}

	public void setListData(ArrayList<Double> data){
		// Copying first keeps the values when the argument is this object's own list, which
		// clear() would otherwise empty before the loop reads it.
		data = new ArrayList<Double>(data);
		this.listData.clear();
		for(int i=0;i<data.size();i++){
			this.listData.add(data.get(i));
		}
		MAJ();
	}

	public void setVectorData(double[] data){
		listData.clear();
		for(int i=0;i<data.length;i++){
			listData.add(data[i]);
		}
		MAJ();
	}


	public Double get(int i){
		return listData.get(i);
	}

	public void add(double data){
		listData.add(data);//ajoute à la fin
		MAJ();
	}
	public void set(int i, double data){
		listData.set(i,data);
		MAJ();
	}
	public void remove(int i){
		listData.remove(i);
		MAJ();
	}

	public void removeLast(int i){
		listData.remove(listData.size()-1);
		MAJ();
	}

	//médiane calculée comme le 50e percentile
	public Double getMediane(){
		if(mediane==null){
			DescriptiveStatistics stats = new DescriptiveStatistics();
			for(int i=0;i<size();i++) {
				stats.addValue(this.get(i));
			}
			// The library's 50th percentile interpolates for even sizes: {1,2,3,4} gives 2.5.
			mediane = stats.getPercentile(50);
		}
		return mediane;
	}

	public Double getMoyenne() {
		if(moyenne == null) {
			calculerMoyenne();
		}
		return moyenne;
	}

	public Double getSomme(){
		if(somme == null) {
			calculerSomme();
		}
		return somme;
	}
	public Double getSommeCarres(){
		if(sommeCarres==null){
			calculerSommeCarres();
		}
		return sommeCarres;
	}
	public Double getSommeCarresMoyenne(){
		if(sommeCarresMoyenne==null){
			calculerSommeCarresMoyenne();
		}
		return sommeCarresMoyenne;
	}


	public Double getEcartType(){
		if(ecartType == null) {
			calculerEcartType();
		}
		return ecartType;
	}

	public Double getDevStand(){
		// Rescales the population value to the n−1 form: {2,4,6} gives 1.633 × sqrt(3/2) = 2.0.
		return getEcartType()*Math.sqrt(size()/(size()-1.0));
	}

	//-----------------------------------------------------------------------------------------------------//

	public double[] getEchantillonVector(){
		double[] xi = new double[size()];
		for(int i=0;i<size();i++){
			xi[i]=get(i);
		}
		return xi;
	}

	/**
	 * Static variant that converts any list of Double to a primitive array; unboxing throws on a
	 * null element.
	 */
	public static double[] getEchantillonVector(ArrayList<Double> data){
		double[] xi = new double[data.size()];
		for(int i=0;i<data.size();i++){
			xi[i]=data.get(i);
		}
		return xi;
	}

	//aide de debugage
	public void afficheEchantillon() {
		System.out.println("afficheEchantillon");
		for (int i = 0; i < size(); i++) {
			System.out.println("data["+i+"] = " + get(i));
		}
	}
}
