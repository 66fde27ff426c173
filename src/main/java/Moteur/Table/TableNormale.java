/*
 * Standard normal lookup (mean 0, standard deviation 1) that fills the inherited critical value
 * and p-value, one- or two-sided; the ddl array is ignored.
 */
package Moteur.Table;

import org.apache.commons.math3.distribution.NormalDistribution;

public class TableNormale extends Table {
	private static final String NOM = "table normale lib. CommonsMath 3.4.1";
	
	NormalDistribution n;

	@Override
	protected void calculerVCrit(Double alpha, Double[] ddl, boolean isUnilateral) {
		if (n==null) {
			n = new NormalDistribution();
		}
		if (isUnilateral) {
			vCrit = n.inverseCumulativeProbability(1-alpha);
		} else {
			// Two-sided splits alpha over both tails: alpha 0.05 gives the 0.975 quantile, about
			// 1.96, instead of about 1.645 one-sided.
			vCrit = n.inverseCumulativeProbability(1-alpha/2);
		}
	}

	@Override
	protected void calculerPVal(Double vObs, Double[] ddl, boolean isUnilateral) {
		if (n==null) {
			n = new NormalDistribution();
		}
		if (isUnilateral) {
			// Upper tail only, so a negative vObs gives a p-value above 0.5.
			pVal = 1 - n.cumulativeProbability(vObs);
		}else {
			// Doubles the upper-tail probability of |vObs|.
			pVal = (1 - n.cumulativeProbability(Math.abs(vObs))) * 2;
		}
	}
	
	@Override
	public String toString() {
		return NOM;
	}
}
