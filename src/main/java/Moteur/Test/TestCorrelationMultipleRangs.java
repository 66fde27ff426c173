/*
 * Treats the first sample as Y and every other sample as a predictor, replaces each sample by its
 * ranks and fits an ordinary least squares regression of Y's ranks on the predictors' ranks.
 * getCoefCorrel returns that fit's R², and calculerVObs turns its sums of squares into an F ratio
 * that is read against a Fisher table, with degrees of freedom from getddl. testPostHoc builds the
 * Spearman correlation matrix, derives each pair's partial correlation given all the other samples
 * through the recursive f, and tests it with a Student table. getStringTestPostHoc calls
 * testPostHoc first, because that call fills the fields it prints.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableFisher;
import Moteur.Table.TableStudent;
import Moteur.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.commons.math3.stat.ranking.NaturalRanking;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * classe pour la correlation multiple de Spearman (non paramétrique)
 *
 */
public class TestCorrelationMultipleRangs extends Test {

    /**
     * getNom appends the predictor list "X1, X2, ..." and the closing parenthesis to this prefix.
     */
    private static final String NOM = "Test de correlation multiple de Spearman (rangs) et correlation partielle Y = f(";
    private Double[][] rMatrix; // correlation matrix
    /**
     * Set once a regression throws in calculerVObs and never reset here; it limits the error
     * dialog to one and makes getPVal return null.
     */
    private boolean isSingularMatrix = false; // is the matrix singular  ??
    /**
     * Filled by testPostHoc only for i < j, so the lower triangle and the diagonal stay null.
     */
    private Double[][] pValBeta; // p-valeurs des correlations partielles
    /**
     * Same upper-triangle layout as pValBeta; the null cells are printed as blank columns in
     * getStringTestPostHoc.
     */
    private Double[][] rPartiels; // correlations partielles

    public TestCorrelationMultipleRangs(int nbEchantillons, CasGlobal c) {
        super(nbEchantillons, c);
    }

    public String getStringResume(int decalage, boolean isDetaille) {
        String rep = "";
        String d = "";
        // Each nesting level adds indentation ending in "- "; for decalage 2 the prefix is one
        // space followed by "- ".
        if (decalage > 0) {
            for (int i = 0; i < decalage - 1; i++) {
                d = d + " ";
            }
            d = d + "- ";
        }
        rep = rep + d + getNom();
        if (getNomTable() != null) {
            rep = rep + " ; " + getNomTable();
        }
        rep = rep + "\n";
        if (decalage == 0) {
            // The count includes the trailing newline, so the dashed underline is one character
            // longer than the visible title.
            int count = rep.length();
            for (int i = 0; i < count; i++) {
                rep = rep + "-";
            }
            rep = rep + "\n";
        }
        if (isDetaille) {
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
        }
        if (getCoefCorrel() != null) {
            rep = rep + "calcul du coefficient R² de la régression linéaire multiple (rangs utilisés au lieu des valeurs)\n";
            rep = rep + "R² = " + getCoefCorrel().floatValue();
            // With an intercept, OLS R² is not negative; this branch catches the case where the
            // regression reports such a value.
            if (getCoefCorrel() < 0) {
                rep = rep + " (le modèle utilisé est inadapté ... j'avoue j'ai pas trop compris comment interpréter un R² < 0)";
            }
            rep = rep + "\n";
        }
        if (getPVal() != null) {
            rep = rep + d + "pVal = " + getStringPVal() + "\n";
        }
        if (isDetaille) {
            // Nested condition summaries are printed with isDetaille false, so they do not recurse
            // into their own details.
            isDetaille = !isDetaille;
            // getConditions returns null in this class, so this block is skipped unless a subclass
            // overrides it.
            if (getConditions() != null) {
                rep = rep + "\nConditions :\n------------\n";
                for (int i = 0; i < getConditions().size(); i++) {
                    rep = rep + d + getConditions().get(i).getStringResume(decalage + 1, isDetaille) + "\n";
                }
                if (isAllConditionsOk()) {
                    rep = rep + "Toutes les conditions sont validées\n";
                } else {
                    rep = rep + getAlternative() + "\n";
                }
            }
            // Errors from the outlier check or the post-hoc computation are shown in a dialog
            // instead of ending the summary.
            try {
                if (isDonneeAberrante()) {
                    rep = rep + "\n" + donneeAberrante;
                }
                if (testPostHoc() != null) {
                    rep = rep + "\nPostHoc :\n---------\n";
                    rep = rep + d + getStringTestPostHoc() + "\n";
                }
            } catch (Exception e) {
                Utils.PopDialog(e.getMessage());
            }
        }
        return rep;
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
    public Double getCoefCorrel() {
        // Row layout: sample 0 holds Y and samples 1..p hold the predictors, and all samples must
        // be as long as Y.
        int n = getData().get(0).size().intValue();
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            y[i] = getData().get(0).get(i);
        }

        // The predictors are stored one row per variable, because NaturalRanking ranks a single
        // array at a time.
        double[][] x = new double[getData().size() - 1][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < getData().size() - 1; j++) {
                x[j][i] = getData().get(j + 1).get(i);
            }
        }

        // rank data

        NaturalRanking ranking = new NaturalRanking();

        // NaturalRanking gives tied values their average rank by default, so [3, 1, 3] becomes
        // [2.5, 1, 2.5].
        double[] yRank = ranking.rank(y);
        double[][] xRankTri = new double[getData().size() - 1][n];
        for (int i = 0; i < getData().size() - 1; i++) {
            xRankTri[i] = ranking.rank(x[i]);
        }

        // Transposed back to one row per observation, which is the [n][p] shape newSampleData
        // expects.
        double[][] xRank = new double[n][getData().size() - 1];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < getData().size() - 1; j++) {
                xRank[i][j] = xRankTri[j][i];
            }
        }

        // perform regression

        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();

        regression.newSampleData(yRank, xRank);

        // Collinear predictors make the matrix singular: there is then no R² to show.
        try {
            return regression.calculateRSquared();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void calculerVObs() {
        // This repeats the ranking of getCoefCorrel, then prints the raw and ranked data to
        // standard output.
        int n = getData().get(0).size().intValue();
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            y[i] = getData().get(0).get(i);
        }

        double[][] x = new double[getData().size() - 1][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < getData().size() - 1; j++) {
                x[j][i] = getData().get(j + 1).get(i);
            }
        }

        // rank data

        NaturalRanking ranking = new NaturalRanking();

        double[] yRank = ranking.rank(y);
        double[][] xRankTri = new double[getData().size() - 1][n];
        for (int i = 0; i < getData().size() - 1; i++) {
            xRankTri[i] = ranking.rank(x[i]);
        }

        double[][] xRank = new double[n][getData().size() - 1];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < getData().size() - 1; j++) {
                xRank[i][j] = xRankTri[j][i];
            }
        }

        System.out.println("Y,X");
        System.out.println(Arrays.toString(y));
        for (int i = 0; i < getData().size() - 1; i++) {
            System.out.println(Arrays.toString(x[i]));
        }

        System.out.println("RANGS");
        System.out.println(Arrays.toString(yRank));
        for (int i = 0; i < getData().get(0).size(); i++) {
            System.out.println(Arrays.toString(xRank[i]));
        }

        // perform regression

        OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();

        regression.newSampleData(yRank, xRank);

        try {
            double residualSumOfSquares = regression.calculateResidualSumOfSquares();
            double totalSumOfSquares = regression.calculateTotalSumOfSquares();

            // The regression sum of squares is the total minus the residual. It is divided by p =
            // J - 1 predictors, and the residual by n - J, where J counts Y as well.
            double regressionSumOfSquares = totalSumOfSquares - residualSumOfSquares;

            regressionSumOfSquares = regressionSumOfSquares / (getData().size() - 1);
            // For example, 10 rows and 3 samples give F = (SSR/2)/(SSE/7), which matches the
            // degrees of freedom from getddl.
            residualSumOfSquares = residualSumOfSquares / (getData().get(0).size() - getData().size());
            totalSumOfSquares = totalSumOfSquares / (getData().size() - 1);

            vObs = regressionSumOfSquares / residualSumOfSquares;
        } catch (Exception e) {
            if (!isSingularMatrix) {
                Utils.PopDialog(e.getLocalizedMessage());
            }
            vObs = 0.0;
            isSingularMatrix = true;
        }
    }

    public String getNom() {
        String rep = "X1";
        // For 4 samples this loop yields "X1, X2, X3", one name for each predictor.
        for (int i = 1; i < cas.getNbEchant() - 1; i++) {
            rep = rep + ", X" + (i + 1);
        }
        return NOM + rep + ")";
    }

    @Override
    public Double getVCrit() {
        // The Fisher table is created lazily and reused by getPVal and getNomTable.
        if (table == null) {
            table = new TableFisher();
        }
        return table.getVCrit(getAlpha(), getddl(), isUnilateral());
    }

    public Double getPVal() {

        // Once a regression has failed, no p-value is reported, although getVCrit still answers.
        if (isSingularMatrix) {
            return null;
        }

        if (table == null) {
            table = new TableFisher();
        }

        return table.getPVal(getVObs(), getddl(), isUnilateral());
    }

    @Override
    protected Double[] getddl() {
        double K = cas.getRepetitions();
        double J = cas.getNbEchant();
        double I = getData().get(0).size().intValue();
        Double[] ddl = new Double[2];

        ddl[0] = J - 1.0;
        ddl[1] = I - J;

        return ddl;
    }

    @Override
    public String getNomTable() {
        if (table == null) {
            table = new TableFisher();
        }
        return getTable().toString();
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
        return CasGlobal.TestType.correlation;
    }

    @Override
    public Boolean isUnilateral() {
        // Defaults to a two-sided test and stores that default for later calls.
        if (isUnilateral == null) {
            isUnilateral = false;
        }
        return isUnilateral;
    }

    @Override
    public boolean isCorrelation() {
        return true;
    }

    @Override
    public String getCoefCorrelName() {
        return "Coef.déterm. (R²) =";
    }

    /**
     * Recursive partial correlation of i and j given the indices in k: it removes the last control
     * m and combines (r_ij - r_im·r_jm)/sqrt((1 - r_im²)(1 - r_jm²)), with each term taken given
     * the remaining controls. It reads rMatrix, so testPostHoc must fill that first. Each level
     * makes three calls, so the cost grows as 3^|k|. Example: r01 = r02 = r12 = 0.5 and k = {2}
     * give (0.5 - 0.25)/0.75 ≈ 0.333.
     */
    private double f(int i, int j, int[] k) {
        if (k.length == 0) {
            return rMatrix[i][j];
        } else {
            int[] kMinus = new int[k.length - 1];
            System.arraycopy(k, 0, kMinus, 0, k.length - 1);
            double fi = f(i, k[k.length - 1], kMinus);
            double fj = f(j, k[k.length - 1], kMinus);
            double fk = f(i, j, kMinus);
            double fijk = (fk - fi * fj) / Math.sqrt(1 - fi * fi) / Math.sqrt(1 - fj * fj);
            return fijk;
        }
    }

    @Override
    public Double[][] testPostHoc() {

        int N = cas.getNbEchant();

        // Rows 0..N-1 hold the p-values of the partial correlations, rows N..2N-1 the partial
        // correlations, and rows 2N..3N-1 the full Spearman matrix, all indexed by sample.
        Double[][] pval = new Double[3 * N][N];

        pValBeta = new Double[N][N];

        rPartiels = new Double[N][N];

        rMatrix = new Double[N][N];
        Double[][] Robs = new Double[N][N];

        for (int i = 0; i < N; i++) {
            rMatrix[i][i] = 1.0;
            for (int j = i + 1; j < N; j++) {

                SpearmansCorrelation s = new SpearmansCorrelation();

                // Both halves of the matrix are filled so that f can read any r[a][b] without
                // reordering the indices.
                rMatrix[i][j] = s.correlation(getData().get(i).getEchantillonVector(), getData().get(j).getEchantillonVector());
                rMatrix[j][i] = s.correlation(getData().get(j).getEchantillonVector(), getData().get(i).getEchantillonVector());

            }
        }

        for (int i = 0; i < N; i++) {
            for (int j = i + 1; j < N; j++) {

                // The controls are every sample other than i and j, in increasing order; with N =
                // 4 and the pair (0, 2), k = {1, 3}.
                int[] k = new int[N - 2];

                int l = 0;
                for (int n = 0; n < N; n++) {
                    if (n != i && n != j) {
                        k[l] = n;
                        l++;
                    }
                }

                Robs[i][j] = f(i, j, k);
            }
        }

        for (int i = 0; i < N; i++) {
            for (int j = i + 1; j < N; j++) {

                // Student statistic t = |r|·sqrt(df/(1 - r²)) with df = n - J; for n = 10, J = 3
                // and r = 0.5, t = 0.5·sqrt(7/0.75) ≈ 1.53.
                double rObs = Math.abs(Robs[i][j]) * Math.sqrt((getData().get(0).size() - getData().size()) / (1 - Robs[i][j] * Robs[i][j]));

                pval[i][j] = (new TableStudent()).getPVal(rObs, (double) (getData().get(0).size() - getData().size()), this.isUnilateral());
                pValBeta[i][j] = pval[i][j];

                pval[i + N][j] = Robs[i][j];
                rPartiels[i][j] = Robs[i][j];

            }
        }

        for (int i = 2 * N; i < 3 * N; i++) {
            for (int j = 0; j < N; j++) {
                // This cell lies on the diagonal of the embedded correlation matrix.
                if (i == j + 2 * N) {
                    pval[i][j] = 1.0;
                } else {
                    if (rMatrix[i - 2 * N][j] == null) {
                        pval[i][j] = rMatrix[j][i - 2 * N];
                    } else {
                        pval[i][j] = rMatrix[i - 2 * N][j];
                    }
                }
            }
        }

        return pval;
    }

    @Override
    public String testPostHocNom() {
        String rep = "Test de Spearman adapté (p-val), coefficients de corrélation partielle et matrice de correlation";
        return rep;
    }

    @Override
    public String getStringTestPostHoc() {

        // Calling testPostHoc recomputes and refills rPartiels, pValBeta and rMatrix before they
        // are read below.
        if (testPostHoc() == null) {
            return null;
        }

        String rep = testPostHocNom() + "\n";
        for (int k = 0; k < testPostHocNom().length(); k++) {
            rep = rep + "-";
        }
        rep = rep + "\n";

        rep = rep + "\n";

        int N = rPartiels[0].length;
        int M = rPartiels.length;

        // Only the upper triangle is printed: rows 0..M-2 and columns 1..N-1, with null cells
        // shown as blank 40-character columns.
        for (int i = 0; i < M - 1; i++) {
            for (int j = 1; j < N; j++) {
                if (rPartiels[i][j] == null) {
                    rep = rep + "                                        | ";
                } else {

                    // Builds the 1-based list of controlling variables, so for 4 samples the pair
                    // (1, 3) is labelled r[13.24].
                    String x = "";
                    for (int k = 0; k < N; k++) {
                        if ((k != i) && (k != j)) {
                            x = x + "" + (k + 1);
                        }
                    }

                    String p_val = "r[" + (i + 1) + "" + (j + 1) + "." + x + "] = " + rPartiels[i][j].floatValue() + " (p=" + pValBeta[i][j].floatValue() + ")";

                    rep = rep + p_val;

                    // Each cell is padded to 40 characters to keep the columns aligned; longer
                    // text simply pushes the separator right.
                    for (int k = p_val.length(); k < 40; k++) {
                        rep = rep + " ";
                    }
                    rep = rep + "| ";
                }
            }
            rep = rep + "\n";
        }

        rep = rep + "\n";
        rep = rep + "Matrice de corrélation : \n";

        N = rMatrix.length;

        rep = rep + "   | ";

        for (int j = 0; j < N; j++) {
            rep = rep + "x" + (j + 1) + "                  | ";
        }

        rep = rep + "\n";

        for (int i = 0; i < N; i++) {
            rep = rep + "x" + (i + 1) + " | ";

            for (int j = 0; j < N; j++) {
                if (rMatrix[i][j] == null) {
                    rep = rep + "                    | ";
                } else {
                    String p_val = rMatrix[i][j].floatValue() + " ";
                    rep = rep + p_val;
                    // Matrix cells are padded to 20 characters, which matches the width of the
                    // header cells.
                    for (int k = p_val.length(); k < 20; k++) {
                        rep = rep + " ";
                    }
                    rep = rep + "| ";
                }
            }

            rep = rep + "\n";
        }

        return rep;

    }

    public String generateAlert() {
        // Every observation is copied into a Cook's distance test so it can be run on the same
        // data.
        TestCookDistance t = new TestCookDistance(cas.getNbEchant(), cas);
        for (int i = 0; i < getData().size(); i++) {
            for (int j = 0; j < getData().get(i).size(); j++) {
                t.getData().get(i).add(getData().get(i).get(j));
            }
        }
        if (t.isRejetH0()) {
            // A 1-based measurement number comes back through getCoefCorrel; it is shifted to a
            // 0-based index to read that row in every sample.
            int index = t.getCoefCorrel().intValue() - 1;
            String vector = "" + t.getData().get(0).get(index) + "";

            for (int i = 1; i < getData().size(); i++) {
                vector = vector + " ; " + t.getData().get(i).get(index) + "";
            }
            return "valeur aberrante détectée (test de la distance de Cook), mesure n°" + (index + 1) + " : ( " + vector + " )";
        } else {
            return null;
        }
    }
}
