/*
 * Student t lookup that fills the inherited critical value and p-value, one- or two-sided, with
 * ddl[0] as the degrees of freedom.
 */
package Moteur.Table;

import org.apache.commons.math3.distribution.TDistribution;

public class TableStudent extends Table {
	private static final String NOM = "table de Student lib. CommonsMath 3.4.1";
	
	TDistribution t;

	@Override
	protected void calculerVCrit(Double alpha, Double[] ddl, boolean isUnilateral) {
		if (t==null || t.getDegreesOfFreedom() != ddl[0]) {
			// ddl[0] gives the degrees of freedom. Rebuilt when they change.
			t = new TDistribution(ddl[0]);
		}
		// One-sided puts all of alpha in the upper tail: alpha 0.05 uses the 0.95 quantile.
		if (isUnilateral) {
			vCrit = t.inverseCumulativeProbability(1-alpha);
		} else {
			// Two-sided uses the 1-alpha/2 quantile, e.g. 0.975 for alpha 0.05.
			vCrit = t.inverseCumulativeProbability(1-alpha/2);
		}
	}

	@Override
	protected void calculerPVal(Double vObs, Double[] ddl, boolean isUnilateral) {
		// Same rebuild rule as calculerVCrit, so both values use the same degrees of freedom;
		// since Table caches vCrit and pVal, the rebuild only takes effect on a first computation
		// or through MAJ.
		if (t==null || t.getDegreesOfFreedom() != ddl[0]) {
			t = new TDistribution(ddl[0]);
		}
		if (isUnilateral) {
			// Upper tail only; a negative vObs gives a p-value above 0.5.
			pVal = 1 - t.cumulativeProbability(vObs);
		}else {
			// Doubles the upper-tail probability of |vObs|.
			pVal = (1 - t.cumulativeProbability(Math.abs(vObs))) * 2;
		}
	}
	
	@Override
	public String toString() {
		return NOM;
	}
}
