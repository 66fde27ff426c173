package Moteur.Table;

/**
 * permet de remplir simplement les différentes statistiques d'un test avec une <br/>
 * bonne gestion des cas lorsque qu'une statistique provient d'un autre test (ex : test de normalité)
 *
 */
public abstract class Table {
	public static enum TableType{
		normale,
		student,
		chicarre,
		fisher,
		binomiale
	}
	
	/**
	 * Both stay null until computed. The getters compute only while the value is null, and MAJ
	 * always recomputes.
	 */
	protected Double vCrit = null; 
	protected Double pVal = null;
	
	/**
	 * Subclasses must set vCrit here. The getters return it unboxed, so leaving it null makes them
	 * throw.
	 */
	protected abstract void calculerVCrit(Double alpha, Double[] ddl, boolean isUnilateral);
	protected abstract void calculerPVal(Double vObs, Double[] ddl, boolean isUnilateral);
	/**
	 * met à jour la v critique et la p-valeur
	 * @param alpha
	 * @param vObs
	 * @param ddl
	 * @param isUnilateral
	 */
	public void MAJ(double alpha, double vObs, Double ddl, boolean isUnilateral) {
		// Wraps a single degree of freedom into the one-element array the subclasses expect.
		Double[] tableauDdl = new Double[1]; tableauDdl[0] = ddl;
		calculerVCrit(alpha, tableauDdl, isUnilateral);
		calculerPVal(vObs, tableauDdl, isUnilateral);
	}
	/**
	 * met à jour la v critique et la p-valeur
	 * @param alpha
	 * @param vObs
	 * @param ddl
	 * @param isUnilateral
	 */
	public void MAJ(double alpha, double vObs, Double[] ddl, boolean isUnilateral) {
		calculerVCrit(alpha, ddl, isUnilateral);
		calculerPVal(vObs, ddl, isUnilateral);
	}
	/**
	 * calcule une V critique
	 * @param alpha
	 * @param ddl
	 * @param isUnilateral
	 * @return
	 */
	public double getVCrit(Double alpha, Double ddl, boolean isUnilateral) {
		Double[] tableauDdl = new Double[1]; tableauDdl[0] = ddl;
		return getVCrit(alpha, tableauDdl, isUnilateral);
	}
	/**
	 * calcule une V critique
	 * @param alpha
	 * @param ddl
	 * @param isUnilateral
	 * @return
	 */
	public double getVCrit(Double alpha, Double[] ddl, boolean isUnilateral) {
		// Computed only on the first call. Later calls return the cached value even with another
		// alpha or ddl, until MAJ is called.
		if (vCrit == null) {
			calculerVCrit(alpha, ddl, isUnilateral);
		}
		return vCrit;
	}
	/**
	 * calcule une p-valeur
	 * @param vObs
	 * @param ddl
	 * @param isUnilateral
	 * @return
	 */
	public double getPVal(Double vObs, Double ddl, boolean isUnilateral) {
		Double[] tableauDdl = new Double[1]; tableauDdl[0] = ddl;
		return getPVal(vObs, tableauDdl, isUnilateral);
	}
	/**
	 * calcule une p-valeur
	 * @param vObs
	 * @param ddl
	 * @param isUnilateral
	 * @return
	 */
	public double getPVal(Double vObs, Double[] ddl, boolean isUnilateral) {
		// Same caching as getVCrit: after the first call, vObs and ddl are ignored until MAJ.
		if (pVal == null) {
			calculerPVal(vObs, ddl, isUnilateral);
		}
		return pVal;
	}
}
