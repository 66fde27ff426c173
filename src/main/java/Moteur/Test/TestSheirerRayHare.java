/*
 * Runs a two-factor analysis of variance on ranks. Observations are regrouped into a grid of
 * factor-A modalities by factor-B modalities, ranked together with Apache Commons NaturalRanking,
 * and split into sums of squares of ranks. calculerVObs caches one statistic per effect: A, B, the
 * interaction, and subject effects when samples are paired. getVObs, getddl, getVCrit and getPVal
 * then serve whichever effect setFacteurA, setFacteurB or setFacteurAB last selected, against a
 * chi-square table. Paired-layout and random-factor flags choose which sum of squares divides each
 * effect, and getStringResume reports the three effects in turn.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;
import Moteur.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * The Boolean flags are tri-state: null means never set, and each getter maps null to its own
 * default. The Double results stay null until calculerVObs or getStringResume fills them.
 */
public class TestSheirerRayHare extends Test {
    private static final String NOM1 = "test de Sheirer-Ray-Hare avec";
    private static final String NOM2 = "modalités pour le 1er facteur et";
    private static final String NOM3 = "modalités pour le 2è facteur";
    /**
     * Exactly one of these three is true after any setFacteur call, and it selects which cached
     * statistic getVObs returns.
     */
    private Boolean isFacteurA;
    private Boolean isFacteurB;
    private Boolean isFacteurAB;
    /**
     * Paired-layout flags. Setting one to true clears the opposite random-factor flag, and the
     * reverse holds too.
     */
    private Boolean isRepetitionSelonFacteurA;
    private Boolean isRepetitionSelonFacteurB;
    private Boolean isFacteurBaleatoire;
    private Boolean isFacteurAaleatoire;
    /**
     * Statistic for each effect, divided by the error term chosen for the current layout.
     */
    private Double vObsA;
    private Double vObsB;
    private Double vObsAB;
    /**
     * Subject-effect statistics, only filled when samples are paired along the matching factor(s).
     */
    private Double vObsAr;
    private Double vObsBr;
    private Double vObsABr;
    /**
     * Critical values and p-values for the subject effects, computed while building the summary
     * text.
     */
    private Double vCritAr;
    private Double vCritBr;
    private Double vCritABr;
    private Double pvalAr;
    private Double pvalBr;
    private Double pvalABr;
    /**
     * Degrees of freedom of the subject effects, set in calculerVObs and read back by
     * getStringResume.
     */
    private Double ddl_S_AT;
    private Double ddl_S_BT;
    private Double ddl_S_ABT;
    /**
     * Despite its name, calculerVObs leaves the total number of observations N here, counted one
     * per copied value.
     */
    private Double ddl_tot;

    public TestSheirerRayHare(int nbEchantillons, CasGlobal cas) {
        super(nbEchantillons, cas, true);
    }

    @Override
    public String getNomTable() {
        // The table is created lazily because each setFacteur call resets it to null.
        if (table == null) {
            table = new TableChiCarre();
        }
        return getTable().toString();
    }

    public boolean isFacteurAaleatoire() {
        // Unset means fixed factor. Setting it to true clears pairing along B; that recursive call
        // passes false, so the chain stops there.
        if (isFacteurAaleatoire == null) {
            return false;
        }
        return isFacteurAaleatoire;
    }

    public void setFacteurAaleatoire(boolean b) {
        this.isFacteurAaleatoire = b;
        if (b) {
            setRepetitionSelonFacteurB(false);
        }
    }

    public boolean isFacteurBaleatoire() {
        if (isFacteurBaleatoire == null) {
            return false;
        }
        return isFacteurBaleatoire;
    }

    public void setFacteurBaleatoire(boolean b) {
        this.isFacteurBaleatoire = b;
        if (b) {
            setRepetitionSelonFacteurA(false);
        }
    }

    public void setFacteurA() {
        // Dropping the table makes the next getNomTable, getVCrit or getPVal build a fresh one for
        // the newly selected effect.
        table = null;
        isFacteurA = true;
        isFacteurB = false;
        isFacteurAB = false;
    }

    public boolean isFacteurA() {
        // Defaults to true, so factor A is the selected effect until a setFacteur method is
        // called.
        if (isFacteurA == null) {
            return true;
        }
        return isFacteurA;
    }

    public void setFacteurB() {
        table = null;
        isFacteurA = false;
        isFacteurB = true;
        isFacteurAB = false;
    }

    public boolean isFacteurB() {
        if (isFacteurB == null) {
            return false;
        }
        return isFacteurB;
    }

    public void setFacteurAB() {
        table = null;
        isFacteurA = false;
        isFacteurB = false;
        isFacteurAB = true;
    }

    public boolean isFacteurAB() {
        if (isFacteurAB == null) {
            return false;
        }
        return isFacteurAB;
    }

    public boolean isRepetitionSelonFacteurA() {
        if (isRepetitionSelonFacteurA == null) {
            return false;
        }
        return isRepetitionSelonFacteurA;
    }

    public void setRepetitionSelonFacteurA(boolean b) {
        this.isRepetitionSelonFacteurA = b;
        if (b) {
            setFacteurBaleatoire(false);
        }
    }

    public boolean isRepetitionSelonFacteurB() {
        if (isRepetitionSelonFacteurB == null) {
            // When never set, pairing along B follows the case: a non-independent case is treated
            // as paired along B.
            return !this.cas.isIndependant();
        }
        return isRepetitionSelonFacteurB;
    }

    public void setRepetitionSelonFacteurB(boolean b) {
        this.isRepetitionSelonFacteurB = b;
        if (b) {
            setFacteurAaleatoire(false);
        }
    }

    @Override
    public void calculerVObs() {
        // dataRepetitions[i][j] holds the cell for A modality i and B modality j.
        ArrayList<ArrayList<Echantillon>> dataRepetitions = new ArrayList<>();
        if (table == null) {
            table = new TableChiCarre();
        }
        ddl_tot = 0.0;
        // nbEchant is the number of A modalities and nbRepetitions the number of B modalities.
        int nbEchant = this.cas.getNbEchant();
        int nbRepetitions = this.cas.getRepetitions();
        // regroupement des données par modalité du facteur A puis du facteur B
        for (int i = 0; i < nbEchant; i++) {
            dataRepetitions.add(new ArrayList<>());
            for (int j = 0; j < nbRepetitions; j++) {
                dataRepetitions.get(i).add(new Echantillon());
                // Samples are stored with A varying fastest: with 3 A modalities, cell (i=1, j=1)
                // is sample 1 + 1*3 = 4.
                for (int k = 0; k < getData().get(i + (j * nbEchant)).size(); k++) {
                    dataRepetitions.get(i).get(j).add(getData().get(i + (j * nbEchant)).get(k));
                    this.ddl_tot++;
                }
            }
        }
        // Flattens all cells row by row into one array so every observation is ranked against all
        // the others.
        double[] ech = new double[this.ddl_tot.intValue()];
        int n = 0;
        for (int i = 0; i < nbEchant; i++) {
            for (int j = 0; j < nbRepetitions; j++) {
                for (int k = 0; k < dataRepetitions.get(i).get(j).size(); k++) {
                    ech[n] = dataRepetitions.get(i).get(j).get(k);
                    n++;
                }
            }
        }
        // rangs calculés sur l'ensemble des observations
        NaturalRanking ranking = new NaturalRanking();
        double[] ranks = ranking.rank(ech);
        ArrayList<ArrayList<Echantillon>> dataRangs = new ArrayList<>();
        for (int i = 0; i < nbEchant; i++) {
            dataRangs.add(new ArrayList<>());
            for (int j = 0; j < nbRepetitions; j++) {
                dataRangs.get(i).add(new Echantillon());
                for (int k = 0; k < dataRepetitions.get(i).get(j).size(); k++) {
                    // Looks up the value's first position in ech and takes that rank.
                    // NaturalRanking gives tied values their average rank by default, so any
                    // matching position yields the same rank. The value was copied into ech just
                    // above, so a match is found before the break.
                    for (int indexRang = 0; indexRang < (nbEchant * nbRepetitions) * this.ddl_tot; indexRang++) {
                        if (dataRepetitions.get(i).get(j).get(k) == ech[indexRang]) {
                            dataRangs.get(i).get(j).add(ranks[indexRang]);
                            break;
                        }
                    }
                }
            }
        }
        // Means of ranks per cell, per A row, per B column, and overall, used as the reference
        // points for the sums of squares.
        double[][] yMoyenneCellule = new double[nbEchant][nbRepetitions];
        double[] yMoyenneLigne = new double[nbEchant];
        double[] yMoyenneColonne = new double[nbRepetitions];
        double yMoyenne = 0.0d;
        // A column mean pools every observation in column j across all rows, so larger cells weigh
        // more.
        for (int j = 0; j < nbRepetitions; j++) {
            yMoyenneColonne[j] = 0.0d;
            int size = 0;
            for (int i = 0; i < nbEchant; i++) {
                for (int k = 0; k < dataRepetitions.get(i).get(j).size(); k++) {
                    yMoyenneColonne[j] += dataRangs.get(i).get(j).get(k);
                    size++;
                }
            }
            yMoyenneColonne[j] /= size;
        }
        for (int i = 0; i < nbEchant; i++) {
            yMoyenneLigne[i] = 0.0d;
            int size = 0;
            for (int j = 0; j < nbRepetitions; j++) {
                yMoyenneCellule[i][j] = 0.0d;
                for (int k = 0; k < dataRepetitions.get(i).get(j).size(); k++) {
                    double y = dataRangs.get(i).get(j).get(k);
                    yMoyenne += y;
                    yMoyenneCellule[i][j] += y;
                    yMoyenneLigne[i] = yMoyenneLigne[i] + y;
                    size++;
                }
                yMoyenneCellule[i][j] /= dataRepetitions.get(i).get(j).size();
            }
            yMoyenneLigne[i] /= size;
        }
        // The grand mean divides by N, the observation count left in ddl_tot.
        yMoyenne /= this.ddl_tot;
        double SC_tot = 0.0d;
        double SC_R = 0.0d;
        double SC_A = 0.0d;
        double SC_B = 0.0d;
        double SC_AB = 0.0d;
        double SC_AT = 0.0d;
        double SC_R_AT = 0.0d;
        double SC_BT = 0.0d;
        double SC_R_BT = 0.0d;
        double SC_SA = 0.0d;
        double SC_SB = 0.0d;
        double SC_SAB = 0.0d;
        double SC_R_AB = 0.0d;
        // Every sum of squares is accumulated once per observation. Row, column and cell terms are
        // therefore weighted by their observation counts: a row mean of 7 against a grand mean of
        // 6.5 over 4 observations adds 4 * 0.25 = 1 to SC_A.
        for (int i = 0; i < nbEchant; i++) {
            for (int j = 0; j < nbRepetitions; j++) {
                int nbCellule = dataRepetitions.get(i).get(j).size();
                for (int k = 0; k < nbCellule; k++) {
                    double y = dataRangs.get(i).get(j).get(k);
                    SC_tot += (y - yMoyenne) * (y - yMoyenne);
                    SC_R += (y - yMoyenneCellule[i][j]) * (y - yMoyenneCellule[i][j]);
                    SC_A += (yMoyenneLigne[i] - yMoyenne) * (yMoyenneLigne[i] - yMoyenne);
                    SC_B += (yMoyenneColonne[j] - yMoyenne) * (yMoyenneColonne[j] - yMoyenne);
                    SC_AB += (((yMoyenneCellule[i][j] - yMoyenneLigne[i]) - yMoyenneColonne[j]) + yMoyenne)
                            * (((yMoyenneCellule[i][j] - yMoyenneLigne[i]) - yMoyenneColonne[j]) + yMoyenne);
                    // moyennes des rangs de même indice de répétition k
                    double yMoyenneTotK = 0.0d;
                    int countTot = 0;
                    int nbColonnesK = 0;
                    int nbLignesK = 0;
                    double yMoyenneLigneK = 0.0d;
                    double yMoyenneColonneK = 0.0d;
                    for (int iBis = 0; iBis < nbEchant; iBis++) {
                        if (k < dataRepetitions.get(iBis).get(j).size()) {
                            yMoyenneColonneK += dataRangs.get(iBis).get(j).get(k);
                            nbLignesK++;
                        }
                    }
                    for (int jBis = 0; jBis < nbRepetitions; jBis++) {
                        if (k < dataRepetitions.get(i).get(jBis).size()) {
                            yMoyenneLigneK += dataRangs.get(i).get(jBis).get(k);
                            for (int iBis = 0; iBis < nbEchant; iBis++) {
                                if (k < dataRepetitions.get(iBis).get(jBis).size()) {
                                    yMoyenneTotK += dataRangs.get(iBis).get(jBis).get(k);
                                    countTot++;
                                }
                            }
                            nbColonnesK++;
                        }
                    }
                    // countTot and nbColonnesK are at least 1, because cell (i, j) itself holds
                    // index k. nbLignesK is at least 1 for the same reason.
                    yMoyenneTotK /= countTot;
                    yMoyenneLigneK /= nbColonnesK;
                    yMoyenneColonneK /= nbLignesK;
                    // Residual of the observation once its cell mean and its subject-within-row
                    // mean are removed, used as the error term when pairing is along B.
                    SC_R_AT += (((y - yMoyenneCellule[i][j]) - yMoyenneLigneK) + yMoyenneLigne[i])
                            * (((y - yMoyenneCellule[i][j]) - yMoyenneLigneK) + yMoyenneLigne[i]);
                    SC_AT += ((yMoyenneTotK - yMoyenne) * (yMoyenneTotK - yMoyenne))
                            + ((((yMoyenneLigneK - yMoyenneTotK) - yMoyenneLigne[i]) + yMoyenne)
                            * (((yMoyenneLigneK - yMoyenneTotK) - yMoyenneLigne[i]) + yMoyenne));
                    SC_R_BT += (((y - yMoyenneCellule[i][j]) - yMoyenneColonneK) + yMoyenneColonne[j])
                            * (((y - yMoyenneCellule[i][j]) - yMoyenneColonneK) + yMoyenneColonne[j]);
                    SC_BT += ((yMoyenneTotK - yMoyenne) * (yMoyenneTotK - yMoyenne))
                            + ((((yMoyenneColonneK - yMoyenneTotK) - yMoyenneColonne[j]) + yMoyenne)
                            * (((yMoyenneColonneK - yMoyenneTotK) - yMoyenneColonne[j]) + yMoyenne));
                    SC_SA += (((yMoyenneLigneK - yMoyenneTotK) - yMoyenneLigne[i]) + yMoyenne)
                            * (((yMoyenneLigneK - yMoyenneTotK) - yMoyenneLigne[i]) + yMoyenne);
                    SC_SB += (((yMoyenneColonneK - yMoyenneTotK) - yMoyenneColonne[j]) + yMoyenne)
                            * (((yMoyenneColonneK - yMoyenneTotK) - yMoyenneColonne[j]) + yMoyenne);
                    SC_SAB += ((((((((y - yMoyenneCellule[i][j]) - yMoyenneLigneK) - yMoyenneColonneK) + yMoyenneTotK) + yMoyenneLigne[i]) + yMoyenneColonne[j]) - yMoyenne))
                            * ((((((((y - yMoyenneCellule[i][j]) - yMoyenneLigneK) - yMoyenneColonneK) + yMoyenneTotK) + yMoyenneLigne[i]) + yMoyenneColonne[j]) - yMoyenne));
                    // Deviation of the subject's overall mean from the grand mean, used as the
                    // error term for subject effects when both factors are paired.
                    SC_R_AB += (yMoyenneTotK - yMoyenne) * (yMoyenneTotK - yMoyenne);
                }
            }
        }
        this.ddl_S_AT = 0.0;
        this.ddl_S_BT = 0.0;
        this.ddl_S_ABT = 0.0;
        // With both factors paired, the subject count is taken from cell (0,0) and assumed equal
        // in every cell. With a=3, b=2 and 4 subjects: S_AT = 2*3 = 6, S_BT = 1*3 = 3, S_ABT =
        // 2*1*3 = 6.
        if (isRepetitionSelonFacteurB() && isRepetitionSelonFacteurA()) {
            double nbCellule = dataRepetitions.get(0).get(0).size();
            this.ddl_S_AT = (nbEchant - 1) * (nbCellule - 1.0d);
            this.ddl_S_BT = (nbRepetitions - 1) * (nbCellule - 1.0d);
            this.ddl_S_ABT = (nbEchant - 1) * (nbRepetitions - 1) * (nbCellule - 1.0d);
        } else if (isRepetitionSelonFacteurB()) {
            for (int i = 0; i < nbEchant; i++) {
                // Paired along B only: each A row contributes its subject count minus one, read
                // from its first B cell.
                this.ddl_S_AT += dataRepetitions.get(i).get(0).size() - 1;
            }
        } else if (isRepetitionSelonFacteurA()) {
            for (int j = 0; j < nbRepetitions; j++) {
                this.ddl_S_BT += dataRepetitions.get(0).get(j).size() - 1;
            }
        }
        // Mean square of ranks for independent samples, N(N+1)/12. For N = 12 this is 12*13/12 =
        // 13.
        double CM = (this.ddl_tot * (this.ddl_tot + 1.0d)) / 12.0d;
        // Both factors paired: each effect is divided by its own subject-by-effect sum of squares,
        // and the subject effects by SC_R_AB. vObsAr and vObsBr are only set here or in their
        // single-pairing branch.
        if (isRepetitionSelonFacteurA() && isRepetitionSelonFacteurB()) {
            this.vObsA = SC_A / SC_SA;
            this.vObsB = SC_B / SC_SB;
            this.vObsAB = SC_AB / SC_SAB;
            this.vObsAr = SC_SA / SC_R_AB;
            this.vObsBr = SC_SB / SC_R_AB;
            this.vObsABr = SC_SAB / SC_R_AB;
        } else if (isRepetitionSelonFacteurB()) {
            // Paired along B: A is tested against the subject-within-A term. B is tested against
            // the interaction when B is random, otherwise against the residual SC_R_AT.
            this.vObsA = SC_A / SC_AT;
            if (isFacteurBaleatoire()) {
                this.vObsB = SC_B / SC_AB;
            } else {
                this.vObsB = SC_B / SC_R_AT;
            }
            this.vObsAB = SC_AB / SC_R_AT;
            this.vObsAr = SC_AT / SC_R_AT;
        } else if (isRepetitionSelonFacteurA()) {
            this.vObsB = SC_B / SC_BT;
            if (isFacteurAaleatoire()) {
                this.vObsA = SC_A / SC_AB;
            } else {
                this.vObsA = SC_A / SC_R_BT;
            }
            this.vObsAB = SC_AB / SC_R_BT;
            this.vObsBr = SC_BT / SC_R_BT;
        } else {
            // Independent samples: a random factor is tested against the interaction, a fixed one
            // against the rank mean square CM.
            if (isFacteurAaleatoire()) {
                this.vObsA = SC_A / SC_AB;
            } else {
                this.vObsA = SC_A / CM;
            }
            if (isFacteurBaleatoire()) {
                this.vObsB = SC_B / SC_AB;
            } else {
                this.vObsB = SC_B / CM;
            }
            this.vObsAB = SC_AB / CM;
        }
    }

    @Override
    public Double getVObs() {
        // The full computation runs only while vObs is null. Later calls just pick among the
        // cached per-effect values, so switching effects does not recompute the ranks.
        if (this.vObs == null) {
            calculerVObs();
        }
        if (isFacteurAB()) {
            this.vObs = this.vObsAB;
        } else if (isFacteurA()) {
            this.vObs = this.vObsA;
        } else {
            this.vObs = this.vObsB;
        }
        return this.vObs;
    }

    @Override
    public String getNom() {
        return "test de Sheirer-Ray-Hare avec " + this.cas.getNbEchant() + " " + NOM2 + " " + this.cas.getRepetitions() + " " + NOM3;
    }

    @Override
    protected Double[] getddl() {
        double nbEchant = this.cas.getNbEchant();
        double nbRepetitions = this.cas.getRepetitions();
        Double[] ddl = new Double[2];
        // Only the first entry is filled. With 3 A modalities and 2 B modalities: A gives 2, B
        // gives 1, the interaction gives 1*2 = 2.
        if (isFacteurAB()) {
            ddl[0] = (nbRepetitions - 1.0d) * (nbEchant - 1.0d);
        } else if (isFacteurA()) {
            ddl[0] = nbEchant - 1.0d;
        } else {
            ddl[0] = nbRepetitions - 1.0d;
        }
        return ddl;
    }

    @Override
    public Double getVCrit() {
        if (table == null) {
            table = new TableChiCarre();
        }
        return table.getVCrit(getAlpha(), getddl(), isUnilateral());
    }

    @Override
    public Double getPVal() {
        if (table == null) {
            table = new TableChiCarre();
        }
        return table.getPVal(getVObs(), getddl(), isUnilateral());
    }

    @Override
    public Boolean isUnilateral() {
        if (this.isUnilateral != null) {
            return this.isUnilateral;
        }
        return false;
    }

    @Override
    public ArrayList<Test> getConditions() {
        return null;
    }

    @Override
    public boolean isProportion() {
        return false;
    }

    @Override
    public Boolean isIndependant() {
        return false;
    }

    @Override
    public CasGlobal.VarType getVarType() {
        return CasGlobal.VarType.ordinal;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.homogeneite;
    }

    @Override
    protected String getStringResume(int decalage, boolean ignoreRaccourci) {
        String rep = "";
        String d = "";
        // Indentation for nested summaries is decalage-1 spaces followed by "- ". decalage 3 gives
        // "  - ".
        if (decalage > 0) {
            for (int i = 0; i < decalage - 1; i++) {
                d = d + " ";
            }
            d = d + "- ";
        }
        rep = rep + d + getNom() + " ; " + getNomTable() + "\n";
        // At the top level the header is underlined with as many dashes as the header has
        // characters, counting its newline.
        if (decalage == 0) {
            int count = rep.length();
            for (int i = 0; i < count; i++) {
                rep = rep + "-";
            }
            rep = rep + "\n";
        }
        // Selecting A first makes getFacteurAB call getVObs, which runs calculerVObs when needed.
        // The ddl_S_* and vObs*r fields read below are only filled after that. The method leaves
        // the test with the interaction selected.
        setFacteurA();
        rep = getFacteurAB(rep, d);
        if (isRepetitionSelonFacteurB()) {
            double nbEchant = this.cas.getNbEchant();
            double nbRepetitions = this.cas.getRepetitions();
            Double[] ddl = new Double[2];
            ddl[0] = this.ddl_S_AT;
            rep = rep + "\n";
            rep = rep + "influence du sujet dans le facteur A (échantillons appariés selon le facteur B)\n";
            rep = rep + d + "ddl : " + ddl[0];
            if (this.vObsAr != null) {
                rep = rep + "  -  ";
                // A fresh table replaces the shared field. MAJ is called before getVCrit and
                // getPVal with the subject degrees of freedom, always two-sided.
                this.table = new TableChiCarre();
                this.table.MAJ(getAlpha(), this.vObsAr, ddl, false);
                this.vCritAr = this.table.getVCrit(getAlpha(), ddl, false);
                rep = rep + "vCrit = " + this.vCritAr.floatValue();
                rep = rep + "  -  ";
                rep = rep + "vObs = " + this.vObsAr.floatValue() + "\n";
                this.pvalAr = this.table.getPVal(this.vObsAr, ddl, false);
                rep = rep + d + "pVal = " + this.pvalAr.floatValue();
                String commentaire = " (non significatif)";
                // With alpha 0.05: p 0.03 is significant, p 0.008 very significant, p 0.07 a weak
                // presumption, p 0.2 not significant.
                if (this.pvalAr <= getAlpha()) {
                    commentaire = " (significatif)";
                    if (this.pvalAr <= 0.01d) {
                        commentaire = " (très significatif)";
                    }
                } else if (this.pvalAr <= 0.1d) {
                    commentaire = " (non significatif, mais faible présomption)";
                }
                rep = rep + commentaire;
                if (this.pvalAr < getAlpha()) {
                    rep = rep + "\nL'intéraction est significative\n";
                } else {
                    rep = rep + "\nL'intéraction n'est pas significative\n";
                }
            }
        }
        rep = rep + "\n";
        // Same report for factor B, followed by the subject effect within B when paired along A.
        setFacteurB();
        rep = getFacteurAB(rep, d);
        if (isRepetitionSelonFacteurA()) {
            double nbEchant = this.cas.getNbEchant();
            double nbRepetitions = this.cas.getRepetitions();
            Double[] ddl = new Double[2];
            ddl[0] = this.ddl_S_BT;
            rep = rep + "\n";
            rep = rep + "influence du sujet dans le facteur B (échantillons appariés selon le facteur A)\n";
            rep = rep + d + "ddl : " + ddl[0];
            if (this.vObsBr != null) {
                rep = rep + "  -  ";
                this.table = new TableChiCarre();
                this.table.MAJ(getAlpha(), this.vObsBr, ddl, false);
                this.vCritBr = this.table.getVCrit(getAlpha(), ddl, false);
                rep = rep + "vCrit = " + this.vCritBr.floatValue();
                rep = rep + "  -  ";
                rep = rep + "vObs = " + this.vObsBr.floatValue() + "\n";
                this.pvalBr = this.table.getPVal(this.vObsBr, ddl, false);
                rep = rep + d + "pVal = " + this.pvalBr.floatValue();
                String commentaire = " (non significatif)";
                if (this.pvalBr <= getAlpha()) {
                    commentaire = " (significatif)";
                    if (this.pvalBr <= 0.01d) {
                        commentaire = " (très significatif)";
                    }
                } else if (this.pvalBr <= 0.1d) {
                    commentaire = " (non significatif, mais faible présomption)";
                }
                rep = rep + commentaire;
                if (this.pvalBr < getAlpha()) {
                    rep = rep + "\nL'intéraction est significative\n";
                } else {
                    rep = rep + "\nL'intéraction n'est pas significative\n";
                }
            }
        }
        rep = rep + "\n";
        // Interaction report, followed by the subject effect across both factors when both are
        // paired.
        setFacteurAB();
        rep = getFacteurAB(rep, d);
        if (isRepetitionSelonFacteurA() && isRepetitionSelonFacteurB()) {
            double nbEchant = this.cas.getNbEchant();
            double nbRepetitions = this.cas.getRepetitions();
            Double[] ddl = new Double[2];
            ddl[0] = this.ddl_S_ABT;
            rep = rep + "\n";
            rep = rep + "influence du sujet dans les facteurs croisés (échantillons appariés selon le facteur A et le facteur B)\n";
            rep = rep + d + "ddl : " + ddl[0];
            if (this.vObsABr != null) {
                rep = rep + "  -  ";
                this.table = new TableChiCarre();
                this.table.MAJ(getAlpha(), this.vObsABr, ddl, false);
                this.vCritABr = this.table.getVCrit(getAlpha(), ddl, false);
                rep = rep + "vCrit = " + this.vCritABr.floatValue();
                rep = rep + "  -  ";
                rep = rep + "vObsA = " + this.vObsABr.floatValue() + "\n";
                this.pvalABr = this.table.getPVal(this.vObsABr, ddl, false);
                rep = rep + d + "pValA = " + this.pvalABr.floatValue();
                String commentaire = " (non significatif)";
                if (this.pvalABr <= getAlpha()) {
                    commentaire = " (significatif)";
                    if (this.pvalABr <= 0.01d) {
                        commentaire = " (très significatif)";
                    }
                } else if (this.pvalABr <= 0.1d) {
                    commentaire = " (non significatif, mais faible présomption)";
                }
                rep = rep + commentaire;
                if (this.pvalABr < getAlpha()) {
                    rep = rep + "\nL'intéraction est significative\n";
                } else {
                    rep = rep + "\nL'intéraction n'est pas significative\n";
                }
            }
        }
        // getConditions returns null in this class, so this block is skipped here.
        if (getConditions() != null) {
            rep = rep + "\nConditions :\n------------\n";
            for (int i = 0; i < getConditions().size(); i++) {
                rep = rep + d + getConditions().get(i).getStringResume(decalage + 1, false) + "\n";
            }
            if (isAllConditionsOk()) {
                rep = rep + "Toutes les conditions sont validées\n";
            } else {
                rep = rep + getAlternative() + "\n";
            }
        }
        // Failures from outlier detection or post-hoc tests are shown in a dialog, and the summary
        // built so far is still returned.
        try {
            if (isDonneeAberrante()) {
                rep = rep + "\n" + this.donneeAberrante;
            }
            if (testPostHoc() != null) {
                rep = (rep + "\nPostHoc :\n---------\n") + d + getStringTestPostHoc() + "\n";
            }
        } catch (Exception e) {
            Utils.PopDialog(e.getMessage());
        }
        return rep;
    }

    private String getFacteurAB(String rep, String d) {
        // Factor A is labelled from reference list 1 and factor B from list 0, with modality names
        // joined by " = ". Without references, generic labels are used.
        if (!getReferencesVariablesIndependantes().isEmpty()) {
            if (isFacteurAB()) {
                rep = rep + "intéraction des 2 facteurs\n";
            } else if (isFacteurA()) {
                rep = rep + getReferencesVariablesIndependantes().get(1).get(0);
                for (int i = 1; i < getReferencesVariablesIndependantes().get(1).size(); i++) {
                    rep = rep + " = " + getReferencesVariablesIndependantes().get(1).get(i);
                }
                rep = rep + "\n";
            } else {
                rep = rep + getReferencesVariablesIndependantes().get(0).get(0);
                for (int i = 1; i < getReferencesVariablesIndependantes().get(0).size(); i++) {
                    rep = rep + " = " + getReferencesVariablesIndependantes().get(0).get(i);
                }
                rep = rep + "\n";
            }
        } else if (isFacteurAB()) {
            rep = rep + "intéraction des 2 facteurs\n";
        } else if (isFacteurA()) {
            rep = rep + "facteur A (colonnes)\n";
        } else {
            rep = rep + "facteur B\n";
        }
        // Each optional value is followed by "  -  " when another value comes after it on the same
        // line, otherwise by a newline.
        if (getddls() != null) {
            rep = rep + d + "ddl : " + getddls();
            if (getVCrit() != null) {
                rep = rep + "  -  ";
            } else {
                rep = rep + "\n";
            }
        }
        if (getVCrit() != null) {
            rep = rep + "vCrit = " + getVCrit().floatValue();
            if (getVObs() != null) {
                rep = rep + "  -  ";
            } else {
                rep = rep + "\n";
            }
        }
        if (getVObs() != null) {
            rep = rep + "vObs = " + getVObs().floatValue() + "\n";
        }
        if (getPVal() != null) {
            rep = rep + d + "pVal = " + getStringPVal();
        }
        // The interaction message also tells whether the two factors can be studied separately.
        if (isFacteurAB()) {
            if (getPVal() < getAlpha()) {
                rep = rep + "\nL'intéraction est significative\n";
            } else {
                rep = rep + "\nL'intéraction n'est pas significative, les 2 facteurs peuvent être étudiés séparément\n";
            }
        } else if (getPVal() < getAlpha()) {
            rep = rep + "\nLa différence est significative\n";
        } else {
            rep = rep + "\nLa différence n'est pas significative\n";
        }
        return rep;
    }
}
