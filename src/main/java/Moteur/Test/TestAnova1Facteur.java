/*
 * One-way ANOVA for independent samples. calculerVObs sums squares over every sample to build F =
 * CME/CMR and stores each value's residual from its sample mean; getddl gives (k-1, N-k) for the
 * Fisher table that getVCrit and getPVal consult. getConditions reads those residuals, so
 * calculerVObs must run first, and feeds them to a normality test and a variance test. testPostHoc
 * runs a Student test on each pair of samples and scales their p-values by rank, and
 * getStringTestPostHoc prints both matrices.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableFisher;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

public class TestAnova1Facteur extends Test {
	private static final String NOM1 = "test ANOVA 1 facteur pour";
	private static final String NOM2 = "échantillons indépendants";
	
	/**
	 * Per sample, each value minus that sample's mean; filled by calculerVObs.
	 */
	private ArrayList<ArrayList<Double>> residus;
	private double SST; //somme des carrés totale
	private double SSE; //somme des carrés inter-échantillons (facteur)
	private double SSR; //somme résiduelle (intra-échantillon)
	
	public TestAnova1Facteur(int nbEchantillons, CasGlobal c) {
		super(nbEchantillons, c);
	}
	
	@Override
	public String getICString() {
		String rep = "";
		for (int i=0 ; i<getData().size() ; i++) {
			float mu = getData().get(i).getMoyenne().floatValue();
			float sigma = getData().get(i).getEcartType().floatValue();
			float racN = Double.valueOf(Math.sqrt(getData().get(i).size() - 1)).floatValue();
			rep += "Ech."+(i+1)+" : ";
			rep += "moyenne = "+mu+" ; écart-type = "+sigma+" ; taille de l'échantillon = "+getData().get(i).size()+"\n";
			float zAlpha = getVCrit().floatValue();
			rep += "Intervalle de confiance de la moyenne de l'échantillon (seuil alpha = "+getAlpha().floatValue()*100+"%) : [";
			float Binf = mu - zAlpha*sigma/racN;
			rep += Binf+";";
			float Bsup = mu + zAlpha*sigma/racN;
			rep += Bsup+"]\n";
		}
		return rep;
	}
	
	@Override
	public String getCoefCorrelInterpretation() {
		String rep = "";
		// The two ratios sum to 1, because SSR is SST - SSE.
		rep += "eta²_facteur = "+Double.valueOf(SSE/SST).floatValue()+getEffetTailleInterpretation(SSE/SST)+"\n";
		rep += "eta²_erreur = "+Double.valueOf(SSR/SST).floatValue()+getEffetTailleInterpretation(SSR/SST)+"\n";
		return rep;
	}
	
	@Override
	public String getEffetTailleInterpretation(double x) {
		return Test.getEtaCarreInterpretation(x);
	}
	
	@Override
	public Double getCoefCorrel() {
		return SSE/SST;
	}
	
	@Override
	public void calculerVObs() {
		// Each entry point creates the Fisher table lazily, since any of them can be called first.
		if (table == null) {table = new TableFisher();}
		double k = getData().size(); //nombre d'échantillons
		// (k-1) + (N-k) + 1 gives back the total count: 3 samples of 12 values give ddl 2 and 9,
		// so N = 12.
		double N = getddl()[0] + getddl()[1] + 1; //taille totale des échantillons
		double sommeCarresMoyennes = 0;
		double m = 0; //moyenne générale
		double sommeCarres = 0;
		for (int i=0 ; i<k ; i++) {
			// Sum of n_i times mean_i squared, which gives SSE once N·m² is removed.
			sommeCarresMoyennes += getData().get(i).size() * getData().get(i).getMoyenne() * getData().get(i).getMoyenne();
			for (int j=0 ; j<getData().get(i).size() ; j++) {
				m += getData().get(i).get(j);
				sommeCarres += getData().get(i).get(j) * getData().get(i).get(j);
			}
		}
		m /= N; //m est calculée
		// Samples {1,3} and {5,7}: sum of squares 84, m 4, N 4, so SST = 84 - 64 = 20; means 2 and
		// 6 give SSE = 80 - 64 = 16 and SSR = 4.
		SST = sommeCarres - N * m * m; //trouvé grâce à la formule magique !
		SSE = sommeCarresMoyennes - N * m * m;
		SSR = SST - SSE; //trouvé grâce à la formule magique !
		double CMT = SST / (N-1);
		double CME = SSE / (k-1);
		double CMR = SSR / (N-k);
		// With that example CME = 16/1 and CMR = 4/2, so F = 8.
		vObs = CME / CMR;
		
		//calcul des résidus
		residus = new ArrayList<ArrayList<Double>>();
		for (int i=0 ; i<getData().size() ; i++) {
			residus.add(new ArrayList<Double>());
			for (int j=0 ; j<getData().get(i).size() ; j++) {
				residus.get(i).add(getData().get(i).get(j) - getData().get(i).getMoyenne());
			}
		}
	}

	@Override
	public String getNomTable() {
		if (table == null) {table = new TableFisher();}
		return getTable().toString();
	}
	
	@Override
	public String getNom() {
		String n = getData().size()+"";
		return NOM1+" "+n+" "+NOM2;
	}

	@Override
	protected Double[] getddl() {
		// Counts every value across all samples.
		int index = 0;
		for (int i=0 ; i<getData().size() ; i++) {
			for (int j=0 ; j<getData().get(i).size() ; j++) {
				index++;
			}
		}
		// ddl = {k-1, N-k}: 3 samples of 12 values give {2, 9}.
		Double[] ddl = new Double[2];
		ddl[0] = getData().size() - 1.; //somme des carrés entre échantillons
		ddl[1] = index - ddl[0] - 1; //somme des carrés résiduelle
		return ddl;
	}

	@Override
	public Double getVCrit() {
		if (table == null) {table = new TableFisher();}
		// The table keeps the first vCrit it computes, so later calls return it even if alpha or
		// the data changed.
		return table.getVCrit(getAlpha(), getddl(), (boolean) isUnilateral());
	}

	@Override
	public Double getPVal() {
		if (table == null) {table = new TableFisher();}
		return table.getPVal(getVObs(), getddl(), (boolean) isUnilateral());
	}
	
	@Override
	public Boolean isUnilateral() {
		// Defaults to two-sided when unset; the Fisher table ignores the flag anyway.
		if (isUnilateral != null) {
			return isUnilateral;
		}else {
			return false;
		}
	}
	
	@Override
	public ArrayList<Test> getConditions() {
		// Built once and cached in conditions.
		if (conditions == null) {
			conditions = new ArrayList<Test>();
			if (residus == null) {
				residus = new ArrayList<ArrayList<Double>>();
				residus.add(new ArrayList<Double>());
			}
			// All residuals are pooled into the normality test's single sample.
			Test t = getTestNormalite();
			
			for (int i=0 ; i<getData().size() ; i++) {
				for (int j=0 ; j<getData().get(i).size() ; j++) {
					t.getData().get(0).add(residus.get(i).get(j));
				}
			}
			conditions.add(t);
			// The variance test gets one sample per group, with residuals of group i going into
			// sample i.
			Test v = getTestVariances(getData().size());
			for (int i=0 ; i<getData().size() ; i++) {
				for (int j=0 ; j<getData().get(i).size() ; j++) {
					v.getData().get(i).add(residus.get(i).get(j));
				}
			}
			conditions.add(v);
		}
		return conditions;
	}

	@Override
	public boolean isProportion() {
		return false;
	}

	@Override
	public String getAlternative() {
		return "Si les conditions ne sont pas vérifiées, il faut s'orienter vers un test non paramétrique pour variables qualitatives ordinales (U de Mann-Whitney, Kolmogorov-Smirnov, Kruskal-Wallis)";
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

	@Override
	public Double[][] testPostHoc() {
		// Returns a matrix of 2N rows: rows 0..N-1 hold raw pair p-values at [i][j] for i<j, and
		// rows N..2N-1 hold each one multiplied by (pair count - rank + 1); 3 samples give 3
		// pairs, so the smallest p is multiplied by 3. Returns null with two samples.
		int N = cas.getNbEchant();
		if (N == 2) { return null; }
		Double[][] pval = new Double[2*N][N];
		int nbPval = 0;
		for (int i=0 ; i<N ; i++) {
			for (int j=i+1 ; j<N ; j++) {
				// Each pair uses a Student test with the same independence setting.
				Test t = new TestStudent(this.isIndependant(), cas);
				t.setEchantillon(0, this.getData().get(i));
				t.setEchantillon(1, this.getData().get(j));
				pval[i][j] = t.getPVal();
				nbPval++;
			}
		}
		//ajustement de Holm-Bonferroni
		double[] rang = new double[nbPval];
		int l = 0;
		for (int i=0 ; i<N ; i++) {
			for (int j=i+1 ; j<N ; j++) {
				rang[l] = pval[i][j];
				l++;
			}
		}
		// Ranks the p-values in ascending order from 1; NaturalRanking averages ties by default.
		NaturalRanking ranking = new NaturalRanking();
		rang = ranking.rank(rang);
		int l1 = 0;
		// Row N+i mirrors raw row i, and l1 walks the pairs in the same order that l used to fill
		// rang, so each rank matches its pair.
		for (int i=N ; i<2*N ; i++) {
			for (int j=i-N+1 ; j<N ; j++) {
				pval[i][j] = pval[i-N][j] * ( nbPval - rang[l1] +1 );
				l1++;
			}
		}
		return ajustementHolm(pval, rang);
	}
	
	@Override
	public String testPostHocNom() {
		if (this.getNbEchant() == 2) {return null;}
		return new TestStudent(this.isIndependant(), cas).getNom()+" (ajustement de Holm-Bonferroni à la p-valeur)";
	}
	
	@Override
	public String getStringTestPostHoc() {
		// Returns null with two samples; each testPostHoc call below reruns all the pairwise
		// tests.
		if (testPostHoc() == null) {return null;}
		int N = testPostHoc()[0].length;
		int M = cas.getNbEchant();
		String rep = testPostHocNom() + "\n";
		// Underlines the title with as many dashes as it has characters.
		for (int k=0 ; k<testPostHocNom().length() ; k++) {
			rep += "-";
		}
		rep += "\np-valeurs 2 à 2\n";
		// Prints rows 0..M-2, since the last sample has no later partner.
		for (int i=0 ; i<M-1 ; i++) {
			for (int j=0 ; j<N ; j++) {
				if (testPostHoc()[i][j] == null) {rep += "                    | ";}
				else {
					String p_val = (i+1)+"="+(j+1)+" ? "+testPostHoc()[i][j].floatValue()+" ";
					rep += p_val;
					// Pads each cell to 20 characters so the columns line up.
					for (int k=p_val.length() ; k<20; k++) {
						rep += " ";
					}
					rep += "| ";
				}
			}
			rep += "\n";
		}
		rep += "p-valeurs ajustées\n";
		//ajustement de Holm-Bonferroni
		boolean isSignificatif = false;
		for (int i=0 ; i<M-1 ; i++) {
			for (int j=0 ; j<N ; j++) {
				if (testPostHoc()[i+M][j] == null) {rep += "                    | ";}
				else {
					String p_val;
					// Adjusted values above 1 print as 1.0 and are not compared with alpha; only
					// the others can set isSignificatif.
					if ( testPostHoc()[i+M][j] > 1 ) {p_val = (i+1)+"="+(j+1)+" ? 1.0";}
					else {
						p_val = (i+1)+"="+(j+1)+" ? "+testPostHoc()[i+M][j].floatValue()+" ";
						if (testPostHoc()[i+M][j] < this.getAlpha()) {isSignificatif = true;}
					}
					rep += p_val;
					for (int k=p_val.length() ; k<20; k++) {
						rep += " ";
					}
					rep += "| ";
				}
			}
			rep += "\n";
		}
		// States whether any adjusted p-value fell below alpha.
		if (isSignificatif) {rep += "Au moins l'une des comparaisons 2 à 2 est significative";}
		else {rep += "Aucune des comparaisons 2 à 2 n'est significative";}
		return rep;
	}
	
}
