package Moteur.Test;

import Moteur.CasGlobal;

import java.util.ArrayList;

import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;

/**
 * Cette classe permet de réaliser un test d'adéquation
 * de l'échantillon à une distribution connue (on va ici appliquer l'algorithme du KS)
 */
public class TestKolmogorovSmirnovConf extends Test
{
	private static final String NOM = "test de Kolmogorov-Smirnov de conformité à une loi";
	private static final String NOM_TABLE = "Kolmogorov-Smirnov distribution lib. CommonsMath 3.4.1";
	
	private KolmogorovSmirnovTest k;
	private CasGlobal.RealDistrType distrib;
	private Double moyenne;
	private Double ecartType;
		
	/***
	 * Construit l'objet et initialise la structure qui contiendra 
	 * les données ainsi que la distribution choisie
	 * @param distribution : distribution servant à comparer
	 * l'échantillon
	 */
	public TestKolmogorovSmirnovConf(CasGlobal.RealDistrType distribution, CasGlobal c)
	{
		super(1, c);
		
		moyenne = null;
		ecartType = null;
		
		distrib = distribution;
	}
	
	/***
	 * Construit l'objet et initialise la structure qui contiendra 
	 * les données ainsi que la distribution choisie
	 * @param distribution : distribution servant à comparer
	 * l'échantillon
	 */
	public TestKolmogorovSmirnovConf(CasGlobal.RealDistrType distribution, double moyenneConnue, CasGlobal c)
	{
		super(1, c);
		
		moyenne = moyenneConnue;
		ecartType = null;
		
		distrib = distribution;
	}

	/***
	 * Construit l'objet et initialise la structure qui contiendra 
	 * les données ainsi que la distribution choisie
	 * @param distribution : distribution servant à comparer
	 * l'échantillon
	 */
	public TestKolmogorovSmirnovConf(CasGlobal.RealDistrType distribution, double moyenneConnue, double ecartTypeConnu, CasGlobal c)
	{
		super(1, c);

		moyenne = moyenneConnue;
		ecartType = ecartTypeConnu;
		
		distrib = distribution;
	}

	public String getNomTable()
	{
		return NOM_TABLE;
	}
	
	public boolean isParamConnus()
	{
		// Only the mean is checked; a known sigma alone does not count.
		return getM0() != null;
	}

	/***
	 * Getter et Setter de la distribution de l'échantillon
	 * @param distributionConnue : distribution
	 */
	public void setDistribution(CasGlobal.RealDistrType distributionConnue)
	{
		distrib = distributionConnue;
	}
	
	public CasGlobal.RealDistrType getDistribution()
	{
		return distrib;
	}

	/***
	 * Getter et Setter de l'espérance de la distribution
	 * @param val : espérance
	 */
	public void setM0(Double val)
	{
		moyenne = val;
	}
	
	public Double getM0()
	{
		return moyenne;
	}
	
	/***
	 * Getter et Setter de l'écart-type de la distribution
	 * @param val : écart-type
	 */
	public void setSigma0(Double val)
	{
		ecartType = val;
	}
	
	public Double getSigma0()
	{
		// Falls back to the sample's getDevStand when no sigma was given.
		if(ecartType == null)
		{
			return getData().get(0).getDevStand();
		}
		return ecartType;
	}

	/***
	 * Calcule la valeur observée par la méthode Kolmograv-Smirnov
	 * via la librairie Apache Common math 3
	 */
	public void calculerVObs()
	{
		if(k == null)
		{
			k = new KolmogorovSmirnovTest();
		}
		// Normal with a known mean uses getSigma0, possibly estimated. Without a known mean, both
		// parameters come from the sample via getEcartType.
		switch(getDistribution())
		{
			case normal:
				if (getM0() != null)
				{
					vObs = k.kolmogorovSmirnovStatistic(getDistribution().distribution(getM0(), getSigma0()),getData().get(0).getEchantillonVector()); 
				}
				else
				{
					double m = getData().get(0).getMoyenne();
					double sigma = getData().get(0).getEcartType();
					vObs = k.kolmogorovSmirnovStatistic(getDistribution().distribution(m, sigma), getData().get(0).getEchantillonVector());
				}
				break;
			case uniform:
				// Bounds are the sample's smallest and largest values.
				vObs = k.kolmogorovSmirnovStatistic(getDistribution().distribution(StatUtils.min(getData().get(0).getEchantillonVector()), StatUtils.max(getData().get(0).getEchantillonVector())), getData().get(0).getEchantillonVector()); 
				break;
			default:
				vObs = k.kolmogorovSmirnovStatistic(getDistribution().distribution(), getData().get(0).getEchantillonVector());
				break;
		}
	}

	public String getNom()
	{
		return (NOM+" "+getDistribution().toString());
	}

	public Double getVCrit()
	{
		// No critical value is provided; the decision relies on getPVal.
		return null;
	}

	public Double getPVal()
	{
		if(k == null)
		{
			k = new KolmogorovSmirnovTest();
		}
		// The library computes an exact p-value for up to 20 values and an asymptotic one above.
		boolean isReal = getData().get(0).size() <= 20;
		switch(getDistribution())
		{
			case normal:
				if (getM0() != null)
				{
					return k.kolmogorovSmirnovTest(getDistribution().distribution(getM0(), getSigma0()),getData().get(0).getEchantillonVector(), isReal); 
				}
				return k.kolmogorovSmirnovTest(getDistribution().distribution(getData().get(0).getMoyenne(), getData().get(0).getEcartType()), getData().get(0).getEchantillonVector(), isReal);
			case uniform:
				return k.kolmogorovSmirnovTest(getDistribution().distribution(StatUtils.min(getData().get(0).getEchantillonVector()), StatUtils.max(getData().get(0).getEchantillonVector())), getData().get(0).getEchantillonVector(), isReal); 
			default:
				return k.kolmogorovSmirnovTest(getDistribution().distribution(), getData().get(0).getEchantillonVector(), isReal);
		}
	}

	public Boolean isUnilateral()
	{
		return false;
	}

	public ArrayList<Test> getConditions()
	{
		return null;
	}
	
	public boolean isProportion()
	{
		return false;
	}

	public CasGlobal.TestType getTestType()
	{
		// A known mean makes this a homogeneity test; otherwise it is an adequacy test.
		if(moyenne == null)
		{
			return CasGlobal.TestType.adequation;
		}
		return CasGlobal.TestType.homogeneite;
	}
	
	public CasGlobal.VarType getVarType()
	{
		return CasGlobal.VarType.ordinal;
	}
	
	public Boolean isIndependant()
	{
		// Neither independent nor paired.
		return null;
	}
}
