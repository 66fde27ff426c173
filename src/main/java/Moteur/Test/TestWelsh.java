/*
 * Compares the means of two independent samples with Welch's t test: the statistic is the absolute
 * mean difference over the unpooled standard error. The critical value and the p-value both come
 * from the lazily created Student table, using the Welch–Satterthwaite degrees of freedom from
 * getDdl. Its preconditions are one normality test per sample, built once and cached.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableStudent;

import java.util.ArrayList;

public class TestWelsh extends Test {
	private final static String NOM = "test t de Welsh de comparaison de moyennes pour 2 échantillons indépendants" ;

	public TestWelsh(CasGlobal c){
		super(2,c);
	}

	@Override
	public ArrayList<Test> getConditions() {
		if (conditions == null) {
			conditions = new ArrayList<Test>();
			for (int i=0 ; i< data.size() ;i++){
				// Each normality test receives a copy of one sample's values in its own first
				// sample.
				Test t = getTestNormalite();
				for (int j=0 ; j<data.get(i).size() ; j++) {
					t.getData().get(0).add(data.get(i).get(j));
				}
				conditions.add(t);
			}
		}
		return conditions;
	}

	@Override
	public boolean isProportion() {
		return false;
	}

	private double getDdl() {
		double s1 = data.get(0).getDevStand() ;
		double s2 = data.get(1).getDevStand() ;
		double n1 = data.get(0).size() ;
		double n2 = data.get(1).size() ;

		double num  = s1*s1/n1 + s2*s2/n2 ;
		num = num*num ;
		double s14 = Math.pow(s1, 4) / n1 / n1 / (n1 - 1) ;
		double s24 = Math.pow(s2, 4) / n2 / n2 / (n2 - 1) ;

		// Welch–Satterthwaite degrees of freedom, usually not an integer; e.g. s1 = s2 = 1 and n1
		// = n2 = 10 give 0.04/0.00222 = 18. A sample of size 1 makes a divisor zero.
		return num / (s14 + s24) ;
	}	

	@Override
	public void calculerVObs() {
		if (table == null) {
			table = new TableStudent() ;
		}
		double m12 = data.get(0).getMoyenne() - data.get(1).getMoyenne() ;
		double s1 = data.get(0).getDevStand() ;
		double s2 = data.get(1).getDevStand() ;
		double n1 = data.get(0).size() ;
		double n2 = data.get(1).size() ;


		// The absolute value keeps the statistic non-negative whichever sample has the larger
		// mean.
		vObs = Math.abs(m12)/Math.sqrt(s1*s1/n1 + s2*s2/n2) ;

	}

	@Override
	public String getNom() {
		String uni ;
		if (isUnilateral()) {
			uni = "(unilatéral)" ;
		} else {
			uni = "(bilatéral)" ;
		}
		return NOM + " " + uni ;
	}

	@Override
	public CondVar getConditionVariances() {
		return null ;
	}

	@Override
	public Double getVCrit() {
		if (table == null) {
			table = new TableStudent() ;
		}
		return table.getVCrit(getAlpha(), getDdl(), isUnilateral()) ;
	}

	@Override
	public Double getPVal() {
		if (table == null) {
			table = new TableStudent() ;
		}
		return table.getPVal(getVObs(), getDdl(), isUnilateral()) ;
	}

	@Override
	public String getNomTable() {
		if (table == null) {
			table = new TableStudent() ;
		}
		return getTable().toString() ;
	}

	@Override
	public Boolean isUnilateral() {
		if (isUnilateral == null ) {
			isUnilateral = false ;
		}
		return isUnilateral ;
	}

	@Override
	public String getAlternative() {
		return "Si les conditions de normalité ne sont pas vérifiées, il faut s'orienter vers un test non paramétrique pour variables qualitatives ordinales (U de Mann-Whitney, Kolmogorov-Smirnov, Kruskal-Wallis)" ;
	}

	@Override
	public Boolean isIndependant() {
		return true;
	}

	@Override
	public CasGlobal.VarType getVarType() {	
		return CasGlobal.VarType.quantitatif;
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite ;
	}

}
