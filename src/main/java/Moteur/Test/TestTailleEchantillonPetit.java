/*
 * Threshold check on a single sample. vObs is the threshold plus one, 6 by default. vCrit is the
 * smaller of that value and the lowest value found in the data. There is no p-value, table or
 * sub-condition.
 */
package Moteur.Test;

import Moteur.CasGlobal;

import java.util.ArrayList;

public class TestTailleEchantillonPetit extends Test 
{
	public TestTailleEchantillonPetit(CasGlobal c)
	{
		super(1,c);
	}
	
	public TestTailleEchantillonPetit(int taille, CasGlobal c)
	{
		super(1,c);
		tailleMin = taille;
	}

	private int tailleMin = 5;

	@Override
	public ArrayList<Test> getConditions() {
		return null; //pas de conditions
	}

	@Override
	public void calculerVObs() 
	{
		// With the default of 5 this gives 6.0.
		vObs = tailleMin+1.0;
	}

	private static final String NOM = "N > ";
	
	@Override
	public String getNom() 
	{
		return NOM + tailleMin;
	}

	/**
	 * Starts from getVObs() and scans every value of every sample. Values 3, 8 and 12 give 3, and
	 * values that are all at least 6 give 6.
	 */
	@Override
	public Double getVCrit() 
	{
		double min = getVObs();
		for (int i=0; i<getData().size(); i++)
			for (int j=0; j<getData().get(i).size(); j++)
			{
				if (min > getData().get(i).get(j))
					min = getData().get(i).get(j);
			}

		return min;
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
