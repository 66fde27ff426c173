/*
 * Fits a binary logistic regression by maximum likelihood, with data sample 0 as the 0/1 outcome
 * and each further sample as a predictor. calculerVObs fits an intercept-only model and a full
 * model through b0, scores both with vraisemblance, and stores the likelihood-ratio statistic used
 * by the chi-square p-value and critical value. testPostHoc must follow a fit, because it reads
 * the coefficients and variance diagonal that b0 leaves in fields.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

public class TestRegressionLogistique extends Test {

	private static final String NOM="Régression logistique binaire";
	public double[] bSansX=new double[1];
	/**
	 * Full-model coefficients: index 0 is the intercept and index j belongs to data sample j.
	 */
	public double[] bAvecX;
	public double[] odds;  //odd ratio
	public double[] pValBeta;
		
	/**
	 * Diagonal of the inverse of X'VX from b0's last iteration, taken at the coefficients before
	 * the final update; these are variances, so b*b divided by them is the Wald chi-square.
	 */
	private double[] standardError;
	private double vraisAvecX,vraisSansX;
	
	private final static int ITERATIONS=1000;
	
	public TestRegressionLogistique(int nbEchantillons,CasGlobal c) {
		super(nbEchantillons, c);
	}

	@Override
	public ArrayList<Test> getConditions() { return null; };
	@Override
	public boolean isProportion() { return false; }
	@Override
	public boolean isCorrelation() { return true; }
	/**
	 * McFadden pseudo R² from the fields set by calculerVObs; both log-likelihoods are negative,
	 * and a full model fitting perfectly drives vraisAvecX toward 0 and the value toward 1.
	 */
	@Override
	public Double getCoefCorrel() { return 1.-vraisAvecX/vraisSansX; }
	@Override
	public String getCoefCorrelName() { return "pseudo R² (McFadden) ="; }
	
	@Override
	public void calculerVObs() {
		//calcul du modèle sans X
		double[] y=new double[getData().get(0).size()];
		// Null-model design is a single row of ones, so b0 returns only the intercept.
		double[][] x=new double[1][getData().get(0).size()];
		for (int i=0;i<getData().get(0).size();i++) {
			y[i]=getData().get(0).get(i);
			x[0][i]=1;
		}
		bSansX[0]=b0(y,x)[0];
		vraisSansX=vraisemblance(bSansX,y,x);
		//calcul du modèle avec X
		x=new double[getData().size()][getData().get(0).size()];
		for (int i=0;i<getData().get(0).size();i++) {
			x[0][i]=1;
			for (int j=1;j<getData().size();j++) {
				x[j][i] = getData().get(j).get(i);
			}
		}
		// This second b0 call overwrites standardError with the full model's values, which
		// testPostHoc relies on; reversing the two fits would leave only the null model's single
		// entry.
		bAvecX=b0(y,x);
		vraisAvecX=vraisemblance(bAvecX,y,x);
		// Likelihood-ratio statistic, compared with a chi-square having one degree of freedom per
		// predictor.
		vObs=2.*(vraisAvecX-vraisSansX);
	}
	
	@Override
	public Double[][] testPostHoc() {
		if (vObs==null) calculerVObs();
		odds=new double[bAvecX.length];
		pValBeta=new double[bAvecX.length];
		for (int j=0;j<bAvecX.length;j++) {
			odds[j]=Math.exp(bAvecX[j]);
		}
		Double[][] rep=new Double[2][odds.length+1];
		for (int j=0;j<odds.length;j++) rep[0][j+1]=odds[j];
		for (int j=0;j<pValBeta.length;j++) {
			pValBeta[j]=new TableChiCarre().getPVal(bAvecX[j]*bAvecX[j]/standardError[j], (double)1, isUnilateral());
		}
		for (int j=1;j<odds.length;j++) {
			rep[1][j+1]=pValBeta[j];
		}
		return rep;
	}
	
	public double[] b0(double[] y,double[][] x) {
		//x est la Variable Indépendante, y est la Variable Dependante
		// y=logit(b0+b1x1+b2x2+...)
		//algorithme = maximum de vraisemblance
		int n=x.length;
		int m=x[0].length;//nombre de valeurs de y (ou d'x)
		double[] b0=new double[n];
		for (int j=0;j<n;j++) b0[j]=0;//n valeurs de b
		//matrices utilisées
		RealMatrix XtVXinv=MatrixUtils.createRealMatrix(n,n);
		RealMatrix Yhat=MatrixUtils.createRealMatrix(m,1);
		RealMatrix B=MatrixUtils.createRealMatrix(n,1);
		B.setColumn(0, b0);
		RealMatrix Y=MatrixUtils.createRealMatrix(m,1);
		Y.setColumn(0, y);
		//créer la matrice X (colonne 1 en première ligne)
		RealMatrix X=MatrixUtils.createRealMatrix(m,n);
		for (int j=0;j<n;j++) {
			for (int i=0;i<m;i++) {
				X.setEntry(i, j, x[j][i]);
			}
		}
		//effectuer un nombre fixe d'itérations de Newton-Raphson
		for (int k=0;k<TestRegressionLogistique.ITERATIONS;k++) {
			// Each Newton-Raphson step is B += (X'VX)^-1 X'(Y - p), with p the logistic of XB and
			// V the diagonal of p(1-p). Example, intercept only with y = {0,1,1,1}: from B = 0, p
			// = 0.5, X'VX = 4 × 0.25 = 1 and X'(Y - p) = 1, so B becomes 1, then converges toward
			// ln 3 ≈ 1.099.
			RealMatrix What=X.multiply(B);
			for (int i=0;i<m;i++) {
				double exp=Math.exp(What.getEntry(i, 0));
				Yhat.setEntry(i, 0, exp/(1+exp));
			}
			double[] yhat=new double[(int) Yhat.getRowDimension()];
			for (int i=0;i<m;i++) yhat[i]=Yhat.getEntry(i, 0)*(1-Yhat.getEntry(i, 0));
			RealMatrix V=MatrixUtils.createRealDiagonalMatrix(yhat);
			RealMatrix Xt=X.transpose();
			RealMatrix YYhat=Y.subtract(Yhat);
			RealMatrix XtYYhat=Xt.multiply(YYhat);
			RealMatrix VX=V.multiply(X);
			RealMatrix XtVX=Xt.multiply(VX);
			// MatrixUtils.inverse throws when X'VX is singular, as when a predictor is constant or
			// duplicates another.
			XtVXinv=MatrixUtils.inverse(XtVX);
			RealMatrix XtVXinvXtYYhat=XtVXinv.multiply(XtYYhat);
			B=B.add(XtVXinvXtYYhat);
		}
		//récupérer tous les B
		for (int j=0;j<n;j++) b0[j]=B.getEntry(j, 0);
		//récupérer les standard errors
		standardError=new double[n];
		for (int j=0;j<n;j++) standardError[j]=XtVXinv.getEntry(j,j);
		
		return b0;
	}
	
	/**
	 * Log-likelihood as the sum of y·ln p + (1−y)·ln(1−p); for p = 0.75, a row with y = 1 adds ln
	 * 0.75 ≈ −0.288.
	 */
	private double vraisemblance(double[] b,double[] y,double[][] x) {
		//calcul de la vraisemblance donnés des coeff. (Bj) et des x (x[j][i])  (les y[i] doivent être égaux à 0 ou 1)
		double sum=0;
		for (int i=0;i<y.length;i++) {
			double xb=0;
			for (int j=0;j<x.length;j++) {
				xb+=b[j]*x[j][i];
			}
			double exp=Math.exp(xb);
			double yhat=exp/(1+exp);  //--> yi
			double vi=y[i]*Math.log(yhat)+(1-y[i])*Math.log(1-yhat);
			sum+=vi;
		}
		return sum;
	}

	@Override public String testPostHocNom() {
		if (vObs==null) calculerVObs();
		String rep="Odd-ratios et test de Wald des coefficients logit = b0";
		for (int i=1;i<getData().size();i++) rep+=" + b"+i+".x"+i;
		return rep;
	}

	@Override public String getStringTestPostHoc() {
		if (testPostHoc()!=null) {
			String rep=testPostHocNom()+"\n";
			for (int k=0;k<testPostHocNom().length();k++) rep+="-";
			rep+="\n";
			rep+="y = "+(float)bAvecX[0];
			for (int i=1;i<bAvecX.length;i++) {
				// Negative coefficients print their own minus sign, so only positive ones get an
				// explicit plus.
				if (bAvecX[i]>0) rep+=" +";
				else rep+=" ";
				rep+=(float)bAvecX[i]+".x"+i;
			}
			rep+="\n\n";
			rep+="Facteur d'accroissement du odd-ratio fourni par l'accroissement d'une unité de la variable Xi";
			rep+="\n";
			rep+="(intercept) "+(float)odds[0];
			for (int i=1;i<odds.length;i++) {
				rep+="  | (e^b"+i+") "+(float)odds[i];				
			}
			rep+="\n\n";
			rep+="Test de Wald (p-valeur de l'amélioration due à la variable Xi par rapport au modèle où seules les autres sont utilisées)";
			rep+="\n";
			rep+="(intercept) "+(float)pValBeta[0];
			for (int i=1;i<pValBeta.length;i++) {
				rep+="  | (x"+i+") "+(float)pValBeta[i];				
			}
			return rep;
		} else return null;
	}

	@Override
	public String getNom() { return NOM+" (méthode du maximum de vraisemblance)"; }

	@Override
	public Double getVCrit() {
		if (table==null) this.table=new TableChiCarre();
		// Degrees of freedom equal the number of predictors, that is every data sample except the
		// outcome.
		return table.getVCrit(getAlpha(),(double)getData().size()-1,isUnilateral());
	}

	@Override
	public Double getPVal() {
		if (table==null) this.table=new TableChiCarre();
		return table.getPVal(getVObs(),(double)getData().size()-1,isUnilateral());
	}

	@Override public String getNomTable() { if (table==null) this.table=new TableChiCarre();return getTable().toString(); }

	@Override
	public Boolean isUnilateral(){
		if (isUnilateral==null) isUnilateral=false;
		return isUnilateral;
	}
	
	@Override
	public Boolean isIndependant() { return false; }
	
	@Override
	public CasGlobal.VarType getVarType() { return CasGlobal.VarType.nominalBinaire; }

	@Override
	public CasGlobal.TestType getTestType() { return CasGlobal.TestType.correlation; }

}
