/*
 * Computes Levene's W statistic for equal variances across independent samples, using absolute
 * deviations from each sample's mean or, when built with isMedianeUtilisee, from its median.
 * calculerVObs stores W in vObs, and getPVal and getVCrit read it against a Fisher table with
 * getddl's g - 1 and N - g degrees of freedom. The same flag also switches the displayed name and
 * the variable type reported.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableFisher;

import java.util.ArrayList;

/**
 * Implémentation du test de Levene (pour avec moyenne ou mediane)
 */
public class TestLevene extends Test {
	
    private static final String NOM = "test de Levene de comparaison de variances";

    /**
     * True unless the constructor asked for the median; drives the centre used, the name suffix
     * and getVarType.
     */
    private boolean isMoyenne = true;

    /**
     * Cree un test de Levene de comparaison des variances
     * @param nbEch : le nombre d'échantillon dans le jeu de donnees
     * @param isMedianeUtilisee : est-ce que l'on utilise la mediane ou la moyenne? (moyenne par defaut)
     * @param c : un cas qui contient les donnees
     */
    public TestLevene(int nbEch, boolean isMedianeUtilisee, CasGlobal c){
        super(nbEch, c);
        isMoyenne = !isMedianeUtilisee;
    }

	@Override public ArrayList<Test> getConditions(){
		return null;
    }

    @Override public boolean isProportion(){
        return false;
    }

    @Override public void calculerVObs(){
        double[] ni = new double[this.getData().size()];
        double[] zi = new double[this.getData().size()];
        double[] yi = new double[this.getData().size()];

        double z= 0;
        double g = this.getData().size();
        double N = 0;
        // First pass: per sample, size ni, centre yi and mean absolute deviation zi; z gathers
        // every deviation and is divided by N after the loop to give the grand mean deviation.
        for(int i=0; i<this.getData().size(); i++){
            N += this.getData().get(i).size();
            ni[i] = this.getData().get(i).size();
            
            if(isMoyenne)
                yi[i] = this.getData().get(i).getMoyenne();
            else
                yi[i] = this.getData().get(i).getMediane();
            
            double[] zij = new double[this.getData().get(i).size()];
            for(int j=0; j<this.getData().get(i).size(); ++j){
                zij[j] = Math.abs(this.getData().get(i).get(j) - yi[i]);
                zi[i] += zij[j];
            }
            
            // z takes the sum before zi is divided by ni, so it stays a raw total of all
            // deviations.
            z += zi[i];
            zi[i] /= ni[i];
        }
        z /= N;
      
        double sumNiZiZ = 0;
        double sumZijZi = 0;
        // Second pass recomputes the deviations to get the within-group sum of squares and the
        // between-group sum weighted by ni.
        for(int i=0; i<this.getData().size(); i++){
            double[] zij = new double[this.getData().get(i).size()];
            for(int j=0; j<this.getData().get(i).size(); ++j){
                zij[j] = Math.abs(this.getData().get(i).get(j) - yi[i]);
                sumZijZi += (zij[j]-zi[i])*(zij[j]-zi[i]);
            }
            
            sumNiZiZ += ni[i] * (zi[i]-z)*(zi[i]-z);
        }

        // W = (N - g)/(g - 1) · between/within; e.g. g = 2, N = 10, between 2 and within 8 give 8
        // · 0.25 = 2. If each deviation equals its group's mean deviation, within is 0 and the
        // result is infinite or NaN.
        this.vObs = (N-g)/(g-1.) * sumNiZiZ/sumZijZi;
    }

    @Override public String getNom(){
        String moyenneOuMediane;
        if(isMoyenne)
            moyenneOuMediane = " (écarts moyens)"; 
        else
            moyenneOuMediane = " (écarts médians)";
        return (NOM + moyenneOuMediane);
    }

    /**
     * Returns {g - 1, N - g} for the Fisher table; e.g. 3 samples of 5 values give {2, 12}.
     */
    @Override protected Double[] getddl(){
        int N = 0;
        int g = this.getData().size();
        for(int i=0; i<this.getData().size(); i++)
            N += this.getData().get(i).size();

        Double[] ddl = new Double[2];
        ddl[0] = g-1.;
        ddl[1] = (double) (N-g);
        return ddl;
    }

    @Override public Double getVCrit(){
        if(table==null)
            table = new TableFisher();
        return table.getVCrit(this.getAlpha(), this.getddl(), isUnilateral());
    }

    @Override public Double getPVal(){
        if(table==null)
            table = new TableFisher();
        return table.getPVal(this.getVObs(), this.getddl(), isUnilateral());
    }

    @Override public String getNomTable(){
        if(table==null)
            table = new TableFisher();
        return this.getTable().toString();
    }

    @Override public Boolean isUnilateral(){
        return false;
    }

    @Override public Boolean isIndependant(){
        return true;
    }

    @Override public CasGlobal.VarType getVarType(){
        if(isMoyenne)
     	    return CasGlobal.VarType.quantitatif;
        else
            return CasGlobal.VarType.ordinal;
    }
    @Override public CasGlobal.TestType getTestType(){
        return CasGlobal.TestType.homogeneite;
    }

}
