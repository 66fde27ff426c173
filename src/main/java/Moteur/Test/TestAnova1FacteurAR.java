package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableFisher;
import Moteur.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

public class TestAnova1FacteurAR extends Test {
	
	//classe destinée aux échantillons appariés
	
	private final static String NOM1 = "test ANOVA 1 facteur pour";
	private final static String NOM2 = "échantillons appariés";
	
	private Boolean isFacteurA; //vrai si calcul test facteur A, faux si test facteur B(items)
	private Double vObsA, vObsB;//vObs pour facteur A et pour les items
	private Double[][] residus; //tableau de dimension [nbEchant][taille ech]
	
	//variables intermédiaires de calcul
	private double SCEinterTraitements;
	private double SCEinterIndividus;
	private double SCEresidu;
	private double SCEtotal;
	
	
	
	//constructeur
	public TestAnova1FacteurAR(int nbEchantillons, CasGlobal c) {
		super(nbEchantillons, c);
	}

	@Override
	public String getICString() {
		String rep = "";
		for (int i = 0; i < getData().size(); i++) {
			float mu = getData().get(i).getMoyenne().floatValue();
			float sigma = getData().get(i).getEcartType().floatValue();
			float racN = Double.valueOf(Math.sqrt((double) getData().get(i).size() - 1)).floatValue();
			rep = rep + "Ech." + (i+1) + " : ";
			rep = rep + "moyenne = " + mu + " ; écart-type = " + sigma + " ; taille de l'échantillon = " + getData().get(i).size() + "\n";
			float zAlpha = getVCrit().floatValue();
			rep = rep + "Intervalle de confiance de la moyenne de l'échantillon (seuil alpha = "+(getAlpha().floatValue()*100)+"%) : [";
			float Binf = mu - zAlpha*sigma/racN;
			rep = rep + "" + Binf + ";";
			float Bsup = mu + zAlpha*sigma/racN ;
			rep = rep + "" + Bsup + "]\n";
		}
		return rep;
	}

	@Override
	public String getCoefCorrelInterpretation() {
		String rep = "";
		rep += "eta²_facteur = " + Double.valueOf(SCEinterTraitements/SCEtotal).floatValue() + getEffetTailleInterpretation(SCEinterTraitements/SCEtotal) + "\n";
		rep += "eta²_p,facteur = " + Double.valueOf(SCEinterTraitements/(SCEinterTraitements+SCEresidu)).floatValue() + getEffetTailleInterpretation(SCEinterTraitements/(SCEinterTraitements+SCEresidu)) + "\n";
		rep += "eta²_items = " + Double.valueOf(SCEinterIndividus/SCEtotal).floatValue() + getEffetTailleInterpretation(SCEinterIndividus/SCEtotal) + "\n";
		rep += "eta²_p,items = " + Double.valueOf(SCEinterIndividus/(SCEinterIndividus+SCEresidu)).floatValue() + getEffetTailleInterpretation(SCEinterIndividus/(SCEinterIndividus+SCEresidu)) + "\n";
		rep += "eta²_erreur = " + Double.valueOf(SCEresidu/SCEtotal).floatValue() + getEffetTailleInterpretation(SCEresidu/SCEtotal) + "\n";
		return rep;
	}
	
	@Override
	public String getEffetTailleInterpretation(double x) {
		return Test.getEtaCarreInterpretation(x);
	}

	@Override
	/*
	 * eta²_facteur = SCEinterTraitements / SCEtotal
	 */
	public Double getCoefCorrel() {
		return SCEinterTraitements/SCEtotal;
	}
	
	public boolean isFacteurA() {
		// No factor chosen yet means factor A.
		if (isFacteurA == null) {
			return true;
		}
		else return isFacteurA;
	}
	
	/**
	 * Clearing the table makes the next getVCrit or getPVal build a fresh TableFisher for the new
	 * factor.
	 */
	public void isFacteurA(boolean flag) {
		table = null;
		isFacteurA = flag;	
	}
	
	public void isFacteurB(boolean flag) {
		this.isFacteurA(!flag);
	}
	public boolean isFacteurB() {
		return !this.isFacteurA();
	}
	
	
	@Override
	public void calculerVObs() {
		if (table == null) {table = new TableFisher();}
		
		// Every sample must have the size of sample 0 (paired data), and cas.getNbEchant() must
		// match getData().size().
		int I = getData().get(0).size(); //nombre de colonnes du tableau, également le nombre d'individus
		double[] Pi = new double[I];
		double sommePi2 = 0.;
		int J = cas.getNbEchant(); //nombre de lignes du tableau
		double[] Tj = new double[J];
		double sommeTj2 = 0.;
		
		double G = 0.;
		double sommeXij2 = 0.;
		
		//calcul des Pi, Tj, et SS
		for(int i = 0 ; i < I ; i++) { //pour chaque colonne du tableau i.e. chaque individu (sujet)
			Pi[i] = 0;
			for (int j = 0 ; j < J ; j ++) { //pour chaque ligne du tableau i.e pour chaque échantillon
				Pi[i] += getData().get(j).get(i);
			}
			sommePi2 += Pi[i]*Pi[i];
		}
		for(int j = 0 ; j < J ; j++) { //pour chaque ligne du tableau i.e. chaque échant
			Tj[j] = 0;
			for (int i = 0 ; i < I ; i ++) { //pour chaque colonne du tableau i.e pour chaque individu
				Tj[j] += getData().get(j).get(i);
				sommeXij2 += getData().get(j).get(i)*getData().get(j).get(i);
			}
			sommeTj2 += Tj[j]*Tj[j];
		}
		
		for(int i = 0; i < I ; i++) {
			G += Pi[i];
		}
		
		//autres résultats intermédiaires nécessaires
		residus = new Double[J][I];
		for (int i = 0 ; i < J ; i++) {
			for(int j = 0; j < I; j++) {
				// Residual of the additive model: value minus subject mean (Pi/J) minus sample
				// mean (Tj/I) plus grand mean (G/(J*I)). Indexed [sample][subject].
				residus[i][j] = getData().get(i).get(j) - Pi[j]/J - Tj[i]/I + G/J/I;
			}
		}
		
		// Subject (items) sum of squares. The treatment, subject and residual terms add up to
		// SCEtotal.
		SCEinterIndividus = sommePi2/J - G*G/J/I;
		
		SCEinterTraitements = sommeTj2/I - G*G/J/I;
								
		double SCEintraIndividus = sommeXij2 - sommePi2/J;
		
		SCEresidu = sommeXij2 - sommePi2/J - sommeTj2/I + G*G/J/I;
		
		SCEtotal = sommeXij2 - G*G/J/I;
			
		//moyenne des carrés
		
		double CMEinterIndividus = SCEinterIndividus/(I - 1);
		double CMEintraIndividus = SCEintraIndividus/(I * (J - 1));
		
		double CMEinterTraitements = SCEinterTraitements/(J - 1);
		
		double CMEresidu = SCEresidu/((I - 1)*(J - 1));
		
		double CMEtotal = SCEtotal/(I*J - 1);
		
		//vObs
		vObsB = CMEinterIndividus/CMEresidu;
		vObsA = CMEinterTraitements/CMEresidu;
	}
	
	@Override
	public Double getVObs() {
		if (vObs == null) {
			this.calculerVObs();
		}
		// vObs is only computed once, then repointed to the current factor. Switching factor never
		// triggers a recomputation.
		if (isFacteurA()) vObs = vObsA;
		else vObs = vObsB;
		return vObs;
	}

	@Override
	public String getNomTable() {
		if (table == null) {this.table = new TableFisher();}
		return getTable().toString();
	}

	@Override
	public String getNom() {
		String n = ""+getData().size();
		return NOM1 + " " + n + " " + NOM2;
	}

	@Override
	protected Double[] getddl() {
		//compter le nombre total de valeurs
		int index = 0;
		
		for (int i=0; i< getData().size(); i++) {
			for (int j=0; j< getData().get(i).size(); j++) {
				index ++;
			}
		}

		Double[] ddl = new Double[2];
		//ddl du facteur A ou des items, puis ddl résiduel
		if (isFacteurB()) {
			ddl[0] = getData().get(0).size()-1.;
		} else {
			ddl[0] = (getData().size() - 1.);
		}
		
		ddl[1] = index - getData().size() - getData().get(0).size() + 1.;
		return ddl;
	}

	@Override
	public Double getVCrit() {
		if (table == null) {table = new TableFisher();}
		return table.getVCrit(getAlpha(), getddl(), isUnilateral());
	}

	@Override
	public Double getPVal() {
		if (table == null) {table = new TableFisher();}
		return table.getPVal(getVObs(), getddl(), isUnilateral());
	}

	@Override
	public Boolean isUnilateral() {
		// Defaults to a two-sided test when not set.
		if (isUnilateral != null) {return isUnilateral;}
		else return false;
	}

	@Override
	protected Test getTestVariances() {
		//au-delà de 2 échantillons, le test de fisher est remplacé par celui de bartlett
		if (getData().size() > 2) {
			if (getConditionVariances().equals(CondVar.fisher)) {
				this.condVar = CondVar.bartlett;
			}
		}
		
		switch (getConditionVariances()) {
			case bartlett : 
				return new TestBartlett(getData().size(), cas);
			case leveneMediane:
				return new TestLevene(getData().size(), true, cas);
			case leveneMoyenne:
				return new TestLevene(getData().size(), false, cas);
			case fisher:
				return new TestFisher(2, cas);
		}
		return null;
	}

	@Override
	public ArrayList<Test> getConditions() {
		// Conditions are built once and cached; later data changes are not reflected.
		if (conditions == null) {
			//on ajoute condition de normalité
			conditions = new ArrayList<Test>();
			
			Test t = getTestNormalite();
			//on ajoute les résidus
			if (residus == null) {
				residus = new Double[t.getData().size()][t.getData().get(0).size()];
			}
			for (int i = 0; i<getData().size(); i++) {
				for (int j = 0; j < getData().get(i).size(); j++) {
					t.getData().get(0).add(residus[i][j]);
				}
			}
			conditions.add(t);
			
			//on ajoute l'homogénéité des variances
			if (getData().size() > 2) {
				//si nb ech > 2, on teste l'homogénéité sur les différences absolues entre échantillons pris 2 à 2
				int cnk = Utils.cnk(getData().size(),2);
				Test v = getTestVariances(cnk);
				for (int i1 = 0; i1 < getData().size(); i1++) { //pour chaque échant
					for (int i2 = i1+1; i2<getData().size(); i2++) { //pour chaque échant 
						cnk--;
						for (int j = 0; j < getData().get(i1).size(); j++) { //on insère dans l'échant correspondant la différence
							v.getData().get(cnk).add(
									Math.abs(
											getData().get(i1).get(j) -
											getData().get(i2).get(j)
											)
									);
						}
					}
				}
				conditions.add(v);
				
			} else {
				//cas de deux échantillons appariés
				Test v = new TestPitman(cas); //test de Pitman
				for (int i = 0 ; i < getData().size(); i++) {
					for (int j = 0; j < getData().get(i).size(); j++) {
						v.getData().get(i).add(getData().get(i).get(j));
					}
				}
				conditions.add(v);
			}
		}
		
		return conditions;
	}
	
	@Override
	public boolean isProportion() {
		//pas un test de proportion
		return false;
	}

	@Override
	public String getAlternative() {
		return "Si les conditions ne sont pas vérifiées, "
				+ "il faut s'orienter vers un test non "
				+ "paramétrique pour variables qualitatives ordinales "
				+ "(Wilcoxon, Friedman)";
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
		return CasGlobal.TestType.homogeneite;
	}
	
	@Override
	public Double[][] testPostHoc() {
		int N = cas.getNbEchant();
		// With only two samples there is no post hoc test, and callers treat null as "none".
		if (N == 2) {
			return null;
		} else {
			// Rows 0 to N-1 hold raw pairwise p-values and rows N to 2N-1 the adjusted ones. Only
			// cells with j > row index are filled; the rest stay null.
			Double[][] pval = new Double[2*N][N];
			//interprétation du tableau des pVal :
			// les N premières lignes contiennent les pval non ajustées des tests 2 à 2, les N suivantes les pval ajustées
			int nbPval = 0;
			//construction du tableau des 2*pval
			for (int i=0; i < N; i++) {
				for (int j=i+1; j < N; j++) { //triangle supérieur
					TestStudent t = new TestStudent(isIndependant(),cas) ;
					t.setEchantillon(0, getData().get(i));
					t.setEchantillon(1, getData().get(j));
					pval[i][j] = t.getPVal();
					nbPval++;
				}
			}
			
			//classement des pVal
			double[] rang = new double[nbPval];
			int l=0;
			// Must walk the upper triangle in the same order as the loops at 369 and 370, so that
			// rang[l] lines up with the same pair.
			for (int i=0; i < N; i++) {
				for (int j=i+1; j < N; j++) {
					rang[l] = pval[i][j];
					l++;
				}
			}
			NaturalRanking ranking = new NaturalRanking();
            rang = ranking.rank(rang);
            
            //construction du second tableau de pVal ajustées
			l=0;
			for (int i=N; i < 2*N; i++) {
				for (int j=i-N+1; j < N; j++) {
					// Holm adjustment: a p-value of rank r among m is multiplied by m - r + 1.
					// With 3 samples there are m = 3 pairs, so the smallest p is multiplied by 3,
					// the middle by 2 and the largest by 1. NaturalRanking gives tied values equal
					// ranks. Results can exceed 1; the display clamps them to 1.0.
					pval[i][j] = pval[i-N][j] * (nbPval - rang[l] + 1);
					l++;
				}
			}
			return ajustementHolm(pval, rang);
		}
		
	}
	
	@Override
	public String testPostHocNom() {
		return new TestStudent(isIndependant(),cas).getNom()+" (ajustement de Holm-Bonferroni à la p-valeur)";
	}
	@Override
	public String getStringTestPostHoc() {
		// Each call to testPostHoc reruns every pairwise Student test.
		if (testPostHoc() != null) {
			int N = testPostHoc()[0].length;
			int M = cas.getNbEchant();
			String rep = testPostHocNom() + "\n";
			for (int k =0 ; k<testPostHocNom().length(); k++) {rep+="-";}
			rep += "\np-valeurs 2 à 2\n";
			// The last row has no pair above the diagonal, so it is not printed.
			for (int i = 0; i < M-1; i++) { //i va de 0 à M-2 : la dernière ligne ne contient aucune comparaison
				for (int j=  0; j < N; j++) {
					if (testPostHoc()[i][j]==null) {
						rep += "                    | ";
					} else {
						String p_val = (i+1)+"="+(j+1)+" ? "+testPostHoc()[i][j].floatValue()+" ";
						rep += p_val; 
						//on met des espaces pour calibrer l'affichage quelle que soit la taille du double
						for (int k = p_val.length(); k<20;k++) {
							rep += " ";
						}
						rep += "| ";
 					}
				}
				rep += "\n";
			}
			
			
			//correction des p-valeurs
			rep += "p-valeurs ajustées\n"; //je continue la boucle afin d'afficher les données dans les cases prévues
			boolean isSignificatif = false;
			for (int i = 0; i < M-1; i++) { //i va de 0 à M-2 : la dernière ligne ne contient aucune comparaison
				for (int j=  0; j < N; j++) {
					//cas 1
					if (testPostHoc()[i+M][j] == null) {
						rep += "                    | ";
					} else {
						String p_val;
						//cas 2
						if (testPostHoc()[i+M][j] > 1.0) {
							p_val = (i+1)+"="+(j+1)+" ? "+"1.0";
						}else {
							p_val = (i+1)+"="+(j+1)+" ? "+testPostHoc()[i+M][j].floatValue()+" ";
							if (testPostHoc()[i+M][j] < getAlpha()) {
								isSignificatif = true;
							}
						}
						rep += p_val; 
						//on met des espaces pour calibrer l'affichage quelle que soit la taille du double
						for (int k = p_val.length(); k<20;k++) {
							rep += " ";
						}
						rep += "| ";
 					}
				}
				rep += "\n";
			}
			if (isSignificatif) {
				rep += "Au moins l'une des comparaisons 2 à 2 est significative";
			}else {
				rep += "Aucune des comparaisons 2 à 2 n'est significative";
			}
			return rep;
		}
		return null;
	}

	@Override
	protected  String getStringResume(int decalage, boolean isDetaille) {

		String rep = "";
		String d = "";

		if (decalage > 0) {
			for(int i = 0; i < decalage-1; i++) {d+= " ";}
			d += "- ";
		}

		rep += d +this.getNom() + " ; " + this.getNomTable() + "\n";

		if (decalage == 0) {
			//pour faire joli :
			int count = rep.length();
			for (int i = 0; i < count; i++) { rep += "-";}
			rep += "\n";
		}
		// Recomputes the sums of squares and residuals before they are read by eta², getConditions
		// and the two factor blocks.
		this.calculerVObs();

		if (this.getICString() != null) {
			rep += this.getICString();
			rep += "\n";
		}
		
		if (this.getCoefCorrel() != null) {
			rep += this.getCoefCorrelInterpretation();
			rep += "\n";
		}
		
		// Factor A is printed first, then factor B. The object is left set to factor B afterwards.
		isFacteurA(true);
		rep = getFacteurAB(rep, d);
		rep += "\n";
		isFacteurB(true);
		rep = getFacteurAB(rep, d);
		
		if (this.getConditions() != null) {
			rep += "\nConditions :\n------------\n";
			for (int i = 0 ; i < this.getConditions().size(); i++) {
				rep += d + this.getConditions().get(i).getStringResume(decalage+1, false) + "\n";
			}
			if (isAllConditionsOk()) {
				rep += "Toutes les conditions sont validées\n";
			} else {
				rep += this.getAlternative()+"\n";
			}
		}
		
		
		// Errors from outlier detection or the post hoc test are shown in a dialog, and the
		// partial summary is still returned.
		try {
			if (this.isDonneeAberrante()) {
				rep += "\n"+donneeAberrante;
			}
			if (testPostHoc() != null) {
				rep += "\nPostHoc :\n---------\n";
				rep += d + this.getStringTestPostHoc() + "\n";
			}
		}catch (Exception e) {
			Utils.PopDialog(e.getMessage());
		}
		return rep;
	}
	
	private String getFacteurAB(String rep, String d) {
		if (!(getReferencesVariablesIndependantes().isEmpty())) {
			if (isFacteurA()) {
				rep += getReferencesVariablesIndependantes().get(0).get(0);
				for (int i=1; i<getReferencesVariablesIndependantes().get(0).size(); i++) {
					rep += " = "+getReferencesVariablesIndependantes().get(0).get(i);
				}
				rep += "\n" ;
			} else {
				rep += "items\n";
			}
		}else {
			if (isFacteurA()) {
				rep += "Facteur \n";
			} else {
				rep += "items \n";
			}
		}
		if (this.getddls() != null) {
			rep += d +"ddl : "+this.getddls();
			if (this.getVCrit() != null) {
				rep += "  -  ";
			} else {
				rep += "\n";
			}
		}
		if (this.getVCrit() != null) {
			rep += "vCrit = "+this.getVCrit().floatValue(); 
			if (this.getVObs() != null) {
				rep += "  -  ";
			} else {
				rep += "\n";
			}
		}
		if (this.getVObs() != null) {
			rep += "vObs = "+this.getVObs().floatValue()+"\n";
		}
		if (this.getPVal() != null) {
			rep += d +"pVal = "+this.getStringPVal();
		}
		
		// getPVal is unboxed here, so a null p-value throws.
		if (this.getPVal() < this.getAlpha()) {
			rep += "\nLa différence est significative\n";
		} else {
			rep += "\nLa différence n'est pas significative\n";
		}
		
		return rep;
	}

	
}
