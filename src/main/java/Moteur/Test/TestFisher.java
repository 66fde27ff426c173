package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;
import Moteur.Table.TableFisher;

import java.util.ArrayList;

public class TestFisher extends Test{

	private static final String NOM = "test de Fisher de comparaison de 2 variances";
	private static final String NOM_C = "test de Fisher de conformité d'une variance";
	
	
	/**
	 * écart-type attendu lors du test de conformité d'une variance
	 */
	private Double sigma0;
	
	/**
	 * constructeur de la classe pour le test de Fisher
	 * @param nbEch
	 * @param c CasGlobal
	 */
	public  TestFisher(int nbEch,CasGlobal c) {
		super(nbEch,c);
	}
	
	/**
	 * permet de remplir la variable sigma0 (écart-type attendu lors du test de conformité d'une variance)
	 * @param sigma
	 */
	public void setSigma0 (double sigma)
	{
		sigma0=sigma;
	}

	public double getSigma0() {
		return sigma0;
	}

	@Override
	/**
	 * retourne le nom de la table de lecture du résultat
	 * @return String
	 */
	public String getNomTable() {
		if (table==null) {
			if (getData().size()>1) {
				table=new TableFisher();
			}else {
				table=new TableChiCarre();
			}
		}
		return getTable().toString();
	}

	@Override
	public void calculerVObs() {
		// One sample uses chi-square and two use Fisher. The table is chosen on first use and kept
		// afterwards.
		if (table==null) {
			if (getData().size()>1) {
				table=new TableFisher();
			}else {
				table=new TableChiCarre();
			}
		}
		double sigma1=getData().get(0).getDevStand();
		if (getData().size()>1) {
			double sigma2=getData().get(1).getDevStand();
			if (sigma1>sigma2) {
				vObs=sigma1/sigma2;
			}else {
				vObs=sigma2/sigma1;
			}
			
			// Larger variance over smaller, so vObs is at least 1. Standard deviations 3 and 2
			// give 2.25.
			vObs= vObs * vObs;
		}else {
			// Chi-square (n - 1)s²/σ0². For n = 11, s = 2 and σ0 = 1 this gives 40. Unboxing throws
			// if setSigma0 was never called.
			vObs=(getData().get(0).size()-1) * sigma1 * sigma1 / (getSigma0() * getSigma0());
		}
	}

	@Override
	/**
	 * retourne le nom du test
	 * @return String
	 */
	public String getNom() {
		if (getData().size()>1) {
			return NOM;
		}else {
			return NOM_C;
		}
	}

	@Override
	/**
	 * retourne la liste des nb degré liberté du test
	 * @return Double[]
	 */
	protected Double[] getddl() {
		Double[] ddl = new Double[2];
		ddl[0]=(double) (getData().get(0).size() - 1);
		if (getData().size()>1) {
			// The numerator df belongs to the sample with the larger spread, matching the ratio in
			// calculerVObs. Equal spreads put sample 1 in the numerator.
			if (getData().get(0).getDevStand()>getData().get(1).getDevStand()) {
				ddl[1]=getData().get(1).size()-1.;
			}else {
				ddl[1]=getData().get(0).size()-1.;
				ddl[0]=getData().get(1).size()-1.;
			}
		}
		return ddl;
	}

	@Override
	/**
	 * retourne la valeur critique de la table
	 * @return Double
	 */
	public Double getVCrit() {
		if (table==null) {
			if (getData().size()>1) {
				table=new TableFisher();
			}else {
				table=new TableChiCarre();
			}
		}
		return table.getVCrit(getAlpha(), getddl(), isUnilateral());
	}

	@Override
	/**
	 * retourne la pValue du résultat
	 * @return Double
	 */
	public Double getPVal() {
		if (table==null) {
			if (getData().size()>1) {
				table=new TableFisher();
			}else {
				table=new TableChiCarre();
			}
		}
		return table.getPVal(getVObs(), getddl(), isUnilateral());
	}

	@Override
	/**
	 * retourne si le test est unilatéral ou non
	 * @return Boolean
	 */
	public Boolean isUnilateral() {
		return false;
	}

	@Override
	/**
	 * aucune condition sur les variances pour ce test
	 * @return CondVar
	 */
	public CondVar getConditionVariances() {
		return null;
	}

	@Override
	/**
	 * retourne les tests de normalité de chaque échantillon
	 * @return ArrayList<Test>
	 */
	public ArrayList<Test> getConditions(){
		// Built once, with one normality test per sample, and then cached.
		if (conditions==null) {
			conditions=new ArrayList<Test>();
			for (int i = 0; i < getData().size(); i++) 
			{
				Test t=this.getTestNormalite();

				for (int j = 0; j < getData().get(i).size(); j++) {
					t.getData().get(0).add(getData().get(i).get(j));
				}
				conditions.add(t);
			}
		}
		return conditions;
	}

	@Override
	/**
	 * retourne si le test porte sur une proportion
	 * @return boolean 
	 */
	public boolean isProportion() {
		return false;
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
		return CasGlobal.TestType.homogeneite;
	}
}
