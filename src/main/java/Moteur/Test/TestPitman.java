/*
 * Runs Pitman's test for equal variances of two paired samples. The F ratio of the larger variance
 * to the smaller is combined with the r² from a regression of the second sample on the first, and
 * the resulting t statistic is checked against a Student table with n−2 degrees of freedom. A
 * single normality test on the pooled values serves as the condition.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableStudent;

import java.util.ArrayList;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class TestPitman extends Test {
	private final static String NOM = "test de Pitman de comparaison de 2 variances pour échantillons appariés";

	public TestPitman(CasGlobal c) {
		super(2,c);
	}

	@Override
	public ArrayList<Test> getConditions() {
		if (conditions == null) {
			conditions = new ArrayList<Test>();
			Test t = getTestNormalite();
			// Both samples go into one test; the inner bound is sample 0's size, so the samples
			// are expected to have equal length.
			for (int i = 0;i<getData().size();i++)
				for (int j=0;j<getData().get(0).size();j++)
						t.getData().get(0).add(getData().get(i).get(j));
			conditions.add(t);
		}
		return conditions;
	}

	@Override
	public boolean isProportion() {
		return false;
	}

	@Override
	public void calculerVObs() {
		double sMax = Math.max(getData().get(0).getDevStand(),getData().get(1).getDevStand());
		sMax*=sMax;
		double sMin = Math.min(getData().get(0).getDevStand(),getData().get(1).getDevStand());
		sMin*=sMin;
		// Squared standard deviations are variances, and taking the larger over the smaller keeps
		// F ≥ 1.
		double F = sMax/ sMin;
		SimpleRegression s =new SimpleRegression();
		for (int i=0;i<getData().get(0).size();i++) {
			s.addData(getData().get(0).get(i),getData().get(1).get(i));
		}
		// For example, F = 4, r² = 0 and 18 pairs give 3·√(16/4)/2 = 3.
		vObs = Math.abs(F-1)*Math.sqrt((getData().get(0).size()-2)/F/(1-s.getRSquare()))/2.0;
	}

	@Override
	public String getNom() {
		return TestPitman.NOM;
	}

	@Override
	public Double getVCrit() {
		if (table == null)
			table = new TableStudent();
	    return table.getVCrit(getAlpha(), getData().get(0).size()-2.0,isUnilateral());
	}

	@Override
	public Double getPVal() {
		if (table == null)
			table = new TableStudent();
		return table.getPVal(getVObs(), getData().get(0).size()-2.0,isUnilateral());
	}

	@Override
	public String getNomTable() {
		if (table == null)
			table = new TableStudent();
		
		return this.getTable().toString();
	}

	@Override
	public Boolean isUnilateral() {
		if (isUnilateral == null)
			isUnilateral=false;
		return isUnilateral;
	}

	@Override
	public Boolean isIndependant() {
		return false;
	}

	@Override
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.quantitatif;
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite;
	}

}
