/*
 * F-distribution lookup that fills the inherited critical value and p-value on the upper tail
 * only, with ddl[0] and ddl[1] as the two degrees of freedom.
 */
package Moteur.Table;

import org.apache.commons.math3.distribution.FDistribution;

public class TableFisher extends Table {
	private static final String NOM = "table de Fisher lib. CommonsMath 3.4.1";
	
	FDistribution t;
	
	@Override
	protected void calculerVCrit(Double alpha, Double[] ddl, boolean isUnilateral) {
		if (t==null) {
			// Built once from the first ddl pair and reused after that.
			t = new FDistribution(ddl[0], ddl[1]);
		}
		// With alpha 0.05 this is the 0.95 quantile.
		vCrit = t.inverseCumulativeProbability(1-alpha);
	}
	
	@Override
	protected void calculerPVal(Double vObs, Double[] ddl, boolean isUnilateral) {
		if (t==null) {
			t = new FDistribution(ddl[0], ddl[1]);
		}
		// P(F > vObs).
		pVal = 1 - t.cumulativeProbability(vObs);
	}
	
	@Override
	public String toString() {
		return NOM;
	}
}
