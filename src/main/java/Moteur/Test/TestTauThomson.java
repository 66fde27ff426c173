/*
 * Flags the single most extreme value of one quantitative sample with the modified Thompson tau.
 * calculerVObs finds the largest standardized deviation and records its position. getVCrit turns a
 * Student t into a tau threshold, and getPVal maps the observed tau back to t. getCoefCorrel and
 * testPostHoc read that stored position, so calculerVObs must have run first.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableStudent;

import java.util.ArrayList;

public class TestTauThomson extends Test {
	private final static String NOM = "test du tau de Thompson modifié";
	/**
	 * 1-based position of the largest deviation in the first sample; it stays null until
	 * calculerVObs runs.
	 */
	public Integer indexValeurAberrante;

	public TestTauThomson(CasGlobal c){
		super(1,c);
	}


	@Override
	public boolean isProportion() {
		return false;
	}

	@Override
	public void calculerVObs() {
		double mu = data.get(0).getMoyenne() ;
		double s = data.get(0).getDevStand() ;
		// The first element seeds the maximum and its position. indexValeurAberrante is a 1-based
		// position (i+1), replaced when a strictly larger deviation appears, so ties keep the
		// earlier position.
		double max = Math.abs(data.get(0).get(0) - mu) / s ;
		indexValeurAberrante = 1 ;
		double val; 

		for(int i = 1 ; i<data.get(0).size() ; i++) {
			val = Math.abs(data.get(0).get(i) - mu) / s ;	
			if (max < val) {
				max = val ;
				indexValeurAberrante = i+1 ;
			}
		}

		vObs = max ;
	}

	@Override
	public String getNom() {
		return NOM ;
	}	


	@Override
	protected Double[] getddl() {
		Double[] ddl = new Double[2] ;
		// Degrees of freedom n−2 for the Student table; only the first slot is filled.
		ddl[0] = data.get(0).size() - 2. ;
		return ddl ;
	}

	@Override
	public Double getVCrit() {
		if (table == null) {
			table = new TableStudent() ;
		}
		double n = data.get(0).size() ;
		double t = table.getVCrit(getAlpha(), getddl(), isUnilateral());

		// Converts the Student t into the tau threshold t(n−1)/(√n·√(n−2+t²)); e.g. n = 10 and t =
		// 2 give tau = 18/√120 ≈ 1.64.
		return t * (n - 1) / Math.sqrt(n) / Math.sqrt(n - 2. + t*t) ;
	}	

	@Override
	public Double getCoefCorrel() {
		// The flagged value is reported only when the observed tau reaches the critical one; the
		// stored 1-based position is shifted back to a 0-based list index.
		if (getVObs() < getVCrit() || indexValeurAberrante == null) {
			return null ;
		} else {
			return data.get(0).get(indexValeurAberrante-1) ;
		}
	}

	@Override
	public String getStringCoefCorrel() {
		if (getVObs() < getVCrit() || indexValeurAberrante == null) {
			return null ;
		} else {
			return String.valueOf(data.get(0).get(indexValeurAberrante-1)) ;
		}
	}

	@Override
	public String getCoefCorrelName() {
		return "donnée aberrante :" ;
	}

	@Override
	public Double getPVal() {
		if (table == null) {
			table = new TableStudent() ;
		}
		double v = getVObs() ;
		double n = data.get(0).size() ;
		// Inverts the getVCrit formula to recover t from the observed tau; with n = 10 and v ≈
		// 1.64 it gives t ≈ 2 back, and it is real only while v²·n < (n−1)².
		double t = Math.sqrt(v*v*n*(n-2) / ((n-1)*(n-1) - v*v*n)) ; 
		return table.getPVal(t, getddl(), isUnilateral()) ;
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
		return false ;
	}

	@Override
	public Boolean isIndependant() {
		return null;
	}

	@Override
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.quantitatif ;
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite ;
	}


	@Override
	public ArrayList<Test> getConditions() {
		return null ;
	}

	@Override
	public Double[][] testPostHoc() {

		// Makes sure indexValeurAberrante is set before it seeds the list of removed positions.
		if (vObs == null) {
			calculerVObs() ;
		}

		double[] y = new double[data.get(0).size()] ;
		for(int i =0 ; i<data.get(0).size() ;i++) {
			y[i] = data.get(0).get(i) ;
		}
		ArrayList<Double> pval = new ArrayList<Double>() ;
		ArrayList<Double> index = new ArrayList<Double>() ;
		ArrayList<Double> valAber = new ArrayList<Double>() ;

		// Each stored position is relative to the reduced array it came from, which is exactly the
		// array the next pass removes it from.
		index.add((double) indexValeurAberrante) ;
		do {
			// on enlève du vecteur la dernière valeur aberrante détectée
			int lastIndex = index.get(index.size()-1).intValue() ;
			double[] y1 = new double[y.length-1] ;
			int l = 0 ;
			for(int i =0 ; i<y.length ;i++) {
				if(i != lastIndex-1) {
					y1[l] = y[i] ;
					l += 1 ;
				}
			}
			y = y1 ;

			// test de tau the Thomson modifié 
			TestTauThomson t = new TestTauThomson(cas) ;		
			Echantillon e = new Echantillon() ;
			e.setVectorData(y);
			t.setEchantillon(0,e);
			pval.add(t.getPVal()) ;
			valAber.add(t.getCoefCorrel()) ;
			if(t.indexValeurAberrante == null) {
				break ;
			} else {
				index.add((double) t.indexValeurAberrante) ;
			}
		} while (pval.get(pval.size()-1) !=null && pval.get(pval.size()-1) < getAlpha()) ;
		// Row 0 holds each pass's flagged value (null when not significant) and row 1 its p-value;
		// null is returned when the first reduced sample flags nothing.
		if(valAber.get(0) == null) {
			return null ;
		} else {
			Double[][] pVal = new Double[2][pval.size()] ;
			for (int i=0 ; i<pval.size() ; i++) {
				pVal[0][i] = valAber.get(i) ;
				pVal[1][i] = pval.get(i) ;
			}					
			return pVal ;
		}
	}

	@Override
	public String testPostHocNom() {
		return "Tests de Thomson successifs effectués après avoir enlevé la valeur aberrante détectée";
	}

}
