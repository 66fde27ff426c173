package Moteur.Table;

import org.apache.commons.math3.distribution.HypergeometricDistribution;

public class TableHypergeometric extends Table {
	private static final String NOM = "table hypergéométrique lib. CommonsMath 3.4.1";
	
	HypergeometricDistribution h; 

	/**
	 * le Double en paramètre doit être composé de la forme {populationSize, numberOfSuccesses,  sampleSize}
	 */
	@Override
	protected void calculerVCrit(Double alpha, Double[] N, boolean isUnilateral) {
		if (h == null) {
			// N needs {populationSize, numberOfSuccesses, sampleSize}. Each is truncated to int,
			// and the distribution is built once.
			h = new HypergeometricDistribution(N[0].intValue(), N[1].intValue(), N[2].intValue());
		}
		vCrit = (double) h.inverseCumulativeProbability(1-alpha);
	}

	/**
	 * le Double en paramètre doit être composé de la forme {populationSize, numberOfSuccesses,  sampleSize, x}
	 */
	@Override
	protected void calculerPVal(Double vObs, Double[] N, boolean isUnilateral) {
		if (h==null) {
			h = new HypergeometricDistribution(N[0].intValue(), N[1].intValue(), N[2].intValue());
		}
		pVal = 0.;
		// Needs a fourth element N[3]. For N[3]=1 this sums P(0)+P(1)+P(N[1])+P(N[1]-1).
		for (int i=0 ; i<N[3]+1 ; i++) {
			pVal += h.probability(i);
			pVal += h.probability(N[1].intValue()-i);
		}
	}
	
	@Override
	public String toString() {
		return NOM;
	}
}
