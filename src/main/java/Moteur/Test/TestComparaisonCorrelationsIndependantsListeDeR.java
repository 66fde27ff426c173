/*
 * Tests whether several independent Pearson correlation coefficients are equal, given a list of r
 * values (sample 0) and a matching list of sample sizes (sample 1). calculerVObs turns each r into
 * Fisher's z, weights it by n − 3 and builds a chi-square statistic on k − 1 degrees of freedom,
 * where k is the number of coefficients; getVCrit and getPVal read that same table. getICString
 * gives one interval per coefficient, computed on the z scale and mapped back to r. testPostHoc
 * reruns this test on every pair of coefficients, stores pair labels in comparaison2R and
 * Holm-adjusts the p-values, which getStringTestPostHoc then lays out as a table.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;
import Moteur.Table.TableStudent;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * test de comparaison de coefficients de corrélations indépendants à partir d'une liste de R
 */

public class TestComparaisonCorrelationsIndependantsListeDeR extends Test {
    private static final String NOM1 = "test de comparaison de";
    private static final String NOM3 = " coefficients de corrélations indépendants (liste de \"R\" provenant de 2x";

    private static final String NOM2 = "échantillons ";

    /**
     * Two rows of labels that match testPostHoc's result: row 0 holds "ri=rj" for each pair, and
     * row 1 is padding with "ajust" in the first column. It stays null until testPostHoc has run.
     */
    private String[][] comparaison2R;

    /**
     * @param nbEchantillons nombre d'échantillons du test (liste des R et liste des tailles)
     */
    public TestComparaisonCorrelationsIndependantsListeDeR(int nbEchantillons, CasGlobal c) {
        super(nbEchantillons, c);
    }

    @Override
    public String getNomTable(){
        // The table is created lazily here and in each computing method, so any of them may be
        // called first.
        if (table == null)table = new TableChiCarre();
        return getTable().toString();
    }

    @Override
    public String getICString(){
        String rep = "";

        for (int i = 0; i < getData().get(0).size(); i++) {
            double r = getData().get(0).get(i);
            double n = getData().get(1).get(i);

            // Fisher's z of r; r must lie strictly between −1 and 1, and n must exceed 3, for the
            // bounds to be finite.
            double z = 0.5 * Math.log((1 + r) / (1 - r));
            // Two-sided Student critical value with n − 2 degrees of freedom, since isUnilateral
            // always returns false.
            double t = new TableStudent().getVCrit(getAlpha(), n - 2, isUnilateral());
            double s = 1 / Math.sqrt((n - 3));

            double z1 = z - t * s;
            double z2 = z + t * s;
            rep += "Intervalle de confiance du coefficient r" + (i + 1) + " (seuil alpha = " + 100 * getAlpha().floatValue() + "%) : [";

            // (e^{2z} − 1)/(e^{2z} + 1) is tanh, which maps a z bound back to r; e.g. r = 0.5, n =
            // 23 at alpha 0.05 gives z ≈ 0.549, s ≈ 0.224, t ≈ 2.080, so the interval is about
            // [0.084; 0.768].
            float Binf = Double.valueOf((Math.exp(2 * z1) - 1) / (Math.exp(2 * z1) + 1)).floatValue();
            rep += Binf + ";";

            float Bsup = Double.valueOf((Math.exp(2 * z2) - 1) / (Math.exp(2 * z2) + 1)).floatValue();
            rep += Bsup+"]\n";
        }
        return rep;
    }

    @Override
    public void calculerVObs() {

        if (table == null) table = new TableChiCarre();

        // The coefficient count k comes from the r column; the n column needs at least k entries.
        int N = getData().get(0).size(); //nombre de coefficients

        Double[] z = new Double[N];
        Double[] n3 = new Double[N];

        for (int i = 0; i < N; i++) {
            //transformation en Z
            z[i] = 0.5 * Math.log((1 + getData().get(0).get(i)) / (1 - getData().get(0).get(i)));
            // The weight n − 3 is the inverse of the variance of z.
            n3[i] = getData().get(1).get(i) - 3;
        }


        double s2nz = 0.0;
        double sn = 0.0;
        double snz2 = 0;

        for (int i = 0; i < N; i++) {

            sn += n3[i];
            s2nz += (n3[i] * z[i]);
            snz2 += (n3[i] * z[i] * z[i]);
        }
        s2nz *= s2nz;

        // Weighted sum of squares of z around its weighted mean, Σw·z² − (Σw·z)²/Σw; e.g. r = 0.5,
        // n = 23 and r = 0.2, n = 13 give weights 20 and 10, Σw·z² ≈ 6.446 and (Σw·z)²/Σw ≈
        // 169.35/30 ≈ 5.645, so vObs ≈ 0.801 on 1 degree of freedom.
        vObs = snz2 - s2nz / sn;

    }

    @Override
    public String getNom() {
        // Both counts come from getData().size(), the number of samples (the r column and the n
        // column), not from the number of coefficients.
        String n = NOM1 + " " + getData().size() + NOM3 + getData().size() + " " + NOM2;
        n += "indépendants)";

        return n;
    }

    @Override
    public Double getVCrit() {

        if (table == null) table = new TableChiCarre();

        if (isIndependant()==null || !isIndependant()) {
            // Chi-square critical value with k − 1 degrees of freedom; e.g. four coefficients give
            // 3.
            return table.getVCrit(getAlpha(), getData().get(0).size() - 1.0, isUnilateral());
        } else {
            return table.getVCrit(getAlpha(), getData().get(0).size() - 1.0, isUnilateral());
        }
    }

    @Override
    public Double getPVal() {
        if (table == null) table = new TableChiCarre();
        // P-value of the statistic returned by getVObs, on the same k − 1 degrees of freedom as
        // getVCrit.
        return table.getPVal(getVObs(), getData().get(0).size() - 1.0, isUnilateral());
    }


    @Override
    public Boolean isUnilateral() {
        return false;
    }

    @Override
    public ArrayList<Test> getConditions() {
        // The list is built once and cached in conditions, so later changes to the data do not
        // rebuild it.
        if (isIndependant()==null || !isIndependant()) {

            if (conditions == null) {
                conditions = new ArrayList<Test>();
                Test t = new TestTailleEchantillonGrand(20, cas);
                for (int j = 0; j < getData().get(0).size(); j++)
                    t.getData().get(0).add(1.0);
                conditions.add(t);
            }

            return conditions;
        } else {

            if (isIndependant()) {

                if (conditions == null) {

                    conditions = new ArrayList<Test>();

                    // One size check per coefficient: each check built with 10 receives n copies
                    // of 1.0, so only its count matters; n = 12.0 adds 12 entries, and a
                    // fractional n rounds up through the j < n loop.
                    for (int i = 0; i < getData().get(1).size(); i++) {

                        Test t = new TestTailleEchantillonGrand(10, cas);

                        for (int j = 0; j < getData().get(1).get(i); j++)
                            t.getData().get(0).add(1.0);

                        conditions.add(t);
                    }
                }

                return conditions;
            }
            else return null;
        }
    }

    @Override
    public String getAlternative() {
        return "la taille d'au moins l'un des échantillons n'est pas suffisante (n < 10) par rapport aux approximations utilisées dans les calculs";
    }

    @Override
    public String getStringTestPostHoc(){
        // Calling testPostHoc first fills comparaison2R before its labels are read; every
        // testPostHoc() call in this method reruns all the pairwise tests.
        if (testPostHoc() != null) {

            int N = testPostHoc()[0].length;
            int M = testPostHoc().length;

            String rep = testPostHocNom()+"\n";
            // Underlines the title with as many dashes as it has characters.
            for (int k = 0; k < testPostHocNom().length(); k++) {
                rep += "-";
            }
            rep += "\n";

            String p_val;

            boolean isSignificatif = false;

            for (int i = 0; i < M; i++) {
                for (int j = 0; j < N; j++) {
                    if (testPostHoc()[i][j] == null) {
                        rep += "                    | ";
                    } else {

                        p_val = comparaison2R[i][j] + " ? " + testPostHoc()[i][j].floatValue() + " ";
                        // Significance is judged on row 1, the adjusted value, of the current
                        // column.
                        if (testPostHoc()[1][j] < getAlpha()) isSignificatif = true;

                        rep += p_val;
                        // Pads each cell to 20 characters before the separator so that the columns
                        // line up.
                        for (int k = p_val.length(); k < 20; k++) rep += " ";
                        rep += "| ";
                    }
                }

                rep += "\n";
            }

            if (isSignificatif) {
                rep+="Au moins l'une des comparaisons 2 à 2 est significative";
            }
            else{
                rep+="Aucune des comparaisons 2 à 2 n'est significative";
            }

            return rep;
        }
        else return null;
    }

    @Override
    public boolean isProportion(){return false;}

    // une colonne de r et une colonne de n : pas de donnée aberrante à rechercher
    @Override
    protected boolean isDonneeAberrante(){return false;}

    @Override
    public Boolean isIndependant() {
        return true; //par consenquent on considere qu'on a une liste de R qui vient de 2x... echantillons independants
    }

    @Override
    public CasGlobal.VarType getVarType() {
        return CasGlobal.VarType.quantitatif;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.correlation;
    }

    @Override
    public Double[][] testPostHoc() {

        int N = getData().get(0).size();

        ArrayList<Double> pvalList = new ArrayList<Double>(); //pour recuperer les p-val avec un arrayList puis convertir en classique
        ArrayList<String> comparaison = new ArrayList<String>();

        int nbPval = 0;
        // Each unordered pair i < j is visited once, so k coefficients give k(k − 1)/2
        // comparisons; e.g. 4 give 6.
        for (int i = 0; i < N - 1; i++) {
            for (int j = i+1; j < N ; j++) {

                // A two-coefficient instance of this same test, given the two r values and their
                // two n values, supplies the pairwise p-value.
                Test t = new TestComparaisonCorrelationsIndependantsListeDeR(2,cas);

                //correlation

                Echantillon echR = new Echantillon();
                echR.add(this.getData().get(0).get(i));
                echR.add(this.getData().get(0).get(j));

                //N

                Echantillon echN = new Echantillon();
                echN.add(this.getData().get(1).get(i));
                echN.add(this.getData().get(1).get(j));

                t.setEchantillon(0,echR);
                t.setEchantillon(1,echN);

                comparaison.add("r" + (i + 1) + "=r" + (j + 1));
                pvalList.add(t.getPVal());

                nbPval++;

            }
        }

        Double[][] pval = new Double[2][nbPval];
        comparaison2R = new String[2][nbPval];

        double[] rang = new double[nbPval]; //pour calculer les rangs

        for (int j = 0; j < nbPval; j++) {

            comparaison2R[0][j] = comparaison.get(j);
            pval[0][j] = pvalList.get(j);
            rang[j] = pval[0][j];
        }
        NaturalRanking ranking = new NaturalRanking();
        // Rank 1 goes to the smallest p-value.
        rang = ranking.rank(rang);

        for (int j = 0; j < nbPval; j++) {
            comparaison2R[1][j] = "     ";
            // Holm multiplier m − rank + 1: with p-values 0.01, 0.04 and 0.03 the ranks are 1, 3
            // and 2, and the products are 0.03, 0.04 and 0.06.
            pval[1][j] = pval[0][j] * (nbPval - rang[j] + 1);
        }
        comparaison2R[1][0] = "ajust";

        // The raw products and the ranks go to ajustementHolm, and callers receive its result.
        return ajustementHolm(pval, rang);
    }

    @Override
    public String testPostHocNom() {
        // The title comes from a fresh two-coefficient instance, so it describes the pairwise
        // comparison.
        return new TestComparaisonCorrelationsIndependantsListeDeR(2, cas).getNom() + " (ajustement de Holm-Bonferroni à la p-valeur)";
    }
}
