/*
 * Extends the binary logistic fit to an outcome with several categories by fitting one binary
 * model per non-reference category. getCategories finds the distinct outcome values, sorts them so
 * the smallest is the reference, and counts each. calculerVObs copies the rows of the reference
 * and of category k into a new TestRegressionLogistique for each k, keeping those fits in lt. The
 * pooled log-likelihoods of their intercept-only and full coefficients give the likelihood-ratio
 * statistic, tested with predictors times (categories minus one) degrees of freedom, while the
 * post-hoc output reads each stored binary fit.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

import org.apache.commons.math3.util.MathArrays;

public class TestRegressionLogistiqueMultinomiale extends Test {

	private static final String NOM="Régression logistique multinomiale (régressions dichotomiques)";
	private int[] countCategories;//compte le nombre de données pour chaque catégorie de Y
	private double vraisAvecX,vraisSansX;//valeur des vraissemblances de Y en fonction d'avec X ou sans X
	/**
	 * One binary fit per non-reference category; entry k pairs the reference with category k+1.
	 */
	private ArrayList<TestRegressionLogistique> lt;
	
	
	public TestRegressionLogistiqueMultinomiale(int nbEchantillons, CasGlobal c) {
		super(nbEchantillons, c);
	}
	
	@Override
	public ArrayList<Test> getConditions() { return null; };
	@Override
	public boolean isProportion() { return false; }
	@Override
	public boolean isCorrelation() { return true; }
	
	@Override
 	public Double getCoefCorrel() { if (vObs==null) calculerVObs();return 1.-vraisAvecX/vraisSansX; }
	@Override
	public String getCoefCorrelName() { return "pseudo R² (McFadden) ="; }
	
	@Override
	public void calculerVObs() {
		// Must come first: it also fills countCategories, which sizes the per-category arrays
		// below.
		double[] cat=getCategories();
		// Row 0 of both coefficient tables stays zero and is never read, because vraisemblance
		// starts at category 1.
		double[][] B0sans=new double[cat.length][1];
		double[][] B0avec=new double[cat.length][getData().size()];
		lt=new ArrayList<TestRegressionLogistique>();
		for (int k=1;k<cat.length;k++) {  // boucle pour chaque catégorie k (> catégorie 0)
			// Sized to exactly the reference rows plus category k rows, so l ends at the array
			// length. Example: outcomes {1,2,2,3,1} give sorted categories {1,2,3} with counts
			// {2,2,1}, so for k = 2 the subset has three rows.
			double[] y=new double[countCategories[0]+countCategories[k]];
			double[][] x=new double[getData().size()-1][countCategories[0]+countCategories[k]];//(les [0] sont exclus)
			int l=0;
			for (int i=0;i<getData().get(0).size();i++){//boucle pour reconnaître les données correspondantes aux catégories 0 et k
				double data=getData().get(0).get(i);
				if (data==cat[0]) {
					y[l]=0;
					for (int j = 1; j < getData().size(); j++) {
						x[j-1][l] = getData().get(j).get(i);
					}
					l++;
				}
				if (data==cat[k]) {
					y[l]=1;
					for (int j = 1; j < getData().size(); j++) {
						x[j-1][l] = getData().get(j).get(i);
					}
					l++;
				}
			}
			// Sample 0 of the binary test is the 0/1 outcome and samples 1 onward are predictors;
			// the binary test adds its own intercept column.
			TestRegressionLogistique t=new TestRegressionLogistique(getData().size(),cas);//on applique une régression logistique binaire
			Echantillon e=new Echantillon();
			e.setVectorData(y);
			t.setEchantillon(0, e);
			for (int j=1;j<getData().size();j++) {
				e=new Echantillon();
				e.setVectorData(x[j-1]);
				t.setEchantillon(j, e);
			}
			t.calculerVObs();
			B0sans[k][0]=t.bSansX[0];
			for (int j=0;j<getData().size();j++) B0avec[k][j]=t.bAvecX[j];
			lt.add(t);  //liste des catégories restreinte à 0 et la catégorie considérée
		}
		vraisSansX=vraisemblance(B0sans);
		vraisAvecX=vraisemblance(B0avec);
		vObs=2.*(vraisAvecX-vraisSansX);
	}
	
	/**
	 * Collects distinct values by exact double equality and sorts them ascending; at least one
	 * observation is needed, because y[0] seeds the list.
	 */
	private double[] getCategories() {
		ArrayList<Double> categories=new ArrayList<Double>();
		double[] y=new double[getData().get(0).size()];
		for (int i=0;i<getData().get(0).size();i++) y[i]= getData().get(0).get(i);
		categories.add(y[0]);
		for (int i=1;i<getData().get(0).size();i++) {
			boolean flag=true;
			for (int j=0;j<categories.size();j++) {
				if (y[i]==categories.get(j)) {
					flag=false;
					break;
				}
			}
			if (flag) categories.add(y[i]);
		}
		double[] cat=Echantillon.getEchantillonVector(categories);
		MathArrays.sortInPlace(cat);
		// Counts follow the sorted order, so countCategories[0] belongs to the reference category.
		countCategories=new int[cat.length];
		for (int i=0;i<cat.length;i++) countCategories[i]=0;
		for (int i=0;i<y.length;i++) {
			for (int j=0;j<cat.length;j++) {
				if (y[i]==cat[j]) {
					countCategories[j]++;
					break;
				}
			}
		}
		
		return cat;
	}
	
	/**
	 * Pools the binary models: for each row and each category k ≥ 1, a row in category k adds ln
	 * p_k, a reference row adds ln(1 − p_k), and rows of any other category add zero for that
	 * model. With three categories, a reference row is therefore counted twice.
	 */
	private double vraisemblance(double[][] b) {
		double[] y=new double[getData().get(0).size()];
		double[][] x=new double[getData().size()][getData().get(0).size()];
		for (int i=0;i<getData().get(0).size();i++) {
			y[i]=getData().get(0).get(i);
			x[0][i]=1;
			for (int j=1;j<getData().size();j++) {
				x[j][i] = getData().get(j).get(i);
			}
		}

		double[] cat=getCategories();
		double sum=0;
		for (int j=0;j<y.length;j++) {
			for (int k=1;k<cat.length;k++) {
				//calcul du Xbj de chaque ligne d'effectifs
				double exp=0;
				for (int i=0;i<b[k].length;i++) {
					exp+=b[k][i]*x[i][j];
				}
				exp=Math.exp(exp);
				exp/=1+exp;
				double z=0; if (y[j]==cat[k]) z=1;
				double vi=z*Math.log(exp);
				// les lignes de la catégorie de référence comptent log(1-p) dans chaque modèle binaire
				if (y[j]==cat[0]) vi=Math.log(1-exp);
				sum+=vi;
			}
		}
		return sum;
	}
	
	@Override
	public Double[][] testPostHoc() {
		if (vObs==null) calculerVObs();
		int cat=getCategories().length;
		// Row k describes the fit against category k+1: its coefficients fill the columns up to
		// the predictor count, and that binary fit's overall p-value goes in the last column.
		Double[][] rep=new Double[cat-1][getData().size()+1];
		for (int j=0;j<getData().size();j++) {
			for (int k=0;k<cat-1;k++) {
				rep[k][j]=lt.get(k).bAvecX[j];
			}
		}
		for (int k=0;k<cat-1;k++) {
			rep[k][getData().size()]=lt.get(k).getPVal();
		}
		return rep;
	}
	
	@Override public String getStringTestPostHoc() {
		if (testPostHoc()!=null) {
			String rep=testPostHocNom()+"\n";
			for (int k=0;k<testPostHocNom().length();k++) rep+="-";
			rep+="\n";
			int cat=getCategories().length;
			for (int k=0;k<cat-1;k++) {
				rep+="y="+(int)getCategories()[0]+" avec y="+(int)getCategories()[k+1]+" : ";
				// Fills odds and pValBeta for that fit, which the lines below read.
				lt.get(k).testPostHoc();
				rep+="logit = "+(float)lt.get(k).bAvecX[0];
				for (int j=1;j<getData().size();j++) {
					if (lt.get(k).bAvecX[j]>0) rep+=" +";
					else rep+=" ";
					rep+=(float)lt.get(k).bAvecX[j]+".x"+j;
				}
				rep +=" (pval = "+lt.get(k).getPVal().floatValue()+")";
				rep+="\n";
				rep+="facteur d'accroissement du odd-ratio fourni par l'accroissement d'une unité de la variable Xi";
				rep+="\n";
				rep+="(intercept) "+(float)lt.get(k).odds[0];
				for (int i=1;i<lt.get(k).odds.length;i++) {
					rep+="  | (e^b"+i+") "+(float)lt.get(k).odds[i];				
				}
				rep+="\n";
				rep+="test de Wald (p-valeur de l'amélioration due à la variable Xi par rapport au modèle où seules les autres sont utilisées)";
				rep+="\n";
				rep+="(intercept) "+(float)lt.get(k).pValBeta[0];
				for (int i=1;i<lt.get(k).pValBeta.length;i++) {
					rep+="  | (x"+i+") "+(float)lt.get(k).pValBeta[i];				
				}
				rep+="\n\n";
			}
			return rep;
		} else return null;
	}

	@Override public String testPostHocNom() {
		if (vObs==null) calculerVObs();
		String rep="Coefficients logit = b0";
		for (int i=1;i<getData().size();i++) rep+=" + b"+i+".x"+i;
		rep+=" et p-valeur pour chaque modalité (référence : y = "+(int)getCategories()[0]+")";
		return rep;
	}

	@Override
	public Double getVCrit() {
		if (table==null) this.table=new TableChiCarre();
		if (countCategories==null) getCategories();
		// Degrees of freedom are predictors times non-reference categories; for example, two
		// predictors and three categories give 2 × 2 = 4.
		return table.getVCrit(getAlpha(),(double)(getData().size()-1)*(countCategories.length-1),isUnilateral());
	}

	@Override
	public Double getPVal() {
		if (table==null) this.table=new TableChiCarre();
		if (countCategories==null) getCategories();
		return table.getPVal(getVObs(),(double)(getData().size()-1)*(countCategories.length-1),isUnilateral());
	}

	@Override public String getNomTable() { if (table==null) this.table=new TableChiCarre();return getTable().toString(); }
	@Override
	public String getNom() { return NOM; }
	
	@Override
	public Boolean isUnilateral(){
		if (isUnilateral==null) isUnilateral=false;
		return isUnilateral;
	}
	@Override
	public Boolean isIndependant() { return false; }
	@Override
	public CasGlobal.VarType getVarType() { return CasGlobal.VarType.nominal; }
	@Override
	public CasGlobal.TestType getTestType() { return CasGlobal.TestType.correlation; }

}
