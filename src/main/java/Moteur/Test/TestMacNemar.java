package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

/**
 * Implémentation de Mac Nemar
 */
public class TestMacNemar extends Test {

    private static final String NOM ="test de Mac Nemar pour 2 échantillons appariés";

    /**
     * null means no choice was made, and isCorrectionContinuite() then reads it as false.
     */
    private Boolean isCorrection = null;

    /**
     * créé un test de Mac Nemar de comparaison de proportions pour deux échantillons appariés
     * @param c un cas qui contient ces deux échantillons appariés
     */
    public TestMacNemar(CasGlobal c){
        super(2, c);
        isCorrection = null;
    }

    /**
     * créé un test de Mac Nemar de comparaison de proportions pour deux échantillons appariés
     * @param c un cas qui contient ces deux échantillons appariés
     * @param isCorrectionContinuite faut il appliquer une correction de continuité (équivaut de passer de la Chi2 a la binomiale)
     */
    public TestMacNemar(CasGlobal c, boolean isCorrectionContinuite){
        super(2, c);
        isCorrection = isCorrectionContinuite;
    }

    @Override public String getICString(){
        String rep = "";
        double[][] xij = new double[this.getData().size()][this.getData().get(0).size()];
        double sommeX = 0;
        for(int i=0; i<this.getData().size(); ++i){
            for(int j=0; j<this.getData().get(0).size(); ++j){
                xij[i][j] = this.getData().get(i).get(j);
                sommeX += xij[i][j];
            }
        }

        /* min(nombre de lignes, nombre de colonnes) - 1 */
        int min = this.getData().size();
        if(this.getData().size() > this.getData().get(0).size())
            min = this.getData().get(0).size();
        min--;
        // Cramér's V = sqrt(chi²/(n*min)). For a 2x2 table min = 1, so chi² = 2.5 with n = 40
        // gives sqrt(0.0625) = 0.25.
        float V = (Double.valueOf(Math.sqrt((double) getVObs()/sommeX/min))).floatValue();
        rep += "V de Cramer = "+V+""+ getVCramerInterpretation(V) +"\n";

        return rep;
    }

    @Override public String getNomTable(){
        if(table==null)
            table = new TableChiCarre();
        return this.getTable().toString();
    }

    public void isCorrectionContinuite(boolean flag){
        isCorrection = flag;
    }

    public boolean isCorrectionContinuite(){
        if(isCorrection==null)
            return false;
        else
            return isCorrection;
    }

    @Override public void calculerVObs(){
        if(table==null)
            table = new TableChiCarre();

        //V = ( | n12 - n21 | - correction)²/(n12 + n21)
        double correction = 0;
        if(isCorrectionContinuite())
            correction = 1;
        // Only the discordant cells count: n12 = [0][1] and n21 = [1][0]. For example, n12 = 10
        // and n21 = 4 give (6 - 1)²/14 ≈ 1.79 with the correction and 36/14 ≈ 2.57 without. If
        // both are 0, the division gives Infinity with the correction and NaN without.
        vObs = ( Math.abs(this.getData().get(0).get(1) - this.getData().get(1).get(0)) - correction)*(Math.abs(this.getData().get(0).get(1) - this.getData().get(1).get(0)) - correction)/(this.getData().get(0).get(1) + this.getData().get(1).get(0));
    }

    @Override public String getNom(){
        return NOM;
    }

    @Override protected Double[] getddl(){
        Double[] ddl = new Double[2];
        // Only the first slot is set, since chi-squared has a single degree of freedom here.
        ddl[0] = 1.;
        return ddl;
    }

    @Override public Double getVCrit(){
        if(table==null)
            table = new TableChiCarre();
        return table.getVCrit(this.getAlpha(), 1., isUnilateral());
    }

    @Override public Double getPVal(){
        if(table==null)
            table = new TableChiCarre();
        return table.getPVal(this.getVObs(), 1., isUnilateral());
    }

    @Override public Boolean isUnilateral(){
        // isUnilateral is the inherited field, and an unset value reads as two-sided.
        if(isUnilateral==null)
            return false;
        else
            return isUnilateral;
    }

    @Override public ArrayList<Test> getConditions(){
        return null;
    }

    @Override public boolean isProportion(){
        return true;
    }

    @Override public Boolean isIndependant(){
        return false;
    }

    @Override public CasGlobal.VarType getVarType(){
     	return CasGlobal.VarType.nominalBinaire;
    }
    @Override public CasGlobal.TestType getTestType(){
     	return CasGlobal.TestType.homogeneite;
    }
}
