/*
 * Treats consecutive samples (2i, 2i+1) as one pair and computes a Pearson correlation for each
 * pair. The correlations are Fisher-transformed and combined into a weighted dispersion statistic,
 * which is compared with a chi-square table at (pairs - 1) degrees of freedom. calculerVObs fills
 * vecteurR and vecteurN, which getICString reads afterwards. testPostHoc compares every two pairs
 * through a new two-pair instance of this class and applies a Holm adjustment. It also fills
 * comparaison2R, which getStringTestPostHoc reads for its labels.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;
import Moteur.Table.TableStudent;

import java.util.ArrayList;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * Classe représentant le test de comparaison de plusieurs corrélations (de Pearson), chacune observée sur un couple d'échantillons <br />
 * Cas où tous les échantillons sont indépendants
 * */
public class TestComparaisonCorrelationsIndependants extends Test
{

	private static final String NOM1 = "test de comparaison de";
	private static final String NOM3 = " corrélations pour 2x";
	private static final String NOM2 = "échantillons ";
	/**
	 * Row 0 holds labels such as "r1=r3"; row 1 holds "ajust" in its first cell and blanks
	 * elsewhere.
	 */
	private String[][] comparaison2R;
	/**
	 * One entry per pair; the size comes from the first sample of the pair.
	 */
	private Double[] vecteurR, vecteurN;

	/**
	 * @param nbEchantillons le nombre de couples d'échantillons
	 * @param c le cas associé
	 * */
	public TestComparaisonCorrelationsIndependants(int nbEchantillons, CasGlobal c)
	{
		// Each correlation needs two samples, so the sample count is doubled.
		super(nbEchantillons*2, c);
	}

	@Override
	public String getNomTable() 
	{
		if (table == null)
			table = new TableChiCarre();
		return getTable().toString();
	}


	@Override
	public String getICString()
	{
		String rep = "";
		for (int i=0 ; i<vecteurR.length ; i++)
		{
			double r = vecteurR[i];
			double n = vecteurN[i];
			double z = 0.5*Math.log((1+r)/(1-r));
			double t = new TableStudent().getVCrit(getAlpha(), n-2, isUnilateral());
			double s = 1/Math.sqrt(n-3);
			double z1 = z-t*s;
			double z2 = z+t*s;
			rep += "Intervalle de confiance du coefficient r" + (i+1) + " (seuil alpha = "+100*getAlpha().floatValue()+"%) : [";
			float Binf = Double.valueOf((Math.exp(2.0*z1)-1)/(Math.exp(2.0*z1)+1)).floatValue();
			rep+=""+Binf+";";
			float Bsup = Double.valueOf((Math.exp(2.0*z2)-1)/(Math.exp(2.0*z2)+1)).floatValue();
			rep+=""+Bsup+"]\n";
		}
		return rep;
	}

	@Override
	public void calculerVObs()
	{
		if (table == null)
			table = new TableChiCarre();
		int N = getData().size();
		vecteurR = new Double[N/2];
		vecteurN = new Double[N/2];
		// The number of pairs is N/2 by integer division.
		for (int i=0 ; i<N/2 ; i++)
		{
			vecteurN[i] = getData().get(2*i).size().doubleValue();
			PearsonsCorrelation s = new PearsonsCorrelation();
			vecteurR[i] = s.correlation(getData().get(2*i).getEchantillonVector(), getData().get(2*i+1).getEchantillonVector());
		}
		Double[] z = new Double[N/2]; Double[] n3 = new Double[N/2];
		for (int i=0 ; i<N/2 ; i++)
		{
			double r = vecteurR[i];
			double n = vecteurN[i];
			z[i] = 0.5*Math.log((1+r)/(1-r));
			n3[i] = n-3;
		}
		// Each pair is weighted by n-3.
		double s2nz = 0.0; double sn = 0.0; double snz2 = 0.0;
		for (int i=0 ; i<N/2 ; i++)
		{
			sn += n3[i];
			s2nz += n3[i]*z[i];
			snz2 += n3[i]*z[i]*z[i];
		}
		s2nz = s2nz*s2nz;
		// Example with two pairs of weight 10 and z = 0.2 and 0.4: snz2 = 0.4+1.6 = 2.0, the
		// squared weighted sum is 6² = 36, sn = 20, so vObs = 2.0-36/20 = 0.2.
		vObs = snz2-(s2nz/sn);
	}

	@Override
	public String getNom()
	{
		String n = NOM1+ " " + getData().size()/2 + NOM3+getData().size()/2 + " " + NOM2;
		n += "indépendants";
		return n;
	}

	@Override
	public Double getVCrit()
	{
		if (table == null)
			table = new TableChiCarre();
		// For example, three pairs give 2 degrees of freedom.
		return table.getVCrit(getAlpha(), (double)(getData().size()/2-1), isUnilateral());
	}

	@Override
	public Double getPVal()
	{
		if (table == null)
			table = new TableChiCarre();
		return table.getPVal(getVObs(), (double)(getData().size()/2-1), isUnilateral());
	}

	@Override
	public Boolean isUnilateral() 
	{
		return false;
	}

	@Override
	public ArrayList<Test> getConditions()
	{
		if (conditions == null)
		{
			conditions = new ArrayList<Test>();
			// Each pair adds three conditions: a size test at threshold 10 filled with placeholder
			// ones, and one normality test per sample.
			for (int i=0 ; i<getData().size()/2 ; i++)
			{
				Test t = new TestTailleEchantillonGrand(10, cas);
				Test n1 = getTestNormalite();
				Test n2 = getTestNormalite();
				for (int j=0 ; j<getData().get(2*i).size() ; j++)
				{
					t.getData().get(0).add(1.0);
					n1.getData().get(0).add(getData().get(2*i).get(j));
					// The second sample is read at the indices of the first, so it must have at
					// least as many values.
					n2.getData().get(0).add(getData().get(2*i+1).get(j));
				}
				conditions.add(t);
				conditions.add(n1);
				conditions.add(n2);
			}
		}
		return conditions;
	}

	@Override
	/**
	 * @return renvoie un message lorsque les conditions ne sont pas vérifiées (False à la condition) 
	 */
	public String getAlternative()
	{
		String rep = "";
		rep+= "Vérifiez la taille des échantillons (n > 10). "
				+ "La taille d'au moins l'un des échantillons n'est peut-être pas suffisante par rapport aux approximations utilisées dans les calculs.\n";
		rep+="\nSi les conditions de normalité ne sont pas vérifiées, il faut s'orienter vers l'équivalent non paramétrique (variables qualitatives ordinales).";
		return rep;
	}

	@Override
	public String getStringTestPostHoc()
	{
		if (testPostHoc() != null)
		{
			// Columns are the comparisons and rows are the raw and adjusted p-values. Each call to
			// testPostHoc recomputes every sub-test and reassigns comparaison2R.
			int N = testPostHoc()[0].length;
			int M = testPostHoc().length;
			String rep = testPostHocNom() + "\n";
			for (int k=0 ; k<testPostHocNom().length() ; k++)
				rep+="-";
			rep += "\n";
			boolean isSignificatif = false;
			for (int i=0 ; i<M ; i++)
			{
				for (int j=0 ; j<N ; j++)
				{
					if (testPostHoc()[i][j] == null)
						rep += "                    | ";
					else
					{
						String p_val = comparaison2R[i][j]+ " ? "+testPostHoc()[i][j].floatValue()+" ";
						// Significance is judged on the adjusted row at column j, compared against
						// alpha.
						if (testPostHoc()[1][j] < getAlpha())
							isSignificatif = true;
						rep += p_val;
						// Each cell is padded to 20 characters so the columns line up.
						for (int k=p_val.length() ; k<20 ; k++)
							rep +=" ";
						rep += "| ";
					} 
				}
				rep += "\n";
			}
			if (isSignificatif)
				rep+="Au moins l'une des comparaisons 2 à 2 est significative";
			else
				rep+="Aucune des comparaisons 2 à 2 n'est significative";
			return rep;
		}
		return null;
	}

	@Override
	public boolean isProportion()
	{
		return false;
	}

	@Override
	public Boolean isIndependant()
	{
		return true;
	}
	@Override
	public CasGlobal.VarType getVarType() 
	{
		return CasGlobal.VarType.quantitatif;
	}
	@Override
	public CasGlobal.TestType getTestType() 
	{
		return CasGlobal.TestType.correlation;
	}


	@Override
	public Double[][] testPostHoc()
	{
		int N = getData().size();
		ArrayList<Double> pvalList = new ArrayList<Double>();
		ArrayList<String> comparaison = new ArrayList<String>();
		int nbPval=0;
		for (int i=0; i<N/2-1; i++)
		{
			for (int j=i+1; j<N/2; j++)
			{
				// The sub-test holds pair i in slots 0 and 1 and pair j in slots 2 and 3; its
				// p-value is taken from getPVal.
				Test t = new TestComparaisonCorrelationsIndependants(2, cas);
				t.setEchantillon(0, getData().get(2*i));
				t.setEchantillon(1, getData().get(2*i+1));
				t.setEchantillon(2, getData().get(2*j));
				t.setEchantillon(3, getData().get(2*j+1));
				comparaison.add("r"+(i+1)+"=r"+(j+1));
				pvalList.add(t.getPVal());
				nbPval++;
			}
		}
		// Ajustement d'Holm-Bonferroni
		Double [][] pval = new Double[2][nbPval];
		comparaison2R = new String[2][nbPval];
		double[] rang = new double[nbPval];
		for (int j=0 ; j<nbPval ; j++)
		{
			comparaison2R[0][j] = comparaison.get(j);
			pval[0][j] = pvalList.get(j);
			rang[j] = pval[0][j];
		}
		NaturalRanking ranking = new NaturalRanking();
		// Ranks are assigned in ascending order, so the smallest p-value gets rank 1.
		rang = ranking.rank(rang);
		for (int j=0 ; j<nbPval ; j++)
		{
			comparaison2R[1][j] = "     ";
			// The multiplier is nbPval-rank+1; with three comparisons, the smallest p = 0.01
			// becomes 0.03 and the largest is multiplied by 1.
			pval[1][j] = pval[0][j]*(nbPval-rang[j]+1.0);
		}
		comparaison2R[1][0]="ajust";
		return ajustementHolm(pval, rang);
	}

	@Override
	public String testPostHocNom()
	{
		// The title reuses the name of a two-pair instance, so it reads as a comparison of two
		// correlations.
		return new TestComparaisonCorrelationsIndependants(2, cas).getNom()+" (ajustement de Holm-Bonferroni à la p-valeur)";
	}
}
