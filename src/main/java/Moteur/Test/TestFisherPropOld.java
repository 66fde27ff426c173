package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableHypergeometric;

import java.util.ArrayList;

/**
 * Two-sample 2x2 version. Only the first two counts of each sample are read.
 */
public class TestFisherPropOld extends Test {

    private static final String NOM = "test exact de Fisher de comparaison de proportions pour 2 échantillons indépendants";

    public TestFisherPropOld(CasGlobal cas) {
        super(2, cas);
    }

    /**
     * The division is in double, so a sample with both counts 0 gives NaN.
     */
    private Double getP1() {
        return getData().get(0).get(0)
                / (getData().get(0).get(0) + getData().get(0).get(1));
    }

    private Double getP2() {
        return getData().get(1).get(0)
                / (getData().get(1).get(0) + getData().get(1).get(1));
    }

    private Integer getN1() {
        return getData().get(0).get(0).intValue() + getData().get(0).get(1).intValue();
    }

    private Integer getN2() {
        return getData().get(1).get(0).intValue() + getData().get(1).get(1).intValue();
    }

    @Override
    public ArrayList<Test> getConditions() {
        return null;
    }

    @Override
    public void calculerVObs() {
        // Each product gives back the category-0 count, so vObs is a + c of the 2x2 table.
        vObs = getP1() * getN1() + getP2() * getN2();
    }

    @Override
    public String getNom() {
        return NOM;
    }

    @Override
    public Double getVCrit() {
        if (table == null)
            table = new TableHypergeometric();
        return table.getVCrit(getAlpha(), getddl(), isUnilateral());
    }

    @Override
    public Double getPVal() {
        final int M = getData().get(0).get(0).intValue() + getData().get(1).get(0).intValue()
                + getData().get(0).get(1).intValue() + getData().get(1).get(1).intValue();
        // logFactorial[i] holds log(i!) up to the grand total M, which is the largest index
        // fisherSub reads. For example, M = 4 fills [0, 0, log 2, log 6, log 24].
        final double[] logFactorial = new double[M + 1];
        logFactorial[0] = 0.0;
        // filling in the table such as logFactorial[i] = log(i!) = log(1) + (2) +
        // ... + log(i);
        for (int i = 1; i <= M; i++)
            logFactorial[i] = logFactorial[i - 1] + Math.log(i); // recurrence formula
        return fisher(getData().get(0).get(0).intValue(), getData().get(0).get(1).intValue(),
                getData().get(1).get(0).intValue(), getData().get(1).get(1).intValue(),
                isUnilateral(), logFactorial);
    }

    @Override
    protected Double[] getddl() {
        final Double[] tab = new Double[4];
        tab[0] = (double) (getN1() + getN2());
        tab[1] = getVObs();
        tab[2] = (double) getN1();
        tab[3] = getP2() * getN2();
        return tab;
    }

    @Override
    public String getNomTable() {
        if (table == null)
            table = new TableHypergeometric();
        return getTable().toString();
    }

    @Override
    public Boolean isUnilateral() {
        if (isUnilateral == null)
            isUnilateral = false;

        return isUnilateral;
    }

    @Override
    public boolean isProportion() {
        return true;
    }

    @Override
    public Boolean isIndependant() {
        return true;
    }

    @Override
    public CasGlobal.VarType getVarType() {
        return CasGlobal.VarType.nominalBinaire;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.homogeneite;
    }

    private static double fisher(int a, int b, int c, int d, boolean isUnilateral,
                                 double[] logFactorial) {
        // Every swap below only permutes the four margin totals, so fisherSub of the table is
        // unchanged. This one swaps columns so that a*d <= b*c.
        if (a * d > b * c) { // reorder
            a += b;
            b = a - b;
            a -= b;
            c += d;
            d = c - d;
            c -= d;
        }
        // With a <= d, the walk below can lower both until a = 0 without d going negative.
        if (a > d) { // transpose (put the smallest sample size in the top left
            // corner)
            a += d;
            d = a - d;
            a -= d;
        }
        // With b <= c, c - b stays non-negative when the other tail is reached below.
        if (b > c) { // transpose (put the smallest sample size in the bottom
            // left corner)
            b += c;
            c = b - c;
            b -= c;
        }
        int a_org = a; // store a for future calculations
        double p_sum = 0; // initialize the sum as the minimum value possible
        double p = fisherSub(a, b, c, d, logFactorial); // get the probability
        // associated to those
        // values
        double p_1 = p;
        // First tail: the observed table plus every table with smaller a, summed down to a = 0.
        while (a >= 0) { // escape condition : when a = 0
            p_sum += p;
            if (a == 0)
                break;
            a--;
            b++;
            c++;
            d--;
            p = fisherSub(a, b, c, d, logFactorial);
        }
        if (isUnilateral)
            return p_sum;
        // Jumps to the opposite extreme, where b = 0, with all margins kept.
        a = b;
        b = 0; // reset b to its initial state
        c -= a;
        d += a; // reset c and d

        // testing other side
        p = fisherSub(a, b, c, d, logFactorial); // get the probability
        // associated to those
        // values
        while (p <= p_1 * (1 + 1e-7) && a != a_org) {
            // The second tail adds the tables at most as likely as the observed one, up to
            // rounding. It walks toward a_org and stops at the first table that is more likely.
            p_sum += p;
            a--;
            b++;
            c++;
            d--;
            p = fisherSub(a, b, c, d, logFactorial);
        }
        return p_sum;
    }

    /**
     * Hypergeometric probability from log factorials. For example, a = b = c = d = 1 gives 16 / 24
     * ≈ 0.667.
     */
    private static double fisherSub(int a, int b, int c, int d,
                                    double[] logFactorial) {
        // fisher probability for given values
        return Math.exp(logFactorial[a + b] + logFactorial[c + d]
                + logFactorial[a + c] + logFactorial[b + d] - logFactorial[a + b + c + d]
                - logFactorial[a] - logFactorial[b] - logFactorial[c] - logFactorial[d]);
    }
}
