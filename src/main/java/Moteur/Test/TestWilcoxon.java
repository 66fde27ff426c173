/*
 * Runs the Wilcoxon signed-rank test, either on the paired differences of two samples or on one
 * sample's deviations from a median m0. calculerVObs computes the absolute sum of signed ranks
 * itself, and getVCrit uses its normal approximation. getPVal delegates to commons-math, asking
 * for the exact distribution below 30 pairs. calculerVObs picks the mode from m0 being non-null,
 * while getNom, getPVal and getInfo pick it from the number of samples, so the constructor used
 * must match the data.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;

import java.util.ArrayList;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.inference.WilcoxonSignedRankTest;
import org.apache.commons.math3.stat.ranking.NaturalRanking;

public class TestWilcoxon extends Test {
	private final static String NOM_APP = "test des rangs signés de Wilcoxon pour 2 échantillons appariés" ;
	private final static String NOM_CONF = "test des rangs signés de Wilcoxon de conformité à une médiane" ;
	private WilcoxonSignedRankTest w ;
	private Double m0 ;

	private final static String NOM_TABLE = "Wilcoxon Signed rank test lib. CommonsMath 3.4.1";

	public TestWilcoxon(CasGlobal c){
		super(2,c) ;
		m0 = null ;
	}

	public TestWilcoxon(double mediane,CasGlobal c){
		super(1,c);
		this.m0 = mediane ;
	}

	public void setM0(double moyenne) {
		this.m0 = moyenne ;
	}

	public Double getM0() {
		return m0 ;
	}


	@Override
	public String getCoefCorrelName() {
		return "eta² = ";
	}

	@Override
	public String getEffetTailleInterpretation(double x) {
		return getEtaCarreInterpretation(x);
	}

	@Override
	public Double getCoefCorrel() {
		double n = (double) data.get(0).size();
		// r = 2W/(n(n+1)) scales W by its maximum n(n+1)/2, so r lies in [0, 1]; e.g. n = 3 and W
		// = 4 give r ≈ 0.67 and eta² ≈ 0.44.
		double r = 2*vObs/n/(n+1) ;
		return r*r ;
	}

	@Override
	public String getNomTable() {
		return NOM_TABLE ;
	}

	public 	void calculerVObs() {

		int n = data.get(0).size();
		double[] ech = new double[n];
		double[] sign = new double[n];
		double d ;
		for(int i = 0 ; i<n ; i++) {
			if (getM0() != null) {
				d = data.get(0).get(i) - getM0() ;
			} else {
				d = data.get(0).get(i) - data.get(1).get(i) ;
			}
			// A zero difference gets sign 0: it still takes a rank but adds nothing to W.
			sign[i] = Math.signum(d) ;
			if (d<0) {
				d = -d ;
			}
			ech[i] = d ;
		}

		NaturalRanking ranking = new NaturalRanking();
		double[] ranks = ranking.rank(ech);
		double W = 0 ;
		for (int i = 0; i < n; i++) {
			// Example: differences 2, −1, 3 have ranks 2, 1, 3, so W = 2 − 1 + 3 = 4.
			W = W + ranks[i]*sign[i] ;
		}
		if (W < 0) {
			W = - W ;
		}
		vObs = W ;
	}

	@Override
	public String getNom() {
		if (data.size() == 1) {
			return NOM_CONF ;
		} else {
			return NOM_APP ;
		}
	}

	@Override
	public Double getVCrit() {
		// Critical value of |W+ - W-| by the normal approximation: mean 0 and variance
		// n(n+1)(2n+1)/6 under H0 for n pairs.
		double n = data.get(0).size();
		return new NormalDistribution().inverseCumulativeProbability(1 - getAlpha()/2) * Math.sqrt(n*(n+1)*(2*n+1)/6);
	}

	@Override
	public Double getPVal() {
		if(w == null) {
			w = new WilcoxonSignedRankTest() ;
		}
		if (data.size() == 1) {
			// The one-sample case pairs each value with m0, so the library tests the differences
			// from the median.
			return w.wilcoxonSignedRankTest(data.get(0).getEchantillonVector(), getMedianeVector(), (data.get(0).size() < 30)) ;
		} else {
			return w.wilcoxonSignedRankTest(data.get(0).getEchantillonVector(), data.get(1).getEchantillonVector(), (data.get(0).size() < 30)) ;
		}
	}

	@Override
	public Boolean isUnilateral() {
		return false ;
	}

	@Override
	public ArrayList<Test> getConditions() {
		return null ;
	}

	private double[] getMedianeVector() {
		double[] xi = new double[data.get(0).size()] ;

		for(int i = 0 ; i<data.get(0).size() ; i++) {
			// Requires m0 to be set; a null m0 fails on unboxing here.
			xi[i] = getM0() ;
		}
		return xi ;
	}


	@Override
	public boolean isProportion() {
		return false;
	}

	@Override
	public String getInfo() {
		if (data.size() == 1) {
			return super.getInfo(null);
		} else {
			return super.getInfo(false) ;
		}
	}

	@Override
	public Boolean isIndependant() {
		return false ;
	}

	@Override
	public CasGlobal.VarType getVarType() {	
		return CasGlobal.VarType.ordinal ;
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite ;
	}
}
