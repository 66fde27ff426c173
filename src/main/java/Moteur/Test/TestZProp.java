package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableNormale;

import java.util.ArrayList;

/**
 * Z-test on proportions in three modes, chosen by isIndependant: null for conformity to a known
 * proportion, true for two independent samples, false for paired samples. Row i of getData() holds
 * the two counts (k1, k2) of sample or variable i.
 */
public class TestZProp extends Test {
    private static final String NOM_C = "z-test de conformité d'une proportion";
    private static final String NOM_I = "z-test de comparaison de proportions pour échantillons indépendants";
    private static final String NOM_A = "z-test de comparaison de proportions pour échantillons appariés";
    private Double p2; // Pour le test de conformité : pourcentage prévu
    /**
     * Null marks the conformity test. The two-sample branches unbox it, so it must be non-null
     * whenever the case has more than one sample.
     */
    private Boolean isIndependant; 

	/**
	 * Constructeur pour les tests de comparaison
	 */
    public TestZProp(boolean independant,CasGlobal c) {
        super(2, c);
        this.isIndependant = independant;
    }
    

	/**
	 * Constructeur pour les tests de conformité
	 */
    public TestZProp(double pConnu, CasGlobal c) {
        super(1, c);
        this.p2 = pConnu;
        // Null is the only marker of conformity mode that the other methods test.
        this.isIndependant = null;
    }
    
    @Override
    public String getICString() {
    	String rep = "";
    	if (cas.getNbEchant() == 1) { // Test de conformité
    		float mu = getP1().floatValue();
    		// In this mode getSigma() is p2(1-p2), so the half-width is zAlpha*sqrt(p2(1-p2)/N).
    		// For example, p2=0.5, N=100 and zAlpha=1.96 give 1.96*0.5/10 = 0.098.
    		float sigma = Double.valueOf(Math.sqrt(getSigma())).floatValue();
    		int N = getN1();
    		float racN = Double.valueOf(Math.sqrt(N)).floatValue();
    		rep += "Proportion = "+mu+" ; taille de l'échantillon = "+N+"\n";
    		float zAlpha = getVCrit().floatValue();
    		//Intervalle
    		rep += "Intervalle de confiance de la proportion de l'échantillon (seuil alpha = "+getAlpha().floatValue()*100+"%) : [";
    		float Binf = mu-zAlpha*sigma/racN;
    		rep += ""+Binf+";";
    		float Bsup = mu+zAlpha*sigma/racN;
    		rep += ""+Bsup+"]\n";
    	} else if (isIndependant) { // Test de comparaison de deux échantillons indépendants
    		// Pour l'échantillon 1
    		float mu1 = getP1().floatValue();
    		// Each sample's own interval uses its observed p(1-p): p=0.2 gives sigma=0.4.
    		float sigma1 = Double.valueOf(Math.sqrt(mu1*(1-mu1))).floatValue();
    		int N1 = (int) getN1();
    		float racN1 = Double.valueOf(Math.sqrt(N1)).floatValue();
    		rep += "Echantillon 1 : proportion = "+mu1+" ; taille = "+N1+"\n";
    		float zAlpha = getVCrit().floatValue(); // Criticité du test
    		//Intervalle pour l'échantillon 1
    		rep += "Intervalle de confiance de la proportion de l'échantillon 1 (seuil alpha = "+getAlpha().floatValue()*100+"%) : [";
    		float Binf = mu1-zAlpha*sigma1/racN1;
    		rep += ""+Binf+";";
    		float Bsup = mu1+zAlpha*sigma1/racN1;
    		rep += ""+Bsup+"]\n";
    		// Pour l'échantillon 2
    		float mu2 = getP2().floatValue();
    		float sigma2 = Double.valueOf(Math.sqrt(mu2*(1-mu2))).floatValue();
    		int N2 = (int) getN2();
    		float racN2 = Double.valueOf(Math.sqrt(N2)).floatValue();
    		rep += "Echantillon 2 : proportion = "+mu2+" ; taille = "+N2+"\n";
    		//Intervalle pour l'échantillon 2
    		rep += "Intervalle de confiance de la proportion de l'échantillon 2 (seuil alpha = "+getAlpha().floatValue()*100+"%) : [";
    		Binf = mu2-zAlpha*sigma2/racN2; // zAlpha identique pour les deux échantillons
    		rep += ""+Binf+";";
    		Bsup = mu2+zAlpha*sigma2/racN2;
    		rep += ""+Bsup+"]\n";
    		// Différence des 2 échantillons
    		float mu = mu1 - mu2;
    		// getSigma() is N1 times the pooled variance of the difference, so dividing by N1
    		// gives pp(1-pp)(1/N1+1/N2). With N1=N2=50 and pp=0.5 that is 0.01, so sigma=0.1.
    		float sigma = Double.valueOf(Math.sqrt(getSigma()/getN1())).floatValue();
    		rep += "Différence des 2 échantillons : proportion = "+mu+"\n";
    		rep += "Intervalle de confiance de la proportion de la différence entre les 2 échantillons (seuil alpha = "+getAlpha().floatValue()*100+"%) : [";
    		Binf = mu-zAlpha*sigma;
    		rep += ""+Binf+";";
    		Bsup = mu+zAlpha*sigma;
    		rep += ""+Bsup+"]\n";
    	} else { // Deux appariés
    		rep += "Echantillon 1 : proportion = "+getP1()+"\n";
    		rep += "Echantillon 2 : proportion = "+getP2()+"\n";
    		float mu = getP1().floatValue()-getP2().floatValue(); // Différence des 2 échantillons
    		float zAlpha = getVCrit().floatValue();
    		// b and c are the discordant cells of the 2x2 paired table, the same cells the McNemar
    		// statistic uses.
    		double b = getData().get(1).get(0);
    		double c = getData().get(0).get(1);
    		// Double division: b equal to c yields an infinite or NaN bound, not an exception.
    		float sigma = Double.valueOf(mu*Math.sqrt(b+c)/Math.abs(b-c)).floatValue();
    		rep += "Différence des 2 échantillons : proportion = "+mu+"\n";
    		rep += "Intervalle de confiance de la proportion de la différence entre les 2 échantillons (seuil alpha = "+getAlpha().floatValue()*100+"%) : [";
    		float Binf = mu-zAlpha*sigma;
    		rep += ""+Binf+";";
    		float Bsup = mu+zAlpha*sigma;
    		rep += ""+Bsup+"]\n";
    	}
    	return rep;
    }

    /**
     * Pourcentage k1 / (k1 + k2) pour la première variable nominale 
     */
    private Double getP1() {
    	// The counts are Double, so this is floating division; an all-zero row gives NaN.
    	return getData().get(0).get(0) / (getData().get(0).get(0) + getData().get(0).get(1)); 
    }

    /**
     * Pourcentage k1 / (k1 + k2) pour la deuxième variable nominale s'il y a 2 échantillons, 
     * Pourcentage connu si le test est un test de conformité.
     */
    private Double getP2() {
    	// With two samples, p2 comes from row 1 and the field p2 is ignored.
    	if (isIndependant != null) return((Double)(getData().get(1).get(0) / (getData().get(1).get(0) +  getData().get(1).get(1)))); 
        return p2;
    }

    public void setP2(double pConnu) {
		this.p2 = pConnu;
	}
    
    /**
     * Effectif du premier échantillon si le test porte sur des échantillons indépendants.
     * Somme des effectifs de la première variable nominale sinon.
     */
    private Integer getN1() {
    	// Each count is truncated to int before summing.
    	return getData().get(0).get(0).intValue() + getData().get(0).get(1).intValue();
    }
    
    /**
     * Effectif du deuxième échantillon si le test porte sur des échantillons indépendants.
     * Somme des effectifs de la deuxième variable nominale sinon.
     */
	private Integer getN2() {
    	return getData().get(1).get(0).intValue() + getData().get(1).get(1).intValue();
    }

	@Override
	public String getNomTable() {
		// The table is created lazily here and in the other entry points, so any of them can be
		// called first.
		if (table == null) table = new TableNormale();
		return(this.getTable().toString());
	}
	
	/**
	 * Pour les test de conformité, la variance est la variance de la population, celle connue ou estimée d'après les données de l'échantillon.
	 * Une fois qu'on dispose des échantillons, on peut estimer la variance du premier échantillon. Lorsqu'il s'agit de tests de comparaison,
	 * on remplace les deux variances par la moyenne de la pooled variance.
	 */
	private double getSigma () {
        if (isIndependant == null) {
        	// Conformity uses the known proportion p2, not the observed one.
        	return(getP2() * (1 - getP2()));
        }
    	// Weighted pooled proportion. For example, N1=40, p1=0.5, N2=60, p2=0.25 gives (20+15)/100
    	// = 0.35.
    	double pp = (getN1() * getP1() + getN2() * getP2()) / (getN1() + getN2());
    	// Multiplying by N1 lets calculerVObs use sqrt(N1/getSigma()) in both modes: it reduces to
    	// 1/sqrt(pp(1-pp)(1/N1+1/N2)) here.
    	return(getN1() * pp * (1 - pp) * (1/(double)getN1()+1/(double)getN2()));
    }
	
	@Override
	public void calculerVObs() {
		if (table == null) table = new TableNormale();
        if (isIndependant == null || isIndependant) {
        	double p12 = getP1()-getP2();
            // The absolute value keeps vObs non-negative whichever proportion is larger.
            vObs = Math.abs(p12*Math.sqrt(getN1()/getSigma()));	
          } else { // statistique de McNemar
             double b = getData().get(1).get(0);
             double c = getData().get(0).get(1);
             // McNemar uses only the discordant pairs; b+c=0 gives NaN.
             vObs = Math.abs(b-c)/Math.sqrt(b+c);
          }
	}
    
    /**
     * Retourne le nom du test 
     */
    public String getNom() {
    	String nom;
    	if (isIndependant == null) {
    		nom = NOM_C;
    	} else if (isIndependant) {
    		nom = NOM_I;
    	} else {
    		nom = NOM_A;
    	}
    	String uni;
        	if (isUnilateral()) uni = "(unilatéral)"; else uni = "(bilatéral)";
    	return(nom+" "+uni);
    }

    
	public Boolean isUnilateral() {
		// Unset means bilateral, and the default is stored on first use.
		if (isUnilateral == null) {
			isUnilateral = false;
		}
		return (isUnilateral);
	}

	public Double getVCrit () {
		if (table == null) table = new TableNormale();
        return (table.getVCrit(getAlpha(), 1.0, isUnilateral()));
    }
  

	public Double getPVal() {
		if (table == null) table = new TableNormale();
		return (table.getPVal(getVObs(),1.0, isUnilateral()));
	}



	/**
	 * Les conditions dépendent de la dispersion de la population et de l'effectif. 
	 * 
	 * Pour le test de chi carré de McNemar, l'expression des conditions d'applications (nombre minimal de couples discordants) n'est pas fixée et dépend d'autres hypothèses.
	 */
	public ArrayList<Test> getConditions() {
		// Built once and cached; later changes to the data do not rebuild the conditions.
		if (conditions == null) {
			conditions = new ArrayList<>();
			if (isIndependant == null) {
				TestTailleEchantillonGrand k = new TestTailleEchantillonGrand(cas);
				if (getData().get(0).size() != 0) { 
					// One 0.0 entry per observation, so the condition test receives a sample of
					// size N1. It is filled only when row 0 has data.
					for (int i=0; i<getN1(); i++) k.getData().get(0).add(0.0);
				}
				conditions.add(k);
			}  else if (isIndependant == true) {
				TestTailleEchantillonGrand k1 = new TestTailleEchantillonGrand(cas);
				TestTailleEchantillonGrand k2 = new TestTailleEchantillonGrand(cas);
				if (getData().get(0).size() != 0) {
					for (int i=0; i<getN1(); i++) k1.getData().get(0).add(0.0);
					for (int i=0; i<getN2(); i++) k2.getData().get(0).add(0.0);
				}
				conditions.add(k1);
				conditions.add(k2);
			} else { // isIndependant == false
				TestTailleEchantillonGrand k = new TestTailleEchantillonGrand(cas);
				if (getData().get(0).size() != 0) { 
					for (int i=0; i<getN1()+getN2(); i++) k.getData().get(0).add(0.0);
				}
				conditions.add(k);
			}
		}
		return (conditions);
	}
	
	public boolean isProportion() {
		return(true);
	}

	@Override
	public String getInfo() {
		// Passes the three-state mode (null, true or false) through unchanged.
		return(super.getInfo(isIndependant));
	}

	@Override
	public String getAlternative() {
		if (isIndependant == null) {
			return("Vérifiez la taille de l'échantillon. \n\n");
		} else if (isIndependant == true) {
			return("Vérifiez la taille des échantillons. \n\n" + 
			"Si les échantillons sont trop petits, il faut s'orienter vers un test de Fisher ou chi carré");
		} else { // isIndependant == false
			return("Vérifiez la taille des échantillons. \n\n" + 
			"Si les échantillons sont trop petits, il faut s'orienter vers un test de MacNemar ou Stuart-Maxwell");
		}
	}

	@Override
	public Boolean isIndependant() {
	    return isIndependant;
	}

	@Override
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.nominalBinaire;
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite;
	}
}
