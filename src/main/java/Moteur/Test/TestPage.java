/*
 * Computes Page's trend test for k related samples, treating each position across the samples as
 * one block. calculerVObs ranks every block across the samples, weights each sample's rank sum by
 * its position to get L, and turns L into a normal score read one-sided from a normal table.
 * testPostHoc compares every pair of samples with a Wilcoxon test and applies the Holm-Bonferroni
 * factor to each p-value.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableNormale;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

public class TestPage extends Test {
	private final static String NOM1 = "test de tendance de Page pour";
	private final static String NOM2 = "échantillons appariés";
	private String astucePourAffichage = null;
	
	public TestPage(int nbEchantillons,CasGlobal c) {
		super(nbEchantillons,c);
	}

	@Override
	public ArrayList<Test> getConditions() {
		return null;
	}

	@Override
	public boolean isProportion() {
		return false;
	}



	@Override
	public void calculerVObs() {		
		// on calcul le tableau(i,j)
		double[][] ech=new double[getData().get(0).size()][getData().size()];
		for (int i=0;i<getData().size();i++)
			for (int j=0;j<getData().get(i).size();j++)
				ech[j][i] = getData().get(i).get(j);
		NaturalRanking ranking = new NaturalRanking();
		double[][] ranks=new double[getData().get(0).size()][getData().size()];
		for (int i=0;i<getData().get(0).size();i++) {
			// Each block gets ranks 1 to k; NaturalRanking averages ties by default, so values 3,
			// 3, 8 rank as 1.5, 1.5, 3.
			ranks[i]= ranking.rank(ech[i]);
		}
		int j,i;
		double k = (double) getData().size();
		double n = (double) getData().get(0).size();
		double L = 0.0;
		double[] rM = new double[getData().size()];
		
		for (j=0;j<k;j++) {
			rM[j] = 0;
			for (i=0;i<n;i++)
				rM[j] += ranks[i][j];
		}
		// les sommes de rangs restent dans l'ordre des échantillons, celui de la tendance supposée
		for (i=0;i<k;i++) {
			// Example: sums 5, 6, 7 give L = 5 + 12 + 21 = 38.
			L = L + (i+1)*rM[i];
			System.out.print("" + (i+1) + " x " + rM[i] + " + ");
		}
		
		// The variance term equals n·k²(k+1)(k²−1)/144; for n = 2 and k = 3 the mean is 24 and the
		// variance 4, so L = 28 gives vObs = 2.
		double EV = n*k*(k+1)*(k+1)/4;
		double SV = n*k*k*(k*k-1)*(k*k-1)/144/(k-1);

		vObs = (L-EV)/Math.sqrt(SV);
	}

	@Override
	public String getNom() {
		String n;
		if (astucePourAffichage != null)
			n=astucePourAffichage;
		else
			n= getData().size()+"";
	    return NOM1+" "+n+" "+NOM2;
	}

	@Override
	public Double getVCrit() {
		
		if (table == null)
			table = new TableNormale();			
		// vObs is a standard normal score, hence the fixed 1.0 argument; isUnilateral always
		// returns true.
		return table.getVCrit(getAlpha(), 1.0, isUnilateral());
	}

	@Override
	public Double getPVal() {

		if (table == null)
			table = new TableNormale();	
		return table.getPVal(getVObs(), 1.0, isUnilateral());

	}

	@Override
	public String getNomTable() {
		if (table == null)
			table = new TableNormale();			
			
		return getTable().toString();
		
	}

	@Override
	public Boolean isUnilateral() {
		return true;
	}

	@Override
	public Boolean isIndependant() {
		return false;
	}

	@Override
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.ordinal;
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite;
	}

	/* comparaisons 2 à 2 et ajustements de Holm-Bonferroni :
	 * 
	 *    p(i,j) = p(i,j) * ((k*(k-1)/2) - Rang(x) + 1) 
	 *    où p(i,j) est la pval d'une comparaison 2à2, 
	 *    rang(x) est le rang de cette pval dans la série, 
	 *    k est le nombre d'échantillons comparés
	 *    
   */

	@Override
	public Double[][] testPostHoc() {
		int i,j;
		// Rows 0 to N−1 of pval hold raw p-values in their upper triangle, and row i+N holds the
		// adjusted value for the pair of row i.
		int N =  cas.getNbEchant();
		// recherche des n(n-1)/2 pval
		Double[][] pval = new Double[2*N][N];
		int nbPval=0;
		for (i=0;i<N;i++)
		    for(j=i+1;j<N;j++) {
		    	TestWilcoxon t = new TestWilcoxon(cas);
				t.setEchantillon(0,getData().get(i));
		    	t.setEchantillon(1,getData().get(j));
		    	pval[i][j] = t.getPVal();
				nbPval++;
		    }		
		// rangement dans la série
		double[] rang = new double[nbPval];
		int l=0;
		for (i=0;i<N;i++)
		    for(j=i+1;j<N;j++) {
				rang[l] = pval[i][j];
				l++;
		}
		// rangement des valeurs des p-val
		NaturalRanking ranking = new NaturalRanking();
		// Rank 1 goes to the smallest p-value; both loops visit the pairs in the same order, which
		// keeps rang[l] matched to its pair.
		rang = ranking.rank(rang);
		// réajustement des p-val
		l=0;
		for (i=N;i<2*N;i++)
			for (j=i-N+1;j<N;j++) {
				// With three pairs, the smallest p-value is multiplied by 3 and the largest by 1.
				pval[i][j] = pval[i-N][j]*((double) nbPval - rang[l] + 1.0);
				l++;
			}
		return ajustementHolm(pval, rang);
	}
	
	@Override
	public String testPostHocNom() {
		return new TestWilcoxon(cas).getNom()+ " (ajustement de Holm-Bonferroni à la p-valeur)";
	}
	
	
}
