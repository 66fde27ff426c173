package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableBinomiale;

import java.util.ArrayList;

import org.apache.commons.math3.distribution.BinomialDistribution;

/**
 * Sample 0 holds two counts: index 0 is the number of "yes" outcomes and index 1 the number of
 * "no" outcomes.
 */
public class TestBinomialConfProp extends Test{

	//Tester si une variable nominale binaire (une ligne ?) a une proportion avec un échantillon source
	private final static String NOM = "test binomial de conformité d'une proportion";
	
	private Double pRef;
	private Double p;
	private Integer n;
	
	public TestBinomialConfProp(double p0, CasGlobal c){
		super(1, c);
		pRef = p0;
	}
	public String getICString(){
		String rep = "";
		
		BinomialDistribution b = new BinomialDistribution(getN(), getP());
		int bs = b.inverseCumulativeProbability(1-getAlpha()/2) - 1;//TODO /!\ IC: devrait être l'inverse de la proba du Bsup - alpha car c'est son (1-alpha) qui est calculé !??? (à vérifier ...)
		Double bSup = (double) bs;
		//Ycrit tq P(X<=Ycrit)=1-Alpha/2
		bSup = bSup + 1 + (1-getAlpha()/2-b.cumulativeProbability(bs))/ //TODO /!\: ??? "p" de cumulativeProbability est déjà la val seuil ??????
				//TODO  /!\ IC: Normalement en discret, proba = cumulative(bs - 1)
				(b.cumulativeProbability(bs+1) - b.cumulativeProbability(bs));
		
		int bi = b.inverseCumulativeProbability(getAlpha()/2);//TODO /!\ IC: idem
		Double bInf = (double) bi;
		//Ycrit tq P(X<=Ycrit)=Alpha/2
		bInf = bInf -1 + (getAlpha()/2-b.cumulativeProbability(bi-1))/
				//TODO  /!\ IC: idem insf
				(b.cumulativeProbability(bi) - b.cumulativeProbability(bi-1));
		
		//X = Y/n
		float Binf = bInf.floatValue()/getN();
		float Bsup = bSup.floatValue()/getN();
		
		rep = "";
		rep += "probabilité observée = " + getP() + " ; nombre d'essais = " + getN() + "\n";
		rep += "Intervalle de confiance de la proportion de l'échantillon (seuil alpha = "+ getAlpha().floatValue()*100 + "%) : [";
		
		rep +=  Binf + ";";
		rep +=  Bsup + "]\n";
		
		// getVCrit runs first so the table exists before getBorneInf is read through getTable().
		Bsup = getVCrit().floatValue();
		Binf = ((TableBinomiale)getTable()).getBorneInf().floatValue();
		rep += "probabilité théorique : " + getP0() + " ; nombre d'essais = " + getN() + "\n";
		rep += "Intervalle de confiance du nombre de succès théoriques attendus (seuil alpha = "+ getAlpha().floatValue()*100 + "%) : [";
		rep +=  Binf + ";";
		rep +=  Bsup + "]\n";
		return rep;
	}
	/**
	 * With no reference proportion, 0.5 is used.
	 */
	private Double getP0(){
		if(pRef==null) return 0.5;
		return pRef;
	}
	public void setP0(double p0){
		pRef = p0;
	}
	private Double getP() {
		//Proba = nombre de "1" (oui) / (nombre de "0" (non) + nombre de "1" (oui))
		p = this.getData().get(0).get(0) / (this.getData().get(0).get(0) + this.getData().get(0).get(1));
		return p;
	}
	private Integer getN(){
		// The counts are truncated to int before adding.
		n = this.getData().get(0).get(0).intValue() + this.getData().get(0).get(1).intValue();
		return n;
	}
	public ArrayList<Test> getConditions(){
		return null;
	}
	/**
	 * Rejects when the observed count is above the upper critical bound or below the table's lower
	 * bound. Without a critical value, it falls back to the p-value against alpha.
	 */
	public boolean isRejetH0(){
		if(getVCrit() != null){
			return (getVObs() > getVCrit() || getVObs() < ((TableBinomiale)getTable()).getBorneInf());
		} else {
			return getPVal()<getAlpha();
		}
	}
	public void calculerVObs(){
		// n·p gives back the "yes" count, for example 40 × 0.3 = 12.
		this.vObs = getN() * getP();
	}
	public String getNom(){
		return NOM;
	}
	protected Double[] getddl(){
		Double[] ddl = new Double[2];
		ddl[0] = getN().doubleValue();
		ddl[1] = getP0();
		return ddl;
	}
	public Double getVCrit(){
		if(table==null) table = new TableBinomiale();
		return table.getVCrit(getAlpha(), getddl(), isUnilateral());
	}
	public Double getPVal(){
		if(table==null) table = new TableBinomiale();
		double tmp = table.getPVal(getVObs(), getddl(), isUnilateral());
		// A two-sided p-value above 1 (x at the centre) is 1.
		if(tmp > 1.0) return 1.0;
		return tmp;
	}
	public String getNomTable() {
		if(table==null) table = new TableBinomiale();
		return getTable().toString();
	}
	
	public Boolean isUnilateral(){
		if(isUnilateral==null) isUnilateral = false;
		return isUnilateral;
	}
	@Override
	public boolean isProportion(){
		return true;
	}
	public Boolean isIndependant(){
		return true;
	}
	public CasGlobal.VarType getVarType(){
		return CasGlobal.VarType.nominalBinaire;
	}
	public CasGlobal.TestType getTestType(){
		return CasGlobal.TestType.homogeneite;
	}
}
