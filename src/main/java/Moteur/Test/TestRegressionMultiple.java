/*
 * Runs a multiple linear regression F test, using Apache Commons Math least squares fits, where
 * the first data column is the response Y and every later column is a predictor. calculerVObs fits
 * the full model to get the global F statistic. It then fits one reduced model per predictor plus
 * a model without intercept, and turns each drop in R² into a per-coefficient p-value stored in
 * betaPVal. testPostHoc and getStringTestPostHoc read those stored results, and they call
 * calculerVObs first when betaPVal is still null. getVCrit, getPVal and getNomTable lazily share
 * one Fisher table, getStringResume assembles the report, and generateAlert runs a Cook's distance
 * test over a copy of the data.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableFisher;
import Moteur.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

public class TestRegressionMultiple extends Test {
	private static final String NOM = "Test de régression linéaire multiple sur les pentes Y = f(";
	
	/**
	 * Estimated coefficients of the full fit, with the intercept at index 0 and predictor Xi at
	 * index i; filled by calculerVObs.
	 */
	private double[] beta;
	/**
	 * P-values in the same order as beta; they stay null until calculerVObs runs, and testPostHoc
	 * uses that null to decide whether to compute them.
	 */
	private Double[] betaPVal;

	public TestRegressionMultiple(int nbEchantillons, CasGlobal c) {
		super(nbEchantillons,c);
	}

	@Override
	public String getStringResume(int decalage, boolean isDetaille) {
		String rep = "";
		String d = "";
		// The indent prefix is decalage − 1 spaces followed by "- ", so decalage 2 gives " - " and
		// 0 gives no prefix.
		if (decalage > 0) {
			for (int i = 0; i < decalage - 1; i++)
				d = d + " ";
			d = d + "- ";
		}
		rep = rep + d + getNom();
		if (getNomTable() != null)
			rep = rep + " ; " + getNomTable();
		rep = rep + "\n";
		// At top level the header is underlined with one dash per character already in rep,
		// counting its newline.
		if (decalage == 0) {
			int count = rep.length();
			for (int i = 0; i < count; i++)
				rep = rep + "-";
			rep = rep + "\n";
		}
		if (isDetaille) {
			if (getddls() != null) {
				rep = rep + d + "ddl : " + getddls();
				if (getVCrit() != null)
					rep = rep + "  -  ";
				else
					rep = rep + "\n";
			}
			if (getVCrit() != null) {
				rep = rep + "vCrit = " + getVCrit().floatValue();
				if (getVObs() != null)
					rep = rep + "  -  ";
				else
					rep = rep + "\n";
			}
			if (getVObs() != null)
				rep = rep + "vObs = " + getVObs().floatValue() + "\n";
		}
		if (getCoefCorrel() != null) {
			rep = rep+ "calcul du coefficient R² de la régression linéaire multiple\n";
			rep = rep + "R² = " + getCoefCorrel().floatValue();
			if (getCoefCorrel() < 0.)
				rep = rep + " (le modèle utilisé est inadapté ... j'avoue j'ai pas trop compris comment interpréter un R² < 0)";
			rep = rep + "\n";
		}		
		if (getPVal() != null)
			rep = rep + d + "pVal = " + getStringPVal() + "\n";
		if (isDetaille) {
			// Nested condition summaries are always asked for in short form, whatever the caller
			// passed.
			isDetaille = false;
			if (getConditions() != null) {
				rep = rep + "\nConditions :\n------------\n";
				for (int i = 0; i < getConditions().size(); i++)
					rep = rep + d + getConditions().get(i).getStringResume(
							decalage + 1, isDetaille) + "\n";
				if (isAllConditionsOk())
					rep = rep + "Toutes les conditions sont validées\n";
				else {
					rep = rep + getAlternative()+"\n";
				}
			}
			// A failure while checking aberrant data or computing post hoc values is shown in a
			// dialog, and the report is still returned without that part.
			try{
				if (isDonneeAberrante())
					rep = rep + "\n" + donneeAberrante;
				if (testPostHoc() != null) {
					rep = rep + "\nPostHoc :\n---------\n";
					rep = rep + d + this.getStringTestPostHoc() + "\n";
				}
			}catch(Exception e){Utils.PopDialog(e.getMessage());}
		}

		return rep;

	}

	/**
	 * Built once and cached in conditions: one normality test per data column, each test receiving
	 * a copy of that column's values in its first sample.
	 */
	public ArrayList<Test> getConditions() {
		if (conditions == null) {
			conditions = new ArrayList<Test>();
			for(int i=0;i<getData().size();i++){
				Test t = getTestNormalite();
				for(int j=0;j<getData().get(i).size();j++)
					t.getData().get(0).add(getData().get(i).get(j));
				conditions.add(t);
			}
		}
		return conditions;
	}

	@Override
	public boolean isProportion() {
		return false;
	}

	@Override
	public void calculerVObs() {
		// Régression
		int n = getData().get(0).size();
		double y[] = new double[n];
		for (int i = 0; i < n; i++)
			y[i] = getData().get(0).get(i);
		// One row per measurement and one column per predictor, taken from data columns 1 onward,
		// while y is column 0.
		double x[][] = new double[n][getData().size() - 1];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < getData().size() - 1; j++)
				x[i][j] = getData().get(j + 1).get(i);
		
		double[] slope= new double[x.length];
		double[] XY = new double[x.length];
		double SCR=0;
		// Régressions réduites : la variable i est retirée du modèle
		OLSMultipleLinearRegression[] s = new OLSMultipleLinearRegression[x[0].length];
		double[][][] xred = new double[x[0].length][x.length][x[0].length-1];
		// xred[i] is x with column i removed; l advances only for kept columns, so with three
		// predictors and i = 1 each row keeps columns 0 and 2.
		for(int i=0;i<xred.length;i++) for(int j=0;j<xred[0].length;j++){int l=0; for(int k=0;k < x[0].length;k++) if(k != i){xred[i][j][l]=x[j][k];l++;}}
		for(int i=0;i<x[0].length;i++){
			s[i]=new OLSMultipleLinearRegression();
			for(int k=0;k<getData().get(0).size();k++)
				s[i].newSampleData(y,xred[i]);
		}
		OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
		regression.newSampleData(y, x);
		// Regression sur les résidus
		double SCE = regression.calculateResidualSumOfSquares();
		double SCT = regression.calculateTotalSumOfSquares();
		// Regression sum of squares, taken as total minus residual.
		SCR = SCT - SCE;
		// Global F with p predictors and n − p − 1 residual df: n = 20, p = 2, SCT = 100 and SCE =
		// 40 give (60/2)/(40/17) ≈ 12.75.
		vObs = (SCR/x[0].length) / (SCE / (x.length - x[0].length-1));
		
		beta = regression.estimateRegressionParameters();
		betaPVal = new Double[beta.length];
		Double[] ddl = new Double[2];
		ddl[1] = getddl()[1];
		// Each coefficient is tested alone: 1 numerator degree of freedom.
		ddl[0] = 1.; 
		double R2 = regression.calculateRSquared();
		// Residual degrees of freedom of the full model, n − p − 1.
		double N = (x.length-x[0].length-1);
		double R20;
		double F0;
		// The model without intercept is fitted on the data loaded again after the flag, and R20
		// is taken over the same total sum of squares as R2.
		regression.setNoIntercept(true);
		regression.newSampleData(y, x);
		R20 = 1 - regression.calculateResidualSumOfSquares() / SCT;
		// The intercept's partial F compares the full R² with the R² of the model forced through
		// the origin.
		F0 = Math.abs((N*(R2-R20))/(1-R2));
		betaPVal[0] = (new TableFisher()).getPVal(F0,ddl,isUnilateral());
		for(int i=0;i<x[0].length;i++){
			double R2i = s[i].calculateRSquared();
			double F;
			// Partial F for dropping Xi: N = 17, R2 = 0.6 and R2i = 0.5 give 17 × 0.1 / 0.4 =
			// 4.25, and the absolute value keeps it non-negative.
			F = Math.abs((N*(R2-R2i))/(1-R2));
			// Predictor i goes at i + 1 because index 0 holds the intercept, matching beta.
			betaPVal[i+1] = (new TableFisher()).getPVal(F,ddl,isUnilateral());
		}
	}

	@Override
	public String getNom() {
		// Génération de la liste des variables Xi
		String rep = "X1";
		for (int i = 1; i < cas.getNbEchant() - 1; i++)
			rep = rep + ", X" + (i + 1);
		return NOM + rep + ")";
	}

	@Override
	public Double getVCrit() {
		if (table == null)
			table = new TableFisher();
		return table.getVCrit(getAlpha(), getddl(), isUnilateral());
	}

	@Override
	public Double getPVal() {
		if (table == null)
			table = new TableFisher();
		return table.getPVal(getVObs(), getddl(), isUnilateral());
	}

	@Override
	protected Double[] getddl() {
		double K = cas.getRepetitions();
		double J = cas.getNbEchant();
		double I = getData().get(0).size();
		Double[] ddl = new Double[2];
		ddl[0] = J - 1;
		ddl[1] = I - J;
		return ddl;

	}

	@Override
	public String getNomTable() {
		if (table == null)
			table = new TableFisher();
		return getTable().toString();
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
		return CasGlobal.TestType.correlation;
	}

	@Override
	public Boolean isUnilateral() {
		if (isUnilateral == null)
			isUnilateral = false;
		return isUnilateral;
	}

	@Override
	public boolean isCorrelation() {
		return true;
	}

	@Override
	public String getCoefCorrelName() {
		return "Coef.déterm. (R²) =";
	}

	@Override
	public Double getCoefCorrel() {
		// Régression
		int n = getData().get(0).size();
		double y[] = new double[n];
		for (int i = 0; i < n; i++)
			y[i] = getData().get(0).get(i);
		double x[][] = new double[n][getData().size() - 1];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < getData().size() - 1; j++)
				x[i][j] = getData().get(j + 1).get(i);
		OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
		regression.newSampleData(y, x);
		return regression.calculateRSquared();
	}

	@Override
	public Double[][] testPostHoc() {
		if (betaPVal == null)
			calculerVObs();
		// Single-row copy holding one p-value per coefficient, intercept first.
		Double[][] pval = new Double[1][betaPVal.length];
		for (int i = 0; i < betaPVal.length; i++)
			pval[0][i] = betaPVal[i];
		return pval;
	}

	@Override
	public String testPostHocNom() {
		String rep = "p-valeur de l'amélioration due à la variable Xi par rapport au modèle où seules les autres sont utilisées";
		return rep;
	}

	@Override
	public String getStringTestPostHoc() {
		if (testPostHoc() != null) {
			String rep = testPostHocNom() + "\n";
			for (int k = 0; k < testPostHocNom().length(); k++)
				rep = rep + "-";
			rep = rep + "\n";
			// Positive coefficients get " +" and others only a space, since their number carries
			// its own minus sign: beta {1.5, 2, −0.5} prints "y = 1.5 +2.0.x1 -0.5.x2".
			rep = rep + "y = "+(float)beta[0];
			for(int i = 1;i<beta.length;i++){
				if(beta[i]>0)
					rep = rep + " +";
				else
					rep = rep + " ";
				rep = rep + (float)beta[i]+".x"+i;
			}
			rep = rep + "\n\n";
			rep = rep+"(intercept) "+betaPVal[0].floatValue();
			for(int i = 1;i<betaPVal.length;i++){
				rep = rep + "  | (x"+i+") "+betaPVal[i].floatValue();
			}
			return rep;
		} else
			return null;
	}
	
	public String generateAlert() {
		// The Cook's distance test is built for the same case and receives a copy of every column.
		TestCookDistance t = new TestCookDistance(cas.getNbEchant(),cas);
		for(int i=0;i<getData().size();i++)
			for(int j=0;j<getData().get(i).size();j++)
				t.getData().get(i).add(getData().get(i).get(j));
		if(t.isRejetH0()){
			// The Cook test's getCoefCorrel value is used as a 1-based measurement number, shifted
			// down to index the columns and back up in the message.
			int index = t.getCoefCorrel().intValue()-1;
			String vector = ""+t.getData().get(0).get(index); 
			// Lists that measurement's value in each column, separated by " ; ".
			for(int i=1;i<getData().size();i++)
				vector = vector+" ; "+t.getData().get(i).get(index);
			return "valeur aberrante détectée (test de la distance de Cook), mesure n°"+(index+1)+" : ( "+vector+" )";
		}
		return null;
	}

}
