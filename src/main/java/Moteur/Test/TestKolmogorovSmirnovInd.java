/*
 * Compares two independent samples with the two-sample Kolmogorov-Smirnov test from Commons Math.
 * calculerVObs stores the statistic D in vObs, and getPVal asks the same library object for the
 * p-value. Both read samples 0 and 1 of getData and share one KolmogorovSmirnovTest, created by
 * whichever of them runs first.
 */
package Moteur.Test;

import Moteur.CasGlobal;

import java.util.ArrayList;

import org.apache.commons.math3.stat.inference.KolmogorovSmirnovTest;

/**
 * Implémentation du test de Kolmogorov-Smirnov de 2 echantillons independants
 */
public class TestKolmogorovSmirnovInd extends Test {

    private static final String NOM = "test de Kolmogorov-Smirnov de comparaison de 2 échantillons indépendants";
    private static final String NOM_TABLE = "Kolmogorov-Smirnov test&distribution lib. CommonsMath 3.4.1";
  
    private KolmogorovSmirnovTest k;

    /**
     * Cree un test de comparaison de 2 distributions independantes
     * @param c un cas qui contient les donnees
     */
    public TestKolmogorovSmirnovInd(CasGlobal c){
        super(2, c);
    }

    @Override public String getNomTable(){
        return NOM_TABLE;
    }

    @Override public void calculerVObs(){
        if(k==null)
            k = new KolmogorovSmirnovTest();
        
        // D is the largest gap between the two empirical distribution functions, so it lies
        // between 0 and 1; e.g. samples {1,2} and {3,4} give D = 1.
        vObs = k.kolmogorovSmirnovStatistic(this.getData().get(0).getEchantillonVector(), this.getData().get(1).getEchantillonVector());
    }

    @Override public String getNom(){
        return NOM;
    }

    /**
     * No critical value is offered for this test, so callers get null and must rely on the
     * p-value.
     */
    @Override public Double getVCrit(){
        return null;
    }

    @Override public Double getPVal(){
        if(k==null)
            k = new KolmogorovSmirnovTest();

        // The true flag asks the library for the probability of a strictly greater statistic, P(D
        // > d), rather than P(D >= d).
        return k.kolmogorovSmirnovTest(this.getData().get(0).getEchantillonVector(), this.getData().get(1).getEchantillonVector(), true);
    }

    @Override public Boolean isUnilateral(){
        return false;
    }

    @Override public ArrayList<Test> getConditions(){
        return null;
    }

    @Override public boolean isProportion(){
        return false;
    }

    @Override public Boolean isIndependant(){
        return true;
    }

    @Override public CasGlobal.VarType getVarType(){
     	return CasGlobal.VarType.ordinal;
    }
    @Override public CasGlobal.TestType getTestType(){
     	return CasGlobal.TestType.homogeneite;
    }
}
