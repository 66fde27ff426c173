/*
 * Compares several independent Spearman rank correlations. Samples come in pairs: samples 2i and
 * 2i+1 are the two variables of the i-th correlation, so the constructor reserves twice as many
 * samples as correlations. calculerVObs computes each rho with Commons Math and takes its n from
 * the first sample of the pair. It then applies the Fisher z chi-square homogeneity statistic,
 * keeping rho and n in vecteurR and vecteurN for getICString. testPostHoc builds a four-sample
 * test for every pair of correlations and Holm-adjusts their p-values for getStringTestPostHoc.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableChiCarre;
import Moteur.Table.TableStudent;

import java.util.ArrayList;

import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * test de comparaison de coeffcients de corrélations de Spearman
 */

public class TestComparaisonCorrelationsIndependantsRangs extends Test {
    private static final String NOM1 = "test de comparaison de";
    private static final String NOM3 = " corrélations (de Spearman) pour 2x";

    private static final String NOM2 = "échantillons ";

    /**
     * Labels for the rows of testPostHoc's result: "ri=rj" for each pair in row 0, and padding
     * with "ajust" first in row 1.
     */
    private String[][] comparaison2R;
    /**
     * These two arrays are filled only by calculerVObs, so getICString needs it to have run first.
     */
    private Double[] vecteurR;
    private Double[] vecteurN;

    /**
     * @param nbEchantillons nombre de corrélations comparées (chacune calculée sur 2 échantillons)
     */
    public TestComparaisonCorrelationsIndependantsRangs(int nbEchantillons, CasGlobal c) {
        super(nbEchantillons*2, c);
    }

    @Override
    public String getNomTable(){
        if (table == null)table = new TableChiCarre();
        return getTable().toString();
    }

    @Override
    public String getICString(){
        String rep = "";

        for (int i = 0; i < vecteurR.length; i++) {
            double r = vecteurR[i];
            double n = vecteurN[i];

            // Fisher's z; a rho of exactly ±1 makes it infinite, and n must exceed 3 for s to be
            // finite.
            double z = 0.5 * Math.log((1 + r) / (1 - r));
            double t = new TableStudent().getVCrit(getAlpha(), n - 2, isUnilateral());
            double s = 1 / Math.sqrt((n - 3));

            double z1 = z - t * s;
            double z2 = z + t * s;
            rep += "Intervalle de confiance du coefficient rho" + (i + 1) + " (seuil alpha = " + 100 * getAlpha().floatValue() + "%) : [";

            // tanh back-transform of each z bound to the rho scale.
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

        // The number of samples is twice the number of correlations; an odd trailing sample is
        // skipped by the N / 2 loops.
        int N = getData().size(); //nombre d'echantillons

        vecteurR = new Double[N / 2];
        vecteurN = new Double[N / 2];

        for (int i = 0; i < N/2; i++) {

            // n is the size of the first sample of the pair.
            vecteurN[i] = getData().get(2 * i).size().doubleValue();

            SpearmansCorrelation s = new SpearmansCorrelation();
            vecteurR[i] = s.correlation(getData().get(2 * i).getEchantillonVector(), getData().get(2 * i + 1).getEchantillonVector());
        }

        Double[] z = new Double[N / 2];
        Double[] n3 = new Double[N / 2];

        for (int i = 0; i < N / 2; i++) {
            double r = vecteurR[i];
            double n = vecteurN[i];

            //transformation en Z
            z[i] = 0.5 * Math.log((1 + r) / (1 - r));
            n3[i] = n - 3;
        }


        double s2nz = 0.0;
        double sn = 0.0;
        double snz2 = 0;

        for (int i = 0; i < N / 2; i++) {

            sn += n3[i];
            s2nz += (n3[i] * z[i]);
            snz2 += (n3[i] * z[i] * z[i]);
        }
        s2nz *= s2nz;

        // Σw·z² − (Σw·z)²/Σw with w = n − 3; e.g. rho 0.5 from 23 observations and rho 0.2 from 13
        // observations give about 0.801 on 1 degree of freedom.
        vObs = snz2 - s2nz / sn;

    }

    @Override
    public String getNom() {
        // getData().size()/2 is the number of correlations; with 6 samples both counts read 3.
        String n = NOM1 + " " + getData().size()/2 + NOM3 + getData().size()/2 + " " + NOM2;
        n += "indépendants";

        return n;
    }

    @Override
    public Double getVCrit() {

        if (table == null) table = new TableChiCarre();

        // Chi-square critical value with (number of correlations − 1) degrees of freedom; the
        // integer division happens before the subtraction.
        return table.getVCrit(getAlpha(), getData().size()/2 - 1.0, isUnilateral());
    }

    @Override
    public Double getPVal() {
        if (table == null) table = new TableChiCarre();
        return table.getPVal(getVObs(), getData().size()/2 - 1.0, isUnilateral());
    }


    @Override
    public Boolean isUnilateral() {
        return false;
    }

    @Override
    public ArrayList<Test> getConditions() {

            // The list is built once and cached. It holds one size check per correlation, filled
            // with as many 1.0 values as the pair's first sample has, so only that count matters.
            if (conditions == null) {

                conditions = new ArrayList<Test>();
                for (int i = 0; i < getData().size()/2; i++){

                    Test t = new TestTailleEchantillonGrand(10, cas);

                    for (int j = 0; j < getData().get(2*i).size(); j++)
                        t.getData().get(0).add(1.0);

                    conditions.add(t);
                }
            }

            return conditions;

    }

    @Override
    public String getAlternative() {
        return "la taille d'au moins l'un des échantillons n'est pas suffisante (n < 10) par rapport aux approximations utilisées dans les calculs";
    }

    @Override
    public String getStringTestPostHoc(){
        // Calling testPostHoc first fills comparaison2R before its labels are read; each
        // testPostHoc() call reruns every pairwise test.
        if (testPostHoc() != null) {

            int N = testPostHoc()[0].length;
            int M = testPostHoc().length;

            String rep = testPostHocNom()+"\n";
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
                        // Significance is read from row 1, the adjusted values.
                        if (testPostHoc()[1][j] < getAlpha()) isSignificatif = true;

                        rep += p_val;
                        // Pads each cell to 20 characters so that the columns line up.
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

    @Override
    public Boolean isIndependant() {
        return true;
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

        int N = getData().size();

        ArrayList<Double> pvalList = new ArrayList<Double>(); //pour recuperer les p-val avec un arrayList puis convertir en classique
        ArrayList<String> comparaison = new ArrayList<String>();

        int nbPval = 0;
        // k correlations give k(k − 1)/2 pairs.
        for (int i = 0; i < N/2 - 1; i++) {
            for (int j = i+1; j < N/2 ; j++) {

                // Built with 2, the sub-test holds four samples: pair i in slots 0–1 and pair j in
                // slots 2–3.
                Test t = new TestComparaisonCorrelationsIndependantsRangs(2,cas);

                t.setEchantillon(0,this.getData().get(2*i));
                t.setEchantillon(1,this.getData().get(2*i+1));

                t.setEchantillon(2,this.getData().get(2*j));
                t.setEchantillon(3,this.getData().get(2*j+1));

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
        rang = ranking.rank(rang);

        for (int j = 0; j < nbPval; j++) {
            comparaison2R[1][j] = "     ";
            // Holm multiplier m − rank + 1, where rank 1 is the smallest p-value; e.g. three pairs
            // with p-values 0.01, 0.04 and 0.03 give 0.03, 0.04 and 0.06.
            pval[1][j] = pval[0][j] * (nbPval - rang[j] + 1);
        }
        comparaison2R[1][0] = "ajust";

        // The final values come from ajustementHolm applied to these products and ranks.
        return ajustementHolm(pval, rang);
    }

    @Override
    public String testPostHocNom() {
        // The title comes from a two-correlation instance, so it names the pairwise comparison.
        return new TestComparaisonCorrelationsIndependantsRangs(2, cas).getNom() + " (ajustement de Holm-Bonferroni à la p-valeur)";
    }
}
