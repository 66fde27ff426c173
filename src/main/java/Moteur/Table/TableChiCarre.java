/*
 * Chi-squared lookup that fills the inherited critical value and p-value from the Commons Math
 * distribution, always on the upper tail, whatever isUnilateral says.
 */
package Moteur.Table;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

public class TableChiCarre extends Table {
	private static final String NOM = "table chi carré lib. CommonsMath 3.4.1";
	
	ChiSquaredDistribution t;
	
	@Override
	protected void calculerVCrit(Double alpha, Double[] ddl, boolean isUnilateral) {
		// Built once from ddl[0] and then kept, so later calls reuse the first degrees of freedom.
		if (t==null) {
			t = new ChiSquaredDistribution(ddl[0]);
		}
		// Upper-tail quantile; with alpha 0.05 and 1 ddl this is about 3.84.
		vCrit = t.inverseCumulativeProbability(1-alpha);
	}
	
	@Override
	protected void calculerPVal(Double vObs, Double[] ddl, boolean isUnilateral) {
		if (t==null) {
			t = new ChiSquaredDistribution(ddl[0]);
		}
		// P(X > vObs).
		pVal = 1 - t.cumulativeProbability(vObs);
	}
	
	@Override
	public String toString() {
		return NOM;
	}
}
