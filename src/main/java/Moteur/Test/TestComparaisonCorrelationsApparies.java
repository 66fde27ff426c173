/*
 * Compares two Pearson correlations measured on the same subjects, where each sample is one
 * variable with one value per subject. calculerVObs first fills a symmetric matrix of pairwise
 * correlations. With the isIndependant flag false it builds a Student-type statistic for two
 * correlations sharing a variable (r12 against r13, three samples); with the flag true it compares
 * two disjoint pairs (r12 against r34, four samples). getVCrit and getPVal read TableStudent with
 * n-3 degrees of freedom. getICString reads the same matrix to give a Fisher-z interval for every
 * pair, so calculerVObs must run before it.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableStudent;

import java.util.ArrayList;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class TestComparaisonCorrelationsApparies extends Test {

    private static final String NOM1 = "test de comparaison de 2 corrélations pour";
    private static final String NOM2 = "échantillons ";

    final private Boolean isIndependant;

    /**
     * Filled only by calculerMatriceCorrelation; before that its entries are null, and unboxing
     * one in getICString throws.
     */
    final private Double[][] matriceCorrelation;

    public TestComparaisonCorrelationsApparies(int nbEchantillons, CasGlobal c, Boolean isIndependant) {
        super(nbEchantillons, c);
        matriceCorrelation = new Double[nbEchantillons][nbEchantillons];
        this.isIndependant = isIndependant;
    }

    @Override
    public String getNomTable() {
        if (table == null) {
            table = new TableStudent();
        }
        return getTable().toString();

    }

    @Override
    public String getICString() {
        String rep = "";

        // n is the length of sample 0; the correlation loops read that many values from every
        // sample.
        double n = getData().get(0).size();

        for (int i = 0; i < getData().size() - 1; i++) {
            for (int j = i + 1; j < getData().size(); j++) {
                double r = matriceCorrelation[i][j];
                // The interval is built on the Fisher z scale as z ± t/sqrt(n-3), with t the
                // Student critical value for n-2 df, and each bound is mapped back by
                // (exp(2z)-1)/(exp(2z)+1) so it stays between -1 and 1; e.g. r = 0.5 gives z ≈
                // 0.549.
                double z = 0.5 * Math.log((1 + r) / (1 - r));
                double t = new TableStudent().getVCrit(getAlpha(), n - 2, isUnilateral());
                double s = 1 / Math.sqrt(n - 3);

                double z1 = z - t * s;
                double z2 = z + t * s;

                rep += "Intervalle de confiance du coefficient r" + (i + 1) + "" + (j + 1) + " (seuil alpha = "
                        + getAlpha().floatValue() * 100 + "%)" + " : [";
                float Binf = Double.valueOf((Math.exp(2 * z1) - 1) / (Math.exp(2 * z1) + 1)).floatValue();
                rep += "" + Binf + ";";
                float Bsup = Double.valueOf((Math.exp(2 * z2) - 1) / (Math.exp(2 * z2) + 1)).floatValue();
                rep += "" + Bsup + "]\n";
            }
        }

        return rep;
    }

    private void calculerMatriceCorrelation() {
        // Only the upper triangle is computed and then mirrored, each entry from a fresh
        // SimpleRegression over the paired values; getR() gives Pearson r with the sign of the
        // slope.
        for (int i = 0; i < getData().size() - 1; i++) {
            for (int j = i + 1; j < getData().size(); j++) {
                SimpleRegression s = new SimpleRegression();
                for (int k = 0; k < getData().get(0).size(); k++) {
                    s.addData(getData().get(i).get(k), getData().get(j).get(k));
                }

                matriceCorrelation[i][j] = s.getR();
                matriceCorrelation[j][i] = s.getR();
            }
        }

        // sur la diagonale on met 1
        for (int i = 0; i < getData().size(); i++) {
            matriceCorrelation[i][i] = 1.0;
        }
    }

    @Override
    public void calculerVObs() {
        if (table == null) {
            table = new TableStudent();
        }

        calculerMatriceCorrelation();

        // Disjoint pairs read indices 0 to 3, so four samples are needed. A is |z12 - z34| on the
        // Fisher scale, r the mean of the two compared correlations, phi is built from the four
        // cross correlations and s is phi divided by (1-r²)²; vObs = A·sqrt((n-3)/(2-2s)).
        if (isIndependant()) {
            double r_12 = matriceCorrelation[0][1];
            double r_13 = matriceCorrelation[0][2];
            double r_14 = matriceCorrelation[0][3];
            double r_23 = matriceCorrelation[1][2];
            double r_24 = matriceCorrelation[1][3];
            double r_34 = matriceCorrelation[2][3];

            double n = getData().get(0).size();
            double z_12 = fTransform(r_12);
            double z_34 = fTransform(r_34);
            double A = Math.abs(z_12 - z_34);
            double r = (r_12 + r_34) / 2;
            double phi = 0.5 * (
                    (r_13 - r_23 * r) * (r_24 - r_23 * r) +
                    (r_14 - r_13 * r) * (r_23 - r_13 * r) +
                    (r_13 - r_14 * r) * (r_24 - r_14 * r) +
                    (r_14 - r_24 * r) * (r_23 - r_24 * r));
            double s = phi / (1 - r * r) / (1 - r * r);
 
            vObs = A * Math.sqrt((n - 3) / (2 - 2 * s));
        } else {
            // Shared variable: r_xy and r_xz both involve sample 0. R is the determinant of the
            // 3x3 correlation matrix and vObs = |r_xy - r_xz|·sqrt((n-1)(1+r_yz) / (2(n-1)/(n-3)·R
            // + r̄²(1-r_yz)³)), with r̄ the mean of the two compared values.
            double r_xy = matriceCorrelation[0][1];
            double r_xz = matriceCorrelation[0][2];
            double r_yz = matriceCorrelation[1][2];
            double n = getData().get(0).size();

            double A = Math.abs(r_xy - r_xz);
            double B = (n - 1) * (1 + r_yz);
            double R = 1 - r_xy * r_xy - r_xz * r_xz - r_yz * r_yz + 2 * r_xy * r_xz * r_yz;
            double r = (r_xy + r_xz) / 2;
            double C = (1 - r_yz) * (1 - r_yz) * (1 - r_yz);

            vObs = A * Math.sqrt(B / (2 * (n - 1) / (n - 3) * R + r * r * C));
        }
    }

    /**
     * Fisher z transform, atanh(x); x = 1 gives an infinite result.
     */
    private double fTransform(double x) {
        return 0.5 * Math.log((1 + x) / (1 - x));
    }

    private double fTransformInverse(double z) {
        return (Math.exp(2 * z) - 1) / (Math.exp(2 * z) + 1);
    }

    @Override
    public String getNom() {
        String n;
        if (isIndependant()) {
            // In the disjoint case the name counts pairs as size/2, so four samples read "2x2".
            n = NOM1 + " 2x" + getData().size() / 2 + " " + NOM2;
            n += "appariés (cas n°2 : r_12 = r_34)";
        } else {
            n = NOM1 + " " + getData().size() + " " + NOM2;
            n += "appariés (cas n°1 : r_12 = r_13)";
        }
        return n;
    }

    @Override
    public Double getVCrit() {
        if (table == null) {
            table = new TableStudent();
        }
        // Valeur critique
        return table.getVCrit(getAlpha(), getData().get(0).size() - 3.0, isUnilateral());
    }

    @Override
    public Double getPVal() {
        if (table == null) {
            table = new TableStudent();
        }
        return table.getPVal(getVObs(), getData().get(0).size() - 3.0, isUnilateral());
    }

    @Override
    public Boolean isUnilateral() {
        return false;
    }

    @Override
    public ArrayList<Test> getConditions() {
        // Built once and cached, so later data changes do not reach these conditions.
        if (conditions == null) {
            conditions = new ArrayList<Test>();

            // Condition : taille d'échantillon
            Test t = new TestTailleEchantillonGrand(20, cas);
            // échantillon factice de même taille que les données
            for (int j = 0; j < getData().get(0).size(); j++) {
                t.getData().get(0).add(1.0);
            }

            conditions.add(t);

            // Condition : normalité de chaque échantillon
            for (int i = 0; i < getData().size(); i++) {
                Test n = getTestNormalite();
                for (int j = 0; j < getData().get(i).size(); j++) {
                    n.getData().get(0).add(getData().get(i).get(j));
                }
                conditions.add(n);
            }

        }
        return conditions;
    }

    @Override
    public String getAlternative() {
        String rep = "";
        rep += "Vérifiez la taille des échantillons (n > 20). La taille d'au moins l'un des échantillons n'est peut-être pas suffisante par rapport aux approximations utilisées dans les calculs.\n";
        rep += "\nSi les conditions de normalité ne sont pas vérifiées, il faut s'orienter vers l'équivalent non paramétrique (variables qualitatives ordinales).";
        return rep;
    }

    @Override
    public boolean isProportion() {
        return false;
    }

    @Override
    public Boolean isIndependant() {
        return isIndependant;
    }

    @Override
    public CasGlobal.VarType getVarType() {
        return CasGlobal.VarType.quantitatif;
    }

    @Override
    public CasGlobal.TestType getTestType() {
        return CasGlobal.TestType.correlation;
    }

}
