/*
 * Runs the Stuart-Maxwell test of marginal homogeneity on a square table of paired categorical
 * counts, with each of the L samples of length L read as one column. calculerVObs turns the counts
 * into proportions, forms the row-minus-column margin differences and their covariance matrix over
 * the first L-1 categories, and gets the chi-square statistic N·Dᵀ·S⁻¹·D. getVCrit and getPVal
 * read that statistic against a chi-square table with L-1 degrees of freedom. getICString reports
 * Cramér's V derived from the same statistic.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

public class TestStuartMaxwell extends Test {

    //------------------------------------------------------------------------------------------------------------ 0. ATTRIBUTS

    private static final String NOM1 = "test de Stuart-Maxwell pour";
    private static final String NOM2 = "échantillons appariés (";
    private static final String NOM3 = "critères observés)";

    //------------------------------------------------------------------------------------------------------------ 1. CONSTRUCTEUR

    public TestStuartMaxwell(int nbEchantillons, CasGlobal c){
        super(nbEchantillons,c);
    }

    //------------------------------------------------------------------------------------------------------------ 2. METHODES

    /**
     * Calcul la chaine de caractère correpondant à l'intervalle de confiance, ici le V de Cramer est préfèré à l'intervalle de confiance du Chi2 de Pearson (V = 0 si les échantillons sont parfaitement homogènes...)
     * @return ICString
     */
    @Override
    public String getICString() {
        String rep = "";

        double sommeX = 0;
        for (int i=0; i< getData().size(); i++){
            sommeX += getData().get(i).getSomme();
        }
        // min is the smaller of the sample count and the first sample's size, minus one; a 3×3
        // table gives 2.
        int min = getData().size();
        if (getData().size()>getData().get(0).size()){
            min = getData().get(0).size();
        }
        min -= 1;

        // With vObs = 8, a total count of 100 and min = 2, V = sqrt(8/100/2) = 0.2.
        float V = Double.valueOf(Math.sqrt(getVObs()/sommeX/min)).floatValue();

        rep += "V de Cramer = " + V + "" + getVCramerInterpretation(V) + "\n";

        return rep;
    }

    @Override
    public String getNomTable() {
        if (table == null){
            table = new TableChiCarre();
        }
        return getTable().toString();
    }

    //------------------------------------------------------------------------------------------------------------ 3. OVERRIDE

    @Override
    public void calculerVObs(){
        if (table == null){
            table = new TableChiCarre();
        }

        /*Calcul des N, fij, Di,sij, S, D et enfin vObs*/

        int L = getData().get(0).size();
        double[][] fij = new double[L][L];
        double N = 0;

        for (int i=0; i<L; i++){
            for (int j=0; j<L; j++){
                N += getData().get(i).get(j);
            }
        }

        // Sample i becomes column i of fij, so fij[r][c] is the proportion in row category r and
        // column category c.
        for (int i = 0; i < L; i++) {
            for (int j = 0; j < L; j++) {
                fij[j][i] = getData().get(i).get(j)/N;
            }
        }

        // Only the first L-1 categories are kept, because the L margin differences add up to zero
        // and the full covariance matrix would be singular.
        double[][] Di = new double[L-1][1];

        for (int i=0; i<L-1; i++){
            Di[i][0] = 0;
            for (int j=0; j<L; j++){
                Di[i][0] += fij[i][j] - fij[j][i];
            }
        }

        double[][] sij = new double[L-1][L-1];

        // Diagonal entries hold row_i + col_i - 2·f_ii; off-diagonal entries hold -(f_ij + f_ji).
        for (int i=0; i<L-1; i++){
            for (int j=0; j<L-1; j++){
                if (i==j) {
                    sij[i][i] = 0;
                    for (int k = 0; k < L; k++) {
                        sij[i][i] += fij[i][k] + fij[k][i];
                    }
                    sij[i][i] += -2 * fij[i][i];
                }else {
                    sij[i][j] = -fij[i][j] - fij[j][i];
                }
            }
        }

        //création des matrices
        RealMatrix s = MatrixUtils.createRealMatrix(sij);
        RealMatrix D1 = MatrixUtils.createRealMatrix(Di);

        //inverse de la matrice S
        RealMatrix invS = new LUDecomposition(s).getSolver().getInverse();

        //vObs = N * transposée(D) * inverse(S) * D
        RealMatrix DT = D1.transpose();
        // The proportions are rescaled by the total count N so that the quadratic form follows the
        // chi-square scale.
        vObs = N*DT.multiply(invS).multiply(D1).getData()[0][0];


    }


    @Override
    public String getNom() {
        return NOM1 + " 2 "
                + NOM2 + getData().size() + " "
                + NOM3;
    }

    @Override
    public Double getVCrit() {
        if (table == null){
            table = new TableChiCarre();
        }
        // Degrees of freedom are L-1, the number of independent margin differences, and the lookup
        // is always two-sided.
        return table.getVCrit(getAlpha(),getData().get(0).size()-1.0,isUnilateral());
    }

    @Override
    public Double getPVal(){
        if (table == null){
            table = new TableChiCarre();
        }
        return table.getPVal(getVObs(),getData().get(0).size()-1.0,isUnilateral());
    }

    @Override
    public Boolean isUnilateral() {
        return false;
    }

    @Override
    public ArrayList<Test> getConditions() {
        return null;
    }

    @Override
    public boolean isProportion() {
        return true;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.homogeneite;
    }

    @Override
    public CasGlobal.VarType getVarType() {
        // Falls back to nominal when the shared case has no variable type set.
        if (cas.getVarType() == null){
            return CasGlobal.VarType.nominal;
        }else {
            return cas.getVarType();
        }
    }

    @Override
    public Boolean isIndependant() {
        return false;
    }
}
