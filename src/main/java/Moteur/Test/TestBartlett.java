/*
 * Computes Bartlett's statistic for comparing the variances of several groups and tests it against
 * a chi-square table with one fewer degree of freedom than there are groups. calculerVObs fills
 * vObs from each group's size and standard deviation, and getVCrit and getPVal create the
 * chi-square table on first use. The normality of each group is checked by per-group normality
 * tests, which are built once and kept in conditions.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

public class TestBartlett extends Test{
	//Tester l'homogeneité de N (des groupes) par rapport à une variable quantitative
	private final static String NOM1 = "test de Bartlett de comparaison de";
	private final static String NOM2 = "variances";
	private boolean isConditionAffichageCestdelamerde;//cf getNom ...
	
	public TestBartlett(int nbEchantillons, CasGlobal c){
		super(nbEchantillons, c);
	}
	public TestBartlett(int nbEchantillons, CasGlobal c, boolean isConditionAffichageCestdelamerde){
		super(nbEchantillons, c);
		this.isConditionAffichageCestdelamerde = isConditionAffichageCestdelamerde;
	}

	@Override
	public String getNomTable() {
		if(table==null) table = new TableChiCarre();
		return getTable().toString();
	}
	
	public CondVar getConditionVariances() {
		return null;
	}

	public void calculerVObs(){
		//chargement table : chi carré
		if(table==null) table = new TableChiCarre();
		//Somme des 1/(ni-1) :
		double sInNi = 0;
		//Somme des (ni-1).Si²
		double sNiSi = 0;
		//Somme des (ni-1).ln(Si²)
		double sNilnSi = 0;
		//n
		double N = 0;
		// k is the number of groups; each group needs at least two values, since n-1 is used as a
		// divisor.
		double k = getData().size();
		for(int i=0;i<k;i++){
			double n = getData().get(i).size();
			sInNi += 1.0/(n-1);
			double sd = getData().get(i).getDevStand();
			sNiSi += (n-1)*sd*sd;
			// log1p(x-1) equals ln(x), so this adds (ni-1)·ln(Si²).
			sNilnSi += (n-1)*Math.log1p(sd*sd-1);
			N += n;
		}
		// sp is the pooled variance over N-k degrees of freedom.
		double sp = sNiSi/(N-k);
		// The numerator is (N-k)·ln(sp) minus the sum of (ni-1)·ln(Si²), and the divisor is the
		// correction 1+(sum of 1/(ni-1) - 1/(N-k))/(3(k-1)); for example, two groups of five give
		// 1+(0.5-0.125)/3 = 1.125.
		vObs = ((N-k)*Math.log1p(sp-1)-sNilnSi)/(1+(sInNi-1/(N-k))/3/(k-1));
	}
	public String getNom(){
		// With the flag set, the group count is left out of the name.
		if(isConditionAffichageCestdelamerde){
			return NOM1 + " " + NOM2;
		}
		return NOM1 + " " + getData().size() + " " + NOM2;
	}
	//Mette dans le rapport un grphe des distributions !!!!!!!!
	public Double getVCrit(){
		if(table==null) table = new TableChiCarre();
		// Uses k-1 degrees of freedom; the test is always two-sided because isUnilateral returns
		// false.
		return table.getVCrit(getAlpha(), getData().size()-1.0, isUnilateral());
	}
	public Double getPVal(){
		if(table==null) table = new TableChiCarre();
		return table.getPVal(getVObs(), getData().size()-1.0, isUnilateral());
	}
	public Boolean isUnilateral(){
		return false;
	}
	public ArrayList<Test> getConditions(){
		if(conditions==null){
			conditions = new ArrayList<>();
			
			
			// Builds one normality test per group, each filled with that group's values only.
			for(int i=0;i<getData().size();i++){
				Test t = getTestNormalite();
				for(int j=0;j<getData().get(i).size();j++){
					t.getData().get(0).add(getData().get(i).get(j));
				}
				conditions.add(t);
			}
		}
		return conditions;
	}
	@Override
	public boolean isProportion(){
		return false;
	}
	public String getAlternative(){
		String rep = "";
		rep += "Si les conditions de normalité ne sont pas vérifiées, il faut " +
				"s'orienter vers un test non paramétrique pour variables qualitatives ordinales" +
				" (test de Levene de comparaison des écarts absolus à la médiane)";
		return rep;
	}
	public Boolean isIndependant(){
		return true;
	}
	public CasGlobal.VarType getVarType(){
		return CasGlobal.VarType.quantitatif;
	}
	public CasGlobal.TestType getTestType(){
		return CasGlobal.TestType.homogeneite;
	}

}
