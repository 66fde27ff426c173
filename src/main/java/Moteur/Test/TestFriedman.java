/*
 * Runs Friedman's test on k paired samples of n values each. calculerVObs regroups the values so
 * that each row holds one subject's values across the samples, ranks each row with NaturalRanking,
 * and computes Q = 12n/(k(k+1)) Σ(mean rank − (k+1)/2)². The p-value and the critical value come
 * from a chi-square table with k−1 degrees of freedom. getCoefCorrel reads the vObs field
 * directly, so calculerVObs must have run first. testPostHoc compares each pair of samples with a
 * Wilcoxon test and scales the resulting p-values by their rank.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

import org.apache.commons.math3.stat.ranking.NaturalRanking;

public class TestFriedman extends Test {

    private static final String NOM1 = "test de Friedman pour", NOM2 = "échantillons appariés";

    /**
     * When set, this text replaces the sample count in the name built by getNom.
     */
    private String astucePourAffichage = null;

    public TestFriedman(int nbEchantillons, CasGlobal c) {
        super(nbEchantillons, c);
    }

    @Override
    public String getCoefCorrelName() {
        return "W de Kendall = ";
    }

    @Override
    public String getEffetTailleInterpretation(double x) {
        return "";
    }

    @Override
    public Double getCoefCorrel() {

        double k = getData().size();
        double n = getData().get(0).size();
        // Kendall's W = Q / (n(k−1)), e.g. n=2, k=3, Q=4 give 1, meaning the subjects rank the
        // samples identically.
        return vObs / n / (k - 1);
    }

    @Override
    public String getNomTable() {
        if (table == null)
            table = new TableChiCarre();
        return getTable().toString();
    }

    @Override
    public void calculerVObs() {
        if (table == null)
            table = new TableChiCarre();

        // creation d'un tableau d'echantillons stockés ligne par ligne
        double ech[][] = new double[getData().get(0).size()][getData().size()];

        for (int i = 0; i < getData().size(); i++)
            for (int j = 0; j < getData().get(i).size(); j++)
                ech[j][i] = getData().get(i).get(j);

        // creation d'un tableau de rang stocké ligne par ligne
        NaturalRanking ranking = new NaturalRanking();

        double rank[][] = new double[getData().get(0).size()][getData().size()];

        // Ranking is done within each subject's row, never across subjects.
        for (int i = 0; i < getData().get(0).size(); i++)
            rank[i] = ranking.rank(ech[i]);

        // calcul de la statistique de Friedman

        double k = getData().size();
        double n = getData().get(0).size();

        double somme = 0;

        for (int j = 0; j < k; j++) {
            double rM = 0; // moyenne des rangs de la colonne j
            for (int i = 0; i < n; i++)
                rM += rank[i][j];
            rM /= n;
            // Worked case: two subjects who both rank the samples 1,2,3 give mean ranks 1,2,3, a
            // sum of squared gaps of 2, and Q = 12·2/3/4·2 = 4.
            somme += (rM - (k + 1) / 2) * (rM - (k + 1) / 2);
        }
        vObs = 12 * n / k / (k + 1) * somme;
    }

    @Override
    public String getNom() {
        String n;
        if (astucePourAffichage != null)
            n = astucePourAffichage;
        else
            n = "" + getData().size();
        return NOM1 + " " + n + " " + NOM2;
    }

    @Override
    protected Double[] getddl() {
        Double[] tab = new Double[2];
        tab[0] = (double) (getData().size() - 1);
        return tab;
    }

    @Override
    public Double getVCrit() {
        if (table == null)
            table = new TableChiCarre();
        return table.getVCrit(getAlpha(), (double) getData().size() - 1, isUnilateral());
    }

    @Override
    public Double getPVal() {
        if (table == null)
            table = new TableChiCarre();
        return table.getPVal(getVObs(), (double) getData().size() - 1, isUnilateral());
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
    public Double[][] testPostHoc() {
        int N = cas.getNbEchant();
        // N comes from cas, so it has to match the number of samples in getData.
        Double[][] pval = new Double[2*N][N]; // lignes 0..N-1 : p-valeurs brutes, lignes N..2N-1 : p-valeurs ajustées
        Test t;
        int nbPVal = 0;

        // calcul des p-valeurs
        for (int i = 0; i < N; i++)
            for (int j = i + 1; j < N; j++) {
                t = new TestWilcoxon(cas);
                t.setEchantillon(0,getData().get(i));
                t.setEchantillon(1,getData().get(j));
                pval[i][j] = t.getPVal();
                nbPVal++;
            }

        // calcul des rangs des p-valeurs

        double tmp[] = new double[nbPVal];
        int l=0;
        for (int i = 0; i < N; i++)
            for (int j = i + 1; j < N; j++) {
                tmp[l] = pval[i][j];
                l++;
            }
        NaturalRanking ranking = new NaturalRanking();
        tmp = ranking.rank(tmp);

        // p-valeurs ajustées
        int l1 = 0;
        for (int i = N; i < 2*N; i++)
            for (int j = i-N+1; j < N; j++) {
                // Each raw p-value is multiplied by (number of pairs − its ascending rank + 1).
                // With 3 pairs the smallest is tripled and the largest is left as it is; ties
                // share an averaged rank, e.g. two smallest tied at rank 1.5 are each multiplied
                // by 2.5. The rank index l1 walks the pairs in the same order that filled tmp.
                pval[i][j] = pval[i-N][j] * (nbPVal - tmp[l1] + 1); // comparaisons homologues
                l1++;
            }
        return ajustementHolm(pval, tmp);
    }

    @Override
    public String testPostHocNom() {
        // Ajustement de Holm-Bonferroni
        return (new TestWilcoxon(cas)).getNom() + " (ajustement de Holm-Bonferroni à la p-valeur)";
    }
}
