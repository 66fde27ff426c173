/*
 * Compares two independent samples with the Mann-Whitney U test. A lazily created commons-math
 * MannWhitneyUTest computes both the U statistic and its p-value. Eta² is reported as the effect
 * size, from the normal approximation of U, and no critical value is given.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;

import java.util.ArrayList;

import org.apache.commons.math3.stat.inference.MannWhitneyUTest;

public class TestUMannWhitney extends Test {
	private final static String NOM = "test U de Mann-Whitney pour 2 échantillons indépendants" ;
	private MannWhitneyUTest w ;
	private final static String NOM_TABLE = "Mann-Whitney U test lib. CommonsMath 3.4.1";

	public TestUMannWhitney(CasGlobal c){
		super(2,c);
	}

	@Override
	public String getNomTable() {
		return NOM_TABLE ;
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
		double k = data.size();
		double n = 0 ;
		for(int i = 0 ; i<k ; i++) {
			n += data.get(i).size() ;
		}
		double n1 = data.get(0).size() ;
		double n2 = data.get(1).size() ;
		double mu = n1 * n2 / 2. ;
		double sigma = Math.sqrt(n1*n2*(n1+n2+1) / 12.) ;
		// Standardizes U with mean n1·n2/2 and its variance, then eta² = z²/N over all values;
		// e.g. n1 = n2 = 5 and U = 5 give z ≈ −1.57 and eta² ≈ 0.25. It reads the vObs field
		// directly, so calculerVObs must have run.
		double z = (vObs - mu) / sigma ;
		return (z*z / n) ;
	}
	

	public 	void calculerVObs() {
		if(w == null) {
			w = new MannWhitneyUTest() ;
		}
		vObs = w.mannWhitneyU(data.get(0).getEchantillonVector(), data.get(1).getEchantillonVector());
	}

	@Override
	public String getNom() {
		return NOM ;
	}

	@Override
	public Double getVCrit() {
		return null;
	}

	@Override
	public Double getPVal() {
		if(w == null) {
			w = new MannWhitneyUTest() ;
		}
		return w.mannWhitneyUTest(data.get(0).getEchantillonVector(), data.get(1).getEchantillonVector()) ;
	}

	@Override
	public Boolean isUnilateral() {
		return false ;
	}


	@Override
	public ArrayList<Test> getConditions() {
		return null ;
	}

	@Override
	public boolean isProportion() {
		return false;
	}

	@Override
	public Boolean isIndependant() {
		return true;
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
