/*
 * Runs a two-factor analysis of variance where observations may be repeated on the same subjects
 * along one or both factors. calculerVObs rebuilds an I×J grid of cells from the samples of
 * getData(), derives cell, row, column and per-subject means, accumulates every sum of squares,
 * and stores one F ratio per effect plus subject-influence ratios. getVObs, getddl, getVCrit and
 * getPVal then answer for whichever effect setFacteurA, setFacteurB or setFacteurAB last selected.
 * getStringResume steps through the three selections to build the report. getConditions reads the
 * residuals left by calculerVObs, so that method must run before it.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableFisher;
import Moteur.Utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Classe des tests ANOVA à 2 facteurs à répétitions
 */
public class TestAnova2FacteursAR extends Test {

    /**
     * getNom joins these three fragments with the two level counts between them.
     */
    private final static String NOM1 = "test ANOVA 2 facteurs à";
    private final static String NOM2 = "modalités pour le 1er facteur et";
    private final static String NOM3 = "modalités pour le 2è facteur";
    /**
     * Selects which effect the getters report on; exactly one of the three is set true by each
     * setFacteur method, and when none was ever set isFacteurA answers true.
     */
    private Boolean isFacteurA;
    private Boolean isFacteurB;
    private Boolean isFacteurAB;
    /**
     * Pairing flags; a null value falls back to the defaults in their getters.
     */
    private Boolean isRepetitionSelonFacteurA;
    private Boolean isRepetitionSelonFacteurB;
    /**
     * Random-factor flags; a random factor is tested against the interaction mean square instead
     * of the residual one.
     */
    private Boolean isFacteurBaleatoire;
    private Boolean isFacteurAaleatoire;
    /**
     * F ratios for factor A, factor B and their interaction, refreshed by calculerVObs.
     */
    private Double vObsA;
    private Double vObsB;
    private Double vObsAB;
    /**
     * F ratios for the subject-influence tests; only the branches of calculerVObs matching the
     * pairing flags assign them.
     */
    private Double vObsAr;
    private Double vObsBr;
    private Double vObsABr;
    /**
     * Critical values and p-values of the subject-influence tests, filled while getStringResume
     * writes those sections.
     */
    private Double vCritAr;
    private Double vCritBr;
    private Double vCritABr;
    private Double pvalAr;
    private Double pvalBr;
    private Double pvalABr;
    private Double ddl_S_AT;    //ddl intra-sujet (facteur A)
    private Double ddl_S_BT;
    private Double ddl_S_ABT;
    /**
     * Despite the name this holds the number of observations N, counted while the grid is filled.
     */
    private Double ddl_tot;
    /**
     * Raw sums of squares kept after calculerVObs so the eta² report can use them; they stay 0
     * until it has run.
     */
    private double SSE_A;
    private double SSE_B;
    private double SSE_AB;
    private double SSE_R;
    private double SSE_tot;
    /**
     * Each observation minus its cell mean, arranged [i][j]; getConditions feeds these to the
     * normality and variance tests.
     */
    private ArrayList<ArrayList<Echantillon>> residus = new ArrayList<>();
    /**
     * Observations arranged as [level of A][level of B], each cell an Echantillon of repeated
     * values.
     */
    private ArrayList<ArrayList<Echantillon>> dataRepetitions;

    /**
     * Constructeur
     *
     * @param nbEchantillons nombre d'échantillons
     * @param c CasGlobal
     */
    public TestAnova2FacteursAR(int nbEchantillons, CasGlobal c) {
        super(nbEchantillons, c, true);
    }

    @Override
    public String getCoefCorrelInterpretation() {
        String rep = "";
        // Plain eta² divides an effect's sum by the total sum; partial eta² divides it by the
        // effect plus residual sum. With SSE_A = 30, SSE_R = 60 and SSE_tot = 120, this gives 0.25
        // and 30/90 ≈ 0.333.
        rep += "eta²_facteur A = " + ((Double) ((SSE_A) / (SSE_tot))).floatValue() + getEffetTailleInterpretation((SSE_A) / (SSE_tot)) + "\n";
        rep += "eta²_p,facteur A = " + ((Double) ((SSE_A) / (SSE_A + SSE_R))).floatValue() + getEffetTailleInterpretation((SSE_A) / (SSE_A + SSE_R)) + "\n";
        rep += "eta²_facteur B = " + ((Double) ((SSE_B) / (SSE_tot))).floatValue() + getEffetTailleInterpretation((SSE_B) / (SSE_tot)) + "\n";
        rep += "eta²_p,facteur B = " + ((Double) ((SSE_B) / (SSE_B + SSE_R))).floatValue() + getEffetTailleInterpretation((SSE_B) / (SSE_B + SSE_R)) + "\n";
        rep += "eta²_interaction AB = " + ((Double) ((SSE_AB) / (SSE_tot))).floatValue() + getEffetTailleInterpretation((SSE_AB) / (SSE_tot)) + "\n";
        rep += "eta²_p,interaction AB = " + ((Double) ((SSE_AB) / (SSE_AB + SSE_R))).floatValue() + getEffetTailleInterpretation((SSE_AB) / (SSE_AB + SSE_R)) + "\n";
        rep += "eta²_erreur = " + ((Double) ((SSE_R) / (SSE_tot))).floatValue() + getEffetTailleInterpretation((SSE_R) / (SSE_tot)) + "\n";
        return rep;
    }

    @Override
    public String getEffetTailleInterpretation(double x) {
        return Test.getEtaCarreInterpretation(x);
    }

    @Override
    public Double getCoefCorrel() {
        // Only factor A's plain eta² is returned here; the other effects appear only in
        // getCoefCorrelInterpretation.
        return SSE_A / SSE_tot;
    }
    
    @Override
    public String getNomTable() {
        // The Fisher table is created on first use; each setFacteur method clears it so the next
        // call builds a new one.
        if (this.table == null) {
            this.table = new TableFisher();
        }
        return getTable().toString();
    }

    public boolean isFacteurAaleatoire() {
        if (this.isFacteurAaleatoire == null) {
            return false;
        }
        return this.isFacteurAaleatoire;
    }

    /**
     * Setting A random clears pairing along B, and setRepetitionSelonFacteurB(true) clears A
     * random, so both are never true together. The mutual calls stop because a false flag triggers
     * no further call.
     */
    public void setFacteurAaleatoire(boolean flag) {
        this.isFacteurAaleatoire = flag;
        if(flag)setRepetitionSelonFacteurB(false);
    }

    public boolean isFacteurBaleatoire() {
        if (this.isFacteurBaleatoire == null) {
            return false;
        }
        return this.isFacteurBaleatoire;
    }

    /**
     * Same exclusion as for A: B random and pairing along A cancel each other.
     */
    public void setFacteurBaleatoire(boolean flag) {
        this.isFacteurBaleatoire = flag;
        if(flag)setRepetitionSelonFacteurA(false);
    }

    /**
     * Clearing the table forces getNomTable, getVCrit and getPVal to build a fresh Fisher table
     * for the newly selected effect.
     */
    public void setFacteurA() {
        this.table = null;
        this.isFacteurA = true;
        this.isFacteurB = false;
        this.isFacteurAB = false;
    }

    public boolean isFacteurA() {
        // With no selection made yet, factor A is the default effect.
        if (this.isFacteurA == null) {
            return true;
        }
        return this.isFacteurA;
    }

    public void setFacteurB() {
        this.table = null;
        this.isFacteurA = false;
        this.isFacteurB = true;
        this.isFacteurAB = false;
    }

    public boolean isFacteurB() {
        if (this.isFacteurB == null) {
            return false;
        }
        return this.isFacteurB;
    }

    public void setFacteurAB() {
        this.table = null;
        this.isFacteurA = false;
        this.isFacteurB = false;
        this.isFacteurAB = true;
    }

    public boolean isFacteurAB() {
        if (this.isFacteurAB == null) {
            return false;
        }
        return this.isFacteurAB;
    }

    public boolean isRepetitionSelonFacteurA() {
        if (isRepetitionSelonFacteurA == null) {
            return false;
        }
        return isRepetitionSelonFacteurA;
    }

    public void setRepetitionSelonFacteurA(boolean flag) {
        this.isRepetitionSelonFacteurA = flag;
        if(flag)setFacteurBaleatoire(false);
    }

    public boolean isRepetitionSelonFacteurB() {
        if (this.isRepetitionSelonFacteurB == null) {
            // When never set, pairing along B follows the case: it is assumed whenever the case is
            // not independent.
            return !cas.isIndependant();
        }
        return this.isRepetitionSelonFacteurB;
    }

    public void setRepetitionSelonFacteurB(boolean flag) {
        this.isRepetitionSelonFacteurB = flag;
        if(flag)setFacteurAaleatoire(false);
    }

    @Override
    public void calculerVObs() {
        // Every call starts from empty grids, so repeated calls never accumulate values.
        this.dataRepetitions = new ArrayList<ArrayList<Echantillon>>();
        this.residus = new ArrayList<ArrayList<Echantillon>>();
        if (this.table == null) {
            this.table = new TableFisher();
        }
        // Restarted at zero because it is incremented once per observation while the grid is
        // filled.
        this.ddl_tot = 0.0;

        int I, J;
        // Samples in getData() are stored column by column: the cell for level i of A and level j
        // of B sits at index i + j*I. With I = 2 and J = 3, index 3 is cell (1, 1).
        I = cas.getNbEchant();  //nb niveaux facteur A
        J = cas.getRepetitions();   //nb niveaux facteur B

        for (int i = 0; i < I; i++) {
            dataRepetitions.add(new ArrayList<>());
            for (int j = 0; j < J; j++) {
                dataRepetitions.get(i).add(new Echantillon());
                for (int k = 0; k < getData().get(i + j * I).size(); k++) {   //tableau de i lignes, j colonnes, dont les enregistrements sont des listes avec k valeurs par cellule
                    dataRepetitions.get(i).get(j).add(getData().get(i + j * I).get(k));
                    this.ddl_tot++;
                }
            }
        }

//calculs
        double[][] Yij_ = new double[I][J]; //valeurs moyennes par combinaison de niveaux
        double[] Yi__ = new double[I];      //valeurs moyennes par niveau du facteur A
        double[] Y_j_ = new double[J];      //valeurs moyennes par niveau du facteur B
        double Y = 0;        //valeur moyenne globale
        // Column means average every observation of column j, so larger cells weigh more; a column
        // with no values divides by s = 0 and yields NaN.
        for (int j = 0; j < J; j++) {
            Y_j_[j] = 0;
            int s = 0;
            for (int i = 0; i < I; i++) {      //valeurs xij
                for (int k = 0; k < dataRepetitions.get(i).get(j).size(); k++) {
                    Y_j_[j] += dataRepetitions.get(i).get(j).get(k);
                    s++;
                }
            }
            Y_j_[j] = Y_j_[j] / s;
        }
        // One pass fills the row means, the cell means and the running grand sum; an empty cell
        // would make its cell mean NaN.
        for (int i = 0; i < I; i++) {
            Yi__[i] = 0;
            int s = 0;
            for (int j = 0; j < J; j++) {      //valeurs xij
                Yij_[i][j] = 0;
                for (int k = 0; k < dataRepetitions.get(i).get(j).size(); k++) {
                    double y = dataRepetitions.get(i).get(j).get(k);
                    Y += y;
                    Yij_[i][j] += y;
                    Yi__[i] += y;
                    s++;
                }
                Yij_[i][j] = Yij_[i][j] / dataRepetitions.get(i).get(j).size();
            }
            Yi__[i] = Yi__[i] / s;
        }
        // Dividing by the observation count gives the grand mean.
        Y = Y / this.ddl_tot;  //valeur moyenne globale

//somme des carrés
        double SC_tot = 0;
        double SC_R = 0;
        double SC_A = 0;
        double SC_B = 0;
        double SC_AB = 0;   //interaction   (/R)
        double SC_AT = 0;
        double SC_R_AT = 0;
        double SC_BT = 0;
        double SC_R_BT = 0;
        double SC_SA = 0;   //facteur A (/AT)
        double SC_SB = 0;   //facteur B (/BT)
        double SC_SAB = 0;  //interaction FA.FB (/AT + /BT)
        double SC_R_AB = 0;
        // Each term is added once per observation, so every mean difference is weighted by cell
        // size. With cells of 4, a row mean 2 above the grand mean adds 4 per observation, so
        // 4×4×J to SC_A over that row's J cells.
        for (int i = 0; i < I; i++) {
            for (int j = 0; j < J; j++) {
                int K = dataRepetitions.get(i).get(j).size();
                for (int k = 0; k < K; k++) {
                    double y = dataRepetitions.get(i).get(j).get(k);
                    SC_tot += (y - Y) * (y - Y);
                    SC_R += (y - Yij_[i][j]) * (y - Yij_[i][j]);
                    SC_A += (Yi__[i] - Y) * (Yi__[i] - Y);
                    SC_B += (Y_j_[j] - Y) * (Y_j_[j] - Y);
                    SC_AB += (Yij_[i][j] - Yi__[i] - Y_j_[j] + Y) * (Yij_[i][j] - Yi__[i] - Y_j_[j] + Y);
                    // The k-th value of every cell is taken as coming from the same subject. Y_jk
                    // averages subject k over the rows of column j, Yi_k over the columns of row
                    // i, and Y__k over all cells. Cells shorter than k+1 are skipped, so unequal
                    // cell sizes only shrink the counts.
                    double Y__k = 0;
                    int count2 = 0;
                    int J2 = 0;
                    int I2 = 0;
                    double Yi_k = 0;
                    double Y_jk = 0;
                    for (int i2 = 0; i2 < I; i2++) {      //valeurs xij
                        if (k < dataRepetitions.get(i2).get(j).size()) {
                            Y_jk += dataRepetitions.get(i2).get(j).get(k);  //k ième moyenne par niveau du facteur B
                            I2++;
                        }
                    }
                    for (int j2 = 0; j2 < J; j2++) {      //valeurs xij
                        if (k < dataRepetitions.get(i).get(j2).size()) {
                            Yi_k += dataRepetitions.get(i).get(j2).get(k);  //k ième moyenne par niveau du facteur A
                            for (int i2 = 0; i2 < I; i2++) {      //valeurs xij
                                if (k < dataRepetitions.get(i2).get(j2).size()) {
                                    Y__k += dataRepetitions.get(i2).get(j2).get(k); //k ième moyenne globale
                                    count2++;
                                }
                            }
                            J2++;
                        }
                    }
                    Y__k = Y__k / count2;  //k ième moyenne globale
                    Yi_k = Yi_k / J2;  //k ième moyenne par niveau du facteur A
                    Y_jk = Y_jk / I2;  //k ième moyenne par niveau du facteur B
                    // Residual and subject terms for pairing along B (AT) and along A (BT). The
                    // SC_S terms are subject-by-factor interactions, SC_SAB the three-way subject
                    // term, and SC_R_AB the subject main effect.
                    SC_R_AT += (y - Yij_[i][j] - Yi_k + Yi__[i]) * (y - Yij_[i][j] - Yi_k + Yi__[i]);
                    SC_AT += (Y__k - Y) * (Y__k - Y) + (Yi_k - Y__k - Yi__[i] + Y) * (Yi_k - Y__k - Yi__[i] + Y);
                    SC_R_BT += (y - Yij_[i][j] - Y_jk + Y_j_[j]) * (y - Yij_[i][j] - Y_jk + Y_j_[j]);
                    SC_BT += (Y__k - Y) * (Y__k - Y) + (Y_jk - Y__k - Y_j_[j] + Y) * (Y_jk - Y__k - Y_j_[j] + Y);
                    SC_SA += (Yi_k - Y__k - Yi__[i] + Y) * (Yi_k - Y__k - Yi__[i] + Y);
                    SC_SB += (Y_jk - Y__k - Y_j_[j] + Y) * (Y_jk - Y__k - Y_j_[j] + Y);
                    SC_SAB += (y - Yij_[i][j] - Yi_k - Y_jk + Y__k + Yi__[i] + Y_j_[j] - Y) * (y - Yij_[i][j] - Yi_k - Y_jk + Y__k + Yi__[i] + Y_j_[j] - Y);
                    SC_R_AB += (Y__k - Y) * (Y__k - Y);
                }
            }
        }

        // Subject degrees of freedom start at zero and are filled only for the pairing that
        // applies.
        this.ddl_S_AT = 0.0;
        this.ddl_S_BT = 0.0;
        this.ddl_S_ABT = 0.0;
        SSE_A = SC_A;
        SSE_B = SC_B;
        SSE_AB = SC_AB;
        SSE_R = SC_R;
        SSE_tot = SC_tot;
        if (isRepetitionSelonFacteurB() && isRepetitionSelonFacteurA()) {
            // Both pairings use the size of cell (0,0) as the subject count K. With I = 2, J = 3
            // and K = 4, this gives 3, 8 and 6.
            double K = dataRepetitions.get(0).get(0).size();
            this.ddl_S_AT = (I - 1) * (K - 1);
            this.ddl_S_BT = (J - 1) * (K - 1);
            this.ddl_S_ABT = (I - 1) * (J - 1) * (K - 1);
            // When both factors are paired, the effect sizes for A and B are still built from the
            // main-effect sums.
            SSE_A = SC_A;
            SSE_B = SC_B;
            SSE_AB = SC_AB;
            SSE_R = SC_R;
            SSE_tot = SC_tot;
        } else if (isRepetitionSelonFacteurB()) {
            // Pairing along B only: each row contributes its first cell's size minus one. Cells of
            // 5 and 4 give 4 + 3 = 7.
            for (int i = 0; i < I; i++) {
                this.ddl_S_AT += (dataRepetitions.get(i).get(0).size() - 1);
            }
            SSE_A = SC_A;
            SSE_B = SC_B;
            SSE_AB = SC_AB;
            SSE_R = SC_R;
            SSE_tot = SC_tot;
        } else if (isRepetitionSelonFacteurA()) {
            // Pairing along A only: each column contributes the size of its cell in row 0 minus
            // one.
            for (int j = 0; j < J; j++) {
                this.ddl_S_BT += (dataRepetitions.get(0).get(j).size() - 1);
            }
            SSE_A = SC_A;
            SSE_B = SC_B;
            SSE_AB = SC_AB;
            SSE_R = SC_R;
            SSE_tot = SC_tot;
        }

//carrés moyens
        SC_tot = SC_tot / (this.ddl_tot - 1);
        SC_R = SC_R / (this.ddl_tot - (I - 1) - (J - 1) - (I - 1) * (J - 1) - 1);
        SC_A = SC_A / (I - 1);
        SC_B = SC_B / (J - 1);
        SC_AB = SC_AB / ((I - 1) * (J - 1));
        SC_R_AT = SC_R_AT / (this.ddl_tot - this.ddl_S_AT - (I - 1) - (J - 1) - (I - 1) * (J - 1) - 1);
        SC_AT = SC_AT / this.ddl_S_AT;
        SC_R_BT = SC_R_BT / (this.ddl_tot - this.ddl_S_BT - (I - 1) - (J - 1) - (I - 1) * (J - 1) - 1);
        SC_BT = SC_BT / this.ddl_S_BT;
        SC_SA = SC_SA / this.ddl_S_AT;
        SC_SB = SC_SB / this.ddl_S_BT;
        SC_SAB = SC_SAB / this.ddl_S_ABT;
        SC_R_AB = SC_R_AB / (this.ddl_tot - this.ddl_S_AT - this.ddl_S_BT - this.ddl_S_ABT - (I - 1) - (J - 1) - (I - 1) * (J - 1) - 1);
        //calcul des CM appariés
        if (isRepetitionSelonFacteurA() && isRepetitionSelonFacteurB()) {   //on compare les facteurs aux CM d'interaction
            vObsA = SC_A / SC_SA;
            vObsB = SC_B / SC_SB;
            vObsAB = SC_AB / SC_SAB;
            vObsAr = SC_SA / SC_R_AB;
            vObsBr = SC_SB / SC_R_AB;
            vObsABr = SC_SAB / SC_R_AB;
        } else if (isRepetitionSelonFacteurB()) {
            vObsA = SC_A / SC_AT;
            if (isFacteurBaleatoire()) {
            vObsB = SC_B / SC_AB;
            }else{
            vObsB = SC_B / SC_R_AT;
            }
            vObsAB = SC_AB / SC_R_AT;
            vObsAr = SC_AT / SC_R_AT;
        } else if (isRepetitionSelonFacteurA()) {
            vObsB = SC_B / SC_BT;
            if (isFacteurAaleatoire()) {
                vObsA = SC_A / SC_AB;
            }else{
            vObsA = SC_A / SC_R_BT;
            }
            vObsAB = SC_AB / SC_R_BT;
            vObsBr = SC_BT / SC_R_BT;
        } else {
            if (isFacteurAaleatoire()) {
                vObsA = SC_A / SC_AB;
            }else{
            vObsA = SC_A / SC_R;
            }
            if (isFacteurBaleatoire()) {
                vObsB = SC_B / SC_AB;
            }else{
            vObsB = SC_B / SC_R;
            }
            vObsAB = SC_AB / SC_R;
        }

        // Residuals are recomputed from the final cell means for the condition tests.
        for (int i = 0; i < I; i++) {
            residus.add(new ArrayList<>());
            for (int j = 0; j < J; j++) {
                this.residus.get(i).add(new Echantillon());
                for (int k = 0; k < this.dataRepetitions.get(i).get(j).size(); k++) {
                    this.residus.get(i).get(j).add(this.dataRepetitions.get(i).get(j).get(k) - Yij_[i][j]);
                }
            }
        }
    }
    
    @Override
    public Double getVObs() {
        // The statistics are computed only when vObs is still null; later calls just pick the
        // stored ratio for the current selection.
        if (vObs == null) {
            calculerVObs();
        }
        if (isFacteurAB()) {
            vObs = vObsAB;
        } else if (isFacteurA()) {
            vObs = vObsA;
        } else {
            vObs = vObsB;
        }
        return vObs;
    }
    
    @Override
    public String getNom() {
        return NOM1 + " " + cas.getNbEchant() + " " + NOM2 + " " + cas.getRepetitions() + " " + NOM3;
    }
    
    /**
     * Retourne liste des ddl
     *
     * @return liste des ddl
     */
    @Override
    protected Double[] getddl() {
        double J, I;
        J = cas.getNbEchant();  //nb modalités pour le 1er facteur (lignes)
        I = cas.getRepetitions();   //nb modalités pour le 2è facteur (colonnes)
        Double[] ddl = new Double[2];
        
        if (isFacteurAB()) {
            ddl[0] = (I - 1) * (J - 1);
        } else if (isFacteurA()) {
            ddl[0] = J - 1;
        } else {
            ddl[0] = I - 1;
        }
        
        // ddl_tot is null until calculerVObs has run once, and the subject dfs below depend on it.
        if (ddl_tot == null) {
            calculerVObs();
        }
        
        // Default denominator: N minus the subject dfs minus I·J. With N = 24, I·J = 6 and no
        // pairing, this is 18.
        ddl[1] = ddl_tot - ddl_S_AT - ddl_S_BT - ddl_S_ABT - (I - 1) - (J - 1) - (I - 1) * (J - 1) - 1;
        
        // The denominator df follows the same branch choice as the F ratios in calculerVObs, so F
        // and its df match.
        if (isRepetitionSelonFacteurA() && isRepetitionSelonFacteurB()) {
            if (isFacteurAB()) {
                ddl[1] = ddl_S_ABT;
            } else if (isFacteurA()) {
                ddl[1] = ddl_S_AT;
            } else {
                ddl[1] = ddl_S_BT;
            }
        } else if (isRepetitionSelonFacteurB() && isFacteurA()) {
            ddl[1] = ddl_S_AT;
        } else if (isRepetitionSelonFacteurA() && isFacteurB()) {
            ddl[1] = ddl_S_BT;
        } else                              //aléatoire
        if ((!isRepetitionSelonFacteurB() && isFacteurA() && isFacteurAaleatoire())
                || (!isRepetitionSelonFacteurA() && isFacteurB() && isFacteurBaleatoire())) {
            ddl[1] = (I - 1) * (J - 1);
        }
        return ddl;
    }
    
    @Override
    public Double getVCrit() {
        if (table == null) {
            table = new TableFisher();
        }
        // Uses the df and ratio of the currently selected effect.
        return table.getVCrit(getAlpha(), getddl(), isUnilateral());
    }
    
    @Override
    public Double getPVal() {
        if (table == null) {
            table = new TableFisher();
        }
        return table.getPVal(getVObs(), getddl(), isUnilateral());
    }
    
    @Override
    public Boolean isUnilateral() {
        // Unless set elsewhere, the test is two-sided.
        if (isUnilateral != null) {
            return isUnilateral;
        }
        return false;
    }
    
    @Override
    public ArrayList<Test> getConditions() {
        // Built once and cached. The normality test receives every residual as a single sample.
        // The variance test receives one sample per cell, numbered i*J + j, so with J = 3 cell
        // (1,0) goes to sample 3.
        if (conditions == null) {
            conditions = new ArrayList<>();
            Test t = getTestNormalite();
            Test s = getTestVariances(cas.getNbEchant() * cas.getRepetitions());
            int index = 0;
            for (int i = 0; i < this.residus.size(); i++) {
                for (int j = 0; j < this.residus.get(i).size(); j++) {
                    for (int k = 0; k < this.residus.get(i).get(j).size(); k++) {
                        t.getData().get(0).add(this.residus.get(i).get(j).get(k));
                        s.getData().get(index).add(this.residus.get(i).get(j).get(k));
                    }
                    index++;
                }
            }
            conditions.add(t);
            conditions.add(s);
        }
        return conditions;
    }

    @Override
    public boolean isProportion(){
        return false;
    }

    @Override
    public String getAlternative() {
        return "Si les conditions ne sont pas vérifiées, il faut s'orienter vers l'équivalent non paramétrique pour variables qualitatives ordinales (Sheirer-Ray-Hare)";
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
    protected String getStringResume(int decalage, boolean isDetaille) {
        String rep = "";

        //nom
        String d = "";
        // Nested reports get decalage − 1 spaces then "- "; decalage 3 gives "  - ".
        if (decalage > 0) {
            for (int i = 0; i < decalage - 1; i++) {
                d += " ";
            }
            d += "- ";
        }
        rep += d + getNom() + " ; " + getNomTable() + "\n";
        // A top-level report underlines its title with as many dashes as the title line has
        // characters.
        if (decalage == 0) {
            int count = rep.length();
            for (int i = 0; i < count; i++) {
                rep += "-";
            }
            rep += "\n";
        }

        //résumé
        calculerVObs();
        if (getICString() != null) {
            rep += getICString();
            rep += "\n";
        }
        if (getCoefCorrel() != null) {
            rep += getCoefCorrelInterpretation();
            rep += "\n";
        }
        // The report walks A, then B, then AB, adding a subject-influence test after each when the
        // pairing allows it. The test is left selecting the interaction afterwards.
        setFacteurA();
        rep = getFacteurAB(rep, d);
        
        if (isRepetitionSelonFacteurB()) {  //test d'influence du sujet dans le facteur A (appariement selon le facteur B)
            double J, I;
            J = cas.getNbEchant();  //nb modalités pour le 1er facteur (lignes)
            I = cas.getRepetitions();   //nb modalités pour le 2è facteur (colonnes)
            Double[] ddl = new Double[2];
            // The numerator is the subject df within A; the denominator uses the same formula as
            // getddl's default.
            ddl[0] = this.ddl_S_AT;
            ddl[1] = this.ddl_tot - this.ddl_S_BT - this.ddl_S_AT - this.ddl_S_ABT - (I - 1) - (J - 1) - (I - 1) * (J - 1) - 1;
            rep += "\n";
            rep += "influence du sujet dans le facteur A (échantillons appariés selon le facteur B)" + "\n";
            // Brackets are cut from the array text, so "[3.0, 12.0]" prints as "3.0, 12.0".
            rep += d + "ddl : " + Arrays.toString(ddl).substring(1, Arrays.toString(ddl).length() - 1);
            if (this.vObsAr != null) {
                rep += "  -  ";
                // A new table replaces the shared one; the following setFacteurB clears it again
                // before the next effect.
                table = new TableFisher();
                table.MAJ(getAlpha(), this.vObsAr, ddl, false);
                vCritAr = table.getVCrit(getAlpha(), ddl, false);
                rep += "vCrit = " + vCritAr.floatValue();

                rep += "  -  ";
                rep += "vObs = " + vObsAr.floatValue() + "\n";
                pvalAr = table.getPVal(vObsAr, ddl, false);
                rep += d + "pVal = " + pvalAr.floatValue();
                // Grading of the p-value: at most alpha is significant, at most 0.01 very
                // significant, and above alpha but at most 0.1 a weak presumption. With alpha
                // 0.05, p = 0.07 gets the weak-presumption label.
                String commentaire = " (non significatif)";
                if (pvalAr <= getAlpha()) {
                    commentaire = " (significatif)";
                    if (pvalAr <= 0.01) {
                        commentaire = " (très significatif)";
                    }
                } else if (pvalAr <= 0.1) {
                    commentaire = " (non significatif, mais faible présomption)";
                }
                rep += commentaire;
                if (pvalAr < getAlpha()) {
                    rep += "\nL'intéraction est significative" + "\n";
                } else {
                    rep += "\nL'intéraction n'est pas significative" + "\n";
                }
            }
        }

        rep += "\n";
        setFacteurB();
        rep = getFacteurAB(rep, d);

        if (isRepetitionSelonFacteurA()) {  //test d'influence du sujet dans le facteur B (appariement selon le facteur A)
            double J, I;
            J = cas.getNbEchant();  //nb modalités pour le 1er facteur (lignes)
            I = cas.getRepetitions();   //nb modalités pour le 2è facteur (colonnes)
            Double[] ddl = new Double[2];
            ddl[0] = this.ddl_S_BT;
            ddl[1] = this.ddl_tot - this.ddl_S_BT - this.ddl_S_AT - this.ddl_S_ABT - (I - 1) - (J - 1) - (I - 1) * (J - 1) - 1;
            rep += "\n";
            rep += "influence du sujet dans le facteur B (échantillons appariés selon le facteur A)" + "\n";
            rep += d + "ddl : " + Arrays.toString(ddl).substring(1, Arrays.toString(ddl).length() - 1);
            if (this.vObsBr != null) {
                rep += "  -  ";
                table = new TableFisher();
                table.MAJ(getAlpha(), this.vObsBr, ddl, false);
                vCritBr = table.getVCrit(getAlpha(), ddl, false);
                rep += "vCrit = " + vCritBr.floatValue();

                rep += "  -  ";
                rep += "vObs = " + vObsBr.floatValue() + "\n";
                pvalBr = table.getPVal(vObsBr, ddl, false);
                rep += d + "pVal = " + pvalBr.floatValue();
                String commentaire = " (non significatif)";
                if (pvalBr <= getAlpha()) {
                    commentaire = " (significatif)";
                    if (pvalBr <= 0.01) {
                        commentaire = " (très significatif)";
                    }
                } else if (pvalBr <= 0.1) {
                    commentaire = " (non significatif, mais faible présomption)";
                }
                rep += commentaire;
                if (pvalBr < getAlpha()) {
                    rep += "\nL'intéraction est significative" + "\n";
                } else {
                    rep += "\nL'intéraction n'est pas significative" + "\n";
                }
            }
        }

        rep += "\n";
        setFacteurAB();
        rep = getFacteurAB(rep, d);

        if (isRepetitionSelonFacteurA() && isRepetitionSelonFacteurB()) {  //test d'influence du sujet dans les facteurs croisés (appariement selon les facteurs A et B)
            double J, I;
            J = cas.getNbEchant();  //nb modalités pour le 1er facteur (lignes)
            I = cas.getRepetitions();   //nb modalités pour le 2è facteur (colonnes)
            Double[] ddl = new Double[2];
            ddl[0] = this.ddl_S_ABT;
            ddl[1] = this.ddl_tot - this.ddl_S_BT - this.ddl_S_AT - this.ddl_S_ABT - (I - 1) - (J - 1) - (I - 1) * (J - 1) - 1;
            rep += "\n";
            rep += "influence du sujet dans les facteurs croisés (échantillons appariés selon le facteur A et le facteur B)" + "\n";
            rep += d + "ddl : " + Arrays.toString(ddl).substring(1, Arrays.toString(ddl).length() - 1);
            if (this.vObsABr != null) {
                rep += "  -  ";
                table = new TableFisher();
                table.MAJ(getAlpha(), this.vObsABr, ddl, false);
                vCritABr = table.getVCrit(getAlpha(), ddl, false);
                rep += "vCrit = " + vCritABr.floatValue();

                rep += "  -  ";
                rep += "vObs = " + vObsABr.floatValue() + "\n";
                pvalABr = table.getPVal(vObsABr, ddl, false);
                rep += d + "pVal = " + pvalABr.floatValue();
                String commentaire = " (non significatif)";
                if (pvalABr <= getAlpha()) {
                    commentaire = " (significatif)";
                    if (pvalABr <= 0.01) {
                        commentaire = " (très significatif)";
                    }
                } else if (pvalABr <= 0.1) {
                    commentaire = " (non significatif, mais faible présomption)";
                }
                rep += commentaire;
                if (pvalABr < getAlpha()) {
                    rep += "\nL'intéraction est significative" + "\n";
                } else {
                    rep += "\nL'intéraction n'est pas significative" + "\n";
                }
            }
        }

        //conditions et post hoc
        if (getConditions() != null) {
            rep += "\nConditions :\n------------\n";
            for (int i = 0; i < getConditions().size(); i++) {
                rep += d + getConditions().get(i).getStringResume(decalage + 1, false) + "\n";
            }
            if (isAllConditionsOk()) {
                rep += "Toutes les conditions sont validées" + "\n";
            } else {
                rep += getAlternative() + "\n";
            }
        }
        // A failure while reporting outliers or post hoc results is shown in a dialog, and the
        // report is still returned without that part.
        try {
            if (isDonneeAberrante()) {
                rep += "\n" + donneeAberrante;
            }
            if (testPostHoc() != null) {
                rep += "\nPostHoc :\n---------\n";
                rep += d + getStringTestPostHoc() + "\n";
            }
        } catch (Exception e) {
            Utils.PopDialog(e.getMessage());
        }
        return rep;
    }

    /**
     * Retourne le texte du résumé du test pour le facteur courant (facteur A,
     * facteur B ou interaction des facteurs A et B) à ajouter au résumé
     *
     * @param rep String contenant le reste du résumé du test
     * @param d préfixe d'indentation
     * @return String
     */
    private String getFacteurAB(String rep, String d) {
        // When variable references exist, list 0 names factor A and list 1 names factor B, their
        // entries joined by " = ". Otherwise generic labels are used.
        if (!getReferencesVariablesIndependantes().isEmpty()) {
            if (isFacteurAB()) {
                rep += "intéraction des 2 facteurs" + "\n";
            } else if (isFacteurA()) {
                rep += getReferencesVariablesIndependantes().get(0).get(0);
                for (int i = 1; i < getReferencesVariablesIndependantes().get(0).size(); i++) {
                    rep += " = " + getReferencesVariablesIndependantes().get(0).get(i);
                }
                rep += "\n";
            } else {
                rep += getReferencesVariablesIndependantes().get(1).get(0);
                for (int i = 1; i < getReferencesVariablesIndependantes().get(1).size(); i++) {
                    rep += " = " + getReferencesVariablesIndependantes().get(1).get(i);
                }
                rep += "\n";
            }
        } else {
            if (isFacteurAB()) {
                rep += "intéraction des 2 facteurs" + "\n";
            } else if (isFacteurA()) {
                rep += "facteur A (colonnes)" + "\n";
            } else {
                rep += "facteur B" + "\n";
            }
        }
        // Separators depend on which following value exists, so the df, vCrit and vObs share one
        // line when all are present.
        if (getddls() != null) {
            rep += d + "ddl : " + getddls();
            if (getVCrit() != null) {
                rep += "  -  ";
            } else {
                rep += "\n";
            }
        }
        if (getVCrit() != null) {
            rep += "vCrit = " + getVCrit().floatValue();
            if (getVObs() != null) {
                rep += "  -  ";
            } else {
                rep += "\n";
            }
        }
        if (getVObs() != null) {
            rep += "vObs = " + getVObs().floatValue() + "\n";
        }
        if (getPVal() != null) {
            rep += d + "pVal = " + getStringPVal();
        }
        // For the interaction, a non-significant result adds the advice that the two factors can
        // be studied separately.
        if (isFacteurAB()) {
            if (getPVal() < getAlpha()) {
                rep += "\nL'intéraction est significative" + "\n";
            } else {
                rep += "\nL'intéraction n'est pas significative, les 2 facteurs peuvent être étudiés séparément" + "\n";
            }
        } else {
            if (getPVal() < getAlpha()) {
                rep += "\nLa différence est significative" + "\n";
            } else {
                rep += "\nLa différence n'est pas significative" + "\n";
            }
        }
        return rep;
    }
    
}
