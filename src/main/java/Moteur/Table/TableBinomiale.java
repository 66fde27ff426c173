package Moteur.Table;

import org.apache.commons.math3.distribution.BinomialDistribution;

public class TableBinomiale extends Table {
	private static final String NOM = "table binomiale lib. CommonsMath 3.4.1";

	/**
	 * Built once from the first array seen. Later calls with another n or p reuse it.
	 */
	BinomialDistribution b;
	/**
	 * a utiliser uniquement si calculerVCrit est appelé avant
	 * @return
	 */
	private Double borneInf;
	/**
	 * Returns 0 until the two-sided branch of calculerVCrit has set borneInf.
	 */
	public Double getBorneInf() {
		if (borneInf == null) {
			return 0.;
		}
		return borneInf;
	}
	
	/**
	 * @param Double ddl un tableau de la forme {ddl, probabilité de succès}
	 */
	@Override
	protected void calculerVCrit(Double alpha, Double[] np, boolean isUnilateral) {
		if (b==null) {
			// np[0] is truncated to an int number of trials. np[1] is the success probability.
			b = new BinomialDistribution(np[0].intValue(), np[1]);
		}
		if (isUnilateral) {
			vCrit = b.inverseCumulativeProbability(1-alpha) - 1.;
		}else {
			int bs = b.inverseCumulativeProbability(1-alpha/2) - 1 ;
			vCrit = (double) (bs);
			// Adds a fractional part from the cumulative probabilities at bs and bs+1, placed one
			// count higher since P(X >= x) = 1 - P(X <= x-1): the mirror of borneInf.
			vCrit += 1 + (1-alpha/2 - b.cumulativeProbability(bs)) / (b.cumulativeProbability(bs+1) - b.cumulativeProbability(bs) );
			int bi = b.inverseCumulativeProbability(alpha/2);
			borneInf = (double) (bi);
			borneInf += - 1 + (alpha/2 - b.cumulativeProbability(bi-1)) / (b.cumulativeProbability(bi) - b.cumulativeProbability(bi-1) );
		}
	}
	/**
	 * @param Double ddl un tableau de la forme {ddl, probabilité de succès}
	 */
	@Override
	protected void calculerPVal(Double vObs, Double[] np, boolean isUnilateral) {
		if (b==null) {
			b = new BinomialDistribution(np[0].intValue(), np[1]);
		}
		if (isUnilateral) {
			// vObs is truncated to an int before the cumulative probability is read.
			pVal = 1 - b.cumulativeProbability(vObs.intValue());
		}else {
			// Twice the smaller tail, P(X <= x) or P(X >= x); the tests cap it at 1.
			pVal = Math.min(b.cumulativeProbability(vObs.intValue()), 1 - b.cumulativeProbability(vObs.intValue() - 1))*2;
		}
	}
	
	@Override
	public String toString() {
		return NOM;
	}
}
