/*
 * Computes Cronbach's alpha for paired items, where each sample is one item and row j of every
 * sample belongs to the same observation. The alpha is tested against a reference value through a
 * Fisher table. calculerVObs depends on getCoefCorrel and getR0. testPostHoc reruns the test on
 * each pair of items, then passes the p-values and their ranks to ajustementHolm.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableFisher;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

public class TestCronbach extends Test{
	private static final String NOM1="test du alpha de Cronbach pour";
	private static final String NOM2="items (échantillons appariés)";
	
	public  TestCronbach(int nbEch,CasGlobal c) {
		super(nbEch,c);
	}

	public ArrayList<Test> getConditions() {
		return null;
	}

	public boolean isProportion() {
		return false;
	}

	public void calculerVObs() {
		// The ratio is (1 - a0)/(1 - alpha); with a0 = 0.7 and alpha = 0.85 it gives 0.3/0.15 = 2.
		vObs=(1-getR0())/(1-getCoefCorrel());
	}
	
	public Double getCoefCorrel() {
		// alpha = k/(k-1)·(1 - sum of item variances/variance of row totals); with k = 2, summed
		// variances of 2 and a total variance of 3, alpha = 2·(1/3) ≈ 0.667.
		double k=getData().size();
		double sumVarYi=0.0;
		for (int i=0 ; i < getData().size() ; i++){
			sumVarYi+=getData().get(i).getEcartType()*getData().get(i).getEcartType();
		}
		Echantillon eTmp=new Echantillon();
		// eTmp collects the total of each row across all items, so all items must be as long as
		// the first one.
		for (int j=0 ; j < getData().get(0).size() ; j++){
			double sumXj=0.0;
			for (int i=0 ; i < getData().size() ; i++){
				sumXj+=getData().get(i).get(j);
			}
			eTmp.add(sumXj);
		}
		double varX=eTmp.getEcartType()*eTmp.getEcartType();

		return (k/(k-1))*(1-(sumVarYi/varX));
	}	
	
	public boolean isCorrelation() {
		return true;
	}

	public Double getR0() {
		if (r0==null){
			// When no reference value has been set, 0.7 is used.
			return 0.7;
		}else{
			return r0;
		}
	}

	public String getNom() {
		return NOM1 + " " + getData().size() + " " + NOM2;
	}

	@Override
	protected Double[] getddl() {
		Double[] ddl = new Double[2];
		// For n = 10 rows and k = 3 items this gives (9, 18).
		ddl[0]=(double) (getData().get(0).size() - 1);
		// df = (n - 1) and (n - 1)(k - 1) for k items of n rows.
		ddl[1]=(ddl[0]*(getData().size() - 1));
		return ddl;
	}

	@Override
	public Double getVCrit() {
		if (table == null) {
			table = new TableFisher();
		}
		return table.getVCrit(getAlpha(), getddl(), isUnilateral());
	}

	public Double getPVal() {
		if (table == null) {
			table = new TableFisher();
		}
		return table.getPVal(getVObs(), getddl(), isUnilateral());
	}

	public String getNomTable() {
		if (table == null) {
			table = new TableFisher();
		}
		return getTable().toString();
	}

	@Override
	public Boolean isUnilateral() {
		return false;
	}
	
	@Override
	public String getCoefCorrelName() {
		return "a Cronb. =";
	}
	
	@Override
	public String getR0Name() {
		return "a0 =";
	}

	@Override
	public Boolean isIndependant() {
		return false;
	}

	@Override
	public CasGlobal.VarType getVarType() {
		if (cas.getVarType() == null) {
			return CasGlobal.VarType.nominal;
		} else {
			return cas.getVarType();
		}
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite;
	}

	@Override
	public Double[][] testPostHoc() {
		int N = cas.getNbEchant();
		// Rows 0..N-1 hold the raw pairwise p-values in the upper triangle; rows N..2N-1 hold them
		// multiplied by their Holm factor.
		Double[][] pval = new Double[2*N][N];
		int nbPval=0;
		for (int i=0; i<N; i++){
	        for (int j=i+1; j<N; j++){
	            Test t = new TestCronbach(2,cas) ;
	            t.setEchantillon(0, getData().get(i));
	            t.setEchantillon(1, getData().get(j));
	            pval[i][j]=t.getPVal();
	            nbPval++;
	        }
	    }	
		
		double[] rang = new double[nbPval];
		int l=0;
		for (int i=0; i<N; i++){
			for (int j=i+1; j<N; j++){
				rang[l]=pval[i][j];
				l++;
			}
		}
		NaturalRanking ranking = new NaturalRanking();
		// Ranks go in ascending order of p-value, and tied values share an averaged rank.
		rang=ranking.rank(rang);
		
		l=0;
		for (int i=N; i<2*N; i++){
			for (int j=i-N+1; j<N; j++){
				// The smallest of 3 p-values has rank 1 and is multiplied by 3 - 1 + 1 = 3; the
				// largest is multiplied by 1.
				pval[i][j]=pval[i-N][j]*(nbPval-rang[l]+1);
				l++;
			}
		}
		return ajustementHolm(pval, rang);
	}

	@Override
	public String testPostHocNom() {
		// The name is taken from a two-item instance, so it reads "2 items" whatever the number of
		// samples in this case.
		return (new TestCronbach(2,cas)).getNom() + " (ajustement de Holm-Bonferroni à la p-valeur)";
	}
	
}
