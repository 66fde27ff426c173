/*
 * Checks sample size as a condition: it holds the threshold (30 unless one is given) as vObs and
 * the single sample's size as vCrit, with no p-value, table or sub-conditions.
 */
package Moteur.Test;

import Moteur.CasGlobal;

import java.util.ArrayList;

public class TestTailleEchantillonGrand extends Test 
{
	public TestTailleEchantillonGrand(CasGlobal c)
	{
		super(1,c);
	}
	
	public TestTailleEchantillonGrand(int taille, CasGlobal c)
	{
		super(1,c);
		tailleMax = taille;
	}

	/**
	 * Default threshold, shown by getNom as "N > 30".
	 */
	private int tailleMax = 30;

	@Override
	public ArrayList<Test> getConditions() {
		return null; //pas de conditions
	}

	@Override
	public void calculerVObs() 
	{
		vObs = (double) tailleMax;
	}

	private static final String NOM = "N > ";
	
	@Override
	public String getNom() 
	{
		return NOM + tailleMax;
	}

	/**
	 * Size of sample 0 as a double, e.g. 42 values give 42.0, set against the threshold held in
	 * vObs.
	 */
	@Override
	public Double getVCrit() 
	{
		return (double)getData().get(0).size().intValue();
	}

	@Override
	public Double getPVal() 
	{
		return null;
	}

	@Override
	public String getNomTable() 
	{
		return null;
	}

	@Override
	public Boolean isUnilateral()
	{
		return true;
	}

	@Override
	public boolean isProportion() 
	{
		return false;
	}

	@Override
	public Boolean isIndependant() 
	{
		return null;
	}

	@Override
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.quantitatif;
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite;
	}
	

	

}
