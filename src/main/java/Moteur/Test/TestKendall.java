/*
 * Tests Kendall's tau between two paired samples against the reference value getR0(), using the
 * normal approximation. calculerVObs computes tau with Commons Math. getPVal and getVCrit read the
 * result from a lazily created TableNormale, two-sided unless isUnilateral was set beforehand.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableNormale;

import java.util.ArrayList;

import org.apache.commons.math3.stat.correlation.KendallsCorrelation;

/**
 * Cette classe réalise un test de comparaison à une valeur
 * du Tau de Kendall de corrélation (avec approxiamtion normale)
 */
public class TestKendall extends Test 
{
	private static final String NOM = "test de corrélation du tau de Kendall (approximation normale)";
	
	public TestKendall(CasGlobal c)
	{
		super(2, c);
	}
	
	public ArrayList<Test> getConditions()
	{
		if(conditions == null)
		{
			// Built once and cached: one TestTailleEchantillonGrand(8, cas) per sample, each
			// filled with a copy of that sample's values.
			conditions = new ArrayList<Test>();
			for(int i = 0; i < getData().size(); i++)
			{
				Test n = new TestTailleEchantillonGrand(8, cas);
				for(int j = 0; j < getData().get(i).size(); j++)
				{
					n.getData().get(0).add(getData().get(i).get(j));
				}
				conditions.add(n);
			}
		}
		
		return conditions;
	}
	
	public boolean isProportion()
	{
		return false;
	}
	
	public void calculerVObs()
	{
		KendallsCorrelation k = new KendallsCorrelation();
		double tau = k.correlation(getData().get(0).getEchantillonVector(), getData().get(1).getEchantillonVector());
		double n = getData().get(0).size();
		// z = 3|tau - tau0|·sqrt(n(n-1)/(2(2n+5))), with n taken from the first sample, so both
		// samples must have the same length. Example: tau = 0.5, tau0 = 0, n = 10 gives 45/25 =
		// 1.8, sqrt ≈ 1.342, z ≈ 2.01. The absolute value keeps z non-negative.
		vObs = 3 * Math.abs(tau - getR0())*Math.sqrt(n*(n-1)/2/(2*n+5));
	}
	
	public String getNom()
	{
		String uni;
		
		if(isUnilateral())
		{
			uni = "(unilatéral)";
		}
		else
		{
			uni = "(bilatéral)";
		}
		
		return (NOM+" "+uni);
	}
	
	public Double getVCrit()
	{
		if(table == null)
		{
			table = new TableNormale();
		}
		return table.getVCrit(getAlpha(), 1.0, isUnilateral());
	}	
	
	public Double getPVal()
	{
		if(table == null)
		{
			table = new TableNormale();
		}
		return table.getPVal(getVObs(), 1.0, isUnilateral());
	}

	public String getNomTable()
	{
		if(table == null)
		{
			table = new TableNormale();
		}
		return getTable().toString();
	}
	
	public Boolean isUnilateral()
	{
		if(isUnilateral == null)
		{
			// Defaults to two-sided and stores that choice, so later calls see the same value.
			isUnilateral = false;
		}
		return isUnilateral;
	}
	
	public Double getCoefCorrel()
	{
		KendallsCorrelation k = new KendallsCorrelation();
		double tau = k.correlation(getData().get(0).getEchantillonVector(), getData().get(1).getEchantillonVector());
		return tau;
	}
	
	public boolean isCorrelation()
	{
		return true;
	}
	
	public String getCoefCorrelName()
	{
		return "Tau =";
	}
	
	public String getR0Name()
	{
		return "Tau0 =";
	}
	
	public Boolean isIndependant()
	{
		return false;
	}
	
	public CasGlobal.VarType getVarType()
	{
		return CasGlobal.VarType.ordinal;
	}

	public CasGlobal.TestType getTestType()
	{
		return CasGlobal.TestType.correlation;
	}	
}
