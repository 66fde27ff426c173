/*
 * Binomial sign test of whether one ordinal sample's median equals med: the count of values above
 * med is compared with a binomial law of n trials and probability 0.5. getP and calculerVObs
 * produce that count, and getddl passes n and 0.5 to the binomial table, which is created on first
 * use.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableBinomiale;

import java.util.ArrayList;

public class TestBinomialConfMediane extends Test{

	//Tester si une variable ordinale a une médiane connue avec un échantillon source
	private final static String NOM = "test binomial de conformité d'une médiane";
	
	private double med;

	public TestBinomialConfMediane(double medianeConnue, CasGlobal c){
		super(1, c);
		med = medianeConnue;
		
	}
	public Double getP0(){
		return 0.5;
	}
	public Double getP() {
		double count = 0;
		for(int i=0;i<this.getData().get(0).size();i++){
			// Only values strictly above med are counted; for example, {1,3,5,7} with med 4 gives
			// count 2, p 0.5 and vObs 2.
			if(this.getData().get(0).get(i) > med) count ++;
		}
		return count / getN();
	}
	public Integer getN(){
		return this.getData().get(0).size();
	}
	public void setM0(double val) {
		med = val;
	}
	public double getM0() {
		return med;
	}
	public ArrayList<Test> getConditions(){
		// No preconditions are checked for this test.
		return null;
	}
	public boolean isRejetH0(){
		if(getVCrit() != null){
			// Rejects when the count lies above the upper critical value or below the table's
			// lower bound; without a critical value, the p-value is compared with alpha instead.
			return (getVObs() > getVCrit() || getVObs() < ((TableBinomiale)getTable()).getBorneInf());
		} else {
			return getPVal()<getAlpha();
		}
	}
	public void calculerVObs(){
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
		// Defaults to two-sided and stores that choice on the first call.
		if(isUnilateral==null) isUnilateral = false;
		return isUnilateral;
	}
	@Override
	public boolean isProportion(){
		return false;
	}
	public Boolean isIndependant(){
		return null;
	}
	public CasGlobal.VarType getVarType(){
		return CasGlobal.VarType.ordinal;
	}
	public CasGlobal.TestType getTestType(){
		return CasGlobal.TestType.homogeneite;
	}
}
