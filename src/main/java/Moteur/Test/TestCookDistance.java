package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableFisher;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * Columns of getData() are the variables: column 0 is Y, the rest are x1, x2, …; row i of every
 * column is measure i. The test flags the measure with the largest Cook distance.
 */
public final class TestCookDistance extends Test {
// vecteur de données multi dimmensionnel
// première colonne : Y, suivie des colonnes x1, x2 , etc ...
// on suppose l'existence d'une relation ou d'un components système y = f(x1, x2, ...)
// une mesure est un vecteur (y, x1, x2, ...)
// la distance de Cook identifie les valeurs aberrantes
	private static final String NOM = "test de la distance de Cook (seuil 50%)";
// mesure où l'on a une relation aberrante si elle existe
	private Integer indexValeurAberrante;					
// valeur d'alpha pour ce test spécifique (par défaut 50%)
	private Double alphaCook = null;

	 public TestCookDistance(int nbEchantillons, CasGlobal c) {
		 super(nbEchantillons, c);
	 }
	 public boolean isAlphaEditable() {
		 return false;	// on ne modifie pas le pourcentage du test
	 }
	 public Double getAlpha() {
		 if (alphaCook == null)
			 return 0.5;
		 else return alphaCook;
	 }
	 public void setAlphaCook(double alphaCook) {
		 this.alphaCook = alphaCook;
	 }
// pas de tests conditionnels
	 public ArrayList<Test> getConditions() {
		 return null;
	 }
	 public boolean isProportion() {
		 return false;
	 }
	 /**
	  * Despite its name this returns the 1-based outlier index, and only when vObs reaches the
	  * critical value; otherwise null.
	  */
	 public Double getCoefCorrel() {
		 if (getVObs() < getVCrit())
			 return null;
		 else
			 return (double)indexValeurAberrante;
	 }
	 public String getStringCoefCorrel() {
		 if (indexValeurAberrante == null)
			 return "?";
// version générique : écrire un vecteur
		 Double[] valAberrante = new Double[getData().size()];
		 for (int j=0; j<getData().size(); j++)
			 valAberrante[j] = getData().get(j).get(indexValeurAberrante-1);
		 return Arrays.toString(valAberrante);
	 }
	 public String getCoefCorrelName() {
		 return "n-uple aberrant :";
	 }
	 public void calculerVObs() {
//**********************************************************************************************************		 
// première colonne : Y, suivie des colonnes x1, x2 , etc ...
// on suppose l'existence d'une relation ou d'un components système y = f(x1, x2, ...)
//**********************************************************************************************************		 
// La distance de Cook mesure combien le modèle de régression change quand la i-ème observation est supprimée.
// Une grande valeur suggère que la i-ème observation a un grand impact sur le modèle.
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
		
		// nombre de paramètres (directeur, constante, etc...)
		double k =getData().size();
		
		// Residual variance with n - p degrees of freedom, since x[0].length is p - 1. Example: n
		// = 10, p = 3 gives SSR/7.
		double MSE = regression.calculateResidualSumOfSquares() / (x.length - x[0].length - 1);
		
		double[] dCook = new double[n];
		double[] yHat = new double[n];
		// Fitted values of the full model; index 0 of the parameters is the intercept.
		for(int i=0;i<n;i++) {
			yHat[i]= regression.estimateRegressionParameters()[0];
			for(int j=1;j<getData().size();j++)
				yHat[i]+=regression.estimateRegressionParameters()[j]*x[i][j-1];
		}
		for(int l=0;l<n;l++) {
			// régression sans la mesure l
			
			double[] yl = new double[n-1];
			int I = 0;
			for(int i=0;i<n;i++) {
				if (i!=l) {
					yl[I] = getData().get(0).get(i);
					I++;
				}
			}
			double[][] xl = new double[n-1][getData().size()-1];
			for(int j=0;j<getData().size()-1;j++) {
				int I1 = 0;
				for(int i=0;i<n;i++)
					if (i!=l) {
						xl[I1][j] = getData().get(j+1).get(i);
						I1++;
					}
			}					
			// Refit without measure l, but predict at all n original rows (x, not xl), so both
			// fits are compared on the same points.
			OLSMultipleLinearRegression regressionL = new OLSMultipleLinearRegression();
			regressionL.newSampleData(yl, xl);
			double[] yHatL = new double[n];
			for(int i=0;i<n;i++) {
				yHatL[i]= regressionL.estimateRegressionParameters()[0];
				for(int j=1;j<getData().size();j++)
					yHatL[i]+=regressionL.estimateRegressionParameters()[j]*x[i][j-1];
			}
			dCook[l] = 0.0;
			for(int i=0;i<n;i++)
				dCook[l] += (yHat[i] - yHatL[i])*(yHat[i] - yHatL[i]);
			// Cook distance D_l = Σ(ŷ_i - ŷ_i(l))² / (p · MSE).
			dCook[l] /= k;
			dCook[l] /= MSE;
			
		}
// recherche du plus grand
		double max =  dCook[0];
		// Stored 1-based, hence i+1 below. Ties keep the earliest measure because the comparison
		// is strict.
		indexValeurAberrante = 1;
		for(int i = 1;i<getData().get(0).size();i++) {
			if(max<dCook[i]) {
				max=dCook[i];
				indexValeurAberrante = (int)(i+1);
			}
		}
		vObs =max;
	}
	 public String getNom() {
		return NOM;
	 }
	 protected Double[] getddl(){
// degré de liberté du test Dcook 
// ddl1 =	nombre d'échantillons
// ddl2 =	nombre de mesures moins ddl1
		Double ddl[] = new Double[2];
		// F(p, n - p) degrees of freedom. With alpha fixed at 0.5, the critical value is the
		// median of that F law. Example: p = 3, n = 10 gives F(3, 7).
		ddl[0] =(double) getData().size();
		ddl[1] = getData().get(0).size() - ddl[0];
		return ddl;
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
	public String getNomTable() {
		if (table == null)
			table = new TableFisher();
		return getTable().toString();
	}
	public Boolean isUnilateral() {
		return false;	// test uniquement bilatéral
	}
	public Boolean isIndependant() {
		return false;
	}
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.quantitatif;
	}
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite;
	}
	@Override
	public Double[][] testPostHoc() {
		// test de la distance de Cook
		if (getCoefCorrel() != null && getData().get(0).size()>=5) {	// il existe au moins une valeur aberrante
			// on effectue le test sans la valeur (le premier post-hoc)
			double y[][] = new double[getData().size()][getData().get(0).size()];
			for (int i=0; i<getData().size(); i++)
				for (int j=0; j<getData().get(i).size(); j++)
					y[i][j]=getData().get(i).get(j); 
			ArrayList<Double> pval = new ArrayList<Double>();
			ArrayList<Double> index = new ArrayList<Double>();
			ArrayList<Double[]> valAber = new ArrayList<Double[]>();
			index.add((double) indexValeurAberrante);
			do {
				// enlever l'indice dans le vecteur Y
				int l = 0, lastIndex = index.get(index.size()-1).intValue();
				double[][] y1 = new double[getData().size()][y[0].length-1];
				for (int i=0; i<y[0].length; i++)
					if (i != (lastIndex-1)) {
						for (int j=0; j<getData().size(); j++)
							y1[j][l] = y[j][i];
						l++;
					}
				y = y1;
				TestCookDistance t = new TestCookDistance(cas.getNbEchant(), cas);
				for (int j=0; j<getData().size(); j++) {
					Echantillon e = new Echantillon();
					e.setVectorData(y[j]);
					t.setEchantillon(j, e);
				}
				// Stops as soon as the reduced data no longer show an outlier. If this happens on
				// the first pass, null is returned below.
				if (t.getVObs() < t.getVCrit())
					break;
				pval.add(t.getPVal());
				Double valAberrante[] = new Double[getData().size()];
				for (int j=0; j<getData().size(); j++)
					valAberrante[j] = t.getData().get(j).get(t.indexValeurAberrante-1);
				valAber.add(valAberrante);
				index.add((double) t.indexValeurAberrante);
			} while(4 < y[0].length && pval.get(pval.size()-1) != null && pval.get(pval.size()-1) < getAlpha());
			if (valAber.isEmpty())
				return null;				
			// One column per further outlier. Rows 0..m-1 hold its values, the last row holds its
			// p-value. The initially detected measure is not among these columns.
			Double[][] pVal = new Double[1+valAber.get(0).length][pval.size()];
			for (int i=0; i<pval.size(); i++) {
				for (int j=0; j<getData().size(); j++)
					pVal[j][i] = valAber.get(i)[j];
				pVal[valAber.get(0).length][i] = pval.get(i);
			}
			return pVal;
		}
		else
			return null;
	}
	@Override
	public String testPostHocNom() {
		return "Tests de Cook successifs effectués après avoir enlevé la valeur aberrante détectée";
	}
}
