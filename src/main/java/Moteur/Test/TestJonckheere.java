/*
 * Computes Jonckheere's trend statistic for several independent samples, taken in the order given,
 * and reads it against the standard normal. calculerVObs pools the values and sorts each sample.
 * It then counts agreeing minus disagreeing cross-sample pairs into S, derives a tie-corrected
 * variance from the pooled tie counts and the sample sizes, and stores S over its square root in
 * vObs. getPVal and getVCrit use a lazily created TableNormale and are always one-sided.
 * testPostHoc compares every pair of samples with a Mann-Whitney test and scales the p-values in
 * Holm fashion.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableNormale;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * Cette classe permet de réaliser un test de comparaison
 * de tendance de Jonckheere pour plus de 2 échantillon indépendants.
 */
public class TestJonckheere extends Test
{
	private static final String NOM1 = "test de tendance de Jonckheere pour";
	private static final String NOM2 = "échantillons indépendants";
	/**
	 * When not null, this text replaces the sample count in the name built by getNom.
	 */
	private String astucePourAffichage = null;
	
	public TestJonckheere(int nbEchantillons, CasGlobal c)
	{
		super(nbEchantillons, c);
	}
	
	public ArrayList<Test> getConditions()
	{
		return null;
	}
	
	public boolean isProportion()
	{
		return false;
	}
	
	public void calculerVObs()
	{
		//################## Initialisation ################
		NaturalRanking ranking = new NaturalRanking();
		// tailleEch keeps each sample's size, size holds their total N, and nmax holds the longest
		// sample's size, which sets the row count of the column-per-sample arrays below.
		int[] tailleEch = new int[getData().size()];
		double size = 0;
		int nmax = 0;
		for(int i = 0; i < getData().size(); i++)
		{
			tailleEch[i] = getData().get(i).size();
			int tmp = tailleEch[i];
			size = size + tmp;
			if(nmax < tmp)
			{
				nmax = tmp;
			}
		}
		
		//############# Calcul des rangs ################
		
		double[] e = new double[(int)size];
		int indice = 0;
		for(int i = 0; i < getData().size(); i++)
		{
			for(int j = 0; j < getData().get(i).size(); j++)
			{
				e[indice] = getData().get(i).get(j);
				indice ++;
			}
		}
		
		double[] r = ranking.rank(e);
		
		//############# echantillon en tableau 2D ###########
		double[][] ech = new double[nmax][getData().size()];
		for(int i = 0; i < getData().size(); i++)
		{
			for(int j = 0; j < getData().get(i).size(); j++)
			{
				// Column i of ech holds sample i. Rows past a shorter sample's size keep 0.0 and
				// are left out of the counts, because every later count stops at tailleEch.
				ech[j][i] = getData().get(i).get(j);
			}
		}
		//############### ranks en tableau 2D ###############
		double[][] ranks = new double[nmax][getData().size()];
		int indice1 = 0;
		for(int i = 0; i < getData().size(); i++)
		{
			for(int j = 0; j < getData().get(i).size(); j++)
			{
				ranks[j][i] = r[indice1++];
			}
		}
		
		//################# Calcul des sommes de rangs ##########
		double k = getData().size();
		double[] rM = new double[getData().size()];
		
		for(int j = 0; j < k; j++)
		{
			rM[j] = 0;
			for(int i = 0; i < tailleEch[j]; i++)
			{
				rM[j] = rM[j] + ranks[i][j];
			}
		}
		
		// Les échantillons gardent l'ordre donné, celui de la tendance supposée.
		double[][] ech2 = new double[getData().size()][nmax];
		for(int i = 0; i < ech.length; i++)
		{
			for(int j = 0; j < ech[i].length; j++)
			{
				ech2[j][i] = ech[i][j];
			}
		}
		// Copies the samples back into the one-column-per-sample layout of ech.
		for(int i = 0; i < ech2.length; i++)
		{
			for(int j = 0; j < ech2[i].length; j++)
			{
				ech[j][i] = ech2[i][j];
			}
		}
		
		//############## Tri croissant de l'échantillon ###############
		for(int index = 0; index < getData().size(); index++)
		{
			// Bubble-sorts each column over its own size only, so padding zeros never mix into a
			// sample.
			for(int i = 0; i < tailleEch[index]-1; i++)
			{
				for(int j = 0; j < tailleEch[index] - i -1; j++)
				{
					if(ech[j][index] > ech[j+1][index])
					{
						double eT = ech[j+1][index];
						ech[j+1][index] = ech[j][index];
						ech[j][index] = eT;
						
					}
				}
			}
		}
		
		// S sums over every pair made of a value from an earlier sample and a value from a later
		// one: +1 when the earlier value is smaller, -1 when it is larger, and nothing on a tie.
		// Example: for samples {1, 2} then {3, 2}, the pairs 1<3, 1<2 and 2<3 give +3 and 2=2
		// gives 0, so S = 3.
		double S = 0;
		for(int i = 0; i < k - 1.0; i++)
		{
			for(int j = 0; j < tailleEch[i]; j++)
			{
				for(int x = i + 1; x < k; x++)
				{
					for(int y = 0; y < tailleEch[x]; y++)
					{
						if(ech[j][i] < ech[y][x])
						{
							S = S + 1.0;
						}
						else if(ech[j][i] > ech[y][x])
						{
							S = S - 1.0;
						}
					}
				}
			}
		}
		
		//#################### Calcul de t, u, ti, ui, etc. ###########
		ArrayList<Double> eArray = new ArrayList<Double>();
		
		int indice2 = 0;
		for(int i = 0; i < k; i++)
		{
			for(int j = 0; j < tailleEch[i]; j++)
			{
				// Refills e with the sorted samples so the pooled values can be sorted and
				// deduplicated into eArray, the distinct values in ascending order.
				e[indice2] = ech[j][i];
				indice2++;
			}
		}
		
		for(int i = 0; i < e.length - 1; i++)
		{
			for(int j = 0; j < e.length - i - 1; j++)
			{
				if(e[j] > e[j+1] )
				{
					double eTmp = e[j+1];
					e[j+1] = e[j];
					e[j] = eTmp;
				}
			}
		}
		
		// e[0] is read unconditionally, so the samples must hold at least one value in total.
		eArray.add(e[0]);
		
		for(int i = 0; i < e.length - 1; i++)
		{
			if(e[i] != e[i + 1] )
			{
				eArray.add(e[i + 1]);
			}
			
		}
		
		// Cell [i][x] counts the occurrences of the i-th distinct value in sample x.
		int[][] tableContingence = new int[eArray.size()][getData().size()];
		for(int i = 0; i < eArray.size(); i++)
		{
			for(int x = 0; x < getData().size(); x++)
			{
				boolean flag = true;
				for(int y = 0; y < tailleEch[x]; y++)
				{
					if(ech[y][x] == eArray.get(i))
					{
						tableContingence[i][x]++;
						flag = false;
					}
					else if(flag)
					{
						tableContingence[i][x] = 0;
					}
				}
			}
		}
		
		int[] t = new int[eArray.size()];
		int[] u = new int[getData().size()];
		
		for(int i = 0; i < eArray.size(); i++)
		{
			t[i] = 0;
		}
		for(int i = 0; i < getData().size(); i++)
		{
			u[i] = 0;
		}
		
		// t[i] is how often the i-th distinct value occurs across all samples (its tie group
		// size). u[x] is the column total, which is the size of sample x.
		for(int i = 0; i < eArray.size(); i++)
		{
			for(int j = 0; j < getData().size(); j++)
			{
				t[i] = t[i] + tableContingence[i][j];
			}
		}
		
		for(int i = 0; i < getData().size(); i++)
		{
			for(int j = 0; j < eArray.size(); j++)
			{
				u[i] = u[i] + tableContingence[j][i];
			}
		}
		
		//####################### Calcul de VS ##########################
		double sumTiCarre = 0.0;
		double sumTiCube = 0.0;
		double sumUiCarre = 0.0;
		double sumUiCube = 0.0;
		
		for(int i = 0; i < eArray.size(); i++)
		{
			sumTiCarre = sumTiCarre +t[i] * t[i];
			sumTiCube = sumTiCube + t[i] * t[i] * t[i];
		}
		
		for(int i = 0; i < getData().size(); i++)
		{
			sumUiCarre = sumUiCarre + u[i] * u[i];
			sumUiCube = sumUiCube + u[i] * u[i] * u[i];
		}
		
		// Tie-corrected variance of S: p1 is the main term, and p2 and p3 correct for the tie
		// groups t and the group sizes u. Example with two samples of 2 and no ties (N = 4, t all
		// 1, u = 2, 2): p1 = (2(64-4-16) + 3(16-4-8) + 20)/18 ≈ 6.67, p2 = 0 because 4-12+8 = 0,
		// p3 = 0 because 4-4 = 0, so VS ≈ 6.67.
		double p1 = (2.0 * (size * size * size - sumTiCube - sumUiCube) + 3.0 * (size * size - sumTiCarre - sumUiCarre)+5
				* size)/18.0;
		// With N below 3 the denominator of p2 is zero, and double division then gives Infinity or
		// NaN rather than an exception.
		double p2 = ((sumTiCube - 3.0 * sumTiCarre + 2.0 * size) * (sumUiCube - 3.0 * sumUiCarre + 2.0 * size))/
				(9.0 * size * (size - 1.0) * (size - 2.0));
		double p3 = ((sumTiCarre- size) * (sumUiCarre - size))/(2.0 * size * (size - 1.0));
		
		
		double VS = p1 + p2 + p3;
		
		// Standardised S. Large positive values mean the values tend to rise along the given
		// sample order, which is the direction read by the one-sided p-value.
		vObs = S / Math.sqrt(VS);
	}
	
	public String getNom()
	{
		String n;
		if(astucePourAffichage != null)
		{
			n = astucePourAffichage;
		}
		else
		{
			// Example: with 3 samples the name reads "test de tendance de Jonckheere pour 3
			// échantillons indépendants".
			n = ""+getData().size();
		}
		return (NOM1+" "+n + " " + NOM2);	
	}
	
	public Double getVCrit()
	{
		if(table == null)
		{
			table = new TableNormale();
		}
		// Looks up the normal quantile one-sided, since isUnilateral always returns true. The 1.0
		// passed here matches ddl[0] in getddl.
		return table.getVCrit(getAlpha(), 1.0, isUnilateral());
	}
	
	protected Double[] getddl()
	{
		Double[] ddl = new Double[2];
		// Only the first slot is set; the second stays null.
		ddl[0] = 1.0;
		
		return ddl;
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
		return true;
	}
	
	public Boolean isIndependant()
	{
		return true;
	}
	
	public CasGlobal.VarType getVarType()
	{
		return CasGlobal.VarType.ordinal;
	}
	
	public CasGlobal.TestType getTestType()
	{
		return CasGlobal.TestType.homogeneite;
	}

	public Double[][] testPostHoc()
	{
		// N comes from cas rather than from getData().size(). Rows 0..N-1 of pval receive the raw
		// pairwise p-values above the diagonal, and rows N..2N-1 receive the scaled ones.
		int N = cas.getNbEchant();
		Double[][] pval = new Double[2*N][N];
		int nbPval = 0;
		// récupère les p-valeurs
		for(int i = 0; i < N; i++)
		{
			for(int j = i + 1; j < N; j++)
			{
				// Builds a fresh two-sample Mann-Whitney test for each pair i < j and feeds it the
				// two samples directly.
				Test t = new TestUMannWhitney(cas);
				t.setEchantillon(0, getData().get(i));
				t.setEchantillon(1, getData().get(j));
				pval[i][j] = t.getPVal();
				nbPval++;
			}
		}
		
		// Estime les rangs
		double[] rang = new double[nbPval];
		int l = 0;
		for(int i = 0; i < N; i++)
		{
			for(int j = i + 1; j < N; j++)
			{
				// Walks the pairs in the same row-major i < j order as the filling loop, so
				// rang[l] lines up with the l-th pair again in the scaling loop below.
				rang[l] = pval[i][j];
				l++;
			}
		}
		NaturalRanking ranking = new NaturalRanking();
		rang = ranking.rank(rang);
		
		// Estimation de la p-val ajustée
		int l1 = 0;
		for(int i = N; i < 2*N; i++)
		{
			for(int j = i - N + 1; j < N; j++)
			{
				// Holm
				pval[i][j] = pval[i-N][j]*(nbPval-rang[l1]+1.);
				l1++;
			}
		}
		return ajustementHolm(pval, rang);
	}
	
	public String testPostHocNom()
	{
		return new TestUMannWhitney(cas).getNom() + " (ajustement de Holm-Bonferroni à la p-valeur)";
	}
}
