/*
 * Regresses the first column (Y) on all the other columns by ordinary least squares, then reports
 * R² and an ANOVA-style F statistic compared against the Fisher table. The post-hoc step builds
 * the pairwise Pearson correlation matrix and, from it, partial correlations between each pair
 * given all remaining variables, each with a Student p-value. getStringTestPostHoc prints the
 * fitted equation from beta, which only calculerVObs fills, so calculerVObs must have run before
 * the report is formatted. generateAlert hands the same data to a Cook distance test to flag an
 * outlying measure.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableFisher;
import Moteur.Table.TableStudent;
import Moteur.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.apache.commons.math3.stat.regression.SimpleRegression;

// Test de correlation entre Y = f(x1, x2, ..., xn)
// renvoi le R² de la régression linéaire multiple
// meilleur adapation linéaire au sens des moindres carrés
// test de significativité
// matrice de correlation entre les df(x1, x2, ..., xn)
// calcul des coefficients de correlation partielles
public class TestCorrelationMultiple extends Test {
	private static final String NOM = "Test de correlation linéaire multiple et correlation partielle Y = f(";
	private double[] beta;
	private Double[][] rMatrix, pValBeta, rPartiels;

	public TestCorrelationMultiple(int nbEchantillons, CasGlobal c) {
		 super(nbEchantillons, c);
	}
	@Override
	public String getStringResume(int decalage, boolean isDetaille) {
		String rep ="", d ="";
		if (decalage>0) {
			for (int i=0; i<decalage-1; i++)
				d += " ";
			d += "- ";
		}
		rep += d + getNom();
		if (getNomTable() != null)
			rep += " ; " + getNomTable();
		rep += "\n";

		if (decalage == 0) {
			// ligne de séparation principale
			int l = rep.length();
			for (int i=0; i<l; i++)
				rep += "-";
			rep += "\n";
		}
		
		if (isDetaille) {
			if (getddls() != null) {
				rep += d + "ddl : " + getddls();
				if (getVCrit() != null)
					rep += "  -  ";
				else
					rep += "\n";
			}
			if (getVCrit() != null){
				rep += "vCrit = " + getVCrit().floatValue();
				if (getVObs() != null)
					rep += "  -  ";
				else
					rep += "\n";
			}
			if (getVObs() != null){
				rep += "vObs = " + getVObs().floatValue() + "\n";
			}
		}
		if (getCoefCorrel() != null) {
			rep += "calcul du coefficient R² de la régression linéaire multiple\n";
			rep += "R² = " + getCoefCorrel().floatValue();
				if (getCoefCorrel()<0)
					rep += " (le modèle utilisé est inadapté ... j'avoue j'ai pas trop compris comment interpréter un R² < 0)";
			rep += "\n";
		}
		if (getPVal() != null)
			rep += d + "pVal = " + getStringPVal() + "\n";
		if (isDetaille) {
			// Conditions are printed in short form, so their own conditions and post-hoc blocks
			// are not expanded.
			isDetaille = false;
			if (getConditions() != null) {
				rep += "\nConditions :\n------------\n";
				for (int i=0; i<getConditions().size(); i++)
					rep += d + getConditions().get(i).getStringResume(decalage+1, isDetaille) + "\n";
				if (isAllConditionsOk())
					rep +="Toutes les conditions sont validées\n";
				else 
					rep += getAlternative() + "\n";
			}
			try{
				if (isDonneeAberrante())
					rep += "\n" + donneeAberrante;
				if (testPostHoc() != null){
					rep += "\nPostHoc :\n---------\n";
					rep += d + getStringTestPostHoc() + "\n";
				}
			} catch (Exception e){
				Utils.PopDialog(e.getMessage());
			}
		}
		return rep;
	}
	public ArrayList<Test> getConditions() {
		// Built once and cached: one normality test per column, each receiving a copy of that
		// column as its first sample.
		if (conditions == null) {
			conditions = new ArrayList<Test>();
			for (int i=0; i<getData().size(); i++) {
				// les conditions sont la normalité de chaque échantillon
				Test t =  getTestNormalite(); 
				for (int j=0; j<getData().get(i).size(); j++)
					t.getData().get(0).add(getData().get(i).get(j));
				conditions.add(t);
			}
		}
		return conditions;
	}
	public boolean isProportion() {
		return false;
	}
	 public Double getCoefCorrel() {
		// Same layout as calculerVObs: y is column 0, and row i of x holds measure i of every
		// other column; the fit is redone on each call.
		int n = getData().get(0).size();
		double[] y = new double[n];
		for(int i=0;i<n;i++) 
			y[i] = getData().get(0).get(i);
		double[][] x = new double[n][getData().size()-1];
		for(int i=0;i<n;i++)
			for(int j=0;j<getData().size()-1;j++)
				x[i][j] = getData().get(j+1).get(i);
		OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
		regression.newSampleData(y, x);
		// Collinear predictors make the matrix singular: there is then no R² to show.
		try {
			return regression.calculateRSquared();
		} catch (Exception e) {
			return null;
		}
	 }
	@Override
	public void calculerVObs() {
// Y = f(x1, x2, ..., xn)
// vecteur de coefficients β=(X'X)^(-1)X'Y
// F = ((SCT-SCR)/(p-1))/(SCR/(n-p))	--> suit une loi de FISHER avec ddl1 et ddl2 comme dans l'analyse de la variance
	int n = getData().get(0).size();
		
	double[] y = new double[n];
	for(int i=0;i<n;i++) 
		y[i] = getData().get(0).get(i);
	
	double[][] x = new double[n][getData().size()-1];
	for(int i=0;i<n;i++)
		for(int j=0;j<getData().size()-1;j++)
			x[i][j] = getData().get(j+1).get(i);
	
	OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
	regression.newSampleData(y, x);
	beta = regression.estimateRegressionParameters();

	double residualSumOfSquares = regression.calculateResidualSumOfSquares();
	double totalSumOfSquares = regression.calculateTotalSumOfSquares();
//******************************************************************************
// ANOVA en régression
//******************************************************************************
    double regressionSumOfSquares = totalSumOfSquares - residualSumOfSquares;
	// Mean squares: the regression sum is split over (columns − 1) predictors, and the residual
	// over n − columns. The column count already includes Y, so it equals the parameter count with
	// the intercept. With 20 measures and 3 columns this gives 2 and 17 degrees of freedom.
	regressionSumOfSquares /= (double)(getData().size()-1);
	residualSumOfSquares /= (double)(getData().get(0).size() - getData().size());
	vObs = regressionSumOfSquares/residualSumOfSquares;
	}

	public String getNom() {
		// Lists one name per predictor, so nbEchant 4 gives "X1, X2, X3".
		String rep = "X1";
		for (int i=1; i<cas.getNbEchant()-1; i++)
			rep += ", X" + (i+1);
		return NOM + rep + ")";
	}
	public Double getVCrit() {
		if (table == null)
			table = new TableFisher();
		return table.getVCrit(getAlpha(), getddl(), isUnilateral());
	}
	public Double getPVal() {
		if (table == null)
			table = new TableFisher();
		return table.getPVal(getVObs(), getddl(), isUnilateral());
	}
	protected Double[] getddl() {
		// degré de liberté de la loi statistique de FISHER
		double K = cas.getRepetitions();
		double J =  cas.getNbEchant(); 
		double I = getData().get(0).size();
		Double ddl[] = new Double[2];
		ddl[0] = J - 1;
		ddl[1] = I - J;
		return ddl;
	}
	public String getNomTable() {
		if (table == null)
			table = new TableFisher();
		return getTable().toString();
	}
	public Boolean isIndependant() {
		return false;
	}
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.quantitatif;
	}
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.correlation;
	}
	public Boolean isUnilateral(){
		// Defaults to a two-sided test and stores that choice the first time it is read.
		if(this.isUnilateral == null)
			this.isUnilateral = false;
		return this.isUnilateral;
	}
	public boolean isCorrelation() {
		return true;
	}
	public String getCoefCorrelName() {
		return "Coef.déterm. (R²) =";
	}
	
	// Coefficient de correlation partielle
	private double f(int i, int j, int[] k) {
		// Recursive partial correlation: it removes the last control variable k_m and combines the
		// three coefficients of the order below as (r_ij − r_im·r_jm)/√(1−r_im²)/√(1−r_jm²). It
		// reads rMatrix, so testPostHoc must fill that first. Each level makes three calls, so the
		// cost grows as 3^|k|.
		if (k.length == 0) {
			return rMatrix[i][j];
		}
		else {
			int[] kMinus = new int[k.length-1];
			for(int x=0;x<k.length-1;x++)
				kMinus[x] = k[x];
			double fi = f(i, k[k.length-1], kMinus);
			double fj = f(j, k[k.length-1], kMinus);
			double fk = f(i, j, kMinus);
			double fijk = (fk - fi*fj) / Math.sqrt(1-fi*fi) / Math.sqrt(1-fj*fj);
			return fijk;
		}
		}

	@Override
	public Double[][] testPostHoc() {
		int N = cas.getNbEchant();
		// Result layout, 3N rows by N columns: rows 0..N−1 hold p-values and rows N..2N−1 hold
		// partial correlations, both in the upper triangle only with other cells null. Rows
		// 2N..3N−1 hold the full correlation matrix.
		Double[][] pval = new Double[3*N][N];
		Double[][] Robs;
		pValBeta = new Double[N][N];
		rPartiels = new Double[N][N];
		rMatrix = new Double[N][N];
		Robs = new Double[N][N];
// matrice de correlation
	for(int i=0;i<N;i++){
		rMatrix[i][i] = 1.0;
		for(int j=i+1;j<N;j++){
			// getR from a simple regression of column j on column i is the Pearson coefficient,
			// signed like the slope. The loop fills both halves of the matrix.
			SimpleRegression s = new SimpleRegression();
			for(int k=0;k<getData().get(0).size();k++)
				s.addData(getData().get(i).get(k), getData().get(j).get(k));
			rMatrix[i][j] = s.getR();
			rMatrix[j][i] = s.getR();
		}
	}
// calcul des coefficients de correlation partielle
		for(int i=0;i<N;i++)
			for(int j=i+1;j<N;j++){ 
				// k lists every variable except i and j. For N = 4, i = 0, j = 2 it is {1, 3}, so
				// each pair is conditioned on all the others.
				int[] k = new int[N-2];
				int l=0;
				for(int n=0;n<N;n++)
					if (n != i && n != j) {
						k[l] = n;
						l++;
					}
				Robs[i][j] = f(i, j, k);
			}
		
// test des coefficients de corrélations (valeurs admissibles)
		for(int i=0;i<N;i++)
			for(int j=i+1;j<N;j++){
				// Student statistic t = |r|·√(df/(1−r²)) with df = measures − columns. For r =
				// 0.5, 20 measures and 3 columns: df = 17 and t = 0.5·√(17/0.75) ≈ 2.38.
				double rObs = Math.abs(Robs[i][j]) * Math.sqrt((getData().get(0).size()-getData().size())/(1-Robs[i][j]*Robs[i][j]));
				pval[i][j] = new TableStudent().getPVal(rObs, (double)getData().get(0).size()-getData().size(), isUnilateral());
				pValBeta[i][j] = pval[i][j];
				pval[i+N][j] = Robs[i][j];
				rPartiels[i][j] = Robs[i][j];
			}
		// Copies the symmetric correlation matrix into the bottom block with a diagonal of 1,
		// taking the mirrored cell whenever one is null.
		for (int i=2*N; i<3*N; i++)
			for (int j=0; j<N; j++)
				if (i == j+2*N)		// diagonale de la matrice de corrélation (lignes 2*N à 3*N)
					pval[i][j] = 1.0;
				else if (rMatrix[i-2*N][j] == null)		// c'est symétrique ...
					pval[i][j] = rMatrix[j][i-2*N];
				else
					pval[i][j] = rMatrix[i-2*N][j];
		
		return pval;
	}
	@Override
	public String testPostHocNom() {
		String rep = "Test de Bravais-Pearson adapté (p-val), coefficients de corrélation partielle et matrice de correlation";
		return rep;
	}
	@Override
	public String getStringTestPostHoc() {
		if (testPostHoc() != null) {
			String rep = testPostHocNom() + "\n";
			for (int k=0; k<testPostHocNom().length(); k++)
				rep += "-";
			rep += "\n";
// équation y = f(x1, x2, ...)
			rep += "y = " + (float)beta[0];
			for(int i=1;i<beta.length;i++){
				if (beta[i]>0)
					rep += " +"; 
				else
					rep += " ";
				rep += (float)beta[i] + ".x" + i;
			}
			rep += "\n\n";
// Rij.k	
			int N = rPartiels[0].length;
			int M = rPartiels.length;
			for (int i=0; i<M-1; i++) {
				for (int j=1; j<N; j++) {
					if (rPartiels[i][j] == null)
						rep += "                                        | ";
					else {
						String x = "";
						for(int k=0;k<N;k++)
							if (k!=i && k!=j) 
								x +=""+(k+1);
						String p_val = "r["+(i+1)+(j+1)+"."+x+"] = "+rPartiels[i][j].floatValue()+" (p="+pValBeta[i][j].floatValue()+")";
						rep += p_val;
						for (int k=p_val.length(); k<40; k++)
							rep += " ";
						rep +="| ";
					}
				}
				rep += "\n";
			}
			rep += "\n";
// matrice de corrélation
				rep += "Matrice de corrélation : \n";
				// Correlation matrix printed with 20-character cells, headed by x1..xN across and
				// down.
				N = rMatrix.length;
				rep += "   | ";
				for(int j=0;j<N;j++)
					rep += "x" + (j+1) + "                  | ";
				rep += "\n";
				for(int i=0;i<N;i++){
					rep += "x" + (i+1) + " | ";
					for(int j=0;j<N;j++)
						if (rMatrix[i][j] == null)
							rep += "                    | ";
						else {
							String p_val = rMatrix[i][j].floatValue()+" ";
							rep+=p_val;
							for (int k=p_val.length(); k<20; k++)
								rep += " ";
							rep +="| ";
						}
					rep +="\n";
				}
		    return rep;
		}
		return null;
	}
	// teste les valeurs aberrante et envoi un message d'alerte si nécessaire
		public String generateAlert(){
			// test de la distance de Cook
			TestCookDistance t = new TestCookDistance(cas.getNbEchant(), cas);
			for (int i=0; i<getData().size(); i++)
				for (int j=0; j<getData().get(i).size(); j++)
					t.getData().get(i).add(getData().get(i).get(j));
			if (t.isRejetH0()) {
				int index = t.getCoefCorrel().intValue() - 1;
				String vector = ""+t.getData().get(0).get(index);
				for (int i = 1; i<getData().size(); i++)
					vector += " ; " + t.getData().get(i).get(index);
				return "valeur aberrante détectée (test de la distance de Cook), mesure n°" + (index + 1) + " : ( " + vector + " )";
			}
			return null;
		}
}
